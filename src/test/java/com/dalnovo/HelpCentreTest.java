/*
 * Drives the help centre inside the customer-service activity under Robolectric, against the stub
 * server's seeded FAQ. The seed has three categories: the first two hold two questions each and
 * the third holds none. Views are found inside fragments that are looked up with their class name
 * as the tag. Every tap, click and search ends with settle, which drains the main looper and waits
 * for the loading dialog to close, so the next assertion sees the server's answer. The tests cover
 * switching categories, the empty and network-error views, search with its no-result view, opening
 * an answer and rating it.
 */
package com.dalnovo;

import static com.dalnovo.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.dalnovo.activity.CustomerActivity;
import com.dalnovo.fragment.HelpDetialFragment;
import com.dalnovo.fragment.HelpFragment;
import com.dalnovo.fragment.SearchHelpFragment;
import com.dalnovo.tool.ResUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The help centre tab, its search and its answers with "did this help?". */
@RunWith(RobolectricTestRunner.class)
public class HelpCentreTest {
    private CustomerActivity customer;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        // The token is set on the controller's activity before setup runs its lifecycle, so the
        // first load already carries it.
        ActivityController<CustomerActivity> controller = Robolectric.buildActivity(CustomerActivity.class);
        TestServer.signIn(controller.get(), "player1");
        customer = controller.setup().get();
        // Waits out the initial category and question load.
        settle();
    }

    /** Runs pending transactions, then waits until the loading dialog (shown while a call runs) is gone. */
    private void settle() throws InterruptedException {
        shadowOf(customer.getMainLooper()).idle();
        // The wait passes at once when no dialog has been shown, so idle runs first to let a
        // started call show its dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    /** View id of the page added under page's class name. */
    private <T extends View> T view(Class<? extends Fragment> page, String id) {
        // Fragments are added with their class name as the tag; a page that is not present makes
        // this throw NullPointerException.
        return customer.getFragmentManager().findFragmentByTag(page.getName()).getView().findViewById(ResUtil.getId(customer, id));
    }

    private <T extends View> T help(String id) {
        return view(HelpFragment.class, id);
    }

    private String text(Class<? extends Fragment> page, String id) {
        return ((TextView) view(page, id)).getText().toString();
    }

    private String string(String name) {
        return customer.getString(ResUtil.getStringId(customer, name));
    }

    /** The texts of a list's or grid's rows, as its adapter draws them. */
    private List<String> shown(AdapterView<?> list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh with no view to reuse, so the texts match the adapter's
            // data; a row that is itself a TextView is read directly, otherwise its tv_title child
            // is read.
            View row = list.getAdapter().getView(i, null, list);
            TextView text = row instanceof TextView ? (TextView) row : (TextView) row.findViewById(ResUtil.getId(customer, "tv_title"));
            texts.add(text.getText().toString());
        }
        return texts;
    }

    private void tap(AdapterView<?> list, int position) throws InterruptedException {
        // The position also serves as the row id, which is enough to run the item click listener.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        settle();
    }

    private void click(View view) throws InterruptedException {
        view.performClick();
        settle();
    }

    private void search(String text) throws InterruptedException {
        EditText et = view(SearchHelpFragment.class, "et_search");
        et.setText(text);
        shadowOf(customer).setCurrentFocus(et); // Robolectric's activity reports only the focus it is given
        // The send action from the keyboard is what starts the search.
        et.onEditorAction(EditorInfo.IME_ACTION_SEND);
        settle();
    }

    @Test
    public void categoriesAndQuestionsShow() throws Exception {
        assertEquals(Arrays.asList("Account", "Payment", "Events"), shown(help("gridview")));
        // Before any tap the first category, Account, is selected.
        assertEquals(Arrays.asList("How do I bind my account?", "I forgot my password"), shown(help("lv")));
        tap(help("gridview"), 1);
        assertEquals(Arrays.asList("My payment did not arrive", "How do I get a refund?"), shown(help("lv")));
    }

    @Test
    public void categoryWithoutQuestionsShowsNoContent() throws Exception {
        tap(help("gridview"), 2);
        // An empty category shows the no-content view in place of the list.
        assertTrue(help("sv_noconten_bg").isShown());
        assertEquals(string("no_content"), ((TextView) help("tv_nocontext")).getText().toString());
        assertFalse(help("lv").isShown());
        // Picking a category with questions hides that view again and brings back its two
        // questions.
        tap(help("gridview"), 0);
        assertFalse(help("sv_noconten_bg").isShown());
        assertEquals(2, shown(help("lv")).size());
    }

    @Test
    public void failedLoadShowsNetworkViewAndReloadRecovers() throws Exception {
        TestServer.stop();
        // With no server, the category load fails and the network view's button replaces the grid.
        tap(help("gridview"), 1);
        assertTrue(help("btn").isShown());
        assertFalse(help("gridview").isShown());
        TestServer.start(); // a new server knows no token: refused, still the network view
        click(help("btn"));
        assertTrue(help("btn").isShown());
        TestServer.signIn(customer, "player1");
        click(help("btn"));
        // After signing in again, a reload recovers; it shows all three categories and the
        // questions of Payment, the category chosen before the failure.
        assertFalse(help("btn").isShown());
        assertEquals(3, shown(help("gridview")).size());
        assertEquals(Arrays.asList("My payment did not arrive", "How do I get a refund?"), shown(help("lv")));
    }

    @Test
    public void searchShowsResultsOrTheNoResultView() throws Exception {
        click(help("ll_search"));
        assertFalse(help("gridview").isShown());
        // Matching ignores case, so the upper-case query finds the lower-case title.
        search("PASSWORD");
        assertEquals(Arrays.asList("I forgot my password"), shown(view(SearchHelpFragment.class, "lv")));
        assertFalse(view(SearchHelpFragment.class, "rl_bg").isShown());
        search("nothing like this");
        assertTrue(view(SearchHelpFragment.class, "rl_bg").isShown());
        assertFalse(view(SearchHelpFragment.class, "lv").isShown());
    }

    @Test
    public void emptyQuerySendsNothingAndCancelCloses() throws Exception {
        click(help("ll_search"));
        search("refund");
        EditText et = view(SearchHelpFragment.class, "et_search");
        // A query of only spaces counts as empty.
        et.setText("   ");
        et.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // The latest dialog is the one left over from the earlier search, and it stays closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // no call started
        settle();
        // The earlier results stay on screen.
        assertEquals(Arrays.asList("How do I get a refund?"), shown(view(SearchHelpFragment.class, "lv")));
        click(view(SearchHelpFragment.class, "tv_cancel"));
        // Cancelling removes the search page, and the help tab's grid shows again.
        assertNull(customer.getFragmentManager().findFragmentByTag(SearchHelpFragment.class.getName()));
        assertTrue(help("gridview").isShown());
    }

    @Test
    public void tappedResultOpensItsAnswer() throws Exception {
        click(help("ll_search"));
        search("password");
        tap(view(SearchHelpFragment.class, "lv"), 0);
        assertEquals("I forgot my password", text(HelpDetialFragment.class, "tv_help_title"));
        assertEquals("Tap Forgot password on the sign-in screen and reset it by e-mail.", text(HelpDetialFragment.class, "tv_help_content"));
        // An answer that has not been rated shows the rating buttons.
        assertTrue(view(HelpDetialFragment.class, "ll_notDeal").isShown());
        click(view(HelpDetialFragment.class, "actionBar_iv_back"));
        // Back returns to the search results rather than to the help tab.
        assertTrue(view(SearchHelpFragment.class, "lv").isShown());
    }

    @Test
    public void ratingIsSentAndShown() throws Exception {
        // Question 0 is rated as helpful and question 1 as not helpful; each pair holds the button
        // to tap and the string shown afterwards.
        String[][] ratings = {{"ll_notDeal_nice", "help_deal_finish_nice"}, {"ll_notDeal_bad", "help_deal_finish_bad"}};
        for (int i = 0; i < 2; i++) {
            tap(help("lv"), i); // a question of the help tab opens its answer too
            click(view(HelpDetialFragment.class, ratings[i][0]));
            // After rating, the buttons give way to the result text.
            assertFalse(view(HelpDetialFragment.class, "ll_notDeal").isShown());
            assertTrue(view(HelpDetialFragment.class, "ll_isDeal").isShown());
            assertEquals(string(ratings[i][1]), text(HelpDetialFragment.class, "deal_txt"));
            click(view(HelpDetialFragment.class, "actionBar_iv_back"));
        }
        // On reopening, the answer shows the rating stored by the server instead of the buttons.
        tap(help("lv"), 0); // rated before: the server's rating shows
        assertEquals("How do I bind my account?", text(HelpDetialFragment.class, "tv_help_title"));
        assertFalse(view(HelpDetialFragment.class, "ll_notDeal").isShown());
        assertEquals(string("help_deal_finish_nice"), text(HelpDetialFragment.class, "deal_txt"));
    }
}
