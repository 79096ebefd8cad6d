/*
 * Logs in through the shared helpers and checks HomeActivity. It covers the drawer's menu titles
 * and order, the header's name, initials and email, and the device model reported to the server.
 * It also checks that each menu opens its fragment, that an offline start leaves no wait dialog,
 * the Online Portal view intent, what logout clears and keeps, and the confirmation on back.
 * screen() is shared with the other screen tests to tell which fragment Home is showing.
 */
package com.renranex.medicaltest;

import static com.renranex.medicaltest.AppTestSupport.PASSWORD;
import static com.renranex.medicaltest.AppTestSupport.api;
import static com.renranex.medicaltest.AppTestSupport.launch;
import static com.renranex.medicaltest.AppTestSupport.login;
import static com.renranex.medicaltest.AppTestSupport.next;
import static com.renranex.medicaltest.AppTestSupport.openMenu;
import static com.renranex.medicaltest.AppTestSupport.text;
import static com.renranex.medicaltest.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renranex.medicaltest.activity.HomeActivity;
import com.renranex.medicaltest.fragment.AboutFragment;
import com.renranex.medicaltest.fragment.FaqHelpFragment;
import com.renranex.medicaltest.fragment.ProfileFragment;
import com.renranex.medicaltest.fragment.SelectTestFragment;
import com.renranex.medicaltest.fragment.SettingFragment;
import com.renranex.medicaltest.fragment.TestHistoryFragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Returns whatever fragment currently fills the container, or null if none does; callers
     * compare its class to tell the screens apart.
     */
    static Fragment screen(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    /**
     * Builds each row from the adapter instead of reading the ListView's children, so titles can
     * be read without the rows being laid out; a null convertView inflates a fresh row per call.
     */
    private static List<String> menuTitles(HomeActivity home) {
        ListView list = (ListView) home.findViewById(R.id.nav_drawer_options_list);
        ListAdapter adapter = list.getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.drawer_list_text)).getText().toString());
        }
        return titles;
    }

    @Test
    public void drawerListsMenusHeaderShowsProfileAndEachMenuOpensItsScreen() throws Exception {
        JSONObject user = AppTestSupport.newUser();
        // The "username:password" pair is the credential the api helper sends for this new user.
        String login = user.getString("username") + ":" + PASSWORD;
        HomeActivity home = login(user.getString("username"), PASSWORD);
        // The menu is filled after login completes, so the test waits for all 7 entries before
        // comparing titles.
        waitUntil(() -> menuTitles(home).size() == 7);
        assertEquals(Arrays.asList("Profile", "Select Category", "Test History", "Online Portal", "Feedback", "FAQs & Help", "About"),
                menuTitles(home));
        View drawer = home.getWindow().getDecorView();
        waitUntil(() -> text(drawer, R.id.tv_name).equals("Ann Lee"));
        // The header shows the two initials of the name loaded above.
        assertEquals("AL", text(drawer, R.id.nav_log_image));
        assertEquals(user.getString("email"), text(drawer, R.id.tv_email));
        // The device info reaches the server some time after login, so the test waits for the
        // field before checking that its model is Build.MODEL.
        waitUntil(() -> api("GET", "/api/users/" + user.getInt("id"), login, null).has("deviceinfo"));
        assertEquals(Build.MODEL, api("GET", "/api/users/" + user.getInt("id"), login, null)
                .getJSONObject("deviceinfo").getString("model"));

        // Each pair maps a menu title to the fragment it must show; Online Portal is absent
        // because it starts a browser instead of a fragment, as checked further down.
        Object[][] screens = {{"Profile", ProfileFragment.class}, {"Test History", TestHistoryFragment.class},
                {"Feedback", SettingFragment.class}, {"FAQs & Help", FaqHelpFragment.class},
                {"About", AboutFragment.class}, {"Select Category", SelectTestFragment.class}};
        for (Object[] menu : screens) {
            openMenu(home, (String) menu[0]);
            // Uses equals on the class, so a subclass of the expected fragment would not pass.
            waitUntil(() -> menu[1].equals(screen(home).getClass()));
        }
    }

    @Test
    public void homeOpenedWithoutANetworkLeavesNoWaitDialogOnTop() {
        AppTestSupport.offline(login(AppTestSupport.USER, PASSWORD, true));
        // the saved login opens Home while the phone is offline
        next(launch(), HomeActivity.class);
        // Advances the main looper by a second so delayed work runs before the dialogs are
        // inspected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A ProgressDialog may have been shown, but none of them may still be showing.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
        }
    }

    @Test
    public void onlinePortalOpensTheMenusWebAddress() {
        HomeActivity home = login();
        openMenu(home, "Online Portal");
        // The portal is opened as an ACTION_VIEW intent, and Home stays on SelectTestFragment
        // instead of switching screens.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://store.healthapp.example/", intent.getDataString());
        assertTrue(screen(home) instanceof SelectTestFragment);
    }

    @Test
    public void logoutClearsTheLoginButKeepsTheLanguage() {
        HomeActivity home = login();
        home.findViewById(R.id.logout).performClick();
        assertTrue(home.isFinishing());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(home);
        // The default is true, so false proves the key was written as false rather than just left
        // missing.
        assertFalse(prefs.getBoolean("IS_LOGIN", true));
        assertNull(prefs.getString("user_pwd", null));
        assertNull(prefs.getString("mAccessToken", null));
        // The locale and the label JSON cached under its key survive logout, so the next login
        // screen keeps the language.
        assertEquals("en-US", prefs.getString("currentLocale", null));
        assertTrue(prefs.getString("en-US", "").contains("lableLocaleJson"));
    }

    @Test
    public void backAsksBeforeLeaving() {
        HomeActivity home = login();
        home.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to leave Medical Test?", shadowOf(dialog).getMessage().toString());
        // The negative button only closes the dialog; idling lets the dismissal run before
        // checking that Home is still open.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing() || home.isFinishing());
        home.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button finishes Home, which may happen after posted work, hence the wait.
        waitUntil(home::isFinishing);
    }
}
