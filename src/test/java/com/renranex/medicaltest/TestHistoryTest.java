package com.renranex.medicaltest;

import static com.renranex.medicaltest.AppTestSupport.PASSWORD;
import static com.renranex.medicaltest.AppTestSupport.api;
import static com.renranex.medicaltest.AppTestSupport.login;
import static com.renranex.medicaltest.AppTestSupport.newUser;
import static com.renranex.medicaltest.AppTestSupport.openMenu;
import static com.renranex.medicaltest.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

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

/** Test history: pages load as the list scrolls. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TestHistoryTest {

    /** A new user with that many analyses of the Protein Strip. */
    private static JSONObject userWithAnalyses(int count) throws Exception {
        JSONObject user = newUser();
        // testId 4 is the Protein Strip, and one POST of this body stores one analysis.
        String analysis = new JSONObject().put("userId", user.getInt("id")).put("testId", 4).put("testType", 0)
                .put("scanImage", CameraTest.scanImage(CameraTest.photo(true))).toString();
        for (int i = 0; i < count; i++) {
            // Each analysis is posted as the new user, with username:password credentials.
            api("POST", "/api/analyzers", user.getString("username") + ":" + PASSWORD, analysis);
        }
        return user;
    }

    /** The user goes on scrolling to the row until it loads; the fragment asks for a page at most every 5 seconds. */
    private static void scrollUntilLoaded(ListView history, int position) {
        waitUntil(() -> {
            // Selecting again on each try matters, because a scroll inside the 5-second gap asks
            // for nothing.
            history.setSelection(position);
            // Runs the main looper's due tasks, so the fragment's delayed page request can go out.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            // The loading row has a null item, so a non-null item means the page has arrived.
            return history.getAdapter().getItem(position) != null;
        });
    }

    @Test
    public void secondPageLoadsOnScroll() throws Exception {
        // one more than a page
        JSONObject user = userWithAnalyses(21);
        HomeActivity home = login(user.getString("username"), PASSWORD);
        openMenu(home, "Test History");
        // the fragment asks for a page 100 ms after Paginate's call
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ListView history = (ListView) home.findViewById(R.id.select_list);
        // A page is 20 items, so 21 analyses first show 20 rows and the loading row.
        waitUntil(() -> history.getAdapter().getCount() == 21);   // a page and the loading row
        history.setSelection(20);
        waitUntil(() -> history.getLastVisiblePosition() == 20);
        assertEquals("Total items loaded: 20.\nLoading more...",
                ((TextView) history.getChildAt(history.getChildCount() - 1).findViewById(R.id.tv_loading_text)).getText().toString());

        scrollUntilLoaded(history, 20);
        // Now 21 analyses and no loading row, which again makes 21.
        assertEquals(21, history.getAdapter().getCount());
    }

    @Test
    public void aPageAskedForWithoutANetworkIsAskedForAgain() throws Exception {
        JSONObject user = userWithAnalyses(1);
        HomeActivity home = login(user.getString("username"), PASSWORD);
        // The returned network info is kept so the same network can be restored.
        NetworkInfo network = AppTestSupport.offline(home);
        openMenu(home, "Test History");
        // The first page is asked for while offline, so the list stays empty.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ListView history = (ListView) home.findViewById(R.id.select_list);

        // back online, the user scrolls the list again
        AppTestSupport.online(home, network);
        scrollUntilLoaded(history, 0);
        assertEquals("Protein Strip", ((HydraMemberTest) history.getAdapter().getItem(0)).getTitle());
    }
}
