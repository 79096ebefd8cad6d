/*
 * Stand-in for com.google.zxing.client.android.CaptureActivity, the ZXing barcode scanner's camera
 * screen, which no public registry serves to this build. It shows a plain screen and scans
 * nothing: back returns RESULT_CANCELED. A real scan answers RESULT_OK with the code text in the
 * "SCAN_RESULT" extra, which is what AddLotActivity reads.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Matches Activity's default result; ZXing's screen opens the camera instead.
        setResult(RESULT_CANCELED);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setText("Barcode scanner (stand-in): no camera scan here. Press back to return.");
        setContentView(text);
    }
}
