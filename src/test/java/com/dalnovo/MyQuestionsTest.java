/*
 * Drives CustomerActivity under Robolectric against a freshly started stub server, checking the
 * question list, its search, empty and offline views, the progress page, follow-ups, evaluations
 * and the picture viewer. Each test seeds questions straight into server.questions through ask,
 * then walks the UI through helpers that build on each other: openList taps the ticket button,
 * openProgress taps a list row and waits for the progress fragment, and openDetail goes one step
 * further into the detail fragment. Pages are found by a fragment tag equal to the fragment's
 * class name, and views by resource name through ResUtil. Loads report back through the main
 * looper, so every wait goes through waitFor, which keeps idling it.
 */
package com.dalnovo;

import static com.dalnovo.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dalnovo.activity.CustomerActivity;
import com.dalnovo.adapter.QuestionRecyclerAdapter;
import com.dalnovo.adapter.holder.QuestionViewHolder;
import com.dalnovo.fragment.MyTicketDetialFragment;
import com.dalnovo.fragment.MyTicketProgressFragment;
import com.dalnovo.fragment.TicketDetialFragment;
import com.dalnovo.model.TicketDetialFirstModle;
import com.dalnovo.model.TicketModle;
import com.dalnovo.tool.ResUtil;
import com.obrelin.stub.CsServer;
import com.obrelin.stub.Question;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import uk.co.senab.photoview.activity.ImagePagerActivity;

/** My questions, their progress, detail, evaluation and picture viewer. */
@RunWith(RobolectricTestRunner.class)
public class MyQuestionsTest {
    /**
     * Replaced by a new instance when a test restarts the server; ask and the assertions read its
     * question store directly.
     */
    private CsServer server;
    private CustomerActivity activity;
    /**
     * The signed-in player as the server knows it (game 16568, account player1, the same as the
     * sign-in in setUp); questions seeded for another player do not show in the list.
     */
    private CsServer.Player me;

