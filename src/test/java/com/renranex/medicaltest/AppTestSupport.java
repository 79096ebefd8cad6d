package com.renranex.medicaltest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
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
import org.robolectric.shadows.ShadowNetworkInfo;

/** Drives the app as a user would: the launcher first, then the screens it opens. */
public final class AppTestSupport {

    public static final String USER = "demo";
    public static final String PASSWORD = "demo1234";

    private AppTestSupport() {
    }

    /** Runs the main looper until the condition holds, while the stand-in server answers. */
    public static void waitUntil(Callable<Boolean> condition) {
        // Twenty seconds covers a round trip to the server; running out fails the test instead of
        // returning.
        if (!waitUntil(condition, 20000)) {
            fail("condition not met in time");
        }
    }

    /** Runs the main looper for at most the given time; true once the condition holds. */
    public static boolean waitUntil(Callable<Boolean> condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        try {
            // With millis of zero or less the condition is never checked and false comes back.
            while (System.currentTimeMillis() < end) {
                // Idling first runs whatever the server's answer posted before the condition is
                // checked.
                shadowOf(Looper.getMainLooper()).idle();
                if (Boolean.TRUE.equals(condition.call())) {
                    return true;
                }
                // The pause lets other threads, such as the server's, make progress between idles.
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // An exception from the condition, or an interrupted sleep, surfaces as an assertion
            // failure.
            throw new AssertionError(e);
        }
        return false;
    }

    /** Waits for the activity to start another one and starts it as the system would. */
    public static <T extends Activity> T next(final Activity from, Class<T> type) {
        // Peeking leaves the intent in place; getNextStartedActivity below consumes it, so the
        // following call sees the one after.
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The started activity must be exactly the expected class.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() takes the new activity through create, start and resume as the system would.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The launcher: SplashActivity until it hands over to the login screen. */
    public static LoginActivity launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        return next(splash, LoginActivity.class);
    }

    public static HomeActivity login(String user, String password) {
        return login(user, password, false);
    }

    /** Logs in, with "save my login" checked when saveLogin is. */
    public static HomeActivity login(String user, String password, boolean saveLogin) {
        LoginActivity login = launch();
        if (saveLogin) {
            login.findViewById(R.id.auto_login).performClick();
        }
        type(login, R.id.et_email, user);
        type(login, R.id.etpassword, password);
        login.findViewById(R.id.btn_login).performClick();
        return next(login, HomeActivity.class);
    }

    public static HomeActivity login() {
        return login(USER, PASSWORD);
    }

    /** The message of the alert (not the wait dialog) the screen shows once the server has answered. */
    public static String alert() {
        // A ProgressDialog is also an AlertDialog, so the wait dialog is passed over until the
        // real alert follows it.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Takes the phone off the network; gives the network it had, for online. */
    public static NetworkInfo offline(Context context) {
        // The previous network may be null; online puts back whatever was returned here.
        NetworkInfo network = connectivity(context).getActiveNetworkInfo();
        shadowOf(connectivity(context)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        return network;
    }

    public static void online(Context context, NetworkInfo network) {
        shadowOf(connectivity(context)).setActiveNetworkInfo(network);
    }

    private static ConnectivityManager connectivity(Context context) {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    public static String text(View root, int id) {
        TextView view = root.findViewById(id);
        assertNotNull(view);
        return view.getText().toString();
    }

    /** The list's row that shows the text, once the list shows it. */
    public static View row(final ListView list, final String text) {
        // A one-element array, because the lambda cannot assign a local variable.
        final View[] found = new View[1];
        waitUntil(() -> {
            // Only the rows the list has laid out are its children, so a row scrolled out of view
            // is never found.
            for (int i = 0; i < list.getChildCount() && found[0] == null; i++) {
                found[0] = shows(list.getChildAt(i), text) ? list.getChildAt(i) : null;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Clicks the list's row that shows the text. */
    public static void clickRow(ListView list, String text) {
        View row = row(list, text);
        // The adapter position comes from the view, because child indexes and adapter positions
        // differ once the list scrolls.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    private static boolean shows(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView) {
            // Exact match on the whole text, unlike openMenu, which matches part of it.
            return ((TextView) view).getText().toString().equals(text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Opens the drawer with the screen's menu button and clicks the menu row with that title. */
    public static void openMenu(HomeActivity home, String title) {
        home.findViewById(R.id.home_btn).performClick();
        ListView menus = (ListView) home.findViewById(R.id.nav_drawer_options_list);
        // Waits until the drawer's adapter lists the title; the first item containing it is
        // clicked.
        waitUntil(() -> shadowOf(menus).findIndexOfItemContainingText(title) >= 0);
        shadowOf(menus).clickFirstItemContainingText(title);
        // Runs what the click posted before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The message of the latest alert dialog, or null when none was shown. */
    public static String alertMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // String.valueOf turns a dialog without a message into the text "null", not null.
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** A new account on the server (for tests that change a user), named Ann Lee; its password is PASSWORD. */
    public static JSONObject newUser() {
        // nanoTime keeps names distinct between runs against the same server; the name holds only
        // letters and digits, so it goes into the JSON unescaped.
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
                // Every call with a login first fetches a fresh token; user and password go
                // unencoded, so they must not contain & or =.
                JSONObject token = api("POST", "/api/login_check", null, "_username=" + parts[0] + "&_password=" + parts[1]);
                http.setRequestProperty("Authorization", "Bearer " + token.getString("token"));
            }
            if (body != null) {
                http.setDoOutput(true);
                // Writing the body before the response code is read is what sends it with the
                // request.
                http.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
            }
            // Any 2xx status passes; the method and path name the request in the failure message.
            assertEquals(method + " " + path, 2, http.getResponseCode() / 100);
            try (InputStream in = http.getInputStream()) {
                return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
