/*
 * Lists the tests of one category, fetched from the server by the "testid" extra, and lets the
 * user start a records test (type 0) or an analyzer test (type 1) for a chosen item. The list
 * adapter is given the details list and the favourites set read from preferences. The server
 * callback refills details and notifies the adapter. A test tap goes through mTestListener, which
 * either opens AddPatientInfo directly or first shows a help dialog whose "don't show" checkbox
 * saves the preference that skips the dialog next time. An expired token sends the user to
 * LoginActivity.
 */
package com.renranex.medicaltest.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.renranex.medicaltest.R;
import com.renranex.medicaltest.dataadapters.EventListAdapter;
import com.renranex.medicaltest.interfaces.DialogClickListener;
import com.renranex.medicaltest.interfaces.OnTestListener;
import com.renranex.medicaltest.model.HydraMember;
import com.renranex.medicaltest.model.TestsModel;
import com.renranex.medicaltest.server.MedicalTestServer;
import com.renranex.medicaltest.serverinterface.IServiceListener;
import com.renranex.medicaltest.utils.AlertDialogHelper;
import com.renranex.medicaltest.utils.Constant;
import com.renranex.medicaltest.utils.DataValidator;
import com.renranex.medicaltest.utils.PreferenceStorage;
import com.renranex.medicaltest.utils.ProgressDialogHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