    /**
     * The sign-in waits for the server's answer before the activity is built, so the activity
     * starts from an SDK that has already signed in.
     */
    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        TestServer.signIn(RuntimeEnvironment.getApplication(), "player1");
        activity = Robolectric.buildActivity(CustomerActivity.class).setup().get();
        me = server.player("16568", "player1");
    }

    /** A question put straight into the store, as /Ticket/apply would. */
    private Question ask(CsServer.Player player, String category, String detail, String status, String pid) {
        Question q = new Question();
        q.serial = server.nextSerial();
        q.player = player;
        q.classText = category;
        // The detail text is pasted into the JSON unescaped, so it must not contain quotes or
        // backslashes.
        q.content = "{\"detail\":\"" + detail + "\"}";
        // Each later question gets a later time: the first one seeded gets 1700000000 and the
        // second 1700000001.
        q.createTime = 1700000000L + server.questions.size();
        q.status = status;
        // An empty pid marks a top-level question; a serial here makes this a follow-up of that
        // question, which the list does not show as a row of its own.
        q.pid = pid;
        server.questions.add(q);
        return q;
    }

    /**
     * The cast is unchecked and follows whatever type the caller assigns to; the result is null
     * when no view with that id is under root.
     */
    private <T extends View> T view(View root, String id) {
        return (T) root.findViewById(ResUtil.getId(activity, id));
    }

    /**
     * Searches the whole window, so it also finds views inside the fragments on screen.
     */
    private <T extends View> T view(String id) {
        return view(activity.getWindow().getDecorView(), id);
    }

    /**
     * Idling lets the work posted by the click run before the list is looked up; its rows may
     * still be loading, so callers wait on the adapter count.
     */
    private ListView openList() throws Exception {
        view("ticket_btn").performClick();
        shadowOf(activity.getMainLooper()).idle();
        return view("lv");
    }

    /**
     * Null while the fragment is not added or has no view yet, which the waits treat as "not open
     * yet".
     */
    private View page(Class<?> type) {
        Fragment f = activity.getFragmentManager().findFragmentByTag(type.getName());
        return f == null ? null : f.getView();
    }

    /** The list's row at position tapped; the progress page it opens, once loaded. */
    private View openProgress(ListView lv, int position) throws Exception {
        // Waiting on the count first keeps performItemClick from tapping a row that has not
        // loaded.
        waitFor(() -> lv.getAdapter().getCount() > position);
        shadowOf(lv).performItemClick(position);
        // The progress rows load after the page appears, so the wait also needs row 0 to be bound.
        waitFor(() -> page(MyTicketProgressFragment.class) != null && row(0) != null);
        return page(MyTicketProgressFragment.class);
    }

    /**
     * Measures and lays out the list by hand into a 1000 by 5000 box on every call, so that
     * holders exist for the positions asked for; a position that is not bound gives null.
     */
    private View row(int position) {
        RecyclerView rv = view(page(MyTicketProgressFragment.class), "recycler_ticket_progress");
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 5000);
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /**
     * The detail page counts as loaded only once tv_mycontent holds text, which it gets after its
     * own load returns.
     */
    private View openDetail() throws Exception {
        openProgress(openList(), 0);
        view(row(0), "iong_progress_main").performClick();
        waitFor(() -> page(MyTicketDetialFragment.class) != null
                && ((TextView) view(page(MyTicketDetialFragment.class), "tv_mycontent")).length() > 0);
        return page(MyTicketDetialFragment.class);
    }

    /**
     * Posts a form to the stub's /Operator/reply with status=2; the response text is not
     * URL-encoded, so it must be plain words.
     */
    private static void operatorReply(String serial, String response) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + CsServer.HTTP_PORT + "/Operator/reply").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("serial=" + serial + "&status=2&response=" + response).getBytes(StandardCharsets.UTF_8));
        }
        // A refused reply fails the test here rather than later in the UI.
        assertEquals(200, c.getResponseCode());
        c.getInputStream().close();
    }

    @Test
    public void listShowsMyQuestionsAndSearchNarrowsIt() throws Exception {
        // Three of the four questions belong to me; the third is a follow-up of the first, and the
        // fourth belongs to another player, so the list shows two rows.
        Question recharge = ask(me, "Recharge", "no diamonds", "0", "");
        ask(me, "Account", "lost account", "2", "");
        ask(me, "Recharge", "still none", "0", recharge.serial);
        ask(new CsServer.Player(), "Gift", "other player's", "0", "");
        ListView lv = openList();
        waitFor(() -> lv.getAdapter().getCount() == 2);
        // The Account question, seeded second with the later create time, is at position 0.
        assertEquals("Account", ((TextView) view(lv.getAdapter().getView(0, null, lv), "tv_ticket")).getText().toString());
        EditText et = view("et");
        // xq matches neither category, so the no-result view shows.
        et.setText("xq");
        assertEquals(View.VISIBLE, view("rl_bg_nosearchresult").getVisibility());
        // Recg is not a substring of Recharge, yet it still leaves the Recharge row.
        et.setText("Recg");
        assertEquals(1, lv.getAdapter().getCount());
        openProgress(lv, 0);
        // The progress page's first row is titled with the question's own detail text.
        assertEquals("no diamonds", ((TextView) view(row(0), "question_title")).getText().toString());
    }

    @Test
    public void noQuestionsShowsTheEmptyView() throws Exception {
        // No question is seeded, so the empty view shows and the list is hidden.
        ListView lv = openList();
        waitFor(() -> view("rl_bg").getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, lv.getVisibility());
    }

    @Test
    public void failedLoadShowsTheNetworkViewAndRetryLoads() throws Exception {
        // With the server stopped the load fails and the no-network view shows.
        TestServer.stop();
        openList();
        waitFor(() -> view("rl_bg_nonetwork").getVisibility() == View.VISIBLE);
        // The restarted server is a new instance, so the sign-in and the seeded question are
        // redone on it before the retry button btn is tapped.
        server = TestServer.start();
        TestServer.signIn(activity, "player1");
        ask(server.player("16568", "player1"), "Account", "lost account", "0", "");
        view("btn").performClick();
        ListView lv = view("lv");
        waitFor(() -> lv.getVisibility() == View.VISIBLE && lv.getAdapter().getCount() == 1);
    }

    @Test
    public void progressShowsTheAgentsReplyAndTheFollowUp() throws Exception {
        Question q = ask(me, "Account", "lost account", "0", "");
        // The follow-up is seeded before the reply, which goes to the first question only.
        ask(me, "Account", "still lost", "0", q.serial);
        operatorReply(q.serial, "Found it");
        openProgress(openList(), 0);
        // Row 0 carries the agent's reply and row 1 the follow-up, whose reply line is hidden.
        assertEquals("Found it", ((TextView) view(row(0), "qusetion_reply")).getText().toString());
        assertEquals("still lost", ((TextView) view(row(1), "question_title")).getText().toString());
        assertEquals(View.GONE, view(row(1), "ilong_line_reply").getVisibility());
        // the follow-up is not answered yet: no satisfied / not satisfied
        assertEquals(View.GONE, row(2).getVisibility());
        // a question row titled with its first entry
        TicketDetialFirstModle m = JSON.parseObject("{\"data\":{\"score\":\"3\",\"id\":\"1001\",\"progress\":[{\"detail\":\"lost account\"}]}}", TicketDetialFirstModle.class);
        // Binds the adapter apart from the page, with a model parsed from JSON, to check that the
        // title comes from the first progress entry's detail.
        QuestionRecyclerAdapter adapter = new QuestionRecyclerAdapter(activity, Collections.singletonList(m));
        QuestionViewHolder holder = adapter.createViewHolder(null, 0);
        adapter.bindViewHolder(holder, 0);
        assertEquals("lost account", holder.title.getText().toString());
    }

    @Test
    public void satisfiedShowsTheEvaluationWhichIsStored() throws Exception {
        Question q = ask(me, "Account", "lost account", "0", "");
        operatorReply(q.serial, "Found it");
        openProgress(openList(), 0);
        // Row 1, the row after the reply, is rebound as the evaluation form, so the wait looks for
        // ll_noteva on the newly bound view.
        view(row(1), "ll_notDeal_nice").performClick();
        waitFor(() -> row(1) != null && view(row(1), "ll_noteva") != null);
        // The rating is left as it is; the stored score of 3 below comes from that default.
        view(row(1), "ilong_evaluate_send").performClick();
        waitFor(() -> view(row(1), "ll_eva").getVisibility() == View.VISIBLE);
        assertEquals("3", q.score);
    }

    @Test
    public void notSatisfiedSendsAFollowUpThatJoinsTheQuestion() throws Exception {
        // Status 2 is seeded directly, so row 1 offers the choice without an operator reply.
        Question q = ask(me, "Account", "lost account", "2", "");
        q.classLv2 = "11"; // a seeded category: its form gives the follow-up's rows
        openProgress(openList(), 0);
        view(row(1), "ll_notDeal_bad").performClick();
        // Idling lets the form fragment be added before it is looked up by tag.
        shadowOf(activity.getMainLooper()).idle();
        Fragment form = activity.getFragmentManager().findFragmentByTag(TicketDetialFragment.class.getName());
        // The form gets a TicketModle under "data", marked as an addition and carrying the
        // question's serial as its pid.
        TicketModle data = (TicketModle) form.getArguments().getSerializable("data");
        assertTrue(form.isVisible() && data.isAdd);
        assertEquals(q.serial, data.getPid());
        // sent, the follow-up joins its question
        RecyclerView rows = view(form.getView(), "rv_content");
        // The form's rows come from the seeded category's form, so the wait needs at least one
        // before typing.
        waitFor(() -> rows.getChildCount() > 0);
        ((TextView) view(rows.getChildAt(0), "ev")).setText("still lost");
        view(form.getView(), "btn").performClick();
        // A successful send both stores the follow-up and pops the form off the back stack.
        waitFor(() -> server.questions.size() == 2 && activity.getFragmentManager().getBackStackEntryCount() == 0);
        assertEquals(q.serial, server.questions.get(1).pid);
    }

    @Test
    public void lowScoreNeedsAReasonAndIsStoredAndShown() throws Exception {
        Question q = ask(me, "Account", "lost account", "2", "");
        View detail = openDetail();
        RecyclerView reasons = view(detail, "ilong_evaluate_list");
        // The send is tried only after the three reasons have loaded.
        waitFor(() -> reasons.getAdapter().getItemCount() == 3);
        ((RatingBar) view(detail, "ilong_evaluate_rb")).setRating(1);
        // A one-star rating without a chosen reason is refused with the evaluate_choice toast, and
        // the score stays empty.
        view(detail, "ilong_evaluate_send").performClick();
        assertEquals(activity.getString(ResUtil.getStringId(activity, "evaluate_choice")), ShadowToast.getTextOfLatestToast());
        assertEquals("", q.score);
        // Laid out by hand, as in row, so that the holder at position 1 exists.
        reasons.measure(0, 0);
        reasons.layout(0, 0, 1000, 1000);
        // The reason at position 1 is stored as feedback [2], not as its position.
        reasons.findViewHolderForAdapterPosition(1).itemView.performClick();
        view(detail, "ilong_evaluate_send").performClick();
        waitFor(() -> view(detail, "ll_eva").getVisibility() == View.VISIBLE);
        assertEquals("1", q.score);
        assertEquals("[2]", q.feedback.toString());
        // opened again, the stored evaluation is shown
        activity.getFragmentManager().popBackStackImmediate();
        view(row(0), "iong_progress_main").performClick();
        waitFor(() -> page(MyTicketDetialFragment.class) != detail && page(MyTicketDetialFragment.class) != null);
        View again = page(MyTicketDetialFragment.class);
        waitFor(() -> view(again, "ll_eva").getVisibility() == View.VISIBLE);
        assertEquals(" Not solved", ((TextView) view(again, "myeva_reason")).getText().toString());
    }

    @Test
    public void failedEvaluationLeavesNoLoadingDialog() throws Exception {
        ask(me, "Account", "lost account", "2", "");
        View detail = openDetail();
        RecyclerView reasons = view(detail, "ilong_evaluate_list");
        waitFor(() -> reasons.getAdapter().getItemCount() == 3);
        // Stopping the server after the detail has loaded makes only the send fail; by the time
        // the network_anomaly toast shows, the loading dialog must be closed.
        TestServer.stop();
        view(detail, "ilong_evaluate_send").performClick();
        waitFor(() -> activity.getString(ResUtil.getStringId(activity, "network_anomaly")).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void detailPictureOpensTheViewerAtItsIndex() throws Exception {
        // Status 1, with two pictures served from the stub's address.
        Question q = ask(me, "Account", "lost account", "1", "");
        q.pictures.add("http://127.0.0.1:" + CsServer.HTTP_PORT + "/a.png");
        q.pictures.add("http://127.0.0.1:" + CsServer.HTTP_PORT + "/b.png");
        RecyclerView pictures = view(openDetail(), "rv_img");
        waitFor(() -> pictures.getAdapter().getItemCount() == 2);
        shadowOf(activity.getMainLooper()).idle(); // the page's own layout
        // Checks that the second picture's view has a size and is on screen before it is tapped.
        View iv = view(pictures.findViewHolderForAdapterPosition(1).itemView, "iv");
        assertTrue(iv.getWidth() > 0 && iv.getHeight() > 0 && iv.getGlobalVisibleRect(new Rect()));
        iv.performClick();
        // Robolectric records the started intent without launching it, so the viewer is built here
        // from that intent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        ImagePagerActivity viewer = Robolectric.buildActivity(ImagePagerActivity.class, intent).setup().get();
        TextView indicator = viewer.findViewById(ResUtil.getId(viewer, "indicator"));
        // The indicator counts from 1: index 1 of 2 reads 2/2, and index 0 reads 1/2.
        assertEquals("2/2", indicator.getText().toString());
        ((ViewPager) viewer.findViewById(ResUtil.getId(viewer, "pager"))).setCurrentItem(0);
        assertEquals("1/2", indicator.getText().toString());
    }
}
