package com.renranex.medicaltest;

import static com.renranex.medicaltest.AppTestSupport.login;
import static com.renranex.medicaltest.AppTestSupport.next;
import static com.renranex.medicaltest.AppTestSupport.row;
import static com.renranex.medicaltest.AppTestSupport.text;
import static com.renranex.medicaltest.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.renranex.medicaltest.activity.AddPatientInfo;
import com.renranex.medicaltest.activity.CameraActivity;
import com.renranex.medicaltest.activity.HomeActivity;
import com.renranex.medicaltest.activity.TestSubCategoryActivity;
import com.renranex.medicaltest.model.HydraMember;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Each test drives the app from login and reads the lists that it fills from the server's answers.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectTestTest {

    /** Waits for Home's first screen to show the user's tests left, then opens the category. */
    static TestSubCategoryActivity openCategory(HomeActivity home, String testsLeft, String category) {
        // The tests-left value is waited for first, so the click lands on a first screen that has
        // loaded.
        waitUntil(() -> text(home.findViewById(R.id.fragmentContainer), R.id.tests_count_val).equals(testsLeft));
        AppTestSupport.clickRow((ListView) home.findViewById(R.id.select_list), category);
        return next(home, TestSubCategoryActivity.class);
    }

    static View testRow(Activity tests, String title) {
        return row((ListView) tests.findViewById(R.id.select_list_category), title);
    }

    /** The help dialog that Begin test or Analyze shows, or null when none is showing. */
    static Dialog helpDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a dialog with the don't-show check counts, so a wait dialog or a dismissed help
        // dialog gives null.
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.dont_show_check) != null ? dialog : null;
    }

    @Test
    public void firstScreenShowsTestsLeftCalibrationThenFavouritesBeforeCategories() {
        // an earlier session: calibrated on this phone and Glucose and Ketone starred
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("firstTimeLaunch", false)
                .putStringSet("favourite_tests", Collections.singleton("/api/tests/3")).commit();
        HomeActivity home = login();
        View screen = home.findViewById(R.id.fragmentContainer);
        ListView list = (ListView) home.findViewById(R.id.select_list);
        row(list, "Blood Chemistry");
        waitUntil(() -> text(screen, R.id.tests_count_val).equals("5"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.recalibrate).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.calib_begin_btn).getVisibility());

        // The starred test comes first, at position 0, and the categories follow it.
        String[] rows = {"Glucose and Ketone", "Urinalysis", "Rapid Tests", "Blood Chemistry"};
        assertEquals(rows.length, list.getAdapter().getCount());
        for (int i = 0; i < rows.length; i++) {
            assertEquals(i, list.getPositionForView(row(list, rows[i])));
        }

        WebView description = (WebView) screen.findViewById(R.id.expand_webview);
        // Expanding before the description has loaded would leave the last load null and fail the
        // contains check.
        waitUntil(() -> shadowOf(description).getLastLoadDataWithBaseURL() != null);
        screen.findViewById(R.id.plus_bg).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.webparentLayout).getVisibility());
        assertTrue(shadowOf(description).getLastLoadDataWithBaseURL().data.contains("Calibrate your camera"));

        screen.findViewById(R.id.recalibrate).performClick();
        Intent camera = shadowOf(home).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals("Calibration", ((HydraMember) camera.getParcelableExtra("des")).getTitle());
        // Calibration starts the camera with testType 1, where Begin test passes 0.
        assertEquals(1, camera.getIntExtra("testType", 0));
    }

    @Test
    public void categoryListsItsTestsAndTheStarMakesAFavouriteOnTheFirstScreen() {
        HomeActivity home = login();
        TestSubCategoryActivity tests = openCategory(home, "5", "Urinalysis");
        assertEquals("Urinalysis", text(tests.getWindow().getDecorView(), R.id.actionbar_title));
        testRow(tests, "Urinalysis 10 Parameter");
        testRow(tests, "Protein Strip");
        View row = testRow(tests, "Glucose and Ketone");

        row.findViewById(R.id.plus_bg).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.webparentLayout).getVisibility());
        assertTrue(shadowOf((WebView) row.findViewById(R.id.expand_d)).getLastLoadDataWithBaseURL().data.contains("glucose and ketone"));

        // Starring saves the favourite, which Home shows once this screen returns.
        row.findViewById(R.id.star_img).performClick();

        // the list reuses the expanded row for another test: it shows and starts that test
        ListView testList = (ListView) tests.findViewById(R.id.select_list_category);
        // Passing the expanded row as the recycled view checks that the adapter collapses it and
        // rebinds the name and buttons.
        View reused = testList.getAdapter().getView(testList.getPositionForView(testRow(tests, "Urinalysis 10 Parameter")), row, testList);
        assertEquals("Urinalysis 10 Parameter", text(reused, R.id.test_name));
        assertEquals(View.GONE, reused.findViewById(R.id.webparentLayout).getVisibility());
        reused.findViewById(R.id.begin_test).performClick();
        // No don't-show choice is saved yet, so the help dialog appears and closing it starts the
        // test.
        helpDialog().findViewById(R.id.help_close_btn).performClick();
        assertEquals("Urinalysis 10 Parameter",
                ((HydraMember) next(tests, AddPatientInfo.class).getIntent().getParcelableExtra("des")).getTitle());
        tests.findViewById(R.id.home_btn).performClick();
        assertTrue(tests.isFinishing());
        // Hands Home the category's result as if it returned, so Home rebuilds its list with the
        // new favourite.
        shadowOf(home).receiveResult(tests.getIntent(), Activity.RESULT_CANCELED, null);

        ListView list = (ListView) home.findViewById(R.id.select_list);
        // One favourite pushes the first category down to position 1.
        assertEquals(0, list.getPositionForView(row(list, "Glucose and Ketone")));
        assertEquals(1, list.getPositionForView(row(list, "Urinalysis")));
    }

    @Test
    public void analyzeIsBlockedWhenNoTestsAreLeftAndWhileCalibrationIsForced() {
        // Username, password and the tests-left value Home shows; both accounts must get the same
        // refusal.
        String[][] users = {{"usedup", "usedup1234", "0"}, {"recalibrate", "recal1234", "3"}};
        for (String[] user : users) {
            // a fresh install for each account
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
            // Without the reset, the previous account's toast could satisfy the check.
            ShadowToast.reset();
            TestSubCategoryActivity tests = openCategory(login(user[0], user[1]), user[2], "Urinalysis");
            testRow(tests, "Urinalysis 10 Parameter").findViewById(R.id.begin_analysis).performClick();
            // The username is the assert message, so a failure names the account.
            assertEquals(user[0], "Do the calibration test before performing this test", ShadowToast.getTextOfLatestToast());
            assertNull(helpDialog());
            assertNull(shadowOf(tests).getNextStartedActivity());
        }
    }

    @Test
    public void dontShowAgainSkipsTheHelpDialogOfThatKindNextTime() {
        TestSubCategoryActivity tests = openCategory(login(), "5", "Urinalysis");
        View row = testRow(tests, "Urinalysis 10 Parameter");
        row.findViewById(R.id.begin_test).performClick();
        Dialog help = helpDialog();
        assertEquals("Medical Test Records keeps a permanent record of your test results.", text(help.getWindow().getDecorView(), R.id.help_view));
        // The don't-show check is ticked before Close, so the choice is saved as the dialog
        // closes.
        help.findViewById(R.id.dont_show_check).performClick();
        help.findViewById(R.id.help_close_btn).performClick();
        assertEquals(0, next(tests, AddPatientInfo.class).getIntent().getIntExtra("testType", -1));

        row.findViewById(R.id.begin_test).performClick();
        assertNull(helpDialog());
        // Without the dialog, Begin test goes straight to the patient screen, still with testType
        // 0.
        assertEquals(0, next(tests, AddPatientInfo.class).getIntent().getIntExtra("testType", -1));

        // Analyze has its own help dialog, so the Begin test choice does not hide it.
        row.findViewById(R.id.begin_analysis).performClick();
        assertTrue(text(helpDialog().getWindow().getDecorView(), R.id.help_view).startsWith("Medical Test Analyzer"));
    }
}
