/*
 * Shows the calibration status and a list of favourite tests followed by test categories, and
 * opens the calibration, sub-category and patient-info screens from it. Creating the view sends
 * asynchronous GET requests. Profile data sets the calibration controls, test 1 supplies the
 * calibration description, and the full test list is loaded before the category request is chained
 * after it. Rows live in details, which the adapter shares. Favourite rows come from stored ids
 * looked up in mAllTests, and categories are cached so the list can be rebuilt without a request.
 * Starting a test goes through mTestListener, which checks stored flags first.
 */
package com.renranex.medicaltest.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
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
import com.renranex.medicaltest.activity.AddPatientInfo;
import com.renranex.medicaltest.activity.CameraActivity;
import com.renranex.medicaltest.activity.DataHolder;
import com.renranex.medicaltest.activity.TestSubCategoryActivity;
import com.renranex.medicaltest.dataadapters.TestCategoryAdapter;
import com.renranex.medicaltest.interfaces.DialogClickListener;
import com.renranex.medicaltest.interfaces.OnNavigationMenuSelected;
import com.renranex.medicaltest.interfaces.OnTestListener;
import com.renranex.medicaltest.model.HydraMember;
import com.renranex.medicaltest.model.TestsModel;
import com.renranex.medicaltest.model.category.CategoryQuery;
import com.renranex.medicaltest.server.MedicalTestServer;
import com.renranex.medicaltest.serverinterface.IServiceListener;
import com.renranex.medicaltest.utils.AlertDialogHelper;
import com.renranex.medicaltest.utils.Constant;
import com.renranex.medicaltest.utils.DataValidator;
import com.renranex.medicaltest.utils.PreferenceStorage;
import com.renranex.medicaltest.utils.ProgressDialogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectTestFragment extends Fragment implements DialogClickListener {

    private final static String TAG = SelectTestFragment.class.getName();
    /**
     * Request codes for startActivityForResult; only CATEGORY_TESTS gets its own handling in
     * onActivityResult, and every other code just refreshes the adapter.
     */
    final int CAMERA_CAPTURE = 1;
    final int CATEGORY_TESTS = 2;
    /**
     * Rows shown by the list. The same list object is handed to the adapter, so each change here
     * must be followed by notifyDataSetChanged. Favourite rows come first, then category rows.
     */
    ArrayList<com.renranex.medicaltest.model.category.HydraMember> details = new ArrayList<com.renranex.medicaltest.model.category.HydraMember>();
    private View.OnClickListener beginTestListener;
    private ListView mTestList;
    private ImageView calibDoneIcon;
    private TestCategoryAdapter adapter;
    private Button mBeginBtn;
    private Button mRecalibrateBtn;
    private ProgressDialogHelper progressDialogHelper;
    private TextView mTestCountView;
    private Uri croppedUri;
    private Uri outputFileUri;
    private LinearLayout mWebParentLayout;
    private WebView mCalibWebView;
    /**
     * Calibration test record from test 1. It is null until that request succeeds, and the begin
     * and recalibrate buttons pass it as the "des" extra to the camera screen.
     */
    private HydraMember mCalibrationData;
    private ImageView expandIcon;
    private String mScanImageString;
    /**
     * All tests from the tests endpoint, keyed by each test's getId(). Favourite ids and the row
     * testid are looked up here to find the test passed on when a test starts.
     */
    private HashMap<String, com.renranex.medicaltest.model.HydraMember> mAllTests = new HashMap<>();
    /**
     * Favourite test ids, replaced by a copy of the stored "favourite_tests" set each time
     * favourite rows are built.
     */
    private Set<String> mFavList = new HashSet<>();
    /**
     * Categories from the last category response, without any named "General". They are kept apart
     * from details so the rows can be rebuilt after a sub-category screen returns.
     */
    private List<com.renranex.medicaltest.model.category.HydraMember> mCategoryList = new ArrayList<>();
    /**
     * Visible only while there are no stored favourites.
     */
    private View mDummySpaceView;
    /**
     * True while the stored firstTimeLaunch flag is unset or true. It forces the begin-calibration
     * state whatever the test count is.
     */
    private boolean mFirstTimeCalibration = false;
    /**
     * Last testCounter value from the profile data, which is also saved as "testsleft".
     */
    private Integer mCount = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Reads firstTimeLaunch from the default shared preferences, defaulting to true when the
        // key was never written; onDestroy saves false under this key through PreferenceStorage.
        mFirstTimeCalibration = PreferenceManager.getDefaultSharedPreferences(getActivity())
                .getBoolean("firstTimeLaunch", true);

    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        View myView = inflater.inflate(R.layout.select_test_layout, container, false);

        TextView title = (TextView) myView.findViewById(R.id.actionbar_title);
        // Uses the localized title when DataHolder has one, else the English fallback. The same
        // fallback pattern is used below for the progress and toast texts.
        String titleval = DataHolder.getInstance().getValueByKey("select_category");
        if (DataValidator.isValid(titleval))
            title.setText(titleval);
        else
            title.setText("Select Category");

        progressDialogHelper = new ProgressDialogHelper(getActivity());
        ImageView menuImage = (ImageView) myView.findViewById(R.id.home_btn);
        final Activity activity = getActivity();
        // The menu button is visible only when the host activity implements
        // OnNavigationMenuSelected. An invisible view receives no clicks, so the cast in the
        // listener is only reached for such hosts.
        if (activity instanceof OnNavigationMenuSelected) {
            menuImage.setVisibility(View.VISIBLE);
        } else {
            menuImage.setVisibility(View.INVISIBLE);
        }
        menuImage
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        OnNavigationMenuSelected listener = (OnNavigationMenuSelected) activity;
                        if (listener != null)
                            listener.onNavigationMenuSelected();
                    }
                });

        mTestCountView = (TextView) myView.findViewById(R.id.tests_count_val);
        expandIcon = (ImageView) myView.findViewById(R.id.plus_bg);
        expandIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Toggles the calibration description panel, keeping the expanded state on the
                // calibration object itself. Collapsing always hides the panel, but expanding
                // shows it only when a description exists, so with an empty description only the
                // icon changes.
                if (mCalibrationData != null) {

                    if (mCalibrationData.isExpanded()) {
                        mCalibrationData.setExpanded(false);
                        expandIcon.setImageResource(R.drawable.add_blue);
                        mWebParentLayout.setVisibility(View.GONE);

                    } else {
                        mCalibrationData.setExpanded(true);
                        expandIcon.setImageResource(R.drawable.minus_small);

                        if (DataValidator.isValid(mCalibrationData.getDescription())) {
                            mWebParentLayout.setVisibility(View.VISIBLE);
                        }

                    }
                } else {
                    Log.e(TAG, "No calib data");
                }
            }
        });

        TextView calib_label = (TextView) myView.findViewById(R.id.calib_label);
        DataHolder.getInstance().setLocalizedDataForTextView(calib_label);

        TextView testLeft = (TextView) myView.findViewById(R.id.tests_label);
        DataHolder.getInstance().setLocalizedDataForTextView(testLeft);



        calibDoneIcon = (ImageView) myView.findViewById(R.id.green_check);
        mBeginBtn = (Button) myView.findViewById(R.id.calib_begin_btn);
        // Both calibration buttons start the camera screen the same way, with the calibration
        // record and testType 1, without waiting for a result. Which one is visible is decided by
        // receivedTestCount.
        mBeginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent captureIntent = new Intent(getActivity(), CameraActivity.class);
                captureIntent.putExtra("des", mCalibrationData);
                captureIntent.putExtra("testType", 1);
                startActivity(captureIntent);
            }
        });
        mRecalibrateBtn = (Button) myView.findViewById(R.id.recalibrate);
        mRecalibrateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent captureIntent = new Intent(getActivity(), CameraActivity.class);
                captureIntent.putExtra("des", mCalibrationData);
                captureIntent.putExtra("testType", 1);
                startActivity(captureIntent);

            }
        });
        mWebParentLayout = (LinearLayout) myView.findViewById(R.id.webparentLayout);
        mCalibWebView = (WebView) myView.findViewById(R.id.expand_webview);
        mDummySpaceView = myView.findViewById(R.id.dummy_view);
        mTestList = (ListView) myView.findViewById(R.id.select_list);
        // mTestListener is set by a field initializer, so it is already non-null when the adapter
        // is built here. The adapter calls it for the begin and analyze actions on test rows.
        adapter = new TestCategoryAdapter(getActivity(), details, mTestListener);


        mTestList.setAdapter(adapter);
        // A row click does nothing on rows typed "Test", ignoring case, such as favourites built
        // in addFavouriteList. Any other row, including one with a missing type, opens a
        // sub-category screen. When that screen returns with CATEGORY_TESTS, the rows are rebuilt.
        mTestList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                String type = details.get(position).getType();

                // Items that are not single tests open their sub category list
                if (!DataValidator.isValid(type) || !type.equalsIgnoreCase("Test")) {
                    Intent intent = new Intent(getActivity(), TestSubCategoryActivity.class);
                    intent.putExtra("testname", details.get(position).getName());
                    intent.putExtra("testid", details.get(position).getId());
                    startActivityForResult(intent, CATEGORY_TESTS);

                }
            }
        });

        // Starts in the begin-calibration state before the profile response arrives;
        // receivedTestCount sets the final state once the counter is known.
        if (mFirstTimeCalibration) {
            calibDoneIcon.setVisibility(View.GONE);
            mBeginBtn.setVisibility(View.VISIBLE);
            mRecalibrateBtn.setVisibility(View.GONE);
        }
        iniTestClick();

        // These requests run asynchronously, so their callbacks can arrive in any order. onResume
        // sends the profile request again, and it runs after this on first display, so the profile
        // is fetched twice then.
        fetchForceCalibration();
        fetchCalibrationTest();
        // A new view fetches the lists again, so rows from an earlier view are dropped.
        details.clear();
        mCategoryList.clear();
        // Loads all tests and favourite rows, then chains the category request. Without network it
        // only shows a toast, and neither list is fetched.
        fetchFavouriteTests();
        return myView;
    }

    /**
     * Sets the calibration controls from the tests-left counter. Example: with
     * mFirstTimeCalibration false and count 3, the green check and recalibrate button show, begin
     * hides, and the count reads "3". With count 0, or on first launch, only the begin button
     * shows. The first branch leaves the list's visibility unchanged.
     */
    private void receivedTestCount(int count) {

        if (mFirstTimeCalibration || count <= 0) {
            calibDoneIcon.setVisibility(View.GONE);
            mBeginBtn.setVisibility(View.VISIBLE);
            mRecalibrateBtn.setVisibility(View.GONE);
        } else {
            calibDoneIcon.setVisibility(View.VISIBLE);
            mBeginBtn.setVisibility(View.GONE);
            mTestList.setVisibility(View.VISIBLE);
            mRecalibrateBtn.setVisibility(View.VISIBLE);

        }
        mTestCountView.setText("" + count);

    }

    public void iniTestClick() {
        beginTestListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                openImageCapture();

            }
        };
    }

    /**
     * Appends categories to both details and mCategoryList, after any favourite rows already
     * present. Without network it returns with no request and no message. It uses its own progress
     * dialog, separate from the field of the same name.
     */
    private void fetchTestCategorys() {
        final ProgressDialogHelper progressDialogHelper = new ProgressDialogHelper(getActivity());
        if (DataValidator.isNetworkAvailable(getActivity())) {
            String val = "Downloading Tests";
            String localVal = DataHolder.getInstance().getValueByKey("downloading_tests");
            if (DataValidator.isValid(localVal))
                val = localVal;
            progressDialogHelper.showProgressDialog(val);
            progressDialogHelper.setCancellable(true);
            MedicalTestServer.getInstance(getActivity()).executeGetRequest(Constant.TEST_CATEGORY_URL, new IServiceListener() {
                @Override
                public void onSuccess(int resultCode, Object result) {
                    if (progressDialogHelper != null) {
                        progressDialogHelper.hideProgressDialog();
                    }

                    if (result instanceof JSONObject) {
                        JSONObject jObj = (JSONObject) result;
                        Gson gson = new Gson();
                        CategoryQuery categoryQuery = gson.fromJson(jObj.toString(), CategoryQuery.class);

                        for (com.renranex.medicaltest.model.category.HydraMember member : categoryQuery.getHydraMember()) {

                            // A category named "General", in any letter case, is never listed or
                            // cached.
                            if (DataValidator.isValid(member.getName()) && member.getName().equalsIgnoreCase("General"))
                                continue;
                            details.add(member);
                            mCategoryList.add(member);
                        }

                        adapter.notifyDataSetChanged();

                    }

                }

                @Override
                public void onError(String erorr) {
                    if (progressDialogHelper != null) {
                        progressDialogHelper.hideProgressDialog();
                    }

                    // An expired token ends the session by finishing the host activity; any other
                    // error text is shown in an alert.
                    if (DataValidator.isValid(erorr) && erorr.equalsIgnoreCase("Expired JWT Token"))
                        sessionExpired();
                    else
                        AlertDialogHelper.showSimpleAlertDialog(getActivity(), erorr.toString());
                }
            });
        }
    }

    /**
     * Rebuilds the rows from scratch with stored favourites first, then cached categories. No
     * request is made, and favourites stay above categories.
     */
    private void onFavouriteItemsChanged() {
        details.clear();
        addFavouriteList();
        addCategoryTests();
        adapter.notifyDataSetChanged();
    }

    private void addCategoryTests() {

        for (com.renranex.medicaltest.model.category.HydraMember memeber : mCategoryList) {
            details.add(memeber);
        }
    }

    /**
     * Builds a row for each stored favourite id found in mAllTests. It copies the title to name,
     * getId() to testid and getIdval() to id, and sets type "Test" so row clicks ignore it. Ids
     * missing from mAllTests are skipped, and the set's iteration order decides row order, so
     * mAllTests must be filled first.
     */
    private void addFavouriteList() {
        mFavList = new HashSet<String>(PreferenceStorage.getStringSet(getActivity(), "favourite_tests"));

        if (mFavList != null && mFavList.size() > 0) {
            Log.d(TAG, "fav list size is " + mFavList.size());
            mDummySpaceView.setVisibility(View.GONE);
            for (String testid : mFavList) {
                com.renranex.medicaltest.model.HydraMember member = mAllTests.get(testid);
                if (member != null) {
                    com.renranex.medicaltest.model.category.HydraMember category = new com.renranex.medicaltest.model.category.HydraMember();
                    category.setName(member.getTitle());
                    category.setTestid(member.getId());
                    category.setId(member.getIdval());
                    category.setType("Test");
                    details.add(category);
                }
            }
        } else {
            mDummySpaceView.setVisibility(View.VISIBLE);
            Log.d(TAG, "list is null");
        }

    }

    private void fetchFavouriteTests() {
        Log.d(TAG, "Fetch tests");

        final ProgressDialogHelper progressDialogHelper = new ProgressDialogHelper(getActivity());
        if (DataValidator.isNetworkAvailable(getActivity())) {
            String val = "Downloading Tests";
            String localVal = DataHolder.getInstance().getValueByKey("downloading_tests");
            if (DataValidator.isValid(localVal))
                val = localVal;
            progressDialogHelper.showProgressDialog(val);
            progressDialogHelper.setCancellable(true);
            MedicalTestServer.getInstance(getActivity()).executeGetRequest(Constant.TESTS, new IServiceListener() {
                @Override
                public void onSuccess(int resultCode, Object result) {
                    progressDialogHelper.hideProgressDialog();

                    if (result instanceof JSONObject) {
                        JSONObject jObj = (JSONObject) result;
                        Gson gson = new Gson();
                        TestsModel testsModel = gson.fromJson(jObj.toString(), TestsModel.class);
                        // Replaces the whole map on each success, so tests no longer returned drop
                        // out. A later test with the same id overwrites an earlier one.
                        mAllTests.clear();
                        for (com.renranex.medicaltest.model.HydraMember member : testsModel.getHydraMember()) {
                            String key = member.getId();

                            mAllTests.put(key, member);
                        }

                        // The adapter gets the test map before the favourite rows are added and
                        // the list is refreshed.
                        adapter.setAllTestData(mAllTests);
                        addFavouriteList();
                        adapter.notifyDataSetChanged();

                    }
                    // The category request follows this one on success and, below, on failure.
                    // Categories are therefore appended after any favourite rows.
                    fetchTestCategorys();

                }

                @Override
                public void onError(String erorr) {
                    if (progressDialogHelper != null) {
                        progressDialogHelper.hideProgressDialog();
                    }

                    if (DataValidator.isValid(erorr) && erorr.equalsIgnoreCase("Expired JWT Token"))
                        sessionExpired();
                    else
                        AlertDialogHelper.showSimpleAlertDialog(getActivity(), erorr.toString());
                    fetchTestCategorys();
                }
            });
        } else {
            Toast.makeText(getActivity(), "Network connection not available", Toast.LENGTH_SHORT).show();
        }
    }

    private String getTestId(String type) {
        String basetext = "/api/tests/";
        String id;
        String userid = "1";
        if (type.length() > basetext.length()) {
            id = type.substring(basetext.length(), type.length());
            if (DataValidator.isValid(id))
                userid = id;
        }
        return userid;
    }

    /**
     * Loads the fixed calibration test with id 1. Html.fromHtml serves only as a non-null check,
     * and the WebView gets the raw HTML with JavaScript enabled. Errors are ignored, leaving
     * mCalibrationData null, so the expand icon only logs.
     */
    private void fetchCalibrationTest() {
        String url = Constant.TEST_URL + "/1";

        MedicalTestServer.getInstance(getActivity()).executeGetRequest(url, new IServiceListener() {
            @Override
            public void onSuccess(int resultCode, Object result) {

                if (result instanceof JSONObject) {
                    JSONObject jObj = (JSONObject) result;
                    Gson gson = new Gson();
                    mCalibrationData = gson.fromJson(jObj.toString(), HydraMember.class);
                    if(mCalibrationData != null && DataValidator.isValid(mCalibrationData.getDescription())) {
                        Log.d(TAG, "Webview is set");
                        Spanned htmtags = Html.fromHtml(mCalibrationData.getDescription());
                        if (htmtags != null) {
                            mCalibWebView.getSettings().setJavaScriptEnabled(true);
                            mCalibWebView.loadDataWithBaseURL(null, mCalibrationData.getDescription(), "text/html", "UTF-8", null);
                        }
                    }
                }
            }

            @Override
            public void onError(String erorr) {
            }
        });
    }


    /**
     * Fetch from Profile Data API.
     */
    private void fetchForceCalibration() {
        // Builds the profile URL by appending the stored integer user id to the profile data path.
        String url = Constant.PROFILE_DATA + PreferenceStorage.getIntPref(getActivity(), "user_id");

        Log.d(TAG, "fetch force calibration");
        MedicalTestServer.getInstance(getActivity()).executeGetRequest(url, new IServiceListener() {
            @Override
            public void onSuccess(int resultCode, Object result) {
                Log.d(TAG, "response is " + result.toString());
                if (result instanceof JSONObject) {

                    JSONObject jObj = (JSONObject) result;
                    // forcecalibrate is stored for onBeginAnalyze, which refuses to start an
                    // analysis while it equals 1.
                    if (jObj.has("forcecalibrate")) {

                        try {
                            PreferenceStorage.saveIntPref(getActivity(), "forcecalibrate", jObj.getInt("forcecalibrate"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (jObj.has("testCounter")) {

                        try {
                            // With a test counter present, firstTimeLaunch is read again, the
                            // count is stored as "testsleft" for onBeginAnalyze, and the
                            // calibration controls are updated. A JSON type error on either key is
                            // only printed.
                            mCount = jObj.getInt("testCounter");
                            mFirstTimeCalibration = PreferenceManager.getDefaultSharedPreferences(getActivity())
                                    .getBoolean("firstTimeLaunch", true);
                            PreferenceStorage.saveIntPref(getActivity(), "testsleft", mCount);
                            receivedTestCount(mCount);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String erorr) {
                Log.e(TAG, "error fetching profile data");
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "On Resume");
        // Requests the profile data each time the fragment resumes, such as on return from the
        // camera screen, so the shown counter matches the latest response.
        fetchForceCalibration();
    }

    private void openImageCapture() {
        try {
            final Intent captureIntent = new Intent(getActivity(), CameraActivity.class);
            startActivityForResult(captureIntent, CAMERA_CAPTURE);
        } catch (Exception e) {
            String errorMessage = "Whoops - your device doesn't support capturing images!";
            Toast toast = Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "OnActivity Result");

        // A CATEGORY_TESTS return rebuilds the rows from stored favourites whatever the resultCode
        // is; any other request only refreshes the adapter.
        if (requestCode == CATEGORY_TESTS) {
            onFavouriteItemsChanged();
        } else {
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Shows a toast and finishes the host activity. It is called when a request fails with
     * "Expired JWT Token".
     */
    private void sessionExpired() {
        Toast.makeText(getActivity(), "Session Expired", Toast.LENGTH_SHORT).show();
        getActivity().finish();
    }


    /**
     * Shows the intro text with a "don't show again" checkbox, then opens patient info when OK is
     * pressed. type 0 means records and 1 means analyzer. It picks the preference the checkbox
     * writes and is passed on as testType.
     */
    private void showHelpDialogInText(final String title, final String val, final int type, final int pos) {


        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View layout = getActivity().getLayoutInflater().inflate(R.layout.help_dialog_text_layout, null);
        final TextView helpText = (TextView) layout.findViewById(R.id.help_view);
        final AlertDialog alert;
        builder.setView(layout);
        helpText.setText(val);
        final LinearLayout checkboxlayout = (LinearLayout) layout.findViewById(R.id.checkbox_layout);
        checkboxlayout.setVisibility(View.VISIBLE);

        TextView dontshow = (TextView) layout.findViewById(R.id.dont_show);
            DataHolder.getInstance().setLocalizedDataForTextView(dontshow);

        CheckBox check = (CheckBox) layout.findViewById(R.id.dont_show_check);
        check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Writes on every toggle, so unchecking before OK clears the flag again. Once
                // saved as true, the matching start action skips this dialog.
                if (type == 0)
                    PreferenceStorage.saveBooleanPref(getActivity(), "dontshowrecords", isChecked);
                else
                    PreferenceStorage.saveBooleanPref(getActivity(), "dontshowAnalyser", isChecked);
            }
        });

        // A cancelled dialog closes without starting anything; only the close button goes on to
        // the test.
        builder.setCancelable(true);
        alert = builder.create();
        alert.getWindow().setBackgroundDrawable(new
                ColorDrawable(Color.TRANSPARENT));
        alert.show();
        Button close = (Button) layout.findViewById(R.id.help_close_btn);
        close.setText("OK");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert.dismiss();
                // pos indexes details as it is when OK is pressed, and that row's testid selects
                // the test from mAllTests passed as "des".
                String testid = details.get(pos).getTestid();
                Intent captureIntent = new Intent(getActivity(), AddPatientInfo.class);
                captureIntent.putExtra("des", mAllTests.get(testid));
                captureIntent.putExtra("testType", type);
                startActivity(captureIntent);
            }
        });


    }

    /**
     * Handles the start actions of test rows at adapter position pos. Both actions pass the test
     * found by the row's testid to the patient-info screen. They do so directly when the matching
     * don't-show flag is set, otherwise after the help dialog.
     */
    private OnTestListener mTestListener = new OnTestListener() {
        @Override
        public void onBeginTest(int pos) {
            // Starting a records test needs no calibration check and uses testType 0. Any
            // exception thrown here shows the generic toast.
            try {

                boolean dontShowDialog = PreferenceStorage.getBooleanPref(getActivity(), "dontshowrecords");
                if (dontShowDialog) {
                    String testid = details.get(pos).getTestid();
                    Intent captureIntent = new Intent(getActivity(), AddPatientInfo.class);
                    captureIntent.putExtra("des", mAllTests.get(testid));
                    captureIntent.putExtra("testType", 0);
                    startActivity(captureIntent);
                } else {
                    String val = DataHolder.getInstance().getValueByKey("alert_message");
                    if (DataValidator.isValid(val))
                    {
                        showHelpDialogInText("", val,0,pos);
                    }
                    else {
                        showHelpDialogInText("", "uLab Records is a permanent record of Test Results", 0, pos);
                    }
                }
            } catch (Exception e) {
                String errorMessage = "Whoops - your device doesn't support capturing images!";
                Toast toast = Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT);
                toast.show();
            }
        }

        @Override
        public void onBeginAnalyze(int pos) {
            String message;
            int forcecalibrate = PreferenceStorage.getIntPref(getActivity(), "forcecalibrate");
            int testcount = PreferenceStorage.getIntPref(getActivity(), "testsleft");
            // An analysis needs calibration. With forcecalibrate 1 or testsleft at or below 0, it
            // only shows a toast. Example: forcecalibrate 0 with testsleft 5 continues to testType
            // 1, while testsleft 0 stops here.
            if (forcecalibrate == 1 || testcount <= 0) {
                message = "Do calibration test before performing this test";
                String localVal = DataHolder.getInstance().getValueByKey("do_calibration_test");
                if (DataValidator.isValid(localVal))
                    message = localVal;
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            } else {
                boolean dontShowDialog = PreferenceStorage.getBooleanPref(getActivity(), "dontshowAnalyser");
                if (dontShowDialog) {
                    String testid = details.get(pos).getTestid();
                    Intent captureIntent = new Intent(getActivity(), AddPatientInfo.class);
                    captureIntent.putExtra("des", mAllTests.get(testid));
                    captureIntent.putExtra("testType", 1);
                    startActivity(captureIntent);
                } else {


                    String val = DataHolder.getInstance().getValueByKey("alert_message1");
                    if (DataValidator.isValid(val)){
                        showHelpDialogInText("",  val,1,pos);
                    }
                    else {
                        showHelpDialogInText("",  "uLab Analyzer is a mobile Analysis",1,pos);
                    }
                }
            }
        }
    };

    @Override
    public void onAlertPositiveClicked(int tag) {

    }

    @Override
    public void onAlertNegativeClicked(int tag) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Saves firstTimeLaunch as false once this fragment is destroyed, which ends the forced
        // begin-calibration state for later reads of the flag.
        PreferenceStorage.saveBooleanPref(getActivity(), "firstTimeLaunch", false);
        Log.d(TAG, "onDestroy called");

    }

}
