package com.renranex.medicaltest;

import static com.renranex.medicaltest.AppTestSupport.PASSWORD;
import static com.renranex.medicaltest.AppTestSupport.api;
import static com.renranex.medicaltest.AppTestSupport.login;
import static com.renranex.medicaltest.AppTestSupport.newUser;
import static com.renranex.medicaltest.AppTestSupport.openMenu;
import static com.renranex.medicaltest.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.renranex.medicaltest.activity.HomeActivity;
import com.renranex.medicaltest.model.HydraMemberTest;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Test history (job 13): pages load as the list scrolls. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TestHistoryTest {

    @Test
    public void secondPageLoadsOnScroll() throws Exception {
        JSONObject user = newUser();
        // 21 analyses of this user: one more than a page
        String analysis = new JSONObject().put("userId", user.getInt("id")).put("testId", 4).put("testType", 0)
                .put("scanImage", CameraTest.scanImage(CameraTest.photo(true))).toString();
        for (int i = 0; i < 21; i++) {
            api("POST", "/api/analyzers", user.getString("username") + ":" + PASSWORD, analysis);
        }
        HomeActivity home = login(user.getString("username"), PASSWORD);
        openMenu(home, "Test History");
        // the fragment asks for a page 100 ms after Paginate's call
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ListView history = (ListView) home.findViewById(R.id.select_list);
        waitUntil(() -> history.getAdapter().getCount() == 21);   // a page and the loading row
        history.setSelection(20);
        waitUntil(() -> history.getLastVisiblePosition() == 20);
        assertEquals("Total items loaded: 20.\nLoading more...",
                ((TextView) history.getChildAt(history.getChildCount() - 1).findViewById(R.id.tv_loading_text)).getText().toString());

        // the user goes on scrolling at the end; the fragment asks for a page at most every 5 seconds
        waitUntil(() -> {
            history.setSelection(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return history.getAdapter().getItem(20) != null;
        });
        assertEquals(21, history.getAdapter().getCount());
    }

    @Test
    public void aPageAskedForWithoutANetworkIsAskedForAgain() throws Exception {
        JSONObject user = newUser();
        api("POST", "/api/analyzers", user.getString("username") + ":" + PASSWORD, new JSONObject().put("userId", user.getInt("id"))
                .put("testId", 4).put("testType", 0).put("scanImage", CameraTest.scanImage(CameraTest.photo(true))).toString());
        HomeActivity home = login(user.getString("username"), PASSWORD);
        ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        openMenu(home, "Test History");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ListView history = (ListView) home.findViewById(R.id.select_list);

        // back online, the user scrolls again once the fragment's 5 seconds have passed
        shadowOf(connectivity).setActiveNetworkInfo(network);
        waitUntil(() -> {
            history.setSelection(0);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return history.getAdapter().getItem(0) != null;
        });
        assertEquals("Protein Strip", ((HydraMemberTest) history.getAdapter().getItem(0)).getTitle());
    }
}
