/*
 * Runs the main screen: a navigation drawer whose rows come from a server menu list, and a
 * fragment container that starts on the test-selection fragment. onCreate wires the views and then
 * sends three requests. The profile GET fills the drawer header and stores calibration values in
 * preferences, the menu GET refills mMenus and redraws the drawer, and a PUT sends the phone's
 * details. Each onResume reads this user's rows not yet uploaded from the content provider, posts
 * each one and deletes the row once the server accepts it. Drawer clicks map a row position or
 * title to a fragment or a browser link, and mCurrentSelectedOption is shared by that switch and
 * the adapter, which colours the selected row.
 */
package com.renranex.medicaltest.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.FirebaseApp;
import com.google.gson.Gson;
import com.renranex.medicaltest.R;
import com.renranex.medicaltest.fragment.AboutFragment;
import com.renranex.medicaltest.fragment.FaqHelpFragment;
import com.renranex.medicaltest.fragment.ProfileFragment;
import com.renranex.medicaltest.fragment.SelectTestFragment;
import com.renranex.medicaltest.fragment.SettingFragment;
import com.renranex.medicaltest.fragment.TestHistoryFragment;
import com.renranex.medicaltest.helper.DeviceInfoHelper;
import com.renranex.medicaltest.interfaces.DialogClickListener;
import com.renranex.medicaltest.interfaces.OnLocaleChanged;
import com.renranex.medicaltest.interfaces.OnNavigationMenuSelected;
import com.renranex.medicaltest.model.menus.HydraMember;
import com.renranex.medicaltest.model.menus.MenuApi;
import com.renranex.medicaltest.provider.DataProvider;
import com.renranex.medicaltest.server.MedicalTestServer;
import com.renranex.medicaltest.serverinterface.IServiceListener;
import com.renranex.medicaltest.utils.AlertDialogHelper;
import com.renranex.medicaltest.utils.Constant;
import com.renranex.medicaltest.utils.DataValidator;
import com.renranex.medicaltest.utils.PreferenceStorage;
import com.renranex.medicaltest.utils.ProgressDialogHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Of the three callback interfaces, the dialog callbacks do nothing, the locale callback reloads
 * the menu and the navigation callback opens or closes the drawer.
 */
public class HomeActivity extends AppCompatActivity implements OnNavigationMenuSelected, DialogClickListener, OnLocaleChanged {
    private static final String TAG = HomeActivity.class.getName();
    private Toolbar toolbar;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Written only by the toggle's settled-open and settled-closed callbacks and read by
     * onNavigationMenuSelected, so a menu press during a slide acts on the last settled state.
     */
    private boolean mIsPanelOpened = false;
    private DrawerLayout mDrawerLayout = null;
    private ListView mDrawerList = null;
    private List<String> mDrawerListItems = new ArrayList<>();
    private List<Drawable> mDrawerImages = new ArrayList<>();
    private SiteAdapter mDrawerAdapter = null;
    /**
     * Holds -1 until onCreate sets it to 1, the position launchFragment maps to
     * SelectTestFragment, matching the first fragment shown. launchFragment ignores a click on
     * this position, and the adapter draws this row in dark blue.
     */
    private int mCurrentSelectedOption = -1;
    private TextView mVersionText;
    private ProgressDialogHelper progressDialogHelper;
    private TextView mUsername;
    private TextView mEmail;

