/*
 * Opens drawer menus from HomeActivity and checks the screens behind them. Feedback prompts when
 * empty, and a real comment is sent, thanked in a toast, cleared and found on the server. Feedback
 * answered after Home is destroyed still closes its wait dialog. FAQ rows expand their answer and
 * fold again when the list reuses a row. About shows the server's HTML. open() relies on
 * HomeTest.screen to wait for the right fragment.
 */
package com.renranex.medicaltest;

import static com.renranex.medicaltest.AppTestSupport.alertMessage;
import static com.renranex.medicaltest.AppTestSupport.api;
import static com.renranex.medicaltest.AppTestSupport.login;
import static com.renranex.medicaltest.AppTestSupport.openMenu;
import static com.renranex.medicaltest.AppTestSupport.text;
import static com.renranex.medicaltest.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.renranex.medicaltest.activity.HomeActivity;
import com.renranex.medicaltest.fragment.AboutFragment;
import com.renranex.medicaltest.fragment.FaqHelpFragment;
import com.renranex.medicaltest.fragment.SettingFragment;
import com.renranex.medicaltest.utils.PreferenceStorage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {

    /**
     * Waits until the container holds the wanted fragment type, then returns that fragment's root
     * view, so later lookups stay inside that screen.
     */
    private static View open(HomeActivity home, String menu, Class<?> screen) {
        openMenu(home, menu);
        waitUntil(() -> screen.isInstance(HomeTest.screen(home)));
        return HomeTest.screen(home).getView();
    }

    @Test
    public void feedbackIsSentAndClearedWithThanksAndAnEmptyOnePrompts() throws Exception {
        HomeActivity home = login();
        View feedback = open(home, "Feedback", SettingFragment.class);
        // An empty comment only shows the prompt and is not sent.
        feedback.findViewById(R.id.submit_btn).performClick();
        assertEquals("Please enter your comments", alertMessage());

        // The nanoTime suffix makes the comment unique, so the server check below matches this
        // run's entry and not an older one.
        String comment = "The timer is easy to read " + System.nanoTime();
        ((EditText) feedback.findViewById(R.id.feedbacktext)).setText(comment);
        feedback.findViewById(R.id.submit_btn).performClick();
        waitUntil(() -> "Thank you for your feedback".equals(ShadowToast.getTextOfLatestToast()));
        // A successful send clears the text field.
        assertEquals("", text(feedback, R.id.feedbacktext));
        // The check reads the last entry in "hydra:member", which expects the newest feedback to
        // be listed last.
        JSONArray sent = api("GET", "/api/feedback", "demo:demo1234", null).getJSONArray("hydra:member");
        assertEquals(comment, sent.getJSONObject(sent.length() - 1).getString("feedback"));
    }

    @Test
    public void feedbackAnsweredAfterTheUserLeftTheAppIsDropped() throws Exception {
        JSONObject user = AppTestSupport.newUser();
        // A controller is needed so the activity's lifecycle can be driven by hand below.
        ActivityController<HomeActivity> home = CameraTest.login(user);
        View feedback = open(home.get(), "Feedback", SettingFragment.class);
        // the session has run out, which the server tells only after the user has left
        PreferenceStorage.saveStringPref(home.get(), "mAccessToken", CameraTest.expiredToken(user.getInt("id"), user.getString("username")));
        ((EditText) feedback.findViewById(R.id.feedbacktext)).setText("Sent as the app closes");
        feedback.findViewById(R.id.submit_btn).performClick();
        // Keeps the wait dialog the submit opened, so it can still be checked after the activity
        // is gone.
        Dialog wait = ShadowDialog.getLatestDialog();
        // Home is destroyed while the request is still out; the dialog must still close
        // afterwards.
        home.pause().stop().destroy();
        waitUntil(() -> !wait.isShowing());
    }

    @Test
    public void faqListsTheQuestionsAndARowExpandsItsAnswer() {
        HomeActivity home = login();
        View faq = open(home, "FAQs & Help", FaqHelpFragment.class);
        ListView questions = (ListView) faq.findViewById(R.id.select_list);
        // The questions come from the server, so the test waits for the adapter and its 4 rows.
        waitUntil(() -> questions.getAdapter() != null && questions.getAdapter().getCount() == 4);
        // populateItems makes the ListView create its child rows, which getChildAt needs.
        shadowOf(questions).populateItems();
        View row = questions.getChildAt(1);
        assertEquals("How do I capture a test?", text(row, R.id.expand_title));
        View answer = row.findViewById(R.id.webparentLayout);
        // Answers start folded, and clicking the row's ll header unfolds them.
        assertEquals(View.GONE, answer.getVisibility());
        row.findViewById(R.id.ll).performClick();
        assertEquals(View.VISIBLE, answer.getVisibility());
        assertTrue(shadowOf((WebView) row.findViewById(R.id.webview)).getLastLoadData().data.contains("Wait for the timer, put the test on a white surface"));

        // the list reuses that row for another question: it shows that one, folded
        View reused = questions.getAdapter().getView(2, row, questions);
        assertEquals("What if there is no network?", text(reused, R.id.expand_title));
        // The same answer view is checked again: rebinding must fold it and load the new answer
        // into the WebView.
        assertEquals(View.GONE, answer.getVisibility());
        assertTrue(shadowOf((WebView) row.findViewById(R.id.webview)).getLastLoadData().data.contains("The capture is kept on the phone"));
        // Expanding still works on the reused row.
        reused.findViewById(R.id.ll).performClick();
        assertEquals(View.VISIBLE, answer.getVisibility());
    }

    @Test
    public void aboutShowsTheServersText() {
        HomeActivity home = login();
        View about = open(home, "About", AboutFragment.class);
        WebView text = (WebView) about.findViewById(R.id.tv_value);
        // The text arrives from the server, so the test waits for the first loadDataWithBaseURL
        // call before reading it.
        waitUntil(() -> shadowOf(text).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(text).getLastLoadDataWithBaseURL().data.contains("<h3>About Medical Test</h3>"));
    }
}
