/*
 * Drives CustomerActivity under Robolectric against the stub CsServer that TestServer starts,
 * checking the question form end to end. The category lists lead to a form, required rows gate the
 * send button, and picked pictures are checked, compressed and uploaded before the server stores
 * or refuses the question. The helpers share the activity and the current form RecyclerView.
 * openForm taps through the category lists and sets form, row scrolls so a row is bound, and pick
 * answers the picker intent with a file. Background work is awaited with waitFor, and main-looper
 * work is run with idle after each tap.
 */
package com.dalnovo;

import static com.dalnovo.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalnovo.activity.CustomerActivity;
import com.dalnovo.activity.GeneralDialog;
import com.dalnovo.adapter.TicketImgRecyclerAdapter;
import com.dalnovo.fragment.MainFragment;
import com.dalnovo.fragment.MyTicketFragment;
import com.dalnovo.fragment.TicketDetialFragment;
import com.dalnovo.model.TicketModle;
import com.dalnovo.tool.ResUtil;
import com.obrelin.stub.CsServer;
import com.obrelin.stub.Question;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Asking a question, from the ask-a-question tab to the server's store. */
@RunWith(RobolectricTestRunner.class)
public class AskQuestionTest {
    private CsServer server;
    private CustomerActivity activity;
    private RecyclerView form;

    @Before
    public void setUp() throws Exception {
        // The tests read server.questions and server.seed from the server returned here. The uid
        // player1 is what questionWithTwoPicturesIsStored expects on the stored question.
        server = TestServer.start();
        TestServer.signIn(RuntimeEnvironment.getApplication(), "player1");
        activity = Robolectric.buildActivity(CustomerActivity.class).setup().get();
    }

    private <T extends View> T view(View parent, String id) {
        // This is an unchecked cast to whatever view type the caller assigns, so a wrong type
        // fails at the caller's assignment.
        return (T) parent.findViewById(ResUtil.getId(activity, id));
    }

    /** Ask-a-question tab, level-1 row lv1, then its level-2 row lv2: the form, once loaded. */
    private void openForm(int lv1, int lv2) throws Exception {
        ((Button) activity.findViewById(ResUtil.getId(activity, "btn_quiz"))).performClick();
        // idle runs the posted main-looper work, so the tab's fragment has been added before the
        // level list is looked up.
        shadowOf(activity.getMainLooper()).idle();
        ListView list = (ListView) ((ViewGroup) activity.findViewById(ResUtil.getId(activity, "fl_ticket_level"))).getChildAt(0);
        // Waits for the two level-1 categories the server sends.
        waitFor(() -> list.getCount() == 2);
        list.performItemClick(null, lv1, 0);
        // The index assumes the children of the clicked level-1 row are listed right below it. For
        // example, openForm(1, 0) clicks row 1 and then row 2.
        list.performItemClick(null, lv1 + 1 + lv2, 0);
        waitForForm();
    }

    private void waitForForm() throws Exception {
        shadowOf(activity.getMainLooper()).idle();
        // form is found through the static TicketDetialFragment.instance, so it belongs to the
        // fragment the last click opened.
        form = view(TicketDetialFragment.instance.getView(), "rv_content");
        waitFor(() -> form.getChildCount() > 0);
    }

    private View row(int position) {
        // Only rows near the screen are bound. Scrolling and then idling makes sure a holder
        // exists, otherwise findViewHolderForAdapterPosition gives null.
        form.scrollToPosition(position);
        shadowOf(activity.getMainLooper()).idle();
        return form.findViewHolderForAdapterPosition(position).itemView;
    }

    private void fill(int position, String text) {
        ((TextView) view(row(position), "ev")).setText(text);
    }

    /** The first category's form with its required text rows filled. */
    private void openFilledForm() throws Exception {
        openForm(0, 0);
        fill(0, "Hero");
        fill(1, "I can't sign in");
        fill(4, "a@b.c");
    }

    private Button send() {
        return view(TicketDetialFragment.instance.getView(), "btn");
    }

    private RecyclerView pictures(int position) {
        return view(row(position), "rv_img");
    }

    /** Taps the add slot of image row position and answers the picker with file. */
    private void pick(int position, File file) {
        RecyclerView imgs = pictures(position);
        // The add slot is always the last child of the row's picture list.
        view(imgs.getChildAt(imgs.getChildCount() - 1), "iv").performClick();
        // Robolectric records the picker intent instead of launching a gallery.
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Delivers the file's uri as the gallery's answer to that request code.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        shadowOf(activity.getMainLooper()).idle();
    }

