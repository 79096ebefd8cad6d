/*
 * Drives the login flow and checks what it stores and opens. After login, Home shows the labels of
 * the profile's language, and a later login screen keeps that language. A wrong password gives a
 * localized alert, and a blank field sends nothing. A saved login skips the form until logout. The
 * forgot-password screen returns to login, or shows the server's message for an unknown address.
 * The tests rely on the server's data for the accounts they use, such as user id 3 and a Spanish
 * profile.
 */
package com.renranex.medicaltest;

import static com.renranex.medicaltest.AppTestSupport.alert;
import static com.renranex.medicaltest.AppTestSupport.launch;
import static com.renranex.medicaltest.AppTestSupport.login;
import static com.renranex.medicaltest.AppTestSupport.next;
import static com.renranex.medicaltest.AppTestSupport.text;
import static com.renranex.medicaltest.AppTestSupport.type;
import static com.renranex.medicaltest.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.renranex.medicaltest.activity.ForgotPassword;
import com.renranex.medicaltest.activity.HomeActivity;
import com.renranex.medicaltest.activity.LoginActivity;
import com.renranex.medicaltest.utils.PreferenceStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void logInOpensHomeInTheProfilesLanguage() {
        HomeActivity home = login("lucia", "lucia1234");
        assertTrue(PreferenceStorage.getBooleanPref(home, "IS_LOGIN"));
        // 3 is the server's id for this account, stored for later requests.
        assertEquals(3, PreferenceStorage.getIntPref(home, "user_id"));
        View root = home.getWindow().getDecorView();
        assertEquals("Seleccionar categoría", text(root, R.id.actionbar_title));
        assertEquals("Pruebas restantes", text(root, R.id.tests_label));
    }

    @Test
    public void wrongPasswordShowsTheLocalizedAlertAndStays() {
        // Logging in first caches the profile's Spanish labels, which the login screen started
        // next must reuse.
        login("lucia", "lucia1234");
        // the next start, without "save my login", shows the login screen in the cached language
        LoginActivity login = launch();
        // The hint is Spanish even though nobody is logged in on this start.
        assertEquals("Correo o nombre de usuario", ((EditText) login.findViewById(R.id.et_email)).getHint().toString());
        type(login, R.id.et_email, "lucia");
        type(login, R.id.etpassword, "wrong");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("Usuario o contraseña no válidos", alert());
        // A failed login starts no activity, so the user stays on the form.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void anEmptyFieldSendsNothing() {
        LoginActivity login = launch();
        // Only the email is typed for the first click, then only the password for the second;
        // neither may send anything.
        type(login, R.id.et_email, AppTestSupport.USER);
        login.findViewById(R.id.btn_login).performClick();
        type(login, R.id.et_email, "");
        type(login, R.id.etpassword, AppTestSupport.PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        // Idling lets any posted request or dialog appear before the checks.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void aStoredLoginGoesStraightOnToHome() {
        // The third argument saves the login, which lets the next launch skip the form.
        HomeActivity home = login(AppTestSupport.USER, AppTestSupport.PASSWORD, true);
        // Waiting for the name lets login finish and its data arrive before the app is started
        // again.
        waitUntil(() -> "Dana Miller".equals(text(home, R.id.tv_name)));
        // the next start logs in with the saved credentials and skips the login form
        next(launch(), HomeActivity.class);
    }

    @Test
    public void afterLogoutTheNextStartStaysOnTheLoginScreen() {
        login(AppTestSupport.USER, AppTestSupport.PASSWORD, true);
        // The saved login opens Home directly, and logout is pressed there.
        next(launch(), HomeActivity.class).findViewById(R.id.logout).performClick();
        LoginActivity again = launch();
        assertFalse(PreferenceStorage.getBooleanPref(again, "IS_LOGIN"));
        // The wait's result must be false: within 1500 no start of another activity is pending, so
        // the cleared login keeps the form on screen.
        assertFalse(waitUntil(() -> shadowOf(again).peekNextStartedActivity() != null, 1500));
    }

    @Test
    public void forgotPasswordReturnsToTheLoginScreen() {
        LoginActivity login = launch();
        login.findViewById(R.id.tv_forgotpass).performClick();
        ForgotPassword forgot = next(login, ForgotPassword.class);
        assertTrue(text(forgot, R.id.dummy).startsWith("Enter the email address of your account"));
        type(forgot, R.id.et_email, "demo@healthapp.example");
        forgot.findViewById(R.id.btn_send).performClick();
        // After sending, ForgotPassword opens the login screen and finishes itself.
        next(forgot, LoginActivity.class);
        assertTrue(forgot.isFinishing());
    }

    @Test
    public void forgotPasswordForAnUnknownAddressShowsTheServersMessage() {
        LoginActivity login = launch();
        login.findViewById(R.id.tv_forgotpass).performClick();
        Activity forgot = next(login, ForgotPassword.class);
        type(forgot, R.id.et_email, "nobody@healthapp.example");
        forgot.findViewById(R.id.btn_send).performClick();
        // The server's message is shown as is, including the address typed, and no screen is
        // started.
        assertEquals("No account is registered with the email address nobody@healthapp.example.", alert());
        assertNull(shadowOf(forgot).getNextStartedActivity());
    }
}
