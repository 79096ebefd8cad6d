package com.renranex.medicaltest;

import static com.renranex.medicaltest.AppTestSupport.alert;
import static com.renranex.medicaltest.AppTestSupport.launch;
import static com.renranex.medicaltest.AppTestSupport.next;
import static com.renranex.medicaltest.AppTestSupport.text;
import static com.renranex.medicaltest.AppTestSupport.type;
import static com.renranex.medicaltest.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.renranex.medicaltest.activity.HomeActivity;
import com.renranex.medicaltest.activity.LoginActivity;
import com.renranex.medicaltest.activity.SignUpActivity;
import com.renranex.medicaltest.activity.TermsAndUsage;
import com.renranex.medicaltest.server.MedicalTestServer;
import com.renranex.medicaltest.serverinterface.IServiceListener;
import com.renranex.medicaltest.utils.Constant;
import com.renranex.medicaltest.utils.PreferenceStorage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    /**
     * Sign-up is reached through the login screen, as a user reaches it.
     */
    private static SignUpActivity openSignUp() {
        LoginActivity login = launch();
        login.findViewById(R.id.btn_signup).performClick();
        return next(login, SignUpActivity.class);
    }

    /** Types the account fields that must be valid; "secret1" is the password. */
    private static void fillAccount(SignUpActivity signUp, String username, String email) {
        type(signUp, R.id.et_username, username);
        type(signUp, R.id.et_email, email);
        // Both password fields match, so validation passes them.
        type(signUp, R.id.etpassword, "secret1");
        type(signUp, R.id.et_repeatpassword, "secret1");
    }

    /** Opens the field's picker and chooses the row showing item. */
    private static void pick(Activity activity, int field, String item) {
        activity.findViewById(field).performClick();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        ListAdapter rows = list.getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            if (item.equals(rows.getItem(i))) {
                // Clicks by position with no row view; position and id are both i.
                list.performItemClick(null, i, i);
                return;
            }
        }
        fail(item + " is not offered");
    }

    /** Types one character at a time at the cursor, as the keyboard does. */
    private static void key(Activity activity, int field, String keys) {
        EditText edit = activity.findViewById(field);
        for (char c : keys.toCharArray()) {
            // Inserting each character at the cursor lets the field's watcher reformat after every
            // key, which one setText would not.
            edit.getText().insert(edit.getSelectionStart(), String.valueOf(c));
        }
    }

    private static void backspace(Activity activity, int field) {
        EditText edit = activity.findViewById(field);
        // Removes the character left of the cursor; with the cursor at 0 the start would be -1.
        edit.getText().delete(edit.getSelectionStart() - 1, edit.getSelectionStart());
    }

    private static String error(Activity activity, int field) {
        CharSequence error = ((EditText) activity.findViewById(field)).getError();
        return error == null ? null : error.toString();
    }

    @Test
    public void signUpThenLogInWithTheNewAccount() throws Exception {
        SignUpActivity signUp = openSignUp();
        // The server keeps accounts between runs, so a fixed name would come back as already
        // taken.
        String name = "ana" + System.nanoTime();
        fillAccount(signUp, name, name + "@mail.example");
        type(signUp, R.id.et_fname, "Ana");
        type(signUp, R.id.et_lname, "Ortiz");
        pick(signUp, R.id.et_country, "Mexico");
        pick(signUp, R.id.et_state, "Nuevo León");
        pick(signUp, R.id.et_locale, "English");
        key(signUp, R.id.et_zip, "640001234");
        key(signUp, R.id.et_phone, "8183330190");
        // Nine zip digits give "64000- 1234", and ten phone digits give "818-333-0190-".
        assertEquals("64000- 1234", text(signUp.getWindow().getDecorView(), R.id.et_zip));
        assertEquals("818-333-0190-", text(signUp.getWindow().getDecorView(), R.id.et_phone));
        signUp.findViewById(R.id.accept_checkbox).performClick();
        signUp.findViewById(R.id.btn_signup).performClick();

        LoginActivity login = next(signUp, LoginActivity.class);
        type(login, R.id.et_email, name);
        type(login, R.id.etpassword, "secret1");
        login.findViewById(R.id.btn_login).performClick();
        HomeActivity home = next(login, HomeActivity.class);

        // the account as the server keeps it
        final JSONObject[] user = new JSONObject[1];
        // The profile is fetched by the user_id saved at login.
        MedicalTestServer.getInstance(home).executeGetRequest(Constant.PROFILE_DATA + PreferenceStorage.getIntPref(home, "user_id"),
                new IServiceListener() {
                    @Override
                    public void onSuccess(int resultCode, Object result) {
                        user[0] = (JSONObject) result;
                    }

                    @Override
                    public void onError(String error) {
                        fail(error);
                    }
                });
        // The answer arrives asynchronously, so the one-element array carries it out of the
        // listener.
        waitUntil(() -> user[0] != null);
        assertEquals(name, user[0].getString("username"));
        assertEquals("Mexico", user[0].getString("country"));
        assertEquals("Nuevo León", user[0].getString("state"));
        // The "English" locale choice is sent as "en-US".
        assertEquals("en-US", user[0].getString("locale"));
        // The server gets digits only: the dashes and space shown in the fields are not sent.
        assertEquals("640001234", user[0].getString("zip"));
        assertEquals("8183330190", user[0].getString("phone"));
    }

    @Test
    public void theTermsLinkOpensTheTermsScreenWithTheServersText() {
        SignUpActivity signUp = openSignUp();
        signUp.findViewById(R.id.termsusage).performClick();
        TermsAndUsage terms = next(signUp, TermsAndUsage.class);
        assertEquals("Terms and Usage", text(terms.getWindow().getDecorView(), R.id.actionbar_title));
        WebView web = (WebView) terms.findViewById(R.id.webview);
        assertTrue(shadowOf(web).getLastLoadData().data.startsWith("<h3>Terms and Usage</h3><p>Medical Test helps you"));
    }

    @Test
    public void validationStopsAtTheFirstBadFieldInOrder() {
        SignUpActivity signUp = openSignUp();
        signUp.findViewById(R.id.btn_signup).performClick();
        // The terms check runs before any field, so an empty form only shows this alert.
        assertEquals("Please accept terms and usage", alert());
        signUp.findViewById(R.id.accept_checkbox).performClick();

        signUp.findViewById(R.id.btn_signup).performClick();
        assertEquals("Enter username", error(signUp, R.id.et_username));
        // Only the first bad field gets an error; the later ones stay null.
        assertNull(error(signUp, R.id.et_email));

        type(signUp, R.id.et_username, "someone");
        type(signUp, R.id.et_email, "someone.mail.example");
        signUp.findViewById(R.id.btn_signup).performClick();
        assertEquals("Enter Valid Email", error(signUp, R.id.et_email));
        assertNull(error(signUp, R.id.etpassword));

        type(signUp, R.id.et_email, "someone@mail.example");
        signUp.findViewById(R.id.btn_signup).performClick();
        assertEquals("Enter Password", error(signUp, R.id.etpassword));
        assertNull(error(signUp, R.id.et_repeatpassword));

        type(signUp, R.id.etpassword, "secret1");
        signUp.findViewById(R.id.btn_signup).performClick();
        assertEquals("Enter Repeat Password", error(signUp, R.id.et_repeatpassword));

        type(signUp, R.id.et_repeatpassword, "secret2");
        signUp.findViewById(R.id.btn_signup).performClick();
        assertEquals("Both Password must be same !", error(signUp, R.id.et_repeatpassword));
        // nothing was sent: the wait dialog of the request never showed
        assertFalse(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
    }

    @Test
    public void aTakenUserNameShowsTheServersMessage() {
        SignUpActivity signUp = openSignUp();
        // The email is fresh, so only the username clashes with the existing account.
        fillAccount(signUp, AppTestSupport.USER, "other" + System.nanoTime() + "@mail.example");
        signUp.findViewById(R.id.accept_checkbox).performClick();
        signUp.findViewById(R.id.btn_signup).performClick();
        assertEquals("username: This user name is already taken.", alert());
        assertNull(shadowOf(signUp).getNextStartedActivity());
    }

    @Test
    public void zipAndPhoneFormatAsTyped() {
        SignUpActivity signUp = openSignUp();
        key(signUp, R.id.et_zip, "12345");
        assertEquals("12345", text(signUp.getWindow().getDecorView(), R.id.et_zip));
        key(signUp, R.id.et_zip, "6");
        // After five digits the sixth is preceded by "- ": "12345" then "6" gives "12345- 6".
        assertEquals("12345- 6", text(signUp.getWindow().getDecorView(), R.id.et_zip));

        key(signUp, R.id.et_phone, "123");
        // The third digit is followed by "- ", and the sixth by "-": "123- " then "456" gives
        // "123-456-".
        assertEquals("123- ", text(signUp.getWindow().getDecorView(), R.id.et_phone));
        key(signUp, R.id.et_phone, "456");
        assertEquals("123-456-", text(signUp.getWindow().getDecorView(), R.id.et_phone));
        // a deletion is not formatted again, so the dash can be removed
        backspace(signUp, R.id.et_phone);
        assertEquals("123-456", text(signUp.getWindow().getDecorView(), R.id.et_phone));
        key(signUp, R.id.et_phone, "78901");
        // Typing "78901" after "123-456" gives "123-456-7890-1": a dash after the sixth and the
        // tenth digit.
        assertEquals("123-456-7890-1", text(signUp.getWindow().getDecorView(), R.id.et_phone));
    }
}