    /** A real 800x1000 PNG under a folder named storage, where the gallery keeps pictures. */
    private File picture(String name) throws Exception {
        File file = new File(activity.getCacheDir(), "storage/" + name);
        file.getParentFile().mkdirs();
        // A blank RGB image encoded as PNG. At 800x1000 it is larger than the 612x816 bound that
        // questionWithTwoPicturesIsStored checks, so compression must shrink it.
        ImageIO.write(new BufferedImage(800, 1000, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    private String toast(String name) {
        return activity.getString(ResUtil.getStringId(activity, name));
    }

    @Test
    public void categoriesLeadToTheForm() throws Exception {
        openForm(0, 0);
        assertFalse(MainFragment.instance.isVisible());
        assertEquals("无法登录", ((TextView) view(TicketDetialFragment.instance.getView(), "actionBar_tv_title")).getText().toString());
        // The first category's form has five rows: 0, 1 and 4 are the required text rows, 2 is the
        // optional time, and 3 takes pictures.
        assertEquals(5, form.getAdapter().getItemCount());
        assertEquals("*角色名", ((TextView) view(row(0), "tv_label")).getText().toString());
        assertEquals("发生时间", ((TextView) view(row(2), "tv_label")).getText().toString());
        assertFalse(send().isEnabled());
    }

    @Test
    public void fillingTheRequiredRowsEnablesSend() throws Exception {
        openForm(0, 0);
        fill(0, "Hero");
        fill(1, "I can't sign in");
        // The contact row (4) is still empty, so send stays off.
        assertFalse(send().isEnabled());
        fill(4, "a@b.c");
        assertTrue(send().isEnabled());
        // Whitespace alone counts as an empty required row.
        fill(1, "  ");
        assertFalse(send().isEnabled());
    }

    @Test
    public void questionWithTwoPicturesIsStored() throws Exception {
        openFilledForm();
        pick(3, picture("a.png"));
        File outside = new File(activity.getCacheDir(), "b.jpg"); // a picture kept elsewhere
        // Moves the second picture out of the storage folder, to check that a picture kept
        // elsewhere is taken too.
        assertTrue(picture("b.jpg").renameTo(outside));
        pick(3, outside);
        RecyclerView imgs = pictures(3);
        // Three children: two pictures with their delete icon visible, then the add slot with it
        // gone.
        for (int i = 0; i < 3; i++) { // both pictures, with their delete marks, and the add slot show at their size
            View iv = view(imgs.getChildAt(i), "iv");
            assertTrue(iv.getWidth() > 0 && iv.getHeight() > 0);
            assertEquals(i < 2 ? View.VISIBLE : View.GONE, view(imgs.getChildAt(i), "iv_delimg").getVisibility());
        }
        send().performClick();
        // Waits both for the stored question and for the form fragment to be popped from the back
        // stack.
        waitFor(() -> server.questions.size() == 1 && activity.getFragmentManager().getBackStackEntryCount() == 0);
        Question q = server.questions.get(0);
        assertEquals(Arrays.asList("1", "11", "无法登录", "I can't sign in", "a@b.c", "player1"),
                Arrays.asList(q.classLv1, q.classLv2, q.classText, JSON.parseObject(q.content).getString("detail"), q.contact, q.player.uid));
        assertEquals(2, q.pictures.size());
        for (String url : q.pictures) {
            // Each picture URL is fetched back from the stub server and decoded.
            BufferedImage stored = ImageIO.read(new URL(url)); // compressed to fit 612x816
            assertTrue(stored.getWidth() <= 612 && stored.getHeight() <= 816 && stored.getWidth() > 0);
        }
        // The result dialog is searched among all shown dialogs, since the loading dialog is
        // recorded by ShadowDialog too.
        Dialog result = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof GeneralDialog).findFirst().get();
        assertEquals(toast("ticket_success"), ((TextView) result.findViewById(ResUtil.getId(activity, "message"))).getText().toString());
        waitFor(() -> activity.getFragmentManager().findFragmentByTag(MyTicketFragment.class.getName()) != null);
        // After success the app switches to the my-questions tab.
        assertTrue(activity.findViewById(ResUtil.getId(activity, "ticket_btn")).isSelected());
        ListView mine = (ListView) activity.findViewById(ResUtil.getId(activity, "lv"));
        waitFor(() -> mine.getAdapter().getCount() == 1);
        assertEquals("无法登录", ((TextView) view(mine.getAdapter().getView(0, null, mine), "tv_ticket")).getText().toString());
    }

    @Test
    public void picturesOfTwoRowsUploadedInAnyOrderAreAllSent() throws Exception {
        JSONObject category = server.seed.getJSONArray("ticketClasses").getJSONObject(0).getJSONArray("children").getJSONObject(0);
        // The seed is changed before the form loads, so this optional row appears at position 5,
        // where pick then adds a third picture.
        category.getJSONArray("form").add(JSON.parseObject("{\"id\":\"shots\",\"type\":\"3\",\"label\":\"截图\",\"must\":\"0\"}"));
        openFilledForm();
        pick(3, picture("a.png"));
        pick(3, picture("b.png"));
        pick(5, picture("c.png"));
        // pictures compressed in turn, their uploads answered in the order a, c, b
        RxJavaHooks.setOnIOScheduler(s -> Schedulers.immediate());
        List<Runnable> requests = new ArrayList<>();
        // Each request is queued instead of run: 0, 1 and 2 are the uploads of a, b and c, and 3
        // is the question.
        ShadowPausedAsyncTask.overrideExecutor(requests::add);
        send().performClick();
        shadowOf(activity.getMainLooper()).idle();
        for (int i : new int[]{0, 2, 1, 3}) {
            requests.get(i).run(); // the fourth: the question, once every picture is in
            shadowOf(activity.getMainLooper()).idle();
        }
        // Restores the normal schedulers for the tests that follow.
        RxJavaHooks.reset();
        Question q = server.questions.get(0);
        assertEquals(2, q.pictures.size());
        // pictures holds two entries although three were picked; the extra row's upload is checked
        // under its id in the content JSON.
        assertTrue(JSON.parseObject(q.content).getString("shots").startsWith("http://127.0.0.1:18080/Ticket/pic?name="));
    }

    @Test
    public void failedUploadIsShownAndTheQuestionCanBeSentAgain() throws Exception {
        ShadowBitmapFactory.setAllowInvalidImageData(false); // a file that is no picture fails to compress
        openFilledForm();
        File bad = new File(picture("a.png").getParent(), "bad.jpg");
        Files.write(bad.toPath(), "no picture".getBytes("UTF-8"));
        pick(3, bad); // no picture to compress: sent as it is, and refused
        send().performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof GeneralDialog);
        assertEquals("上传失败", ((TextView) ShadowDialog.getLatestDialog().findViewById(ResUtil.getId(activity, "message"))).getText().toString());
        // The loading dialog must be gone; only the error dialog may still show.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing() && !(d instanceof GeneralDialog)));
        assertTrue(server.questions.isEmpty());
        // Deleting the refused picture leaves row 3 empty, which is allowed, since the first
        // category's picture row is optional.
        view(pictures(3).getChildAt(0), "iv_delimg").performClick();
        send().performClick();
        waitFor(() -> server.questions.size() == 1 && activity.getFragmentManager().getBackStackEntryCount() == 0);
    }

    @Test
    public void gifEmptyAndOtherFilesAreRefused() throws Exception {
        openForm(0, 0);
        File empty = new File(picture("a.png").getParent(), "empty.png");
        assertTrue(empty.createNewFile());
        // Each case gives the file name and the string resource its toast must show.
        String[][] cases = {{"a.gif", "image_nogif"}, {"empty.png", "image_question"}, {"a.bmp", "image_choice"}};
        for (String[] c : cases) {
            // empty.png was created with createNewFile, so it has zero bytes.
            pick(3, c[0].startsWith("empty") ? empty : picture(c[0]));
            assertEquals(toast(c[1]), ShadowToast.getTextOfLatestToast());
            assertEquals(1, pictures(3).getAdapter().getItemCount()); // the add slot only
        }
    }

    @Test
    public void theAddSlotPicksForItsRowAndStaysLast() throws Exception {
        openForm(0, 0);
        for (String name : new String[]{"a.png", "b.png", "c.png"}) {
            pick(3, picture(name));
        }
        RecyclerView imgs = pictures(3);
        // Child 3 is the add slot, after the three pictures.
        view(imgs.getChildAt(3), "iv").performClick();
        // The request code is the row's form index, which RecyclerViewImg passes; for this row it
        // is 1003.
        assertEquals(1003, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        // Deletes the middle picture, b, so the add slot must stay last after a and c.
        view(imgs.getChildAt(1), "iv_delimg").performClick();
        shadowOf(activity.getMainLooper()).idle();
        String dir = activity.getCacheDir() + "/storage/";
        assertEquals(Arrays.asList(dir + "a.png", dir + "c.png", "type_flag"), ((TicketImgRecyclerAdapter) pictures(3).getAdapter()).getData());
    }

    @Test
    public void aRequiredPictureRowNeedsAPicture() throws Exception {
        // The second category's first form has a required picture row at position 2.
        openForm(1, 0);
        fill(0, "P-1");
        fill(1, "paid, got nothing");
        assertFalse(send().isEnabled());
        pick(2, picture("pay.png"));
        assertTrue(send().isEnabled());
        view(pictures(2).getChildAt(0), "iv_delimg").performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertFalse(send().isEnabled());
    }

    /** The server's answer code to an apply with this form body (the player's token added). */
    private int apply(String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18080/Ticket/apply").openConnection();
        c.setDoOutput(true);
        // The body starts with "&", so it joins straight onto the token pair.
        c.getOutputStream().write(("token=" + CSSDK.getInstance().getToken() + body).getBytes("UTF-8"));
        return JSON.parseObject(new String(c.getInputStream().readAllBytes(), "UTF-8")).getIntValue("code");
    }

    @Test
    public void theServerRefusesMissingRequiredRowsAndPicturesItNeverGot() throws Exception {
        String ok = "&quest_class_lv1=1&quest_class_lv2=12&contact=a&content=" + URLEncoder.encode("{\"detail\":\"x\"}", "UTF-8");
        // Without a contact the server answers 400.
        assertEquals(400, apply(ok.replace("contact=a", "contact=")));
        // A picture URL naming a file that was never uploaded is refused with 400 as well.
        assertEquals(400, apply(ok + "&pictures=" + URLEncoder.encode("http://127.0.0.1:18080/Ticket/pic?name=x.jpg", "UTF-8")));
        assertEquals(200, apply(ok));
        // Only the valid apply is stored.
        assertEquals(1, server.questions.size());
    }
}
