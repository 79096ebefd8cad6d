/*
 * Sends the app's REST calls through Volley and reports each result to an IServiceListener. One
 * shared instance holds the base API address, a context for preferences and the current access
 * token. fetchAccessToken posts the credentials, stores the returned token in PreferenceStorage
 * and hands the decoded token payload to the listener. Each later POST, GET or PUT reads that
 * stored token again in getHeaders and sends it as a Bearer header, so the login must complete
 * before protected requests carry a token. Failures of the JSON requests go through updateError,
 * which turns the HTTP status and body into one message via trimMessage.
 */
package com.renranex.medicaltest.server;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.renranex.medicaltest.activity.DataHolder;
import com.renranex.medicaltest.app.AppController;
import com.renranex.medicaltest.model.LoginResponse;
import com.renranex.medicaltest.serverinterface.IServiceListener;
import com.renranex.medicaltest.utils.DataValidator;
import com.renranex.medicaltest.utils.PreferenceStorage;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MedicalTestServer {

    private static final String TAG = MedicalTestServer.class.getName();

    /**
     * trimMessage tries this key first in error bodies, and VIOLATION_MSG is the Hydra fallback.
     */
    private static final String ERROR_MSG_KEY = "message";
    private static final String VIOLATION_MSG = "hydra:description";
    /**
     * This is static and replaced on every getInstance call, so requests read preferences through
     * the context of the most recent caller.
     */
    public static Context mContext;
    /**
     * fetchAccessToken appends login_check to this base. The other request methods take a full URL
     * from the caller and do not read it.
     */
    public static String SERVER_API = "https://api.service.example/api/";

    // stores access token for api requests that are protected
    private String mAccessToken = "";
    /**
     * Created eagerly at class load; getInstance always returns this same object.
     */
    private static MedicalTestServer ourInstance = new MedicalTestServer();

    public static MedicalTestServer getInstance(Context context) {
        mContext = context;
        return ourInstance;
    }

    private MedicalTestServer() {
    }

    /**
     * The new value takes effect for logins started after the call, because fetchAccessToken
     * builds its URL when it runs.
     */
    public static void setServerAPI(String val) {
        SERVER_API = val;
    }

    /**
     * Extracts a human readable message from an error response. Returns the value of
     * {@code key} if present, otherwise the "hydra:description" constraint message,
     * or null if neither is found or the response is not valid JSON.
     *
     * @param error
     * @param key
     * @return
     */
    public String trimMessage(String error, String key) {

        String trimmedString = null;
        try {
            // For example, a body with a message key holding Bad token gives Bad token, and one
            // with only hydra:description holding x gives x. A body that is not a JSON object
            // lands in the catch and gives null.
            JSONObject obj = new JSONObject(error);
            if (obj.has(key)) {
                trimmedString = obj.getString(key);
            } else if (obj.has(VIOLATION_MSG)) {
                Log.d(TAG, "found constraint msg");
                trimmedString = obj.getString(VIOLATION_MSG);
            }
            return trimmedString;

        } catch (JSONException e) {
            e.printStackTrace();
            return trimmedString;
        }

    }

    /**
     * @param error
     */
    private void updateError(VolleyError error, IServiceListener receiver, String defaultErrorMsg) {

        // Calls receiver.onError once, with a message chosen by HTTP status. A non-null
        // defaultErrorMsg overrides the body for 500 and for unlisted codes, while 400, 401 and
        // 404 always read the body.
        NetworkResponse response = error.networkResponse;

        // A missing response or body, as with no connection or a timeout, skips the status switch.
        // The message then comes from the check_connection entry in DataHolder when it passes
        // isValid, and otherwise from a fixed text.
        if (response != null && response.data != null) {
            Log.d(TAG, "error status code is " + response.statusCode);
            switch (response.statusCode) {

                case 400:
                    try {
                        // new String(byte[]) decodes with the platform default charset, which is
                        // UTF-8 on Android.
                        String errorString = new String(response.data);
                        Log.d(TAG, "error msg is " + errorString);
                        errorString = trimMessage(errorString, ERROR_MSG_KEY);
                        if (receiver != null) {
                            // Only the 400 case substitutes a fixed text when trimMessage finds
                            // neither key; 404 and 401 pass on whatever trimMessage returned.
                            if (errorString == null) {
                                errorString = "Unable to connect to server. Please check if url is configured correctly with secure connection";
                            }
                            receiver.onError(errorString);
                        }

                    } catch (Exception ex) {
                        // trimMessage already catches JSONException, so this runs only for other
                        // exceptions raised inside the try.
                        if (receiver != null) {
                            receiver.onError("Unable to connect to server. Please check if url is configured correctly with secure connection");
                        }
                    }
                    break;

                case 404:
                    try {
                        String errorString = new String(response.data);
                        Log.d(TAG, "error msg is " + errorString);
                        errorString = trimMessage(errorString, ERROR_MSG_KEY);
                        if (receiver != null) {
                            receiver.onError(errorString);
                        }

                    } catch (Exception ex) {
                        if (receiver != null) {
                            receiver.onError("Error performing operation");
                        }
                    }
                    break;

                case 500:
                    try {
                        String msg = null;
                        // executePostRequest passes null here, so a 500 body's message is shown.
                        // GET and PUT pass a text of their own, which then takes precedence over
                        // the body.
                        if (defaultErrorMsg != null) {
                            msg = defaultErrorMsg;
                        } else {
                            String errorString = new String(response.data);
                            Log.d(TAG, "error msg is " + errorString);
                            msg = trimMessage(errorString, ERROR_MSG_KEY);
                        }

                        if (receiver != null) {
                            receiver.onError(msg);
                        }

                    } catch (Exception ex) {
                        if (receiver != null) {
                            receiver.onError("Unable to process the request.");
                        }
                    }
                    break;

                case 401:
                    try {
                        String errorString = new String(response.data);
                        Log.d(TAG, "error msg is " + errorString);
                        errorString = trimMessage(errorString, ERROR_MSG_KEY);

                        if (receiver != null) {
                            receiver.onError(errorString);
                        }

                    } catch (Exception ex) {
                        if (receiver != null) {
                            receiver.onError("Expired JWT Token");
                        }
                    }
                    break;
                default:
                    if (receiver != null) {
                        if (defaultErrorMsg != null) {
                            receiver.onError(defaultErrorMsg);
                        } else {
                            receiver.onError("Error performing operation");
                        }
                    }
                    break;
            }
        } else {
            if (receiver != null) {
                String error_msg = "Unable to perform operation.Check your connection";
                String val = DataHolder.getInstance().getValueByKey("check_connection");

                if (DataValidator.isValid(val)) {
                    error_msg = val;
                }
                receiver.onError(error_msg);
            }
        }
    }


    /**
     * Method to fetch access token from server. This is
     * first operation to be done before accessing any of the protected
     * APIs.
     */
    public void fetchAccessToken(final String username, final String password, final IServiceListener listener) {

        // The credentials travel in a form-encoded POST body built from getParams as _username and
        // _password, and both outcomes come back on the listener.
        String urlstring = SERVER_API + "login_check";
        Log.d(TAG, "access token url:" + urlstring);
        StringRequest loginRequest = new StringRequest(Request.Method.POST,
                urlstring, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                Log.d(TAG, "Succesful Login");

                try {
                    JSONObject responseObj = new JSONObject(response);
                    if (responseObj != null) {
                        // getString throws JSONException when the token key is missing, which
                        // reaches the outer catch. The token is saved before decoding, so later
                        // requests can send it even if the payload step does not complete.
                        mAccessToken = responseObj.getString("token");
                        PreferenceStorage.saveStringPref(mContext, "mAccessToken", mAccessToken);
                        // the JWT payload is the second dot-separated part
                        String[] array = mAccessToken.split("\\.");
                        try {
                            // For a token aaa.bbb.ccc, array[1] is bbb. onSuccess is reached only
                            // when that segment and its decoded text both pass
                            // DataValidator.isValid.
                            if (DataValidator.isValid(array[1])) {
                                // JWT parts use URL-safe Base64 without padding.
                                byte[] data = Base64.decode(array[1], Base64.URL_SAFE);
                                String text = new String(data, "UTF-8");
                                if (DataValidator.isValid(text)) {
                                    Gson gson = new Gson();
                                    // The payload's JSON is mapped into LoginResponse and passed
                                    // with 0 as the first argument, as every onSuccess call in
                                    // this class does.
                                    LoginResponse tokenresponse = gson.fromJson(text, LoginResponse.class);
                                    listener.onSuccess(0, tokenresponse);
                                }
                            }
                        } catch (UnsupportedEncodingException e) {
                            // UTF-8 is a charset every Java platform supports, so this catch is
                            // not expected to run.
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onError("Unable to fetch access token");
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("volley", "Error: " + error.getMessage());
                error.printStackTrace();

                // NoConnectionError gets a fixed text. Any other failure, including HTTP error
                // statuses, passes the exception's localized message straight to the listener
                // without going through updateError.
                if (error instanceof NoConnectionError) {
                    listener.onError("Please check your connection");
                } else {
                    listener.onError(error.getLocalizedMessage());
                }
            }
        }) {
            @Override
            public String getBodyContentType() {
                // This matches the URL-encoded form that Volley builds from getParams.
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("_username", username);
                params.put("_password", password);
                return params;
            }
        };

        // With zero retries, a failed login is reported after a single attempt; the initial
        // timeout argument is 0.
        loginRequest.setRetryPolicy(new DefaultRetryPolicy(0,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The listeners run later, when the queued request completes, so this method returns
        // before any callback.
        AppController.getInstance().addToRequestQueue(loginRequest);
    }

    /**
     * Sends obj as the JSON body of a POST to the caller's full url. The listener receives the
     * parsed JSON object on success or updateError's message on failure.
     */
    public void executePostRequest(JSONObject obj, String url, final IServiceListener listener) {

        Log.d(TAG, "send create event request url" + url);
        Log.d(TAG, "send create event request" + obj);
        JsonObjectRequest jsonOnjectRequest = new JsonObjectRequest(Request.Method.POST,
                url, obj, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                Log.d(TAG, response.toString());
                // A null listener makes the request fire-and-forget, and updateError likewise
                // checks its receiver for null.
                if (listener != null) {
                    listener.onSuccess(0, response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.e(TAG, "Error response " + error.getMessage());
                updateError(error, listener, null);

            }

        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The token is reread on each request, so one saved by a later login is picked up.
                // Both headers are added only when the stored token passes isValid; otherwise the
                // map is empty.
                mAccessToken = PreferenceStorage.getStringPref(mContext, "mAccessToken");
                HashMap<String, String> params = new HashMap<>();

                if (DataValidator.isValid(mAccessToken)) {
                    String contenttype = "application/json; charset=UTF-8";
                    String authVal = "Bearer " + mAccessToken;
                    params.put("Content-Type", contenttype);
                    params.put("Authorization", authVal);
                }

                return params;
            }
        };

        jsonOnjectRequest.setRetryPolicy(new DefaultRetryPolicy(0,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(jsonOnjectRequest);
    }

    public void executeGetRequest(String url, final IServiceListener listener) {


        Log.d(TAG, "GET Request url is " + url);
        JsonObjectRequest jsonOnjectRequest = new JsonObjectRequest(Request.Method.GET,
                url,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        Log.d(TAG, response.toString());
                        if (listener != null) {
                            listener.onSuccess(0, response);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.d(TAG, "error receiving response");
                // NoConnectionError carries no network response, so updateError ends in its
                // no-response branch and this default text is not used there.
                if (error instanceof NoConnectionError) {
                    updateError(error, listener, "Please check your connection");
                } else {
                    updateError(error, listener, error.getLocalizedMessage());
                }
            }

        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                mAccessToken = PreferenceStorage.getStringPref(mContext, "mAccessToken");
                HashMap<String, String> params = new HashMap<>();

                if (DataValidator.isValid(mAccessToken)) {
                    // Unlike the POST and PUT headers, the GET header has no charset suffix.
                    String contenttype = "application/json";
                    String authVal = "Bearer " + mAccessToken;
                    params.put("Content-Type", contenttype);
                    params.put("Authorization", authVal);
                }

                return params;
            }
        };

        // This uses Volley's default timeout with no retries, while POST and PUT pass 0 as the
        // timeout.
        jsonOnjectRequest.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonOnjectRequest);

    }

    public void executePutRequest(JSONObject obj, String url, final IServiceListener listener) {

        Log.d(TAG, "send Get request" + obj);

        // The callbacks and error handling match executeGetRequest, with obj sent as the PUT body,
        // and the headers match executePostRequest.
        JsonObjectRequest jsonOnjectRequest = new JsonObjectRequest(
                Request.Method.PUT, url, obj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                Log.d(TAG, response.toString());
                if (listener != null) {
                    listener.onSuccess(0, response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (error instanceof NoConnectionError) {
                    updateError(error, listener, "Please check your connection");
                } else {
                    updateError(error, listener, error.getLocalizedMessage());
                }
            }

        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                mAccessToken = PreferenceStorage.getStringPref(mContext, "mAccessToken");
                HashMap<String, String> params = new HashMap<>();

                if (DataValidator.isValid(mAccessToken)) {
                    String contenttype = "application/json; charset=UTF-8";

                    String authVal = "Bearer " + mAccessToken;
                    params.put("Content-Type", contenttype);
                    params.put("Authorization", authVal);
                }

                return params;
            }
        };

        jsonOnjectRequest.setRetryPolicy(new DefaultRetryPolicy(0,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(jsonOnjectRequest);
    }
}
