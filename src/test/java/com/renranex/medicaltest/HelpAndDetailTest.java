/*
 * Starts each screen with its extra and reads the view it should fill: HelpActivity loads the
 * "help" HTML into its WebView, and TestDetailActivity puts "des" into its description TextView.
 */
package com.renranex.medicaltest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.renranex.medicaltest.activity.HelpActivity;
import com.renranex.medicaltest.activity.TestDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The help and test detail screens show the text they are started with. */
@RunWith(RobolectricTestRunner.class)
public class HelpAndDetailTest {

    @Test
    public void helpAndDetailScreensShowTheirText() {
        String help = "<p>Hold the strip inside the <b>red frame</b>.</p>";
        HelpActivity helpScreen = Robolectric.buildActivity(HelpActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HelpActivity.class).putExtra("help", help)).setup().get();
        // Compares the data of the last loadDataWithBaseURL call, so the markup must reach the
        // WebView unchanged, not escaped or wrapped.
        assertEquals(help, shadowOf((WebView) helpScreen.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data);

        TestDetailActivity detail = Robolectric.buildActivity(TestDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TestDetailActivity.class).putExtra("des", "Two pads: glucose and ketone.")).setup().get();
        // The description must match the "des" extra character for character.
        assertEquals("Two pads: glucose and ketone.", ((TextView) detail.findViewById(R.id.description)).getText().toString());
    }
}