    private TextView mImgTxt;
    private ImageView mNavImage;
    /**
     * Backing list for SiteAdapter. launchFragment indexes it with the clicked row position, so
     * drawer rows and list entries share one index.
     */
    private List<HydraMember> mMenus = new ArrayList<HydraMember>();
    // ids of the pending rows whose upload has been sent and not yet answered
    private Set<Integer> mUploadingRows = new HashSet<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        FirebaseApp.initializeApp(this);
        // Must run before fetchForceCalibration, because that request's callback writes into
        // mUsername and mEmail, which this call assigns.
        iniView();
        fetchForceCalibration();
        mMenus.clear();
        // Created before fetchMenuList, whose callbacks hide the dialog through this helper.
        progressDialogHelper = new ProgressDialogHelper(this);
        initializeNavDrawer();
        // The dialog is hidden only by fetchMenuList's callbacks. That method skips the request
        // when there is no network, so the dialog is shown only when there is one.
        if (DataValidator.isNetworkAvailable(this)) {
            progressDialogHelper.showProgressDialog(DataHolder.getInstance().getLocalizedDataForKey("please_wait"));
        }
        // Comes after initializeNavDrawer because the success callback calls notifyDataSetChanged
        // on mDrawerAdapter, which that method creates.
        fetchMenuList();
        Fragment fragment = new SelectTestFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // The container starts empty, so the first fragment is added. Later switches in
        // launchFragment use replace.
        transaction.add(R.id.fragmentContainer, fragment);
        transaction.commit();
        mCurrentSelectedOption = 1;
        updateDeviceInfo();
    }

    /**
     * Loads the profile of the stored user id, with the URL being PROFILE_DATA followed by the id.
     * Each key is read in its own check and try block, so a missing or malformed field skips only
     * that field. An error is only logged, so earlier preference values stay in place.
     */
    private void fetchForceCalibration() {
        String url = Constant.PROFILE_DATA + PreferenceStorage.getIntPref(this, "user_id");
        Log.d(TAG,"fetch force calibration");
        MedicalTestServer.getInstance(this).executeGetRequest(url, new IServiceListener() {
            @Override
            public void onSuccess(int resultCode, Object result) {
                Log.d(TAG,"force calib response is "+result.toString());
                if(result instanceof JSONObject){
                    JSONObject jObj =(JSONObject)result;
                    if(jObj.has("username")){
                        try {
                            String username = jObj.getString("username");
                            // optString gives "" for an absent fname or lname, which the checks
                            // below leave out of the name.
                            String fname =jObj.optString("fname");
                            String lname = jObj.optString("lname");
                            // Worked example: fname "Ab" and lname "Cd" give val "Ab Cd" and
                            // initial "AC". With only lname "Cd", val becomes " Cd" and initial
                            // "C".
                            String val ="";
                            String initial ="";
                            if(DataValidator.isValid(fname)){
                                val +=fname;
                                initial +=fname.charAt(0);
                            }
                            if(DataValidator.isValid(lname)){
                                val +=" "+lname;
                                initial +=lname.charAt(0);
                            }
                            // The account username is stored under "user_name", which iniView
                            // shows at the next start until this response replaces the header text
                            // with the full name built above.
                            PreferenceStorage.saveStringPref(HomeActivity.this,"user_name",username);
                            mUsername.setText(val);
                            mImgTxt.setText(initial);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    if(jObj.has("email")){
                        try {
                            String email = jObj.getString("email");
                            Log.d(TAG,"email is set");
                            PreferenceStorage.saveStringPref(HomeActivity.this, "email", email);
                            mEmail.setText(email);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    if(jObj.has("forcecalibrate")){
                        try {
                            // getInt throws JSONException when the value is not numeric. The catch
                            // then leaves the stored preference as it was, and the same holds for
                            // the two adjustment values below.
                            PreferenceStorage.saveIntPref(HomeActivity.this,"forcecalibrate",jObj.getInt("forcecalibrate"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    if(jObj.has("verticaladjustment")){
                        try {
                            Log.d(TAG,"vertical calbiration is "+jObj.getInt("verticaladjustment"));
                            PreferenceStorage.saveIntPref(HomeActivity.this,"verticaladjustment",jObj.getInt("verticaladjustment"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    if(jObj.has("horizontaladjustment")){
                        try {
                            Log.d(TAG,"horizontal calibration is "+jObj.getInt("horizontaladjustment"));
                            PreferenceStorage.saveIntPref(HomeActivity.this,"horizontaladjustment",jObj.getInt("horizontaladjustment"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }


                }

            }

            @Override
            public void onError(String erorr) {
                Log.e(TAG,"error fetching profile data");

            }
        });
    }

    /**
     * Sets up the logout button and fills the header from preferences saved in an earlier session,
     * so it shows something before the profile response arrives.
     */
    private void iniView() {
        findViewById(R.id.logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG,"fetched access token successfully");
                // The current locale name and the value stored under that name are read before
                // clearPref, because clearPref erases them. They are then written back, so the
                // chosen language survives logout while every other preference is cleared.
                String prevLang = PreferenceStorage.getStringPref(HomeActivity.this,"currentLocale");
                String val= PreferenceStorage.getStringPref(HomeActivity.this,prevLang);
                PreferenceStorage.clearPref(HomeActivity.this);
                PreferenceStorage.saveBooleanPref(HomeActivity.this,"IS_LOGIN",false);
                PreferenceStorage.saveStringPref(HomeActivity.this,prevLang,val);
                PreferenceStorage.saveStringPref(HomeActivity.this,"currentLocale",prevLang);
                // Closes only this activity, with IS_LOGIN now false.
                finish();
            }
        });
        String name = PreferenceStorage.getStringPref(this,"user_name");
        String email = PreferenceStorage.getStringPref(this,"email");
        Log.d(TAG,"Username :" + name+"  email:"+email);
        mUsername =(TextView)findViewById(R.id.tv_name);
        mUsername.setText(name);
        mEmail = (TextView)findViewById(R.id.tv_email);
        mEmail.setText(email);
    }

    @Override
    public void onResume(){
        super.onResume();
        // Runs on every resume, so tests stored while another screen was in front are sent when
        // the user comes back here.
        uploadPendingTests();
    }

    /**
     * Does nothing when offline. The query selects this user's rows with is_uploaded 0. An
     * accepted row is deleted, not flagged, so later queries no longer return it.
     */
    private void uploadPendingTests() {

        if (DataValidator.isNetworkAvailable(this)) {
            int userid = PreferenceStorage.getIntPref(this, "user_id");
            String selectioncause = "userId = ? AND is_uploaded = ?";
            // Selection arguments are strings, so the flag is passed as "0" and the user id is
            // converted with Integer.toString.
            String[] selectionArgs = {Integer.toString(userid), "0"};
            Cursor cursor = getContentResolver().query(DataProvider.TABLE_NAME_URI, null, selectioncause, selectionArgs, null);
            if (cursor != null) {
                Log.d(TAG, "query size is " + cursor.getCount());
                if (cursor.moveToFirst()) {
                    do {
                        JSONObject params = new JSONObject();
                        try {
                            params.put("userId", cursor.getInt(cursor.getColumnIndex("userId")));
                            params.put("testId", cursor.getInt(cursor.getColumnIndex("testId")));
                            params.put("testType", cursor.getInt(cursor.getColumnIndex("testType")));
                            int idVal = cursor.getInt(cursor.getColumnIndex("patientId"));
                            // patientId is sent only when positive. A row with 0 produces a body
                            // without that key.
                            if (idVal > 0) {
                                params.put("patientId", idVal);
                            }
                            params.put("scanImage", cursor.getString(cursor.getColumnIndex("scanImage")));
                            // Final so the listener below can capture it. The callbacks use only
                            // this id and never the cursor, which is closed after the loop.
                            final int rowid = cursor.getInt(cursor.getColumnIndex("_id"));
                            // A row whose upload is still running is not sent again.
                            if (!mUploadingRows.add(rowid)) {
                                // Inside a do-while, continue jumps to the moveToNext condition,
                                // so the remaining rows are still visited.
                                continue;
                            }
                            Log.d(TAG, "uploading image");
                            MedicalTestServer.getInstance(this).executePostRequest(params, Constant.ANALYZERS, new IServiceListener() {
                                @Override
                                public void onSuccess(int resultCode, Object result) {
                                    Log.d(TAG, "successfully uploaded image");
                                    mUploadingRows.remove(rowid);
                                    String selectioncause = "_id = ?";
                                    String[] selectionArgs = {Integer.toString(rowid)};
                                    // Deletes only the uploaded row by its _id. On error the row
                                    // stays with is_uploaded 0 and is picked up again on a later
                                    // resume.
                                    getContentResolver().delete(DataProvider.TABLE_NAME_URI, selectioncause, selectionArgs);
                                }

                                @Override
                                public void onError(String erorr) {
                                    Log.e(TAG, "error uploading image");
                                    mUploadingRows.remove(rowid);
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } while (cursor.moveToNext());
                }
                cursor.close();
            }


        }
    }

    /**
     * Binds the drawer views, builds the version caption, and attaches the toggle and the adapter
     * over mMenus.
     */
    private void initializeNavDrawer() {
        Log.d(TAG, "Initialize the Nav drawer contents");
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer);
        mDrawerList = (ListView) findViewById(R.id.nav_drawer_options_list);
        mImgTxt = (TextView) findViewById(R.id.nav_log_image);
        mVersionText = (TextView) findViewById(R.id.version_txt);
        String version = DataValidator.getVersionName(getApplicationContext());
        String title = getResources().getString(R.string.app_name);
        // Worked example: a version name of "2.1" gives the app name followed by " 2.1". When the
        // version is null, the caption is the app name alone.
        if (version != null) {
            title += " " + version;
        }
        mVersionText.setText(title);
        // set up the drawer's list view with items and click listener
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                toolbar, R.string.drawer_open,
                R.string.drawer_close) {

            /** Called when a drawer has settled in a completely closed state */
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                mIsPanelOpened = false;

            }

            /** Called when a drawer has settled in a completely open state */
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                mIsPanelOpened = true;
                Log.d(TAG, "Drawerview opened");

            }
        };

        // Registering the toggle is what makes its opened and closed callbacks, and so
        // mIsPanelOpened, update.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        mDrawerAdapter = new SiteAdapter();
        mDrawerList.setAdapter(mDrawerAdapter);
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Log.d(TAG, "Item Selected position" + i);
                // The clicked row position i is used directly as the index into mMenus, the same
                // list the adapter draws.
                mDrawerLayout.closeDrawer(Gravity.LEFT);
                launchFragment(i);
            }
        });
    }

    /**
     * Called from onCreate and onLanguageChanged. When offline it sends nothing and shows no
     * message.
     */
    private void fetchMenuList() {
        Log.d(TAG, "fetch menu list");
        if (DataValidator.isNetworkAvailable(this)) {
            MedicalTestServer.getInstance(this).executeGetRequest(Constant.MENU_URL, new IServiceListener() {
                @Override
                public void onSuccess(int resultCode, Object result) {
                    // Hidden before any parsing, so the progress dialog does not stay on screen if
                    // parsing fails later.
                    if(progressDialogHelper != null){
                        progressDialogHelper.hideProgressDialog();
                    }
                    if (result instanceof JSONObject) {
                        JSONObject jObj = (JSONObject) result;
                        Gson gson = new Gson();
                        MenuApi menuApi = gson.fromJson(jObj.toString(), MenuApi.class);
                        // Cleared before the refill, so a reload after a language change replaces
                        // the rows instead of adding to them.
                        mMenus.clear();
                        // Gson builds menuApi from the raw JSON. If the response has no hydra
                        // member array, getHydraMember may return null and this loop would not run
                        // safely.
                        for (HydraMember member : menuApi.getHydraMember()) {
                            mMenus.add(member);
                        }
                        mDrawerAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onError(String erorr) {
                    if(progressDialogHelper != null){
                        progressDialogHelper.hideProgressDialog();
                    }
                    // The error text from the server layer is shown as is in a simple alert.
                    AlertDialogHelper.showSimpleAlertDialog(HomeActivity.this, erorr.toString());
                }
            });
         }
    }

    /**
     * Picks the action for a drawer row. Clicking the current row does nothing. Each branch tests
     * the position first and the title second, so row 0 always opens ProfileFragment, while a row
     * at position 8 titled "About" reaches AboutFragment through its title.
     */
    private void launchFragment(int position) {
        if (mCurrentSelectedOption != position) {

            Fragment newFragment = null;
            HydraMember menu = mMenus.get(position);
            String title = menu.getTitle();
            // The whole switch sits under this check, so a row with an invalid title does nothing,
            // even at positions 0 to 6.
            if (DataValidator.isValid(title)) {
                if (position == 0 || title.equalsIgnoreCase("Profile")) {
                    newFragment = new ProfileFragment();
                } else if (position == 1 || title.equalsIgnoreCase("Select Category")) {
                    newFragment = new SelectTestFragment();
                } else if (position == 2 || title.equalsIgnoreCase("Test History")) {
                    newFragment = new TestHistoryFragment();
                } else if (position == 3 ||
                        title.equalsIgnoreCase("Online Portal") || title.equalsIgnoreCase("Online Store")) {
                    // For the portal row, the menu's data field holds the web address, which is
                    // opened in an external viewer. newFragment stays null, so the highlighted row
                    // and mCurrentSelectedOption keep pointing at the fragment still on screen.
                    String url = menu.getData();
                    if (DataValidator.isValid(url)) {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(i);
                    } else {
                        AlertDialogHelper.showSimpleAlertDialog(this, "No store information is available");
                    }


                } else if (position == 4 || title.equalsIgnoreCase("Feedback")) {
                    newFragment = new SettingFragment();
                } else if (position == 5 || title.equalsIgnoreCase("FAQs & Help")) {
                    newFragment = new FaqHelpFragment();
                } else if (position == 6 || title.equalsIgnoreCase("About")) {
                    newFragment = new AboutFragment();
                }
            }

            if (newFragment != null) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transaction.replace(R.id.fragmentContainer, newFragment);
                transaction.commit();
                // Updated only after a fragment commit. notifyDataSetChanged then recolours the
                // old and new rows.
                mCurrentSelectedOption = position;
                mDrawerAdapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * No action is taken for either alert button on this screen.
     */
    @Override
    public void onAlertPositiveClicked(int tag) {

    }

    @Override
    public void onAlertNegativeClicked(int tag) {

    }

    /**
     * Reloads the menu so the drawer titles follow the new language. Unlike onCreate, no progress
     * dialog is shown for this request.
     */
    @Override
    public void onLanguageChanged(String lang) {
        Log.d(TAG,"lang changed");
        fetchMenuList();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        if (mDrawerToggle != null) {
            mDrawerToggle.syncState();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Passes the new configuration to the toggle so its drawer indicator is redrawn to match.
        super.onConfigurationChanged(newConfig);
        if (mDrawerToggle != null) {
            mDrawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onNavigationMenuSelected() {
        Log.d(TAG, "Menu icon selected");
        if (mIsPanelOpened) {
            mDrawerLayout.closeDrawer(Gravity.LEFT);
        } else {
            mDrawerLayout.openDrawer(Gravity.LEFT);
        }
    }

    @Override
    public void onBackPressed() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("uLab");
        // The message and both button labels are looked up by key and fall back to the English
        // defaults when the stored value is not valid.
        String val = DataHolder.getInstance().getValueByKey("logout_msg");
        if (DataValidator.isValid(val)) {
            alertDialogBuilder.setMessage(val);
        } else {
            alertDialogBuilder.setMessage("Are you sure you want to leave uLab?");
        }
        String postBtnTxt = "YES";
        val = DataHolder.getInstance().getValueByKey("yes");
        if (DataValidator.isValid(val)) {
            postBtnTxt = val;
        }
        alertDialogBuilder.setPositiveButton(postBtnTxt, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming closes this activity. The negative button below has an empty handler,
                // so the dialog just closes and the screen stays.
                finish();
            }
        });
        String nBtnTxt = "NO";
        val = DataHolder.getInstance().getValueByKey("no");
        if (DataValidator.isValid(val)) {
            nBtnTxt = val;
        }
        alertDialogBuilder.setNegativeButton(nBtnTxt, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Sends a PUT to the same profile URL that fetchForceCalibration reads, with a body of the
     * form {"deviceinfo": {"brand", "model", "id"}}. Each inner key is added only when its value
     * is non-null. Both outcomes are only logged.
     */
    private void updateDeviceInfo() {
        int userid = PreferenceStorage.getIntPref(this, "user_id");
        String url = Constant.PROFILE_DATA + userid;
        Log.d(TAG,"update device data url "+url);
        JSONObject obj = new JSONObject();
        JSONObject params = new JSONObject();
        try {
            if(DeviceInfoHelper.getDeviceManufacturer()!=null) {
                obj.put("brand", DeviceInfoHelper.getDeviceManufacturer());
            }
            if(DeviceInfoHelper.getDeviceName()!=null) {
                obj.put("model", DeviceInfoHelper.getDeviceName());
            }

            if(DeviceInfoHelper.getDeviceId(this)!=null) {
                obj.put("id", DeviceInfoHelper.getDeviceId(this));
            }
            params.put("deviceinfo",obj);

        } catch (JSONException e) {
            // A JSONException is only logged, and the request below is still sent with whatever
            // params holds.
            e.printStackTrace();
        }

        MedicalTestServer.getInstance(this).executePutRequest(params, url, new IServiceListener() {
            @Override
            public void onSuccess(int resultCode, Object result) {
                Log.d(TAG,"device info update Success");
            }

            @Override
            public void onError(String erorr) {
                Log.d(TAG,"device info update failed");
            }
        });
    }


    /**
     * Reads mMenus directly, so every change to that list must be followed by
     * notifyDataSetChanged, as fetchMenuList and launchFragment do. The item id is simply the
     * position.
     */
    class SiteAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mMenus.size();
        }

        @Override
        public Object getItem(int position) {
            return mMenus.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, and a new row is inflated only when none is passed in.
            if (convertView == null)
                convertView = getLayoutInflater().inflate(R.layout.drawer_list_row, parent, false);
            HydraMember menu = mMenus.get(position);
            if (menu != null) {
                TextView text = ((TextView) convertView.findViewById(R.id.drawer_list_text));
                if (DataValidator.isValid(menu.getTitle())) {
                    // A menu titled "Online Store" is shown as "Online Portal". launchFragment
                    // accepts both titles, so the renamed row still opens the store link.
                    if (menu.getTitle().equalsIgnoreCase("Online Store")) {
                        text.setText("Online Portal");
                    } else {
                        text.setText(menu.getTitle());
                    }
                }

                // The colour is set in both branches because a recycled row keeps the colour from
                // its previous position.
                if (position == mCurrentSelectedOption)
                    text.setTextColor(getResources().getColor(R.color.dark_blue));
                else
                    text.setTextColor(getResources().getColor(R.color.nav_item_color));

            }

            return convertView;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stores firstTimeLaunch as false each time this activity is destroyed.
        PreferenceStorage.saveBooleanPref(this,"firstTimeLaunch",false);
        Log.d(TAG,"onDestroy called");
    }
}
