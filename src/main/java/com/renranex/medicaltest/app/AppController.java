/*
 * Starts the app's data loading by getting an access token from MedicalTestServer, then loading
 * the shared settings data into DataHolder, and reports the result to a single registered
 * DataLoadListener. onCreate records the singleton and calls initiateProcess, which chooses saved
 * or default credentials. fetchToken saves the user id and login flag, then calls fetchMiscData.
 * If the saved credentials fail, it retries once with the defaults. mUserlogin tracks which
 * credential pair is in use across these callbacks. The class also owns a Volley RequestQueue,
 * created on first use and reached through getInstance.
 */
package com.renranex.medicaltest.app;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.renranex.medicaltest.activity.DataHolder;
import com.renranex.medicaltest.interfaces.DataLoadListener;
import com.renranex.medicaltest.model.LoginResponse;
import com.renranex.medicaltest.model.about.HydraMember;
import com.renranex.medicaltest.model.about.Miscs;
import com.renranex.medicaltest.server.MedicalTestServer;
import com.renranex.medicaltest.serverinterface.IServiceListener;
import com.renranex.medicaltest.utils.PreferenceStorage;

import org.json.JSONObject;

public class AppController extends Application {

    public static final String TAG = AppController.class
            .getSimpleName();

    /**
     * Created on the first call to getRequestQueue and null until then; cancelPendingRequests
     * depends on that null check.
     */
    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;
    /**
     * Set in onCreate, so getInstance returns null before that point.
     */
    private static AppController mInstance;
    /**
     * True while the current token request uses saved credentials. fetchToken's callbacks read it
     * to set IS_LOGIN and to decide whether to retry.
     */
    private boolean mUserlogin = false;

    /**
     * There is only one listener slot. addListener replaces any earlier listener, and results that
     * arrive while it is null are dropped without notice.
     */
    private DataLoadListener mListener;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before initiateProcess so that callbacks started from there can already reach
        // the instance through getInstance.
        mInstance = this;

        Log.d(TAG,"oncreate");

