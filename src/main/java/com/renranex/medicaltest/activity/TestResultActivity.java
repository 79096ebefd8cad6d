/*
 * Shows the outcome of one test, taking the test as the parcelable "des" extra and optional
 * patient details as the serializable "patientinfo" extra. Taps are dispatched by view id through
 * the public onClick. The result text, graph and cropped image all come from the
 * TestAnalyzerResponse held by the DataHolder singleton, not from the intent. Parsed heading,
 * value and graph text are cached in fields after the first successful parse and reused on later
 * taps. Retaking the picture forwards the same extras to CameraActivity and closes this screen.
 */
package com.renranex.medicaltest.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renranex.medicaltest.R;
import com.renranex.medicaltest.helper.Log;
import com.renranex.medicaltest.model.HydraMember;
import com.renranex.medicaltest.model.PatientInfo;
import com.renranex.medicaltest.model.TestAnalyzerResponse;
import com.renranex.medicaltest.utils.DataValidator;

public class TestResultActivity extends AppCompatActivity {
    /**
     * Renders the graph HTML built in showResultGraph.
     */
    private WebView mResultWebView;

    /**
     * Holds the heading and value text; extractResult makes it visible even when there is no text
     * to show.
     */
    private RelativeLayout mResultLayout;

    /**
     * Hidden when no patient info was passed.
     */
    private RelativeLayout mPatientlayout;

    /**
     * Wraps the web view; hidden at start, shown by showResultGraph and hidden again by
     * showPicture, so the graph and the cropped picture are never shown together.
     */
    private LinearLayout mWebParentLayout;

    /**
     * Heading and value text cached by extractResult; both stay empty until "<h1>" and "</h1>" are
     * found in the response.
     */
    private String mHeadingTxt = "";
    private String mValTxt = "";

    private static final String TAG = TestResultActivity.class.getName();
    /**
     * Graph HTML cache; null until showResultGraph finds an "<img src" tag, after which the
     * response is not searched again.
     */
    private String mGraphImageTxt;

    private ImageView mCroppedImageView;

    private TextView mQuantResultTxtView;

    private HydraMember mTestDetail;

    /**
     * Read from the "testType" extra, 0 when absent, and passed on unchanged to CameraActivity on
     * retake.
     */
    private int mTestType;

