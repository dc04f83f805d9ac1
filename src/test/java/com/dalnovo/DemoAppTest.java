/*
 * Exercises the demo's start screen under Robolectric against the stub server. signIn fills the
 * account field and two spinners, presses the button and waits until an activity has started or a
 * toast has appeared; it returns the started intent, or null when only a toast came. The tests
 * check the game-screen intent and the SDK token after success, and the toast texts after an empty
 * account, a refused game or a stopped server. They also check the customer-service language for
 * each spinner position, and that switching accounts clears the token and finishes the game
 * screen.
 */
package com.dalnovo;

import static com.dalnovo.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.dalnovo.activity.CustomerActivity;
import com.dalnovo.activity.TestGameActivity;
import com.dalnovo.activity.TestMainActivity;
import com.dalnovo.fragment.MainFragment;
import com.dalnovo.tool.ResUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The demo app's sign-in, language, customer service and account switch. */
@RunWith(RobolectricTestRunner.class)
public class DemoAppTest {
    private TestMainActivity main;
    /**
     * Used to read the language that the server recorded for the player at sign-in.
     */
    private com.obrelin.stub.CsServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        main = Robolectric.buildActivity(TestMainActivity.class).setup().get();
    }

    private <T> T view(android.app.Activity activity, String id) {
        return (T) activity.findViewById(ResUtil.getId(activity, id));
    }

    /** Signs in with the given account, game and language positions; the started activity, or null. */
    private Intent signIn(String account, int game, int language) throws Exception {
        ((EditText) view(main, "et")).setText(account);
        ((Spinner) view(main, "spinner")).setSelection(game);
        ((Spinner) view(main, "spinner_language")).setSelection(language);
        // Idling the looper delivers the spinners' selection callbacks before the click reads
        // them.
        shadowOf(main.getMainLooper()).idle();
        ((Button) view(main, "btn")).performClick();
        Application app = RuntimeEnvironment.getApplication();
        // Sign-in finishes asynchronously with either outcome; peek leaves the intent in place, so
        // the next line both returns it and removes it, or gives null when only a toast came.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void signInOpensTheGameScreen() throws Exception {
        Intent next = signIn("player1", 2, 0);
        assertEquals(TestGameActivity.class.getName(), next.getComponent().getClassName());
        // A successful sign-in leaves a token on the SDK singleton.
        assertNotNull(CSSDK.getInstance().getToken());
    }

    @Test
    public void emptyAccountAsksForOne() throws Exception {
        assertNull(signIn("", 2, 0));
        assertEquals(main.getString(ResUtil.getStringId(main, "input_user")), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedSignInShowsConnectFail() throws Exception {
        assertNull(signIn("player1", 5, 0)); // the server serves no game "cea"
        assertEquals(main.getString(ResUtil.getStringId(main, "connect_fail")), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noServerShowsConnectFail() throws Exception {
        TestServer.stop();
        assertNull(signIn("player1", 2, 0));
        assertEquals(main.getString(ResUtil.getStringId(main, "connect_fail")), ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(qualifiers = "zh-rTW")
    public void gameButtonOpensCustomerServiceInTheChosenLanguage() throws Exception {
        // Each entry pairs language position i with the code the server should receive and the
        // help button's title; position 3 falls back to the device's zh-TW set by @Config.
        String[][] expected = {{"en", "Help Center"}, {"zh-TW", "幫助中心"}, {"zh-CN", "帮助中心"}, {"zh-TW", "幫助中心"}};
        // Declared outside the loop so the last customer screen's controller is the one given
        // configuration changes.
        ActivityController<CustomerActivity> controller = null;
        for (int i = 0; i < expected.length; i++) { // the last is "default": the device's language
            Intent next = signIn("player1", 2, i);
            assertEquals(expected[i][0], server.player("16568", "player1").language);
            TestGameActivity game = Robolectric.buildActivity(TestGameActivity.class, next).setup().get();
            ((Button) view(game, "game_btn")).performClick();
            Intent open = shadowOf(game).getNextStartedActivity();
            controller = Robolectric.buildActivity(CustomerActivity.class, open).setup();
            CustomerActivity customer = controller.get();
            // Idling commits the fragment transaction, so MainFragment.instance is set and added
            // before it is checked.
            shadowOf(customer.getMainLooper()).idle();
            assertNotNull(MainFragment.instance);
            assertTrue(MainFragment.instance.isAdded());
            assertEquals(expected[i][1], ((Button) view(customer, "btn_help")).getText().toString());
        }
        // A leading "+" adds the qualifier to the current ones instead of replacing them.
        RuntimeEnvironment.setQualifiers("+land");
        assertFalse(controller.configurationChange().get().isFinishing()); // a rotation keeps it open
        RuntimeEnvironment.setQualifiers("+en-rUS");
        assertTrue(controller.configurationChange().get().isFinishing()); // a new device language closes it
    }

    @Test
    public void switchAccountEndsTheSession() throws Exception {
        Intent next = signIn("player1", 2, 0);
        TestGameActivity game = Robolectric.buildActivity(TestGameActivity.class, next).setup().get();
        ((Button) view(game, "game_switch_account")).performClick();
        // Switching accounts clears the token and closes the game screen.
        assertNull(CSSDK.getInstance().getToken());
        assertTrue(game.isFinishing());
    }
}
