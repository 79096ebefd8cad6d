/*
 * Registers a new account: the form collects credentials, profile and address fields, checks them,
 * and posts them as one JSON object through MedicalTestServer. This activity is the listener, so
 * its onSuccess and onError handle the reply. Country, state and locale fields open list dialogs
 * instead of the keyboard. getCountry, run on each onResume, fills the index-aligned countryList
 * and filenameList from assets, and the chosen country's tag names the asset that getState reads
 * for the state list. onResume also requests a token and may store a user id, while the terms link
 * fetches and caches the terms text once before opening TermsAndUsage.
 */
package com.renranex.medicaltest.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.renranex.medicaltest.R;
import com.renranex.medicaltest.interfaces.DialogClickListener;
import com.renranex.medicaltest.model.LoginResponse;
import com.renranex.medicaltest.server.MedicalTestServer;
import com.renranex.medicaltest.serverinterface.IServiceListener;
import com.renranex.medicaltest.utils.AlertDialogHelper;
import com.renranex.medicaltest.utils.Constant;
import com.renranex.medicaltest.utils.DataValidator;
import com.renranex.medicaltest.utils.PreferenceStorage;
import com.renranex.medicaltest.utils.ProgressDialogHelper;
import com.renranex.medicaltest.utils.ZipcodeTextFormatter;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignUpActivity extends AppCompatActivity implements IServiceListener,DialogClickListener {

    private EditText mEmail,mPassword,mRepeatPwd;
    private EditText et_username,et_fname,et_lname,et_adress,et_address2 = null,et_organization,et_city,et_state,et_zip,et_country,et_phone,et_locale;
    private String TAG = "SignUpActivity";
    /**
     * countryList and filenameList are filled together by getCountry so that index i of each
     * describes the same country; stateList is refilled by getState each time the state field is
     * tapped.
     */
    ArrayList<String> countryList = new ArrayList<>();
    ArrayList<String> stateList = new ArrayList<>();
    ArrayList<String> filenameList = new ArrayList<>();
    private CheckBox mAccept;
    private TextView mTermsandUsage;
    private ProgressDialogHelper progressDialogHelper;
    /**
     * Terms fetched on the first tap of the terms link and kept, so later taps open the terms
     * screen without another request.
     */
    private com.renranex.medicaltest.model.TermsAndUsage mTerms = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        progressDialogHelper = new ProgressDialogHelper(this);
        TextView title = (TextView)findViewById(R.id.actionbar_title);

        // Localized title looked up in DataHolder under the key "signup"; a fixed English title is
        // used when the lookup is not valid.
        String titleval = DataHolder.getInstance().getValueByKey("signup");
        if(DataValidator.isValid(titleval)){
            title.setText(titleval);

        }else {
            title.setText("SignUp");
        }

        ImageView back = (ImageView)findViewById(R.id.home_btn);
        back.setImageDrawable(getResources().getDrawable(R.drawable.back_arrow));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });

        ImageView add_button = (ImageView)findViewById(R.id.add_button);
        add_button.setVisibility(View.GONE);

        et_username = (EditText)findViewById(R.id.et_username);
        mEmail = (EditText) findViewById(R.id.et_email);
        mPassword = (EditText) findViewById(R.id.etpassword);
        mRepeatPwd = (EditText) findViewById(R.id.et_repeatpassword);

        et_fname = (EditText)findViewById(R.id.et_fname);
        et_lname = (EditText)findViewById(R.id.et_lname);
        et_adress = (EditText)findViewById(R.id.et_adress);
        et_city = (EditText)findViewById(R.id.et_city);

        et_state = (EditText)findViewById(R.id.et_state);
        // Not focusable, so a tap fires the click listener and opens the list rather than the
        // keyboard; country and locale are set up the same way.
        et_state.setFocusable(false);
        et_state.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // States depend on the country, so an empty country shows a toast and no dialog.
                if(!et_country.getText().toString().equalsIgnoreCase("")){
                    et_state.setTag(et_country.getText().toString());
                    // The country's tag is set from filenameList when a country is picked, or by
                    // the default below. getState opens that tag plus ".json" from assets, and
                    // stateList must be refilled before the dialog copies it.
                    getState(et_country.getTag().toString());
                    ShowAlertDialogWithListview(stateList,et_state);
                }else {
                    Toast.makeText(SignUpActivity.this,"Please select country first...",Toast.LENGTH_LONG).show();
                }

            }
        });

        et_zip = (EditText)findViewById(R.id.et_zip);
        // Zip formatting is handled by ZipcodeTextFormatter; any non-digits it leaves are stripped
        // again when the request is built.
        et_zip.addTextChangedListener(new ZipcodeTextFormatter(this,et_zip));
        et_country = (EditText)findViewById(R.id.et_country);
        et_country.setFocusable(false);

        // Default country: the tag is the name getState turns into an asset file, and the text is
        // what the user sees and what is sent as "country".
        et_country.setTag("united-states"); // default US-usa
        et_country.setText("United States"); //setting default us
        et_country.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new country makes any chosen state stale, so the state field is cleared before
                // the list opens.
                et_state.setText("");
                ShowAlertDialogWithListview(countryList,et_country);
            }
        });

        et_phone = (EditText)findViewById(R.id.et_phone);
        et_phone.addTextChangedListener(mTextWatcher);
        et_address2 = (EditText)findViewById(R.id.et_adress2);
        et_organization = (EditText)findViewById(R.id.et_organization);
        et_locale = (EditText)findViewById(R.id.et_locale);
        et_locale.setFocusable(false);
        // With no languages loaded, English is registered as a list entry and with the code
        // "en-US", so the locale dialog has one choice and getLangKey can resolve the default text
        // at submit time.
        if(DataHolder.getInstance().getmAvailableLangs() == null || DataHolder.getInstance().getmAvailableLangs().size() ==0 ){
            //setting default locale as English
            DataHolder.getInstance().addLangType("English");
             DataHolder.getInstance().addLang("en-US","English");
            et_locale.setText("English");

        }
        et_locale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Offers whatever languages DataHolder holds, including the English default added
                // above.
                if(DataHolder.getInstance().getmAvailableLangs() != null && DataHolder.getInstance().getmAvailableLangs().size() > 0 ) {
                   ShowAlertDialogWithListview(DataHolder.getInstance().getmAvailableLangs(),et_locale);
                }else {
                    Toast.makeText(SignUpActivity.this,"No locales available...",Toast.LENGTH_LONG).show();
                }

            }
        });

        Button signup  = (Button)findViewById(R.id.btn_signup);
        signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mAccept is read at click time, so assigning it later in onCreate is enough. The
                // checks run in order, and the first failure sets an error on its field and stops.
                // For example, passwords "abc" and "abd" pass the emptiness checks and fail only
                // at the equality check.
                if (!mAccept.isChecked()){
                    AlertDialogHelper.showSimpleAlertDialog(SignUpActivity.this,"Please accept terms and usage");
                }else {
                    if (!DataValidator.isValid(et_username.getText().toString())) {
                        et_username.setError("Enter username");
                    } else if (!DataValidator.isValidEmail(mEmail.getText().toString())) {
                        mEmail.setError("Enter Valid Email");
                    } else if (!DataValidator.isValid(mPassword.getText().toString())) {
                        mPassword.setError("Enter Password");
                    } else if (!DataValidator.isValid(mRepeatPwd.getText().toString())) {
                        mRepeatPwd.setError("Enter Repeat Password");
                    } else if (!mPassword.getText().toString().equals(mRepeatPwd.getText().toString())) {
                        mRepeatPwd.setError("Both Password must be same !");
                    }
                    else {
                        if (DataValidator.isNetworkAvailable(SignUpActivity.this)) {
                            // The login mode is saved before the request is sent; onSuccess later
                            // clears all preferences again.
                            PreferenceStorage.saveIntPref(SignUpActivity.this, Constant.LOGIN_MODE, Constant.NORMAL_SIGNUP);
                            progressDialogHelper.showProgressDialog(getString(R.string.signup_str));
                            JSONObject params = new JSONObject();
                            try{
                                params.put("username",et_username.getText().toString());
                                params.put("email",mEmail.getText().toString());
                                params.put("password",mPassword.getText().toString());
                                params.put("fname",et_fname.getText().toString());
                                params.put("lname",et_lname.getText().toString());
                                params.put("address",et_adress.getText().toString());
                                params.put("address2",et_address2.getText().toString());
                                params.put("organization",et_organization.getText().toString());
                                params.put("city",et_city.getText().toString());
                                params.put("state",et_state.getText().toString());
                                if(et_zip.getText() != null){
                                    // Only digits are sent for the zip, the same rule as for the
                                    // phone below.
                                    String zip = et_zip.getText().toString().replaceAll("[^\\d]","");
                                    params.put("zip",zip);
                                }
                                params.put("country",et_country.getText().toString());
                                if(et_phone.getText() != null){
                                    // Formatting added while typing is dropped: "555-123-4567-8"
                                    // becomes "55512345678".
                                    String phonenum = et_phone.getText().toString().replaceAll("[^\\d]","");
                                    Log.d(TAG,"phone num "+phonenum);
                                    params.put("phone",phonenum);
                                }

                                // forcecalibrate is sent as 0 on every signup from this form.
                                params.put("forcecalibrate",0);
                                if(et_locale.getText() != null){
                                    // The field shows a display name; it is mapped back to a
                                    // language key, and "locale" is left out when no key is found.
                                    String key = DataHolder.getInstance().getLangKey(et_locale.getText().toString());
                                    if(DataValidator.isValid(key)){
                                        params.put("locale", key);
                                    }

                                }

                                // The reply arrives in this activity's onSuccess or onError, both
                                // of which hide the progress dialog shown above.
                                MedicalTestServer.getInstance(SignUpActivity.this).executePostRequest(params, "https://api.medtest-server.example/api/users", SignUpActivity.this);


                            }catch (JSONException e){
                                e.printStackTrace();
                            }

                        } else {
                            AlertDialogHelper.showSimpleAlertDialog(SignUpActivity.this, "No Network connection available");

                        }
                    }

                }

            }
        });

        TextInputLayout usrHint = (TextInputLayout) findViewById(R.id.username_hint);
        // Each hint layout is handed to DataHolder for localized text, one call per form field.
        DataHolder.getInstance().setLocalizedDataForEdt(usrHint);
        TextInputLayout emHint = (TextInputLayout) findViewById(R.id.email_hint);
        DataHolder.getInstance().setLocalizedDataForEdt(emHint);
        TextInputLayout pwdHint = (TextInputLayout) findViewById(R.id.paasword_hint);
        DataHolder.getInstance().setLocalizedDataForEdt(pwdHint);
        TextInputLayout rpwdHint = (TextInputLayout) findViewById(R.id.repaasword_hint);
        DataHolder.getInstance().setLocalizedDataForEdt(rpwdHint);
        TextInputLayout fnHint = (TextInputLayout) findViewById(R.id.hint_fname);
        DataHolder.getInstance().setLocalizedDataForEdt(fnHint);
        TextInputLayout lnHint = (TextInputLayout) findViewById(R.id.hint_lastname);
        DataHolder.getInstance().setLocalizedDataForEdt(lnHint);
        TextInputLayout orHint = (TextInputLayout) findViewById(R.id.hint_organization);
        DataHolder.getInstance().setLocalizedDataForEdt(orHint);
        TextInputLayout adr1Hint = (TextInputLayout) findViewById(R.id.hint_address1);
        DataHolder.getInstance().setLocalizedDataForEdt(adr1Hint);
        TextInputLayout adr2Hint = (TextInputLayout) findViewById(R.id.hint_address2);
        DataHolder.getInstance().setLocalizedDataForEdt(adr2Hint);
        TextInputLayout countryHint = (TextInputLayout) findViewById(R.id.hint_country);
        DataHolder.getInstance().setLocalizedDataForEdt(countryHint);
        TextInputLayout stHint = (TextInputLayout) findViewById(R.id.hint_state);
        DataHolder.getInstance().setLocalizedDataForEdt(stHint);
        TextInputLayout cityHint = (TextInputLayout) findViewById(R.id.hint_city);
        DataHolder.getInstance().setLocalizedDataForEdt(cityHint);
        TextInputLayout zipHint = (TextInputLayout) findViewById(R.id.hint_zip);
        DataHolder.getInstance().setLocalizedDataForEdt(zipHint);
        TextInputLayout phoneHint = (TextInputLayout) findViewById(R.id.hint_phone);
        DataHolder.getInstance().setLocalizedDataForEdt(phoneHint);
        TextInputLayout localeHint = (TextInputLayout) findViewById(R.id.hint_locale);
        DataHolder.getInstance().setLocalizedDataForEdt(localeHint);

        Button login = (Button)findViewById(R.id.btn_login);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces this screen with the login screen instead of stacking it.
                startActivity(new Intent(SignUpActivity.this,LoginActivity.class));
                finish();

            }
        });

        mAccept = (CheckBox)findViewById(R.id.accept_checkbox);
        mTermsandUsage = (TextView)findViewById(R.id.termsusage);
        DataHolder.getInstance().setLocalizedDataForTextView(mTermsandUsage);
        mTermsandUsage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reuses cached terms when they hold text; otherwise fetches them, which fills the
                // cache.
                if(mTerms != null && DataValidator.isValid(mTerms.getItemValue())){
                    Intent intent = new Intent(SignUpActivity.this,TermsAndUsage.class);
                    intent.putExtra("terms",mTerms.getItemValue());
                    startActivity(intent);
                }else {
                    JSONObject params = new JSONObject();
                    String url = "https://api.medtest-server.example/api/miscs/2";
                    progressDialogHelper.showProgressDialog("Please wait");
                    MedicalTestServer.getInstance(SignUpActivity.this).executeGetRequest(url, new IServiceListener() {
                        @Override
                        public void onSuccess(int resultCode, Object result) {
                            progressDialogHelper.hideProgressDialog();
                            if(result != null){
                                JSONObject obj = (JSONObject)result;
                                Gson gson = new Gson();
                                // The JSON reply is mapped onto the model with Gson and cached in
                                // mTerms before the terms screen opens, so the next tap skips the
                                // request.
                                com.renranex.medicaltest.model.TermsAndUsage usage = gson.fromJson(obj.toString(), com.renranex.medicaltest.model.TermsAndUsage.class);
                                if(usage != null){
                                    mTerms = usage;
                                    Intent intent = new Intent(SignUpActivity.this,TermsAndUsage.class);
                                    intent.putExtra("terms",mTerms.getItemValue());
                                    startActivity(intent);
                                }
                            }
                        }

                        @Override
                        public void onError(String erorr) {
                            progressDialogHelper.hideProgressDialog();
                            // On failure only a toast is shown; mTerms stays as it was, so a later
                            // tap tries the request again.
                            Toast.makeText(SignUpActivity.this, "Error fetching terms", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });

        ImageView imagelogo = (ImageView)findViewById(R.id.logo);
        Bitmap logoimage = DataHolder.getInstance().getmLogo();
        // The logo is replaced only when DataHolder has a bitmap; otherwise the layout's own image
        // stays.
        if( logoimage != null){
            imagelogo.setImageBitmap(logoimage);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume: asks the server for a token with fixed arguments and stores a
        // positive user id under "user_id". Failures are ignored.
        MedicalTestServer.getInstance(getApplicationContext()).fetchAccessToken("register","newuser", new IServiceListener() {
            @Override
            public void onSuccess(int resultCode, Object result) {
                if (result instanceof LoginResponse) {
                    LoginResponse response = (LoginResponse) result;
                    if(response.getUserId() > 0){
                        Log.d(TAG,"fetched userid" + response.getUserId() );
                        PreferenceStorage.saveIntPref(SignUpActivity.this, "user_id",response.getUserId());
                    }
                }
            }

            @Override
            public void onError(String erorr) {

            }
        });
        // Country lists are rebuilt on every resume; getCountry clears them first so entries are
        // not duplicated.
        getCountry();
    }

    /**
     * Replaces stateList with the "name" of each object in the JSON array stored in assets as
     * filename plus ".json". The list is cleared first, so a missing file leaves it empty after
     * logging. A malformed entry ends parsing and keeps only the names read before it.
     */
    private void getState(String filename) {
        stateList.clear();
        String json = null;
        try {
            InputStream is = getAssets().open(filename + ".json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        }
        catch (IOException ex) {
            Log.e(TAG, "json", ex);
        }

        if(json != null) {
            try {
                //Getting the Array contained in the JSON
                JSONArray jsonArray = new JSONArray(json);
                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject jo_inside = jsonArray.getJSONObject(i);
                    stateList.add(jo_inside.getString("name"));

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows stringList in a list dialog built on the country_row layout. Picking row i writes that
     * string into editText and sets its tag to filenameList entry i. For the country field, this
     * tag is the asset name that getState reads on the next state tap.
     */
    public void  ShowAlertDialogWithListview(final List<String> stringList, final TextView editText)
    {
        final CharSequence[] mStringList = stringList.toArray( new String[stringList.size()] );

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

        dialogBuilder.setTitle("");
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                this, R.layout.country_row, R.id.name, stringList) {
            @Override
            public View getView(int position, View convertView,
                                ViewGroup parent) {
                // Reuses a recycled row view when one is given and inflates a new one otherwise;
                // rows show the array copy taken when the dialog was built.
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.country_row, parent, false);

                }
                TextView name = (TextView)convertView.findViewById(R.id.name);
                name.setText(mStringList[position]);

                return convertView;
            }
        };
        dialogBuilder.setAdapter(
                adapter,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        String selectedText = mStringList[i].toString();  //Selected item in listview
                        editText.setText(selectedText);
                        editText.setTag(filenameList.get(i));
                    }
                });
        AlertDialog alertDialogObject = dialogBuilder.create();
        alertDialogObject.show();
    }

    /**
     * Rebuilds countryList and filenameList from the countries.json asset. Each entry adds one
     * item to both lists, with "" when it has no "filename", so the two lists stay the same length
     * and index i matches across them. This alignment lets the dialog tag a chosen country with
     * its state file.
     */
    private void getCountry() {
        filenameList.clear();
        countryList.clear();
        String json = null;
        try {
            InputStream is = getAssets().open("countries.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        }
        catch (IOException ex) {
            Log.e(TAG, "json", ex);
        }
        try {
            //Getting the Array contained in the JSON
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject jo_inside = jsonArray.getJSONObject(i);
                countryList.add(jo_inside.getString("name"));
                if(jo_inside.has("filename"))
                    filenameList.add(jo_inside.getString("filename"));
                else
                    filenameList.add("");

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the number after the "/api/users/" prefix, so "/api/users/57" gives 57. A string no
     * longer than the prefix keeps the default 2, as does a suffix that fails to parse, since the
     * parse error is caught and logged.
     */
    private int getUserId(String type){
        String basetext = "/api/users/";
        int userid = 2;
        try {
            if(type.length() > basetext.length()){
                String id = type.substring(basetext.length(),type.length());
                if(DataValidator.isValid(id)){
                    userid = Integer.parseInt(id);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return  userid;
    }

    /**
     * Formats phone digits while typing as groups of three, three and four joined by dashes. All
     * three callbacks are overridden without calling super, so only this formatting runs.
     */
    private PhoneNumberFormattingTextWatcher mTextWatcher = new PhoneNumberFormattingTextWatcher() {
        private int cursorComplement;
        private boolean backspacingFlag = false;
        private boolean editedFlag = false;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Distance of the cursor from the end of the text, reused after reformatting so the
            // cursor keeps its place relative to the end.
            cursorComplement = s.length() - et_phone.getSelectionStart();
            // More characters removed than inserted means a deletion; formatting is skipped then
            // so that dashes can be erased.
            if (count > after) {
                backspacingFlag = true;
            } else {
                backspacingFlag = false;
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            String phone = s.toString().replaceAll("[^\\d]", "");

            // setText below re-enters afterTextChanged. editedFlag makes that nested call skip
            // formatting and reset the flag, which stops endless recursion.
            if (!editedFlag) {

                // Worked example: the 11 digits "55512345678" become "555-123-4567-8". Seven
                // digits, "5551234", take the next branch and become "555-123-4". Four digits,
                // "5551", become "555- 1".
                if (phone.length() >= 10 && !backspacingFlag) {
                    editedFlag = true;
                    String ans = phone.substring(0, 3) + "-" + phone.substring(3, 6) + "-" +
                            phone.substring(6, 10) + "-" + phone.substring(10);
                    et_phone.setText(ans);
                    et_phone.setSelection(et_phone.getText().length()
                            - (cursorComplement));
                } else if (phone.length() >= 6 && !backspacingFlag) {
                    editedFlag = true;
                    String ans = phone.substring(0, 3) + "-" + phone.substring(3,6) + "-" +
                            phone.substring(6);
                    et_phone.setText(ans);
                    et_phone.setSelection(et_phone.getText().length()
                            - (cursorComplement));
                } else if (phone.length() >= 3 && !backspacingFlag) {
                    editedFlag = true;
                    String ans = phone.substring(0, 3) + "- " + phone.substring(3);
                    et_phone.setText(ans);
                    et_phone.setSelection(et_phone.getText().length()
                            - (cursorComplement));
                }
            } else {
                editedFlag = false;
            }
        }
    };

    @Override
    public void onSuccess(int resultCode, Object result) {
        // Only a JSONObject reply counts as success. It clears all stored preferences, including
        // the login mode and any user id saved earlier, then sends the user to log in. Any other
        // result just closes the progress dialog.
        progressDialogHelper.hideProgressDialog();
        if(result instanceof JSONObject) {
            PreferenceStorage.clearPref(SignUpActivity.this);
            Toast.makeText(SignUpActivity.this, "Successfully signed up.Please Login to continue", Toast.LENGTH_SHORT).show();

            startActivity(new Intent(SignUpActivity.this,LoginActivity.class));
            finish();
        }
    }

    @Override
    public void onError(String erorr) {
        progressDialogHelper.hideProgressDialog();
        // Shows the error text from the server as it is.
        AlertDialogHelper.showSimpleAlertDialog(SignUpActivity.this,erorr);
    }

    @Override
    public void onAlertPositiveClicked(int tag) {

    }

    @Override
    public void onAlertNegativeClicked(int tag) {

    }
}