    private PatientInfo mPatientinfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_result_act);
        TextView title = (TextView) findViewById(R.id.actionbar_title);
        final ImageView back = (ImageView) findViewById(R.id.home_btn);

        back.setImageDrawable(this.getResources().getDrawable(R.drawable.back_arrow));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        final ImageView add_button = (ImageView) findViewById(R.id.add_button);
        add_button.setVisibility(View.GONE);

        // Both values may be null; each use below checks before touching them.
        mTestDetail = getIntent().getExtras().getParcelable("des");
        mPatientinfo = ((PatientInfo)getIntent().getExtras().getSerializable("patientinfo"));


        if (mTestDetail != null) {
            Log.d("fetched selected test ");
            title.setText(mTestDetail.getTitle());
        }
        mTestType = getIntent().getIntExtra("testType", 0);
        mQuantResultTxtView = (TextView) findViewById(R.id.result_val);
        mResultLayout = (RelativeLayout) findViewById(R.id.quant_result_layout);
        mPatientlayout = (RelativeLayout) findViewById(R.id.patient_info_layout);
        mWebParentLayout = (LinearLayout)findViewById(R.id.webparentLayout);
        mResultWebView = (WebView) findViewById(R.id.result_webview);
        // The graph area stays hidden until the graph is requested.
        mWebParentLayout.setVisibility(View.GONE);


        mCroppedImageView = (ImageView) findViewById(R.id.cropped_img);

        TextView name = (TextView) findViewById(R.id.patient_name_val);
        TextView id = (TextView) findViewById(R.id.id_label);
        TextView specimen = (TextView) findViewById(R.id.specimen_val);
        TextView providerVal = (TextView) findViewById(R.id.provider_val);
        TextView technicianVal = (TextView) findViewById(R.id.technician_val);
        TextView specDescVal = (TextView) findViewById(R.id.spec_desc_val);

        // Each patient field replaces the layout's default text only when DataValidator accepts
        // the value; with no patient info at all the whole patient block is hidden.
        if(mPatientinfo != null) {

            if(DataValidator.isValid(mPatientinfo.getFname())) {
                name.setText(mPatientinfo.getFname());
            }

            if(DataValidator.isValid(mPatientinfo.getPatentid())) {
                id.setText(mPatientinfo.getPatentid());
            }

            if(DataValidator.isValid(mPatientinfo.getSpecimen())) {
                specimen.setText(mPatientinfo.getSpecimen());
            }

        }
        else {
            mPatientlayout.setVisibility(View.GONE);
        }

    }


    /**
     * Ids not handled by the switch are ignored.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.retake_picture:
                retakePicture();
                break;
            case R.id.back_to_menu:
                finish();
                break;
            case R.id.quantitative_results:
                extractResult();
                break;
            case R.id.view_picture:
                android.util.Log.d(TAG, "view picture");
                showPicture();
                break;
            case R.id.view_graph:
                showResultGraph();
                break;
        }
    }

    /**
     * Pulls the text between "<h1>" and "</h1>" as the heading and the text from after "</h1>" up
     * to the next "<hr>" as the values, then shows both separated by a blank line.
     */
    private void extractResult() {
        TestAnalyzerResponse testAnalyzerResponse = DataHolder.getInstance().getmCurrentSuccesfulResponse();
        if(testAnalyzerResponse != null && testAnalyzerResponse.getJsonResponse() != null) {
            int h1index = 0;
            int h1endindx = 0;
            String val = "";
            // Once a heading is cached the response is not parsed again, so a newer response
            // placed in DataHolder would not change the shown text.
            if(DataValidator.isValid(mHeadingTxt)) {
                // When mValTxt was never found the heading shows alone.
                val = mHeadingTxt+"\n\n"+mValTxt;
            } else {
                h1index = testAnalyzerResponse.getJsonResponse().indexOf("<h1>");
                h1endindx = testAnalyzerResponse.getJsonResponse().indexOf("</h1>");
                // If either tag is missing, nothing is extracted and val is only blank lines,
                // which DataValidator keeps out of the text view.
                if (h1index >= 0 && h1endindx >= 0) {
                    // The offset of 4 skips the "<h1>" tag itself.
                    mHeadingTxt = testAnalyzerResponse.getJsonResponse().substring(h1index + 4, h1endindx);
                    // extract the values
                    int hrendindx = testAnalyzerResponse.getJsonResponse().indexOf("<hr>", h1endindx + 3);
                    // Example: for "<h1>A</h1>x<hr>", h1endindx is 5, so the values start at 10
                    // ("x") and end before "<hr>".
                    if (hrendindx > 0) {
                        // The offset of 5 skips the closing "</h1>" tag.
                        mValTxt = testAnalyzerResponse.getJsonResponse().substring(h1endindx + 5, hrendindx);
                    }
                }
                val = mHeadingTxt+"\n\n"+mValTxt;
            }
            // Shown before the validity check, so the layout appears even when only its default
            // text is present.
            mResultLayout.setVisibility(View.VISIBLE);
            if(DataValidator.isValid(val)) {
                mQuantResultTxtView.setText(val);
            }
        }
    }


    /**
     * Forwards the test, patient info, "id" (0 when the incoming intent had none) and test type so
     * the camera screen can run the same test again.
     */
    private void retakePicture() {
        Intent captureActivity = new Intent(this, CameraActivity.class);
        if (mTestDetail != null) {
            captureActivity.putExtra("des", mTestDetail);
        }
        if(mPatientinfo != null) {
            captureActivity.putExtra("patientinfo", mPatientinfo);
        }
        captureActivity.putExtra("id", getIntent().getIntExtra("id", 0));

        captureActivity.putExtra("testType", mTestType);
        startActivity(captureActivity);
        // Finishing keeps this result screen off the back stack behind the new capture.
        finish();
    }

    /**
     * Builds an HTML fragment starting at the first "<img src" in the response and loads it into
     * the web view, or shows a toast when there is no response or no image.
     */
    private void showResultGraph() {
        android.util.Log.d(TAG, "show result graph");
        // Hides the cropped picture so only the graph is visible.
        mCroppedImageView.setVisibility(View.GONE);
        TestAnalyzerResponse jRepsonse = DataHolder.getInstance().getmCurrentSuccesfulResponse();
        if(jRepsonse != null && jRepsonse.getJsonResponse() != null) {
            if(mGraphImageTxt == null || mGraphImageTxt.isEmpty()) {
                int imgindex = jRepsonse.getJsonResponse().indexOf("<img src");
                android.util.Log.d(TAG, "img index is " + imgindex);
                if (imgindex >= 0) {
                    mGraphImageTxt = "<div style='text-align: center;'>";
                    // Takes everything from the img tag up to, but not including, the last
                    // character of the response, placed after an opening centring div.
                    mGraphImageTxt += jRepsonse.getJsonResponse().substring(imgindex, jRepsonse.getJsonResponse().length() - 1);
                }
            }
            // A cache holding just a single character is treated as no graph.
            if (mGraphImageTxt != null && mGraphImageTxt.length() > 1) {
                mWebParentLayout.setVisibility(View.VISIBLE);
                final WebSettings webSettings = mResultWebView.getSettings();
                webSettings.setJavaScriptEnabled(true);
                // JavaScript is enabled on the web view before the HTML is loaded as inline data.
                mResultWebView.loadData(mGraphImageTxt, "text/html", "UTF-8");
            } else {
                Toast.makeText(this, "Graph not available", Toast.LENGTH_SHORT).show();
            }

        } else {
            Toast.makeText(this, "Response not available", Toast.LENGTH_SHORT).show();
        }


    }


    /**
     * Swaps the graph area for the cropped bitmap; does nothing when there is no response or it
     * has no bitmap.
     */
    private void showPicture() {

        TestAnalyzerResponse jRepsonse = DataHolder.getInstance().getmCurrentSuccesfulResponse();
        if(jRepsonse != null) {
            if (DataHolder.getInstance().getmCurrentSuccesfulResponse().getCroppedBitmap() != null) {
                mWebParentLayout.setVisibility(View.GONE);
                mCroppedImageView.setVisibility(View.VISIBLE);
                mCroppedImageView.setImageBitmap(DataHolder.getInstance().getmCurrentSuccesfulResponse().getCroppedBitmap());
            }
        }
    }
}