public class TestSubCategoryActivity extends AppCompatActivity implements DialogClickListener {
    private static final String TAG = TestSubCategoryActivity.class.getName();
    private TextView mNoTestsAvailable;
    /**
     * Filled by the server callback with clear and add; the positions the adapter reports to
     * mTestListener index into this list.
     */
    ArrayList<HydraMember> details = new ArrayList<>();
    private EventListAdapter adapter;
    private ProgressDialogHelper progressDialogHelper;
    /**
     * Names of favourite tests, replaced in onCreate by a copy of the stored set and handed to the
     * adapter.
     */
    private Set<String> mFavouriteTestList = new HashSet<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_still_anim);
        setContentView(R.layout.activity_test_sub_category);

        // testid falls back to 0 when absent and is appended straight to the subtests URL, so id
        // 12 requests TEST_CATEGORY_SUBTESTS_URL followed by "12".
        String testname = getIntent().getStringExtra("testname");
        Integer testid = getIntent().getIntExtra("testid", 0);

        // Copying into a new HashSet keeps later edits from reaching the set returned by
        // preferences.
        Set<String> list = new HashSet<>(PreferenceStorage.getStringSet(this, "favourite_tests"));
        if (list != null) {
            Log.d(TAG, "list size is " + list.size());
            mFavouriteTestList = list;
        } else {
            Log.d(TAG, "list is empty");
        }
        progressDialogHelper = new ProgressDialogHelper(this);
        TextView title = (TextView) findViewById(R.id.actionbar_title);
        if (DataValidator.isValid(testname)) {
            title.setText(testname);
        }

        ImageView back = (ImageView) findViewById(R.id.home_btn);
        back.setImageDrawable(this.getResources().getDrawable(R.drawable.back_arrow));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ImageView add_button = (ImageView) findViewById(R.id.add_button);
        add_button.setVisibility(View.GONE);

        ListView mTestList = (ListView) findViewById(R.id.select_list_category);
        // The adapter is set up before any data arrives, so the list starts empty.
        adapter = new EventListAdapter(TestSubCategoryActivity.this, details, mTestListener);
        adapter.setFavList(mFavouriteTestList);
        mTestList.setAdapter(adapter);

        mNoTestsAvailable = (TextView) findViewById(R.id.no_tests_label);

        // This local helper, not the field, is the one shown and hidden by the server callbacks;
        // it is final so the anonymous listener can capture it.
        final ProgressDialogHelper progressDialogHelper = new ProgressDialogHelper(this);
        // Without a network only a toast is shown and no request is made.
        if (DataValidator.isNetworkAvailable(this)) {
            progressDialogHelper.showProgressDialog(DataHolder.getInstance().getLocalizedDataForKey("downloading_tests"));
            // The user can dismiss the progress dialog while the request runs.
            progressDialogHelper.setCancellable(true);

            String url = Constant.TEST_CATEGORY_SUBTESTS_URL + testid;
            MedicalTestServer.getInstance(this).executeGetRequest(url, new IServiceListener() {
                @Override
                public void onSuccess(int resultCode, Object result) {
                    progressDialogHelper.hideProgressDialog();
                    // Results that are not a JSONObject are ignored, though the progress dialog is
                    // still hidden.
                    if (result instanceof JSONObject) {
                        JSONObject jObj = (JSONObject) result;
                        Gson gson = new Gson();
                        TestsModel testsModel = gson.fromJson(jObj.toString(), TestsModel.class);
                        // Clearing first keeps a repeated response from duplicating entries.
                        details.clear();
                        for (HydraMember member : testsModel.getHydraMember()) {
                            details.add(member);
                        }
                        // The "no tests" label is shown only when the response held no members.
                        if(details.size() > 0) {
                            mNoTestsAvailable.setVisibility(View.GONE);
                        } else {
                            mNoTestsAvailable.setVisibility(View.VISIBLE);
                        }
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onError(String erorr) {
                    progressDialogHelper.hideProgressDialog();
                    // Only the exact message "Expired JWT Token", ignoring case, counts as an
                    // expired session; any other error is shown in an alert.
                    if (DataValidator.isValid(erorr) && erorr.equalsIgnoreCase("Expired JWT Token")) {
                        sessionExpired();
                    } else {
                        AlertDialogHelper.showSimpleAlertDialog(TestSubCategoryActivity.this, erorr.toString());
                    }
                }

            });
        } else {
            Toast.makeText(this, DataHolder.getInstance().getLocalizedDataForKey("no_network_connection")
                    , Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * CLEAR_TOP with NEW_TASK brings up the login screen; this activity itself is not finished
     * here.
     */
    private void sessionExpired() {
        Toast.makeText(this, DataHolder.getInstance().getLocalizedDataForKey("session_expired"), Toast.LENGTH_SHORT).show();
        Intent back_intent = new Intent(this, LoginActivity.class);
        back_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(back_intent);
    }

    public void iniTestClick() {
        beginTestListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        };
    }

    private View.OnClickListener beginTestListener;


    /**
     * Passed to the adapter, which reports the tapped row's position for either action.
     */
    private OnTestListener mTestListener = new OnTestListener() {
        @Override
        public void onBeginTest(int pos) {
            try {

                boolean dontShowDialog = PreferenceStorage.getBooleanPref(TestSubCategoryActivity.this, "dontshowrecords");
                if(dontShowDialog) {
                    Intent captureIntent = new Intent(TestSubCategoryActivity.this, AddPatientInfo.class);
                    captureIntent.putExtra("des", details.get(pos));
                    captureIntent.putExtra("testType", 0);
                    TestSubCategoryActivity.this.startActivity(captureIntent);
                }
                else {
                    String val = DataHolder.getInstance().getValueByKey("alert_message");
                    if (DataValidator.isValid(val)) {
                        showHelpDialogInText("", val, 0, pos);
                    } else {
                        showHelpDialogInText("", "uLab Records is a permanent record of Test Results", 0, pos);
                    }
                }

            }
            catch (Exception e){
                    String errorMessage = "Whoops - your device doesn't support capturing images!";
                    Toast toast = Toast.makeText(TestSubCategoryActivity.this, errorMessage, Toast.LENGTH_SHORT);
                    toast.show();

            }

        }

        @Override
        public void onBeginAnalyze(int pos) {

            int forcecalibrate = PreferenceStorage.getIntPref(TestSubCategoryActivity.this, "forcecalibrate");
            int testcount = PreferenceStorage.getIntPref(TestSubCategoryActivity.this, "testsleft");
            Log.d(TAG, "force calibrate is " + forcecalibrate + " testcount is " + testcount);
            // Blocked when "forcecalibrate" is 1 or no tests are left; for example testsleft 0
            // shows the calibration toast and starts nothing.
            if (forcecalibrate == 1 || testcount <= 0) {
                String test_calibration = "Do calibration test before performing this test";
                // The localized text replaces the default, which is restored below when the key
                // has no valid value.
                test_calibration = DataHolder.getInstance().getValueByKey("do_calibration_test");
                if (!DataValidator.isValid(test_calibration)) {
                    test_calibration = "Do calibration test before performing this test";
                }

                Toast.makeText(TestSubCategoryActivity.this, test_calibration, Toast.LENGTH_SHORT).show();
            } else {

                // "dontshowAnalyser" is the flag the help dialog's checkbox writes for type 1.
                boolean dontShowDialog = PreferenceStorage.getBooleanPref(TestSubCategoryActivity.this, "dontshowAnalyser");
                if(dontShowDialog) {
                    Intent captureIntent = new Intent(TestSubCategoryActivity.this, AddPatientInfo.class);
                    captureIntent.putExtra("des", details.get(pos));
                    captureIntent.putExtra("testType", 1);
                    TestSubCategoryActivity.this.startActivity(captureIntent);
                }
                else {
                    String val = DataHolder.getInstance().getValueByKey("alert_message1");
                    if (DataValidator.isValid(val)) {
                        showHelpDialogInText("", val, 1, pos);
                    }
                    else {
                        showHelpDialogInText("", "uLab Analyzer is a mobile Analysis", 1, pos);
                    }
                }

            }
        }

    };
    /**
     * Shows the help text with a "don't show" checkbox, then opens AddPatientInfo for the test at
     * pos with the given type when OK is pressed.
     */
    private void showHelpDialogInText(String title, String val, final int type, final int pos) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(
                this);
        final View layout = this.getLayoutInflater().inflate(
                R.layout.help_dialog_text_layout, null);

        TextView helpText = (TextView) layout.findViewById(R.id.help_view);
        builder.setView(layout);
        helpText.setText(val);

        LinearLayout checkboxlayout = (LinearLayout) layout.findViewById(R.id.checkbox_layout);
        checkboxlayout.setVisibility(View.VISIBLE);

        TextView dontshow = (TextView)layout.findViewById(R.id.dont_show);
        DataHolder.getInstance().setLocalizedDataForTextView(dontshow);

        TextView header = (TextView) layout.findViewById(R.id.title_view);
        String titleVal = DataHolder.getInstance().getValueByKey("help_guide");
        if(DataValidator.isValid(titleVal)) {
            header.setText(titleVal);
        }

        CheckBox check = (CheckBox) layout.findViewById(R.id.dont_show_check);
        // Saves on every change, so unticking clears the flag again; type 0 writes the records
        // flag and any other type writes the analyzer flag.
        check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(type == 0) {
                    PreferenceStorage.saveBooleanPref(TestSubCategoryActivity.this, "dontshowrecords", isChecked);
                }
                else {
                    PreferenceStorage.saveBooleanPref(TestSubCategoryActivity.this, "dontshowAnalyser", isChecked);
                }
            }
        });

        // Cancelling with back closes the dialog without starting the test, though a checkbox
        // change is already saved.
        builder.setCancelable(true);

        final AlertDialog alert = builder.create();
        // A transparent window background leaves only the inflated layout visible.
        alert.getWindow().setBackgroundDrawable(
                new ColorDrawable(android.graphics.Color.TRANSPARENT));
        alert.show();
        Button close = (Button) layout.findViewById(R.id.help_close_btn);
        String ok_txt = DataHolder.getInstance().getValueByKey("ok");
        if(DataValidator.isValid(ok_txt)) {
            close.setText(ok_txt);
        } else {
            close.setText("OK");
        }
        // OK both dismisses the dialog and launches the patient info screen for the chosen test.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                alert.dismiss();
                    Intent captureIntent = new Intent(TestSubCategoryActivity.this, AddPatientInfo.class);
                    captureIntent.putExtra("des", details.get(pos));
                    captureIntent.putExtra("testType", type);
                    TestSubCategoryActivity.this.startActivity(captureIntent);
            }
        });
    }

    /**
     * Both dialog callbacks are empty, so positive and negative clicks take no action in this
     * screen.
     */
    @Override
    public void onAlertPositiveClicked(int dialogTag) {
    }

    @Override
    public void onAlertNegativeClicked(int dailogTag) {
    }
    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }
}