        initiateProcess();
    }

    /**
     * Saved credentials are used only when AUTO_LOGIN is true and both the stored name and
     * password are non-null and non-empty. Otherwise the default pair below is sent and mUserlogin
     * stays false. For example, AUTO_LOGIN true with an empty stored password falls back to the
     * default pair.
     */
    public void initiateProcess() {

        boolean isLoginKey = PreferenceStorage.getBooleanPref(AppController.this,"AUTO_LOGIN");
        String savedUserName = PreferenceStorage.getStringPref(AppController.this, "user_name");
        String pwd = PreferenceStorage.getStringPref(AppController.this, "user_pwd");

        String user_name = "register";
        String user_password = "newuser";
        // Reset here so that a repeated call does not inherit the flag from an earlier attempt.
        mUserlogin = false;

        if (isLoginKey && savedUserName != null && !savedUserName.isEmpty() && pwd != null && !pwd.isEmpty()) {
            user_name = savedUserName;
            user_password = pwd;
            mUserlogin = true;
        }
        fetchToken(user_name,
                user_password);
    }

    /**
     * Requests a token and, on success, always continues to fetchMiscData, whatever the response
     * contains.
     */
    private void fetchToken(String user_name, String password) {
        Log.d(TAG,"login with "+user_name);
        MedicalTestServer.getInstance(getApplicationContext()).fetchAccessToken(user_name, password, new IServiceListener() {
            @Override
            public void onSuccess(int serviceId, Object result) {
                Log.d(TAG, "fetched access token succesfully");
                if (result instanceof LoginResponse) {
                    LoginResponse loginResponse = (LoginResponse) result;
                    // A user id of zero or below leaves user_id and IS_LOGIN as they were
                    // previously stored.
                    if (loginResponse.getUserId() > 0)
                    {
                        Log.d(TAG,"fetched userid" + loginResponse.getUserId());

                        PreferenceStorage.saveIntPref(AppController.this,"user_id",loginResponse.getUserId());
                        // IS_LOGIN records whether the successful token came from the saved
                        // credentials rather than the default pair.
                        if (mUserlogin)
                        {
                            PreferenceStorage.saveBooleanPref(AppController.this,"IS_LOGIN",true);
                        }
                        else
                        {
                            PreferenceStorage.saveBooleanPref(AppController.this,"IS_LOGIN",false);
                        }
                    }

                }
                // Runs even when the result is not a LoginResponse or has no positive id, so the
                // settings data is always requested after a successful token call.
                fetchMiscData();
            }

            @Override
            public void onError(String erorr) {
                Log.e(TAG,"error fetching access token");
                PreferenceStorage.saveBooleanPref(AppController.this,"IS_LOGIN",false);
                // There is at most one retry, because the flag is cleared before the default-pair
                // call. Trace: the saved pair fails, the retry with the defaults also fails, and
                // the else branch gives the listener a single onDataLoadFailed.
                if (mUserlogin)
                {
                    mUserlogin = false;
                    fetchToken("register",
                            "newuser");
                }
                else
                {
                    if (mListener != null)
                        mListener.onDataLoadFailed();
                }
            }
        });

    }

    public void addListener(DataLoadListener listener)
    {
        this.mListener = listener;
    }

    public void removeListener()
    {
        this.mListener = null;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }
    /**
     * Parses the response with Gson into Miscs and stores it in DataHolder. It then copies the
     * login_section and forgot_password_text values, with names matched case-insensitively, into
     * DataHolder's dedicated fields.
     */
    private void fetchMiscData() {

        Log.d(TAG,"fetching the misc data");
        MedicalTestServer.getInstance(this).executeGetRequest("http://api.testapp.example/api/miscs", new IServiceListener() {
            @Override
            public void onSuccess(int serviceId, Object result) {
                Log.d(TAG,"Response recieved");
                if (result instanceof JSONObject)
                {
                    JSONObject responseData = (JSONObject)result;
                     Gson gson = new Gson();
                    Miscs data = gson.fromJson(responseData.toString(),Miscs.class);
                    if (data != null)
                    {
                        DataHolder.getInstance().setmData(data);
                        for (HydraMember hydr:data.getHydraMember())
                        {
                            String item = hydr.getItemName();
                            if (item != null)
                            {
                                if (item.equalsIgnoreCase("login_section"))
                                {
                                    Log.d(TAG,"Set Login text");
                                    DataHolder.getInstance().setmLoginTxt(hydr.getItemValue());
                                }
                                else if (item.equalsIgnoreCase("forgot_password_text"))
                                {
                                    DataHolder.getInstance().setmForgotTxt(hydr.getItemValue());
                                }
                            }
                        }
                        Log.d(TAG,"finished parsing the data");
                        // Every success path ends in onDataLoaded, even when parsing yields null
                        // or the result is not a JSONObject. Only a request error reports
                        // onDataLoadFailed.
                        if (mListener != null)
                            mListener.onDataLoaded();

                    }
                    else
                    {
                        Log.e(TAG,"invalid data");
                        if (mListener != null)
                            mListener.onDataLoaded();
                    }

                }
                else
                {
                    if (mListener != null)
                        mListener.onDataLoaded();
                }

            }

            @Override
            public void onError(String erorr) {
                if (mListener != null)
                    mListener.onDataLoadFailed();
            }
        });
    }
    public static synchronized AppController getInstance() {
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return mRequestQueue;
    }



    /**
     * A null or empty tag falls back to TAG, so cancelPendingRequests(TAG) also cancels these
     * requests.
     */
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // set the default tag if tag is empty
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public <T> void addToRequestQueue(Request<T> req) {
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    /**
     * Does nothing when no request was ever queued, since only getRequestQueue creates the queue.
     */
    public void cancelPendingRequests(Object tag) {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }
}
