/*
 * Shows the signed-in user's profile as an editable form, fills it from the server and sends edits
 * back with a PUT request. onCreateView wires up the views, then fetchProfile loads the stored
 * profile and getCountry reads the country list from assets. Picking a country sets a tag that
 * getState later uses to open that country's state file. After a successful update,
 * checkForLocalizationChange compares the chosen language with the one saved in preferences; when
 * they differ, fetchLocalizedData downloads new labels, storeLocalizedData puts them into the
 * shared DataHolder and the hosting activity is told of the new language. The shared progress
 * dialog opened before each request is closed by the callbacks that finish that request.
 */
package com.renranex.medicaltest.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.renranex.medicaltest.R;
import com.renranex.medicaltest.activity.DataHolder;
import com.renranex.medicaltest.interfaces.DialogClickListener;
import com.renranex.medicaltest.interfaces.OnLocaleChanged;
import com.renranex.medicaltest.interfaces.OnNavigationMenuSelected;
import com.renranex.medicaltest.model.faq.ProfileModel;
import com.renranex.medicaltest.model.miscs.LocalizedData;
import com.renranex.medicaltest.server.MedicalTestServer;
import com.renranex.medicaltest.serverinterface.IServiceListener;
import com.renranex.medicaltest.utils.AlertDialogHelper;
import com.renranex.medicaltest.utils.Constant;
import com.renranex.medicaltest.utils.DataValidator;
import com.renranex.medicaltest.utils.PhoneNumerTextFormatter;
import com.renranex.medicaltest.utils.PreferenceStorage;
import com.renranex.medicaltest.utils.ProgressDialogHelper;
import com.renranex.medicaltest.utils.ZipcodeTextFormatter;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileFragment extends Fragment implements DialogClickListener {

    private EditText mEmail, mPassword;
    private ProgressDialogHelper progressDialogHelper;
    private EditText et_adress, et_city, et_organization = null;
    private EditText et_zip, et_country, et_state;
    private EditText et_phone, et_notes;
    private EditText et_fname, et_adress2;
    private EditText et_lname, et_locale, et_username;
    /**
     * Display names of countries, in the order they appear in countries.json, and kept
     * index-aligned with filenameList so a picked row can be looked up in both.
     */
    ArrayList<String> countryList = new ArrayList<>();
    /**
     * Names of the states for the current country, refilled by getState each time the state field
     * is tapped.
     */
    ArrayList<String> stateList = new ArrayList<>();
    private String TAG = "ProfileFragment";
    /**
     * State file name for each entry of countryList at the same index, or an empty string for a
     * country without one; the list dialog reads it by the picked row to set a field's tag.
     */
    ArrayList<String> filenameList = new ArrayList<>();


    public ProfileFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        final View myView = inflater.inflate(R.layout.fragment_profile, container, false);
        TextView title = (TextView) myView.findViewById(R.id.actionbar_title);
        // The title uses the localized label for the key "profile" and falls back to the English
        // text when no label is loaded.
        String titleval = DataHolder.getInstance().getValueByKey("profile");
        if (DataValidator.isValid(titleval)) {
            title.setText(titleval);
        } else {
            title.setText("Profile");
        }

        final ImageView menuImage = (ImageView) myView.findViewById(R.id.home_btn);
        final Activity activity = getActivity();
        // The menu button is shown only when the hosting activity can open the navigation menu.
        if (activity instanceof OnNavigationMenuSelected) {
            menuImage.setVisibility(View.VISIBLE);
        } else {
            menuImage.setVisibility(View.INVISIBLE);
        }
        menuImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnNavigationMenuSelected listener = (OnNavigationMenuSelected) activity;
                if (listener != null) {
                    listener.onNavigationMenuSelected();
                }
            }
        });

        progressDialogHelper = new ProgressDialogHelper(getActivity());
        et_username = (EditText) myView.findViewById(R.id.et_username);
        mEmail = (EditText) myView.findViewById(R.id.et_email);
        mPassword = (EditText) myView.findViewById(R.id.etpassword);
        et_fname = (EditText) myView.findViewById(R.id.et_fname);
        et_lname = (EditText) myView.findViewById(R.id.et_lname);
        et_adress = (EditText) myView.findViewById(R.id.et_adress);
        et_adress2 = (EditText) myView.findViewById(R.id.et_adress2);
        et_organization = (EditText) myView.findViewById(R.id.et_organization);
        et_city = (EditText) myView.findViewById(R.id.et_city);

        et_state = (EditText) myView.findViewById(R.id.et_state);
        // Not focusable, so a tap opens the list dialog instead of the keyboard; the country and
        // locale fields are set up the same way.
        et_state.setFocusable(false);
        et_state.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The state list depends on the country. The country's display name becomes this
                // field's tag and is shown as the dialog title, while the country's tag names the
                // asset file getState reads, for example united-states.json.
                if (!et_country.getText().toString().equalsIgnoreCase("")) {
                    et_state.setTag(et_country.getText().toString());
                    getState(et_country.getTag().toString());
                    ShowAlertDialogWithListview(stateList, et_state);
                } else {
                    Toast.makeText(getActivity(), "Please select country first...", Toast.LENGTH_LONG).show();
                }


            }
        });
        et_zip = (EditText) myView.findViewById(R.id.et_zip);
        // The zip and phone fields reformat their text as the user types, and the update request
        // strips the added characters again.
        et_zip.addTextChangedListener(new ZipcodeTextFormatter(getActivity(), et_zip));
        et_country = (EditText) myView.findViewById(R.id.et_country);
        et_country.setFocusable(false);
        // Starts on United States with its tag set to the matching state file name, so the state
        // dialog works before any country is picked or the profile arrives.
        et_country.setTag("united-states");
        et_country.setText("United States");
        et_country.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Country picks go through the shared list dialog, which sets both this field's
                // text and its tag.
                ShowAlertDialogWithListview(countryList, et_country);
            }
        });


        et_locale = (EditText) myView.findViewById(R.id.et_locale);
        et_locale.setFocusable(false);
        et_locale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Locale choices come from the languages held in DataHolder; with none loaded, a
                // toast is shown instead of an empty dialog.
                if (DataHolder.getInstance().getmAvailableLangs() != null && DataHolder.getInstance().getmAvailableLangs().size() > 0) {
                    ShowAlertDialogWithListview(DataHolder.getInstance().getmAvailableLangs(), et_locale);
                } else {
                    Toast.makeText(getActivity(), "No locales available...", Toast.LENGTH_LONG).show();
                }
            }
        });

        et_phone = (EditText) myView.findViewById(R.id.et_phone);
        et_phone.addTextChangedListener(new PhoneNumerTextFormatter(getActivity(), et_phone));
        et_notes = (EditText) myView.findViewById(R.id.notesttext);

        TextInputLayout usrHint = (TextInputLayout) myView.findViewById(R.id.username_hint);
        // Each hint layout gets its localized label from DataHolder, and the notes field gets its
        // own label afterwards.
        DataHolder.getInstance().setLocalizedDataForEdt(usrHint);
        TextInputLayout emHint = (TextInputLayout) myView.findViewById(R.id.email_hint);
        DataHolder.getInstance().setLocalizedDataForEdt(emHint);
        TextInputLayout pwdHint = (TextInputLayout) myView.findViewById(R.id.paasword_hint);
        DataHolder.getInstance().setLocalizedDataForEdt(pwdHint);
        TextInputLayout fnHint = (TextInputLayout) myView.findViewById(R.id.hint_fname);
        DataHolder.getInstance().setLocalizedDataForEdt(fnHint);
        TextInputLayout lnHint = (TextInputLayout) myView.findViewById(R.id.hint_lastname);
        DataHolder.getInstance().setLocalizedDataForEdt(lnHint);
        TextInputLayout orHint = (TextInputLayout) myView.findViewById(R.id.hint_organization);
        DataHolder.getInstance().setLocalizedDataForEdt(orHint);
        TextInputLayout adr1Hint = (TextInputLayout) myView.findViewById(R.id.hint_address1);
        DataHolder.getInstance().setLocalizedDataForEdt(adr1Hint);
        TextInputLayout adr2Hint = (TextInputLayout) myView.findViewById(R.id.hint_address2);
        DataHolder.getInstance().setLocalizedDataForEdt(adr2Hint);
        TextInputLayout countryHint = (TextInputLayout) myView.findViewById(R.id.hint_country);
        DataHolder.getInstance().setLocalizedDataForEdt(countryHint);
        TextInputLayout stHint = (TextInputLayout) myView.findViewById(R.id.hint_state);
        DataHolder.getInstance().setLocalizedDataForEdt(stHint);
        TextInputLayout cityHint = (TextInputLayout) myView.findViewById(R.id.hint_city);
        DataHolder.getInstance().setLocalizedDataForEdt(cityHint);
        TextInputLayout zipHint = (TextInputLayout) myView.findViewById(R.id.hint_zip);
        DataHolder.getInstance().setLocalizedDataForEdt(zipHint);
        TextInputLayout phoneHint = (TextInputLayout) myView.findViewById(R.id.hint_phone);
        DataHolder.getInstance().setLocalizedDataForEdt(phoneHint);
        TextInputLayout localeHint = (TextInputLayout) myView.findViewById(R.id.hint_locale);
        DataHolder.getInstance().setLocalizedDataForEdt(localeHint);
        DataHolder.getInstance().setLocalizedDataForEditText(et_notes);

        Button updateProfile = (Button) myView.findViewById(R.id.btn_signup);
        updateProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first failing field, which gets an error
                // mark. The network is checked only after that, so an offline device still shows
                // field errors first.
                if (!DataValidator.isValid(et_username.getText().toString())) {
                    et_username.setError("Enter username");
                } else if (!DataValidator.isValidEmail(mEmail.getText().toString())) {
                    mEmail.setError("Enter Valid Email");
                } else if (!DataValidator.isDataValid(et_fname)) {
                    et_fname.setError("");
                } else if (!DataValidator.isDataValid(et_lname)) {
                    et_lname.setError("");
                } else if (!DataValidator.isDataValid(et_country)) {
                    et_country.setError("");
                } else if (DataValidator.isNetworkAvailable(getActivity())) {

                    // The profile URL ends with the user id stored in preferences, the same id
                    // fetchProfile uses.
                    String url = Constant.PROFILE_DATA + PreferenceStorage.getIntPref(getActivity(), "user_id");
                    // The progress text prefers the localized "updating_profile" label over the
                    // string resource.
                    String val = getString(R.string.updating_profile);
                    String localVal = DataHolder.getInstance().getValueByKey("updating_profile");
                    if (DataValidator.isValid(localVal)) {
                        val = localVal;
                    }
                    progressDialogHelper.showProgressDialog(val);
                    JSONObject params = new JSONObject();
                    try {
                        params.put("username", et_username.getText().toString());
                        params.put("email", mEmail.getText().toString());
                        // An empty password field sends the password stored under "user_pwd", so
                        // the update keeps the current password.
                        if (DataValidator.isValid(mPassword.getText().toString())) {
                            Log.d(TAG, "Entered value is present");
                            if (mPassword.getText().toString().equalsIgnoreCase("123")) {
                                params.put("password", mPassword.getText().toString());
                            } else {
                                params.put("password", mPassword.getText().toString());
                            }
                        } else {
                            String pwd = PreferenceStorage.getStringPref(getActivity(), "user_pwd");
                            params.put("password", pwd);
                        }

                        params.put("fname", et_fname.getText().toString());
                        params.put("lname", et_lname.getText().toString());
                        params.put("address", et_adress.getText().toString());
                        if (et_adress2.getText() != null) {
                            params.put("address2", et_adress2.getText().toString());
                        }
                        if (et_organization.getText() != null) {
                            params.put("organization", et_organization.getText().toString());
                        }
                        params.put("city", et_city.getText().toString());
                        params.put("state", et_state.getText().toString());
                        if (et_zip.getText() != null) {
                            // Only digits are sent. A zip entered as 12345-6789 becomes 123456789,
                            // and a phone entered as (555) 123-4567 becomes 5551234567.
                            String zip = et_zip.getText().toString().replaceAll("[^\\d]", "");
                            params.put("zip", zip);
                        }
                        params.put("country", et_country.getText().toString());
                        if (et_phone.getText() != null) {
                            String phonenum = et_phone.getText().toString().replaceAll("[^\\d]", "");
                            Log.d(TAG, "phone num " + phonenum);
                            params.put("phone", phonenum);
                        }
                        if (et_notes.getText() != null) {
                            params.put("note", et_notes.getText().toString());
                        }

                        if (et_locale.getText() != null) {
                            // The field holds the language's display name, which is mapped back to
                            // its key; the locale is left out of the request when no key matches.
                            String key = DataHolder.getInstance().getLangKey(et_locale.getText().toString());
                            if (DataValidator.isValid(key)) {
                                params.put("locale", key);
                            }
                        }
                        // The request body is the JSON built above, and the optional fields are
                        // included only when their text was not null.
                        MedicalTestServer.getInstance(getActivity()).executePutRequest(params, url, new IServiceListener() {
                            @Override
                            public void onSuccess(int resultCode, Object result) {
                                checkForLocalizationChange();
                            }

                            @Override
                            public void onError(String erorr) {
                                // On failure the dialog closes and the server's error text is
                                // shown unchanged.
                                progressDialogHelper.hideProgressDialog();
                                AlertDialogHelper.showSimpleAlertDialog(getActivity(), erorr);
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    AlertDialogHelper.showSimpleAlertDialog(getActivity(), DataHolder.getInstance().getLocalizedDataForKey("no_network_connection"));
                }
            }
        });

        // fetchProfile is started before getCountry, yet its response handler looks up the country
        // in countryList, which finds a match only once getCountry has filled the lists.
        fetchProfile();
        getCountry();
        return myView;
    }

    private void getState(String filename) {
        // Cleared first so states from the previously chosen country do not stay in the list.
        stateList.clear();
        // A country without a state file leaves the list empty.
        String json = "[]";
        try {
            // The whole asset is read with a single call into a buffer sized by available().
            InputStream is = getActivity().getAssets().open(filename + ".json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            Log.e(TAG, "json", ex);
        }

        try {
            // Each array element needs a "name" string; on a parse error the names read before it
            // stay in the list.
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jo_inside = jsonArray.getJSONObject(i);
                stateList.add(jo_inside.getString("name"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public void ShowAlertDialogWithListview(List<String> stringList, final TextView editText) {
        // Rows are drawn from this array copy, and a click uses its index to look up both the text
        // and the entry at the same position in filenameList.
        final CharSequence[] mStringList = stringList.toArray(new String[stringList.size()]);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        // The dialog title is the field's tag, so callers must set a tag before opening it.
        dialogBuilder.setTitle(editText.getTag().toString());

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.country_row, R.id.name, stringList) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled row is reused when one is passed in; otherwise a new country_row is
                // inflated.
                if (convertView == null) {
                    convertView = getActivity().getLayoutInflater()
                            .inflate(R.layout.country_row, parent, false);
                }
                TextView name = (TextView) convertView.findViewById(R.id.name);
                name.setText(mStringList[position]);
                return convertView;
            }
        };
        dialogBuilder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialogInterface, final int i) {
                String selectedText = mStringList[i].toString();
                editText.setText(selectedText);
                // The tag is taken from filenameList at the picked row, so for the country field
                // it becomes that country's state file name, which getState reads later.
                editText.setTag(filenameList.get(i));

            }
        });
        AlertDialog alertDialogObject = dialogBuilder.create();
        alertDialogObject.show();
    }

    private void getCountry() {
        // Both lists are cleared together so their indexes keep matching.
        filenameList.clear();
        countryList.clear();
        String json = null;
        try {
            InputStream is = getActivity().getAssets().open("countries.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            Log.e(TAG, "json", ex);
        }

        try {
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jo_inside = jsonArray.getJSONObject(i);
                // An entry such as name "United States" with filename "united-states" adds those
                // two strings at the same index. An entry without a filename adds an empty string
                // so the indexes still line up.
                countryList.add(jo_inside.getString("name"));
                if (jo_inside.has("filename")) {
                    filenameList.add(jo_inside.getString("filename"));
                } else {
                    filenameList.add("");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Method to fetch updated profile data
     */
    public void fetchProfile() {
        // When offline, the form stays as it is and a localized no-network alert is shown.
        if (DataValidator.isNetworkAvailable(getActivity())) {
            // The wait dialog shows the localized "please_wait" text, and both callbacks close it.
            progressDialogHelper.showProgressDialog(DataHolder.getInstance().getLocalizedDataForKey("please_wait"));
            try {
                String url = Constant.PROFILE_DATA + PreferenceStorage.getIntPref(getActivity(), "user_id");
                MedicalTestServer.getInstance(getActivity()).executeGetRequest(url, new IServiceListener() {
                    @Override
                    public void onSuccess(int resultCode, Object result) {
                        progressDialogHelper.hideProgressDialog();
                        // A result that is not a JSON object is ignored once the dialog has
                        // closed.
                        if (result instanceof JSONObject) {
                            JSONObject jObj = (JSONObject) result;
                            Gson gson = new Gson();
                            // Gson maps the response fields onto ProfileModel, whose getters then
                            // fill each form field.
                            ProfileModel model = gson.fromJson(jObj.toString(), ProfileModel.class);
                            et_username.setText(model.getUsername());
                            mEmail.setText(model.getEmail());
                            et_fname.setText(model.getFname());
                            et_lname.setText(model.getLname());
                            et_adress.setText(model.getAddress());
                            et_city.setText(model.getCity());
                            et_state.setText(model.getState());
                            et_zip.setText(model.getZip());
                            et_country.setText(model.getCountry());
                            // The tag names the country's state file, as a pick in the list sets it.
                            int countryIndex = countryList.indexOf(model.getCountry());
                            et_country.setTag(countryIndex >= 0 ? filenameList.get(countryIndex) : "");
                            et_phone.setText(model.getPhone());
                            // Optional fields are set only when present, so otherwise their
                            // current text stays.
                            if (model.getAddress2() != null) {
                                et_adress2.setText(model.getAddress2());
                            }
                            if (model.getOrganization() != null) {
                                et_organization.setText(model.getOrganization());
                            }

                            if (DataValidator.isValid(model.getNote())) {
                                et_notes.setText(model.getNote());
                            }
                            // The stored locale is a key; getLangVal turns it into the display
                            // name that the locale picker uses.
                            if (DataValidator.isValid(model.getLocale())) {
                                String val = DataHolder.getInstance().getLangVal(model.getLocale());
                                et_locale.setText(val);
                            }
                        }
                    }

                    @Override
                    public void onError(String erorr) {
                        progressDialogHelper.hideProgressDialog();
                        // Only the expired-token message, compared ignoring case, ends the
                        // session; any other error just closes the dialog.
                        if (DataValidator.isValid(erorr) && erorr.equalsIgnoreCase("Expired JWT Token")) {
                            sessionExpired();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            AlertDialogHelper.showSimpleAlertDialog(getActivity(), DataHolder.getInstance().getLocalizedDataForKey("no_network_connection"));
        }
    }

    /**
     * Method to show session expired message and close the screen
     */
    private void sessionExpired() {
        Toast.makeText(getActivity(),
                DataHolder.getInstance().getLocalizedDataForKey("session_expired"),
                Toast.LENGTH_SHORT).show();
        // Finishing the hosting activity closes this screen along with it.
        getActivity().finish();
    }

    /**
     * Required by DialogClickListener; nothing here reacts to alert buttons.
     */
    @Override
    public void onAlertPositiveClicked(int tag) {
    }

    @Override
    public void onAlertNegativeClicked(int tag) {
    }

    private void checkForLocalizationChange() {
        // The picked display name is turned into a language key and compared with the key saved
        // under "currentLocale" by an earlier change.
        String curUserLang = DataHolder.getInstance().getLangKey(et_locale.getText().toString());
        String prevLang = PreferenceStorage.getStringPref(getActivity(), "currentLocale");
        // With no known language picked, or the same one as before (both keys equal ignoring
        // case), the progress dialog closes and the success message shows right away.
        if (!DataValidator.isValid(curUserLang) || (DataValidator.isValid(prevLang)
                && curUserLang.equalsIgnoreCase(prevLang))) {
            // The dialog opened before the PUT request is closed here, because no further request
            // follows.
            progressDialogHelper.hideProgressDialog();
            String val = "Profile Update Successfully";
            String localizedVal = DataHolder.getInstance().getValueByKey("profile_update_success");
            if (DataValidator.isValid(localizedVal)) {
                val = localizedVal;
            }
            AlertDialogHelper.showSimpleAlertDialog(getActivity(), val);
        } else if (DataValidator.isValid(curUserLang)) {
            fetchLocalizedData(curUserLang);
            // The new key is saved and announced right after the request starts, before the labels
            // arrive; the progress dialog stays open until a fetchLocalizedData callback closes
            // it.
            if (DataValidator.isValid(et_locale.getText().toString())) {
                PreferenceStorage.saveStringPref(getActivity(), "currentLocale", curUserLang);
                OnLocaleChanged listener = (OnLocaleChanged) getActivity();
                if (listener != null) {
                    listener.onLanguageChanged(curUserLang);
                }
            }
        }
    }

    /**
     * Method to fetch localization data from server
     */
    private void fetchLocalizedData(final String lang) {
        // The language key is appended to the localization URL.
        String url = Constant.FETCH_LOCALIZATION_DATA + lang;
        Log.d(TAG, "Fetch localized data for url" + url);
        MedicalTestServer.getInstance(getActivity()).executeGetRequest(url, new IServiceListener() {
            @Override
            public void onSuccess(int resultCode, Object result) {
                if (result != null && result instanceof JSONObject) {
                    JSONObject obj = (JSONObject) result;
                    // Only a response that carries "lableLocaleJson" replaces the labels. The full
                    // JSON text is also saved in preferences under the language key, for example
                    // "es".
                    if (obj != null && obj.has("lableLocaleJson")) {
                        storeLocalizedData(obj);
                        String val = obj.toString();
                        PreferenceStorage.saveStringPref(getActivity(), lang, val);
                    }
                }
                // The dialog closes and the success alert shows even when the response held no
                // labels, in which case the alert text comes from the labels already held.
                if (progressDialogHelper != null) {
                    progressDialogHelper.hideProgressDialog();
                }
                String val = "Profile Update Successfully";
                String localizedVal = DataHolder.getInstance().getValueByKey("profile_update_success");
                if (DataValidator.isValid(localizedVal)) {
                    val = localizedVal;
                }
                AlertDialogHelper.showSimpleAlertDialog(getActivity(), val);
            }

            @Override
            public void onError(String erorr) {
                // On error only the dialog closes and no success alert is shown, although
                // checkForLocalizationChange has already saved the new locale.
                Log.e(TAG, "error localization");
                if (progressDialogHelper != null) {
                    progressDialogHelper.hideProgressDialog();
                }
            }
        });
    }


    /**
     * Method to store localized data in data holder
     */
    private void storeLocalizedData(JSONObject obj) {
        try {
            // Only the "general" section is kept. Its key/value pairs are copied into a map and
            // wrapped as the "general" entry of a new LocalizedData, which replaces the one in
            // DataHolder. A missing section throws, the exception is caught, and DataHolder stays
            // unchanged.
            JSONObject localdata = obj.getJSONObject("lableLocaleJson").getJSONObject("general");
            if (localdata != null) {
                Iterator<String> keys = localdata.keys();
                HashMap<String, String> vals = new HashMap<>();
                while (keys.hasNext()) {
                    String key = keys.next();
                    vals.put(key, localdata.getString(key));
                }
                LocalizedData resp = new LocalizedData();
                HashMap<String, HashMap<String, String>> data = new HashMap<>();
                data.put("general", vals);
                resp.setLocaleJson(data);
                DataHolder.getInstance().setmLocalizedData(resp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Groups phone digits with dashes as digits are added: after the third digit, after the sixth,
     * and again after the tenth.
     */
    private PhoneNumberFormattingTextWatcher mTextWatcher = new PhoneNumberFormattingTextWatcher() {
        private int cursorComplement;
        private boolean backspacingFlag = false;
        private boolean editedFlag = false;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            //remember the cursor distance from the end so it can be restored after reformatting
            cursorComplement = s.length() - et_phone.getSelectionStart();
            //we check if there's a deleting action (backspacing)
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

            // Works on digits only, so each pass rebuilds the grouping from scratch: 1234 becomes
            // "123- 4", 1234567 becomes "123-456-7", and 12345678901 becomes "123-456-7890-1".
            String phone = s.toString().replaceAll("[^\\d]", "");

            // setText below runs this watcher again. Because editedFlag is already true, that
            // nested pass only clears the flag and does not format a second time.
            if (!editedFlag) {
                if (phone.length() >= 10 && !backspacingFlag) {
                    //here we check if the phone is still editable (editedFlag=false) and if it is a "adding text" action (backspacingFlag=false)
                    editedFlag = true;
                    //the amount of delimiters depend on your locale phone pattern
                    String ans = phone.substring(0, 3) + "-" + phone.substring(3, 6) + "-" + phone.substring(6, 10) + "-" + phone.substring(10);
                    et_phone.setText(ans);
                    //restore the cursor at the same distance from the end
                    et_phone.setSelection(et_phone.getText().length() - cursorComplement);
                    //we check if there are at least 6 digits typed and if it is a "adding text" action
                } else if (phone.length() >= 6 && !backspacingFlag) {
                    //here the same actions as previous if
                    editedFlag = true;
                    String ans = phone.substring(0, 3) + "-" + phone.substring(3, 6) + "-" + phone.substring(6);
                    et_phone.setText(ans);
                    et_phone.setSelection(et_phone.getText().length() - cursorComplement);
                } else if (phone.length() >= 3 && !backspacingFlag) {
                    editedFlag = true;
                    String ans = phone.substring(0, 3) + "- " + phone.substring(3);
                    et_phone.setText(ans);
                    et_phone.setSelection(et_phone.getText().length() - cursorComplement);
                }
            } else {
                editedFlag = false;
            }
        }
    };

}
