/*
 * Login screen that either signs the user in from typed credentials or, when a previous login and
 * auto-login are both saved in preferences, goes straight to the stored user's profile. A
 * successful credential check saves the login flags, the credentials and the user id, then
 * requests the profile. The profile's locale decides whether cached label JSON can be reused or a
 * fresh localization set must be downloaded and cached under the locale code. Profile and
 * localization outcomes, success or error, end by hiding the shared progress dialog and opening
 * HomeActivity, while credential failures and a missing network show an alert instead. Localized
 * labels live in the DataHolder singleton and are pushed onto the views in onResume.
 */
package com.renranex.medicaltest.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.renranex.medicaltest.R;
import com.renranex.medicaltest.interfaces.DialogClickListener;
import com.renranex.medicaltest.model.LoginResponse;
import com.renranex.medicaltest.model.miscs.LocalizedData;
import com.renranex.medicaltest.server.MedicalTestServer;
import com.renranex.medicaltest.serverinterface.IServiceListener;
import com.renranex.medicaltest.utils.AlertDialogHelper;
import com.renranex.medicaltest.utils.Constant;
import com.renranex.medicaltest.utils.DataValidator;
import com.renranex.medicaltest.utils.PreferenceStorage;
import com.renranex.medicaltest.utils.ProgressDialogHelper;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener,DialogClickListener {
    private EditText  mEmail;
    private EditText mPassword =null;
    private Button mSignUp;
    private Button mLogin;
    private ImageView mLogo;
    /**
     * Mirrors the auto-login checkbox; it is written to the AUTO_LOGIN preference only when a
     * credential login succeeds, so toggling it without logging in changes nothing stored.
     */
    private boolean mAutoLogin;
    private final String TAG = "LoginAct";
    private TextView forgotPwd;
    private TextView analyzeAnywhere,saveLogin;
    /**
     * Shared by the login, profile and localization callbacks; each of them hides it when it
     * finishes or fails.
     */
    ProgressDialogHelper progressDialogHelper;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG,"onCreate");
        setContentView(R.layout.activity_login);
        // Runs before any request so the cached label set for the stored locale is already in
        // DataHolder; fetchRolesInformation relies on this when it reuses that cache without
        // reloading it.
        setLocalizedData();
        progressDialogHelper = new ProgressDialogHelper(this);
        // Both flags must be set: IS_LOGIN comes from an earlier successful login and AUTO_LOGIN
        // from the checkbox at that time. The profile request is asynchronous, so the views below
        // are still bound and filled while it is pending.
        if(PreferenceStorage.getBooleanPref(this,"IS_LOGIN") && PreferenceStorage.getBooleanPref(this,"AUTO_LOGIN")){
            //directly move to home screen
            progressDialogHelper.showProgressDialog(DataHolder.getInstance().getLocalizedDataForKey("please_wait"));
            int userId = PreferenceStorage.getIntPref(this,"user_id");
            fetchRolesInformation(userId);
        }
        iniView();
        // Prefills the form from the credentials saved on the last successful login, whether or
        // not auto-login is on.
        String username = PreferenceStorage.getStringPref(this,"user_name");
        String pwd = PreferenceStorage.getStringPref(this,"user_pwd");
        if(DataValidator.isValid(username)){
            mEmail.setText(username);
        }
        if(DataValidator.isValid(pwd)){
            mPassword.setText(pwd);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only logs; setIntent is not called, so getIntent keeps returning the intent that created
        // the activity.
        Log.d(TAG,"New Intent");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG,"onResume");
        // Reapplied on each resume so labels reflect whatever DataHolder holds now, including data
        // loaded after onCreate; it needs iniView to have bound the views first.
        setLocalData();
    }

    private void setLocalizedData(){
       // The locale code doubles as a preference key: fetchLocalizedData saves downloaded JSON
       // under it and this reads it back. A missing locale, a missing entry or unparsable JSON
       // leaves DataHolder unchanged.
       String curUserLang =  PreferenceStorage.getStringPref(this,"currentLocale");
        if(DataValidator.isValid(curUserLang)){
            String val = PreferenceStorage.getStringPref(this,curUserLang);
            if(DataValidator.isValid(val)){
                try {
                    JSONObject obj = new JSONObject(val);
                    storeLocalizedData(obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void setLocalData() {
        DataHolder.getInstance().setLocalizedDataForTextView(analyzeAnywhere);
        DataHolder.getInstance().setLocalizedDataForTextView(forgotPwd);
        DataHolder.getInstance().setLocalizedDataForEditText(mEmail);
        DataHolder. getInstance().setLocalizedDataForEditText(mPassword );
        DataHolder.getInstance().setLocalizedDataForButton(mLogin);
        DataHolder.getInstance().setLocalizedDataForButton(mSignUp);
        DataHolder.getInstance().setLocalizedDataForTextView(saveLogin);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Set to false on every destroy, including configuration-change restarts, so the flag is
        // false once this screen has been torn down once.
        PreferenceStorage.saveBooleanPref(this,"firstTimeLaunch",false);
        Log.d(TAG,"onDestroy called");
    }

    private void iniView(){
        mEmail =  (EditText) findViewById(R.id.et_email);
        mPassword = (EditText) findViewById(R.id.etpassword);
        mSignUp = (Button) findViewById(R.id.btn_signup);
        mLogin = (Button) findViewById(R.id.btn_login);
        forgotPwd = (TextView) findViewById(R.id.tv_forgotpass);
        analyzeAnywhere = (TextView) findViewById(R.id.analyzer_txt);
        saveLogin = (TextView) findViewById(R.id.save_my_login);
        mSignUp.setOnClickListener(this);
        mLogin.setOnClickListener(this);
        forgotPwd.setOnClickListener(this);
        mLogo = (ImageView) findViewById(R.id.logo);
        CheckBox autologin = (CheckBox) findViewById(R.id.auto_login);
        mAutoLogin = PreferenceStorage.getBooleanPref(this,"AUTO_LOGIN");
        autologin.setChecked(mAutoLogin);
        autologin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                mAutoLogin = b;
            }
        });
        // Logo and login text come from DataHolder; when either is null the layout's own content
        // stays.
        Bitmap logoimage = DataHolder.getInstance().getmLogo();
        if(logoimage !=null){
            mLogo.setImageBitmap(logoimage);
        }

        if(DataHolder.getInstance().getmLoginTxt() !=null){
            TextView dummy = (TextView)findViewById(R.id.dummy);
            // The login text is trimmed and then rendered as HTML.
            dummy.setText(Html.fromHtml(DataHolder.getInstance().getmLoginTxt().trim()));
        }
    }


    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.btn_login:
                // The login mode is recorded before validation, so it is saved even when the
                // fields are invalid and no request is sent.
                PreferenceStorage.saveIntPref(this,Constant.LOGIN_MODE,Constant.NORMAL_LOGIN);
                // Both fields must pass validation and the network must be available before the
                // token request starts.
                if(DataValidator.isDataValid(mEmail) && DataValidator.isDataValid(mPassword)) {
                    if(DataValidator.isNetworkAvailable(this)) {
                        progressDialogHelper.showProgressDialog(DataHolder.getInstance().getLocalizedDataForKey("please_wait"));
                        Log.d(TAG,"user credentials are "+ mEmail.getText().toString());
                        MedicalTestServer.getInstance(this)
                                .fetchAccessToken(mEmail.getText().toString(), mPassword.getText().toString(),
                                        new IServiceListener() {
                                            @Override
                                            public void onSuccess(int resultCode, Object result) {
                                                Log.d(TAG,"fetched access token succesfully");
                                                if(result instanceof LoginResponse){
                                                    LoginResponse response = (LoginResponse) result;
                                                    PreferenceStorage.saveBooleanPref(LoginActivity.this,"IS_LOGIN",true);
                                                    PreferenceStorage.saveBooleanPref(LoginActivity.this,"AUTO_LOGIN",mAutoLogin);
                                                    // The same email text is saved as both user_name and
                                                    // email; user_name and user_pwd are what onCreate
                                                    // prefills on the next launch.
                                                    PreferenceStorage.saveStringPref(LoginActivity.this,"user_name",mEmail.getText().toString());
                                                    PreferenceStorage.saveStringPref(LoginActivity.this,"email",mEmail.getText().toString());
                                                    PreferenceStorage.saveStringPref(LoginActivity.this,"user_pwd",mPassword.getText().toString());
                                                    // A non-positive id keeps any previously stored
                                                    // user_id. The profile request below still uses the
                                                    // id from the response, so an id of 0 builds the
                                                    // profile URL with 0.
                                                    if(response.getUserId() > 0)
                                                    PreferenceStorage.saveIntPref(LoginActivity.this,"user_id",response.getUserId());
                                                    fetchRolesInformation(response.getUserId());
                                                }else{
                                                    progressDialogHelper.hideProgressDialog();
                                                    AlertDialogHelper.showSimpleAlertDialog(LoginActivity.this,"Unable to login");
                                                }
                                            }

                                            @Override
                                            public void onError(String erorr) {
                                                // Any server error is shown as the wrong-credentials
                                                // message, whatever its cause.
                                                progressDialogHelper.hideProgressDialog();
                                                Log.e(TAG, "error " + erorr);
                                                AlertDialogHelper.showSimpleAlertDialog(LoginActivity.this,
                                                        DataHolder.getInstance().getLocalizedDataForKey("enter_correct_details"));
                                            }
                                        });
                    }else{
                        AlertDialogHelper.showSimpleAlertDialog(LoginActivity.this,
                                DataHolder.getInstance().getLocalizedDataForKey("no_network_connection"));
                    }
                }
                break;
            case R.id.btn_signup:
                startActivity(new Intent(this, SignUpActivity.class));
                break;
            case R.id.tv_forgotpass:
                startActivity(new Intent(this, ForgotPassword.class));
                break;
            default:
                break;
        }
    }

    private void fetchLocalizedData(final String lang){
        // The locale code is appended directly; for lang fr-FR the request goes to
        // FETCH_LOCALIZATION_DATA followed by fr-FR.
        String url = Constant.FETCH_LOCALIZATION_DATA + lang;
        Log.d(TAG,"Fetch localized data for url" + url);
        MedicalTestServer.getInstance(this).executeGetRequest(url, new IServiceListener() {
            @Override
            public void onSuccess(int resultCode, Object result) {
                // Only a JSON object containing lableLocaleJson is applied and cached under the
                // locale code; anything else is dropped. HomeActivity opens in both cases, with
                // whatever labels DataHolder already had.
                if (result != null && result instanceof JSONObject) {
                    JSONObject obj = (JSONObject)result;
                    if(obj!= null && obj.has("lableLocaleJson")){
                        storeLocalizedData(obj);
                        String val = obj.toString();
                        PreferenceStorage.saveStringPref(LoginActivity.this,lang,val);
                    }
                }
                startActivity(new Intent(LoginActivity.this,HomeActivity.class));
                if(progressDialogHelper!=null) {
                    progressDialogHelper.hideProgressDialog();
                }
            }

            @Override
            public void onError(String erorr) {
                Log.e(TAG, "error localization");
                if(progressDialogHelper!=null) {
                    progressDialogHelper.hideProgressDialog();
                }
                startActivity(new Intent(LoginActivity.this,HomeActivity.class));
            }
        });
    }

    /**
     * Expects lableLocaleJson.general as a flat object of string labels and
     * lableLocaleJson.available_locales mapping locale codes to display values. getJSONObject
     * throws when a key is missing, and the catch then skips everything after it, so a reply
     * without general also leaves the language list untouched.
     */
    private void storeLocalizedData(JSONObject obj){
        try {
            JSONObject localdata  = obj.getJSONObject("lableLocaleJson").getJSONObject("general");
            if(localdata!= null) {
                Iterator<String> keys = localdata.keys();
                HashMap<String,String> vals = new HashMap<>();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // For general {"please_wait":"Wait"} the map becomes {please_wait=Wait},
                    // stored under the single key general of the LocalizedData.
                    vals.put(key,localdata.getString(key));
                    }
                    LocalizedData resp = new LocalizedData();
                    HashMap<String,HashMap<String,String>> data = new HashMap<>();
                    data.put("general",vals);
                    resp.setLocaleJson(data);
                    DataHolder.getInstance().setmLocalizedData(resp);
                }

            JSONObject langsData  = obj.getJSONObject("lableLocaleJson").getJSONObject("available_locales");

            if(langsData!= null) {
                // Cleared first so the list holds only the locales of this reply; for
                // {"en-US":"English"} addLangType receives English and addLang receives the pair
                // en-US, English.
                DataHolder.getInstance().clearAvailableLangs();
                Iterator<String> langKeys = langsData.keys();
                while(langKeys.hasNext()){
                    String key = langKeys.next();
                    DataHolder.getInstance().addLangType(langsData.getString(key));
                    DataHolder.getInstance().addLang(key, langsData.getString(key));
                }

            }
            }catch(Exception e){
                e.printStackTrace();
            }
    }

    /**
     * Alert button callbacks required by DialogClickListener; nothing follows from them on this
     * screen.
     */
    @Override
    public void onAlertPositiveClicked(int tag) {

    }

    @Override
    public void onAlertNegativeClicked(int tag) {

    }



    private void fetchRolesInformation(int userid){
        // On auto-login the id is the stored user_id; after a credential login it is the id from
        // the login response.
        String url = Constant.PROFILE_DATA + userid;
        Log.d(TAG,"fetch roles info");
        MedicalTestServer.getInstance(this).executeGetRequest(url, new IServiceListener() {
            @Override
            public void onSuccess(int resultCode, Object result) {
                Log.d(TAG,"roles response is "+ result.toString());
                if(result instanceof JSONObject){
                    JSONObject jObj = (JSONObject)result;
                    // Falls back to en-US when the profile has no locale field or reading it
                    // fails.
                    String curUserLang = "en-US";
                    if(jObj.has("locale")){
                        try {
                            curUserLang = jObj.getString("locale");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    String prevLang = PreferenceStorage.getStringPref(LoginActivity.this,"currentLocale");
                    // Reuse needs three things: a stored locale, a profile locale equal to it
                    // ignoring case, and cached JSON under the profile locale key. Example: stored
                    // en-US, profile en-US, JSON cached under en-US means reuse; profile fr-FR
                    // means a download. The match matters because onCreate loaded only the stored
                    // locale's data into DataHolder.
                    if(DataValidator.isValid(prevLang) && (curUserLang==null|| curUserLang.equalsIgnoreCase(prevLang))
                            && DataValidator.isValid(PreferenceStorage.getStringPref(LoginActivity.this,curUserLang))){
                        Log.d(TAG,"lang data already present");
                        PreferenceStorage.saveStringPref(LoginActivity.this,"currentLocale",curUserLang);
                        startActivity(new Intent(LoginActivity.this,HomeActivity.class));
                        if(progressDialogHelper!=null) {
                            progressDialogHelper.hideProgressDialog();
                        }
                    }else {
                        fetchLocalizedData(curUserLang);
                        // The new locale is saved right after the download starts, not when it
                        // finishes, so it is recorded even if the download fails.
                        PreferenceStorage.saveStringPref(LoginActivity.this,"currentLocale",curUserLang);
                    }
                }else{
                    // A non-object reply goes through the same handling as a request error, so the
                    // user still reaches HomeActivity.
                    onError("unexpected profile reply");
                }
            }

            @Override
            public void onError(String erorr) {
                Log.e(TAG, "error fetching profile data");
                if(progressDialogHelper!=null) {
                    progressDialogHelper.hideProgressDialog();
                }
                // Profile failures do not block the user: the dialog closes and HomeActivity opens
                // with whatever labels are loaded.
                startActivity(new Intent(LoginActivity.this,HomeActivity.class));
            }
        });
    }

    private void fetchMiscBasedOnLanguage(String code){
        // The code is appended to the base address with no separator.
        String url = "http://api.labservice.example/api/miscs" + code;
        // Hides the dialog and opens HomeActivity whether the request succeeds or fails; the reply
        // body is not read.
        MedicalTestServer.getInstance(this).executeGetRequest(url, new IServiceListener() {
            @Override
            public void onSuccess(int resultCode, Object result) {
                if(progressDialogHelper!=null) {
                    progressDialogHelper.hideProgressDialog();
                }
                startActivity(new Intent(LoginActivity.this, HomeActivity.class));
            }

            @Override
            public void onError(String erorr) {
                if(progressDialogHelper!=null) {
                    progressDialogHelper.hideProgressDialog();
                }
                startActivity(new Intent(LoginActivity.this, HomeActivity.class));
            }
        });
    }
}
