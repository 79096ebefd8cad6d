/*
 * Each test creates a fresh server user, optionally changes it with a PUT, logs in and opens
 * Profile from the menu. openProfile sets the user, home and profile fields that the tests and
 * serverUser then read, so it must run first in every test. The tests cover loading the profile
 * and saving a new language that relabels the drawer, an invalid email that blocks the save, and a
 * blank password that still saves. They also cover a country's state list, an empty list for a
 * country without states, and a locale the app does not offer.
 */
package com.renranex.medicaltest;

import static com.renranex.medicaltest.AppTestSupport.PASSWORD;
import static com.renranex.medicaltest.AppTestSupport.alertMessage;
import static com.renranex.medicaltest.AppTestSupport.api;
import static com.renranex.medicaltest.AppTestSupport.openMenu;
import static com.renranex.medicaltest.AppTestSupport.text;
import static com.renranex.medicaltest.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renranex.medicaltest.activity.HomeActivity;
import com.renranex.medicaltest.fragment.ProfileFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Set by openProfile; null until it runs.
     */
    private JSONObject user;
    private HomeActivity home;
    private View profile;

    /** Logs in as a new user (with these profile changes, when given) and opens the profile from the menu, waiting for it to load. */
    private void openProfile(String changes) throws Exception {
        user = AppTestSupport.newUser();
        if (changes != null) {
            // The PUT runs before login, so the profile screen loads the changed values.
            api("PUT", "/api/users/" + user.getInt("id"), user.getString("username") + ":" + PASSWORD, changes);
        }
        home = AppTestSupport.login(user.getString("username"), PASSWORD);
        openMenu(home, "Profile");
        waitUntil(() -> HomeTest.screen(home) instanceof ProfileFragment);
        profile = HomeTest.screen(home).getView();
        // The profile is filled from the server, so the test waits for the username before any
        // field is read.
        waitUntil(() -> text(profile, R.id.et_username).equals(user.getString("username")));
    }

    /**
     * Reads the record back with the user's own credentials, so saves can be checked on the
     * server.
     */
    private JSONObject serverUser() throws Exception {
        return api("GET", "/api/users/" + user.getInt("id"), user.getString("username") + ":" + PASSWORD, null);
    }

    @Test
    public void profileLoadsAndSavesANewLanguageWhoseLabelsAndMenusShow() throws Exception {
        openProfile(null);
        assertEquals(user.getString("email"), text(profile, R.id.et_email));
        assertEquals("Ann", text(profile, R.id.et_fname));
        assertEquals("Lee", text(profile, R.id.et_lname));
        // The new user's locale is shown by its language name.
        assertEquals("English", text(profile, R.id.et_locale));

        ((EditText) profile.findViewById(R.id.et_city)).setText("Monterrey");
        profile.findViewById(R.id.et_locale).performClick();
        AlertDialog languages = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Language", ((TextView) languages.findViewById(R.id.alertTitle)).getText().toString());
        shadowOf(languages.getListView()).clickFirstItemContainingText("Español");
        // Idling lets the selection reach the locale field before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Español", text(profile, R.id.et_locale));
        profile.findViewById(R.id.btn_signup).performClick();

        // The success message is already in Spanish, so the new language applies as soon as the
        // save returns.
        waitUntil(() -> "Perfil actualizado correctamente".equals(alertMessage()));
        JSONObject saved = serverUser();
        assertEquals("Monterrey", saved.getString("city"));
        // Choosing Español saves the locale es-MX.
        assertEquals("es-MX", saved.getString("locale"));
        ListView menus = (ListView) home.findViewById(R.id.nav_drawer_options_list);
        // The drawer is relabeled as well, with the Spanish profile entry first.
        waitUntil(() -> shadowOf(menus).findIndexOfItemContainingText("Perfil") == 0);
    }

    @Test
    public void anInvalidEmailIsNotSentAndABlankPasswordKeepsTheStoredOne() throws Exception {
        openProfile(null);
        EditText email = (EditText) profile.findViewById(R.id.et_email);
        // A value without @ fails the email check.
        email.setText("ann.example");
        ((EditText) profile.findViewById(R.id.et_city)).setText("Laredo");
        profile.findViewById(R.id.btn_signup).performClick();
        assertEquals("Enter Valid Email", email.getError().toString());
        // No dialog is left showing, so no request was started for the invalid email.
        assertFalse("sending", ShadowDialog.getLatestDialog().isShowing());

        email.setText(user.getString("email"));
        // The password field stays blank, and the save still succeeds.
        profile.findViewById(R.id.btn_signup).performClick();
        waitUntil(() -> "Profile updated successfully".equals(alertMessage()));
        assertEquals("Laredo", serverUser().getString("city"));
    }

    @Test
    public void aProfileFromAnotherCountryOffersItsStatesAndSavesWithALanguageTheAppLacks() throws Exception {
        openProfile("{\"country\":\"Mexico\",\"locale\":\"fr-FR\"}");
        assertEquals("Mexico", text(profile, R.id.et_country));
        // fr-FR is not one of the app's languages, so the locale field stays empty.
        assertEquals("", text(profile, R.id.et_locale));
        profile.findViewById(R.id.et_state).performClick();
        AlertDialog states = (AlertDialog) ShadowDialog.getLatestDialog();
        // Mexico's states are offered, in the order shown.
        assertEquals("Aguascalientes", states.getListView().getAdapter().getItem(0));
        // Dismissing this dialog lets the next getLatestDialog return the country list.
        states.dismiss();

        // a country without a state file offers no states
        profile.findViewById(R.id.et_country).performClick();
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).clickFirstItemContainingText("Afghanistan");
        profile.findViewById(R.id.et_state).performClick();
        // After switching to Afghanistan, the state dialog opens with an empty list.
        assertEquals(0, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter().getCount());
        ShadowDialog.getLatestDialog().dismiss();

        ((EditText) profile.findViewById(R.id.et_city)).setText("Kabul");
        profile.findViewById(R.id.btn_signup).performClick();
        Dialog wait = ShadowDialog.getLatestDialog();
        // Saving shows a ProgressDialog; once it closes, the city is on the server even though the
        // locale is unsupported.
        assertTrue(wait instanceof ProgressDialog);
        waitUntil(() -> !wait.isShowing());
        assertEquals("Kabul", serverUser().getString("city"));
    }
}
