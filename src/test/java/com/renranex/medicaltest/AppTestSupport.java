package com.renranex.medicaltest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renranex.medicaltest.activity.HomeActivity;
import com.renranex.medicaltest.activity.LoginActivity;
import com.renranex.medicaltest.activity.SplashActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Drives the app as a user would: the launcher first, then the screens it opens. */
public final class AppTestSupport {

    public static final String USER = "demo";
    public static final String PASSWORD = "demo1234";

    private AppTestSupport() {
    }

    /** Runs the main looper until the condition holds, while the stand-in server answers. */
    public static void waitUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("condition not met in time");
    }

    /** Waits for the activity to start another one and starts it as the system would. */
    public static <T extends Activity> T next(final Activity from, Class<T> type) {
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The launcher: SplashActivity until it hands over to the login screen. */
    public static LoginActivity launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        return next(splash, LoginActivity.class);
    }

    public static HomeActivity login(String user, String password) {
        LoginActivity login = launch();
        type(login, R.id.et_email, user);
        type(login, R.id.etpassword, password);
        login.findViewById(R.id.btn_login).performClick();
        return next(login, HomeActivity.class);
    }

    public static HomeActivity login() {
        return login(USER, PASSWORD);
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static String text(View root, int id) {
        TextView view = root.findViewById(id);
        assertNotNull(view);
        return view.getText().toString();
    }

    /** Opens the drawer with the screen's menu button and clicks the menu row with that title. */
    public static void openMenu(HomeActivity home, String title) {
        home.findViewById(R.id.home_btn).performClick();
        ListView menus = (ListView) home.findViewById(R.id.nav_drawer_options_list);
        waitUntil(() -> shadowOf(menus).findIndexOfItemContainingText(title) >= 0);
        shadowOf(menus).clickFirstItemContainingText(title);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The message of the latest alert dialog, or null when none was shown. */
    public static String alertMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** A new account on the server (for tests that change a user), named Ann Lee; its password is PASSWORD. */
    public static JSONObject newUser() {
        String name = "user" + System.nanoTime();
        return api("POST", "/api/users", null, "{\"username\":\"" + name + "\",\"email\":\"" + name + "@healthapp.example\","
                + "\"password\":\"" + PASSWORD + "\",\"fname\":\"Ann\",\"lname\":\"Lee\",\"country\":\"United States\"}");
    }

    /** Asks the stand-in server directly, as "user:password" when login is given; fails on an error answer. */
    public static JSONObject api(String method, String path, String login, String body) {
        try {
            HttpURLConnection http = (HttpURLConnection) new URL("https://api.healthapp.example" + path).openConnection();
            http.setRequestMethod(method);
            if (login != null) {
                String[] parts = login.split(":", 2);
                JSONObject token = api("POST", "/api/login_check", null, "_username=" + parts[0] + "&_password=" + parts[1]);
                http.setRequestProperty("Authorization", "Bearer " + token.getString("token"));
            }
            if (body != null) {
                http.setDoOutput(true);
                http.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
            }
            assertEquals(method + " " + path, 2, http.getResponseCode() / 100);
            try (InputStream in = http.getInputStream()) {
                return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
