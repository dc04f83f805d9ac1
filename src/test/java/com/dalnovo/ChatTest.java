/*
 * Drives the chat screen end to end under Robolectric, against the stub server that each test
 * starts. Each test begins with player1 signed in on the game screen, the customer-service
 * activity opened from the game's button and the socket service created. It then opens the chat
 * from the action bar and checks the adapter's rows, the views of laid-out rows and the server's
 * view of the player. Agent messages are injected over HTTP by operator. The chat controller
 * exists only after openChat runs, so tearDown destroys it when it is set and then destroys the
 * service.
 */
package com.dalnovo;

import static com.dalnovo.TestServer.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalnovo.activity.ChatActivity;
import com.dalnovo.activity.CustomerActivity;
import com.dalnovo.activity.TestGameActivity;
import com.dalnovo.adapter.ChatAdapter;
import com.dalnovo.model.ChatMessageModel;
import com.dalnovo.model.FqaModel;
import com.dalnovo.model.MessageModel;
import com.dalnovo.model.SysReplyModel;
import com.dalnovo.model.em.MessageFromType;
import com.dalnovo.model.em.MessageSendType;
import com.dalnovo.service.WebSocketService;
import com.dalnovo.tool.ResUtil;
import com.dalnovo.utils.MsgHelper;
import com.obrelin.stub.CsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.List;

/** Online chat and its unread count, against the stub server's chat socket. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    /**
     * Returned by TestServer.start; its chat part exposes the online map and the queue that the
     * tests inspect.
     */
    private CsServer server;
    /**
     * The server's handle for uid player1 in game 16568, matched against the online keys and the
     * queue.
     */
    private CsServer.Player player;
    private TestGameActivity game;
    private CustomerActivity customer;
    /**
     * Built with create alone rather than started, so tearDown has to destroy it.
     */
    private ServiceController<WebSocketService> service;
    /**
     * Null until openChat runs, and replaced on each later call.
     */
    private ActivityController<ChatActivity> chat;

    /** player1 signed in, the game's customer-service button tapped, the chat connected. */
    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        game = Robolectric.buildActivity(TestGameActivity.class).setup().get();
        TestServer.signIn(game, "player1");
        // The click starts CustomerActivity; the next line takes that pending intent so the
        // activity is built with the extras the game screen put in it.
        view(game, "game_btn").performClick();
        customer = Robolectric.buildActivity(CustomerActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        service = Robolectric.buildService(WebSocketService.class).create(); // what startService would do
        player = server.player("16568", "player1");
        // The socket connects asynchronously, so waiting until the server lists the player online
        // keeps a test from sending before the connection exists.
        waitFor(() -> server.chat.online.containsKey(player));
    }

    @After
    public void tearDown() {
        if (chat != null) {
            chat.pause().stop().destroy();
        }
        service.destroy();
    }

    /**
     * The cast is unchecked, so a caller that assigns to the wrong view type fails with
     * ClassCastException at the assignment, not here.
     */
    private static <T extends View> T view(Activity activity, String id) {
        return (T) activity.findViewById(ResUtil.getId(activity, id));
    }

    /**
     * Resolves the id through the parent's context, which is how the rows of a RecyclerView are
     * searched.
     */
    private static <T extends View> T view(View parent, String id) {
        return (T) parent.findViewById(ResUtil.getId(parent.getContext(), id));
    }

    /** The action bar's message icon opens the chat. */
    private void openChat() {
        view(customer, "actionBar_rl_msg").performClick();
        // setup runs create, start and resume, so the chat has loaded its stored rows before the
        // caller reads them.
        chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(customer).getNextStartedActivity()).setup();
    }

    private List<Object> rows() {
        // The adapter's own data list holds every row, including rows that were never laid out, so
        // counts and models can be read without a layout pass.
        return ((ChatAdapter) list().getAdapter()).getDatas();
    }

    private RecyclerView list() {
        return view(chat.get(), "ilong_ac_message_list");
    }

    private MessageModel last() {
        // Yields null on an empty list so that wait predicates can poll before the first row
        // arrives; the cast assumes the last row is a MessageModel.
        return rows().isEmpty() ? null : (MessageModel) rows().get(rows().size() - 1);
    }

    /** The row at position of a list, laid out tall enough to hold every row (no frame runs by itself). */
    private static View row(RecyclerView list, int position) {
        int exactly = View.MeasureSpec.EXACTLY;
        // findViewHolderForAdapterPosition finds only bound rows, so the list is measured and laid
        // out 4000 pixels tall to bind every row the tests create (up to nine); a position left
        // unbound would throw NullPointerException on itemView.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, exactly), View.MeasureSpec.makeMeasureSpec(4000, exactly));
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, String id) {
        return ((TextView) view(row, id)).getText().toString();
    }

    private void type(String text) {
        ((EditText) view(chat.get(), "ilong_ac_send_message_et")).setText(text);
        view(chat.get(), "ilong_ac_send_message_bt").performClick();
    }

    /** An agent writes to player1 through the operator endpoint. */
    private static void operator(String text) throws Exception {
        // The text is URL-encoded so that spaces and "?" survive in the query; openStream sends
        // the GET, and an error status makes it throw and fail the test.
        new URL("http://127.0.0.1:18080/Operator/chat?game_id=16568&uid=player1&text=" + URLEncoder.encode(text, "UTF-8"))
                .openStream().close();
    }

    private MessageSendType statu(int position) {
        // The cast assumes the row at position is a ChatMessageModel, which the tests use for rows
        // the player sent.
        return ((ChatMessageModel) rows().get(position)).getSendStatu();
    }

    /** The answer to the first suggestion of "payment refund" (the seed's FAQ). */
    private void openAnswer() throws Exception {
        openChat();
        // Row 0 becomes the typed question, row 1 the FAQ suggestions and, after the tap below,
        // row 2 the answer.
        type("payment refund");
        waitFor(() -> last() instanceof FqaModel);
        // By the time the suggestions arrive, the question's own send status has turned SUCCESS.
        assertEquals(MessageSendType.SUCCESS, statu(0));
        RecyclerView faqs = view(row(list(), 1), "ilong_chat_fqa_list");
        // The suggestion row holds its own list; the seed gives two suggestions for this text.
        assertEquals(2, faqs.getAdapter().getItemCount());
        row(faqs, 0).performClick();
        waitFor(() -> last() instanceof SysReplyModel);
    }

    private void waitForLast(MessageFromType type) throws Exception {
        // last() is re-read on every poll, so the predicate follows rows that arrive while it
        // waits.
        waitFor(() -> last() != null && last().getMessageType() == type);
    }

    @Test
    public void typedQuestionGetsFaqAnswerThenHumanAgent() throws Exception {
        openAnswer();
        // The answer row shows the question title, a newline, then the answer text.
        assertTrue(text(row(list(), 2), "ilong_chat_reply_content").startsWith("My payment did not arrive\nIt can take"));
        // Declining the answer asks for a human agent, which appends a REQUEST row at position 3.
        view(row(list(), 2), "ilong_chat_reply_negative").performClick();
        waitForLast(MessageFromType.REQUEST);
        assertEquals("You are being transferred to an agent. Players ahead of you: 0", text(row(list(), 3), "ilong_chat_request_context"));
        // Once the answer has been rated, its evaluation buttons are hidden.
        assertEquals(View.GONE, view(row(list(), 2), "ilong_chat_reply_eveluate").getVisibility());
        // The server now has the player waiting for an agent.
        assertTrue(server.chat.queue.contains(player));
    }

    @Test
    public void operatorMessageArrivesInOpenChat() throws Exception {
        openChat();
        operator("Hello, I am Lin");
        waitForLast(MessageFromType.SERVICE);
        assertEquals("Hello, I am Lin", text(row(list(), 0), "chat_message_text"));
        view(chat.get(), "ilong_ac_send_picture_bt").performClick(); // the picker covers the chat
        // The chat is paused and stopped but not destroyed, as it would be behind the picker.
        chat.pause().stop();
        operator("Still there?");
        // A message that arrives while the chat is stopped is still appended to the adapter.
        waitFor(() -> rows().size() == 2);
        chat.restart().resume();
        // Restarting shows that row without adding it again, so the count stays at two.
        assertEquals("Still there?", text(row(list(), 1), "chat_message_text"));
        assertEquals(2, rows().size());
        // Messages that arrive while the chat exists, even while it is stopped, leave the game's
        // unread badge at zero.
        assertEquals("0", ((TextView) view(game, "actionBar_tv_msgNumb")).getText().toString());
    }

    @Test
    public void closedChatRaisesTheBadgesAndOpeningClearsThem() throws Exception {
        // No chat is open yet, so this message counts as unread.
        operator("Are you there?");
        TextView gameBadge = view(game, "actionBar_tv_msgNumb");
        TextView barBadge = view(customer, "actionBar_tv_msgNumb");
        waitFor(() -> "1".equals(gameBadge.getText().toString()));
        TestGameActivity later = Robolectric.buildActivity(TestGameActivity.class).setup().get();
        view(later, "game_btn").performClick(); // a game that hands its listener over now hears the count so far
        TextView laterBadge = view(later, "actionBar_tv_msgNumb");
        assertEquals("1", laterBadge.getText().toString());
        // The customer screen's action bar shows the same count as the game.
        assertEquals(View.VISIBLE, barBadge.getVisibility());
        assertEquals("1", barBadge.getText().toString());
        openChat();
        // Opening the chat clears the count that the later game screen hears, and hides the bar's
        // badge.
        waitFor(() -> "0".equals(laterBadge.getText().toString()));
        assertEquals(View.GONE, barBadge.getVisibility());
        assertEquals("Are you there?", text(row(list(), 0), "chat_message_text"));
    }

    @Test
    public void historyLoadsByPullDownAfterReopening() throws Exception {
        openChat();
        // Twelve messages arrive while the chat is open, m0 to m11.
        for (int i = 0; i < 12; i++) {
            operator("m" + i);
        }
        waitFor(() -> rows().size() == 12);
        chat.pause().stop().destroy();
        openChat();
        // Reopening loads only the latest ten, so with 12 stored the first shown is m2 (12 - 10 =
        // 2 older ones left).
        assertEquals(10, rows().size());
        assertEquals("m2", ((MessageModel) rows().get(0)).getContent());
        // A pull-down loads the remaining two older rows and puts them first, so m0 becomes row 0.
        chat.get().onRefresh();
        assertEquals(12, rows().size());
        assertEquals("m0", text(row(list(), 0), "chat_message_text"));
    }

    @Test
    public void failedSendCanBeRetried() throws Exception {
        openChat();
        // With the chat socket stopped, the send below cannot succeed.
        server.chat.stop();
        type("hello");
        waitFor(() -> statu(0) == MessageSendType.FAIL);
        // The FAIL state shows a retry mark on the row; the test keeps the view to tap it later.
        View mark = view(row(list(), 0), "ilong_send_message_load_img");
        assertEquals(View.VISIBLE, mark.getVisibility());
        server.chat.start();
        waitFor(() -> server.chat.online.containsKey(player));
        operator("We are back"); // its arrival shows the app's side of the connection is open again
        waitForLast(MessageFromType.SERVICE);
        // Tapping the mark sends the same row again, and its status moves from FAIL to SUCCESS.
        mark.performClick();
        waitFor(() -> statu(0) == MessageSendType.SUCCESS);
    }

    @Test
    public void solvedGetsANoteNoResultOffersAnAgentWhoAnswersAloneUntilANewSession() throws Exception {
        openAnswer();
        // Confirming that the answer solved it appends a NOTE row at position 3.
        view(row(list(), 2), "ilong_chat_reply_sure").performClick();
        waitForLast(MessageFromType.NOTE);
        assertEquals("Thank you for your feedback", text(row(list(), 3), "chat_note_text"));
        type("xyz");
        // Rows 4 and 5 are "xyz" and its no-result reply, whose negative button is tapped next.
        waitForLast(MessageFromType.FQA_REPLY_NORESULT);
        view(row(list(), 5), "ilong_chat_reply_negative").performClick();
        waitForLast(MessageFromType.REQUEST);
        type("payment"); // the agents have it now: no suggestions
        operator("Agent here");
        waitForLast(MessageFromType.SERVICE);
        assertEquals(9, rows().size()); // ..., REQUEST, "payment", the agent's message
        // Once an agent has answered, the player is no longer in the server's queue.
        assertFalse(server.chat.queue.contains(player));
        // A new session empties the list and hands questions back to the FAQ, so the same text
        // gets suggestions again.
        view(chat.get(), "ilong_newsession_creat_bt").performClick();
        assertEquals(0, rows().size());
        type("payment");
        waitForLast(MessageFromType.FQA);
    }

    @Test
    public void pickedPictureIsUploadedAndSentByItsUrl() throws Exception {
        File picture = File.createTempFile("chat", ".png");
        // Three known bytes let the test compare the upload with what the server serves back.
        Files.write(picture.toPath(), new byte[]{1, 2, 3});
        openChat();
        view(chat.get(), "ilong_ac_send_picture_bt").performClick();
        // Answers the picker that the button started with a file Uri, as a gallery pick would.
        shadowOf(chat.get()).receiveResult(shadowOf(chat.get()).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        waitFor(() -> statu(0) == MessageSendType.SUCCESS);
        String url = ((MessageModel) rows().get(0)).getContent();
        // The sent row's content is the URL the upload returned, not the local file path.
        assertTrue(url.startsWith("http://127.0.0.1:18080/Chat/img"));
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(new byte[]{1, 2, 3}, in.readAllBytes());
        }
    }

    @Test
    public void historyBelongsToItsPlayer() throws Exception {
        operator("for player1");
        // The unread count reaching one shows the message was stored for player1.
        waitFor(() -> MsgHelper.getInstance().getCount() == 1);
        TestServer.signIn(game, "player2");
        openChat();
        // Signed in as player2, the chat opens with none of player1's rows.
        assertEquals(0, rows().size());
        TestServer.signIn(game, "player1");
        openChat();
        // Back as player1, the stored message loads again.
        assertEquals(1, rows().size());
    }
}
