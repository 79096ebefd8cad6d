/*
 * Collects a patient's name, id and specimen type, plus an optional colour, clarity and free-text
 * note, and posts them as JSON to the server through MedicalTestServer. The specimen types come
 * from a bundled asset. Colour and clarity come from string-array resources whose entries act as
 * lookup keys, shown through DataHolder translations that fall back to the raw key. A successful
 * post opens AddLotActivity with a PatientInfo and any returned id. Skip opens AddLotActivity
 * without them. The activity finishes itself once that child returns RESULT_OK, and an
 * expired-token error sends the user back to LoginActivity.
 */
package com.renranex.medicaltest.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.renranex.medicaltest.R;
import com.renranex.medicaltest.interfaces.DialogClickListener;
import com.renranex.medicaltest.model.HydraMember;
import com.renranex.medicaltest.model.PatientInfo;
import com.renranex.medicaltest.model.specimen.SpecimenType;
import com.renranex.medicaltest.server.MedicalTestServer;
import com.renranex.medicaltest.serverinterface.IServiceListener;
import com.renranex.medicaltest.utils.AlertDialogHelper;
import com.renranex.medicaltest.utils.DataValidator;
import com.renranex.medicaltest.utils.PreferenceStorage;
import com.renranex.medicaltest.utils.ProgressDialogHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own server listener, so the post in the finish handler reports back through
 * onSuccess or onError. The DialogClickListener callbacks are left empty.
 */
public class AddPatientInfo extends AppCompatActivity implements IServiceListener, DialogClickListener {

    private static final String TAG = AddPatientInfo.class.getName();
    /**
     * Request code for both launches of AddLotActivity; onActivityResult only reacts to this code.
     */
    public static final int START_ACTION = 1;
    private ProgressDialogHelper progressDialogHelper;
    private EditText mLastname, mFirstname, mPatientid, mSpecimen,
            mOthers;
    /**
     * Filled by getSpecimenTypes in asset order; dialog positions index straight into this list.
     */
    private List<SpecimenType> mSpecimenTypes = new ArrayList<>();
    private LinearLayout mSpecimenDescrParentLayout, mSpecimenSpinnerLayout;
    private TextView mColorTxtView, mClarityTxtView;
    /**
     * Raw resource keys; the dialogs translate them only for display.
     */
    private String[] mColorList, mClarityList;
    // the picked colour and clarity as their list keys, sent with the patient
    private String mColor, mClarity;
    private ArrayAdapter<SpecimenType> mGenderAdapter = null;
    private HydraMember mSelectedTest;
    /**
     * Read from the "testType" extra with a default of 0 and passed on unchanged to
     * AddLotActivity.
     */
    private int mTestType;
    /**
     * Index of the last specimen picked in the dialog; here it is only written and logged.
     */
    private int mSpecimenSelected = 0;

    /**
     * method to fetch the Specimen Types from offline data
     */
    private void getSpecimenTypes() {

        // Clearing first means a second call replaces the list instead of appending duplicates.
        mSpecimenTypes.clear();

        String json = null;
        try {
            InputStream is = getAssets().open("modified_specimen.json");

            // The buffer is sized from available() and filled by a single read call, then decoded
            // as UTF-8.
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

                JSONObject obj = jsonArray.getJSONObject(i);
                // Each array element is turned back into JSON text and mapped by Gson into a
                // SpecimenType; a null mapping is dropped.
                SpecimenType type = new Gson().fromJson(obj.toString(), SpecimenType.class);

                if (type != null) {
                    mSpecimenTypes.add(type);
                }

            }
        } catch (JSONException e) {
            // A parse error stops the loop, but types added before the bad element stay in the
            // list.
            e.printStackTrace();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView so the open animation applies to this activity's entry.
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_still_anim);
        setContentView(R.layout.activity_patientinfo);

        //get specimen types

        getSpecimenTypes();

        // Assumes the launching intent carries extras; the "des" test itself may be null, which
        // the skip and success paths check.
        mSelectedTest = getIntent().getExtras().getParcelable("des");

        mTestType = getIntent().getIntExtra("testType", 0);

        progressDialogHelper = new ProgressDialogHelper(AddPatientInfo.this);

        TextView title = (TextView) findViewById(R.id.actionbar_title);
        // Localized title by key, with a fixed English fallback when the lookup is not valid.
        String patientTitle = DataHolder.getInstance().getValueByKey("add_patient");
        if (DataValidator.isValid(patientTitle)) {
            title.setText(patientTitle);
        } else {
            title.setText("Add Patient Info");
        }

        ImageView back = (ImageView) findViewById(R.id.home_btn);
        back.setImageDrawable(AddPatientInfo.this.getResources().getDrawable(R.drawable.back_arrow));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();

            }
        });

        ImageView add_button = (ImageView) findViewById(R.id.add_button);
        add_button.setVisibility(View.GONE);

        mColorList = getResources().getStringArray(R.array.urine_color_list);
        mClarityList = getResources().getStringArray(R.array.urine_clarity_list);

        mLastname = (EditText) findViewById(R.id.et_lastname);

        mFirstname = (EditText) findViewById(R.id.et_firstname);

        mPatientid = (EditText) findViewById(R.id.et_patienid);

        // specimen is picked from a list, so no keyboard input
        mSpecimen = (EditText) findViewById(R.id.et_specimen);
        mSpecimen.setInputType(InputType.TYPE_NULL);
        mSpecimen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSpecimenTypes();
            }
        });

        mSpecimenDescrParentLayout = (LinearLayout) findViewById(R.id.specimen_parent_layout);
        mSpecimenSpinnerLayout = (LinearLayout) findViewById(R.id.specimen_spinner_layout);

        mColorTxtView = (TextView) findViewById(R.id.color_spinner);
        DataHolder.getInstance().setLocalizedDataForTextView(mColorTxtView);
        mColorTxtView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "selected specimen index is " + mSpecimenSelected);

                showColorList(mColorList);

            }
        });

        mClarityTxtView = (TextView) findViewById(R.id.clartity_spinner);
        DataHolder.getInstance().setLocalizedDataForTextView(mClarityTxtView);
        mClarityTxtView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showClarityList(mClarityList);

            }
        });

        // Preselects the first specimen type so the form starts with a value. For example, if the
        // first type's name has no translation, the raw name is shown. Colour and clarity stay
        // empty until picked.
        if (mSpecimenTypes != null && mSpecimenTypes.size() > 0) {
            SpecimenType type = mSpecimenTypes.get(0);
            mSpecimenSelected = 0;
            mSpecimenDescrParentLayout.setVisibility(View.VISIBLE);
            if (DataValidator.isValid(type.getName())) {
                String specimen = DataHolder.getInstance().getValueByKey(type.getName());
                if (DataValidator.isValid(specimen)) {
                    mSpecimen.setText(specimen);
                } else {
                    mSpecimen.setText(type.getName());
                }
            }

        }


        mOthers = (EditText) findViewById(R.id.et_other);

        TextInputLayout fnameHint = (TextInputLayout) findViewById(R.id.hint_fname);
        DataHolder.getInstance().setLocalizedDataForEdt(fnameHint);

        TextInputLayout lnameHint = (TextInputLayout) findViewById(R.id.hint_lastname);
        DataHolder.getInstance().setLocalizedDataForEdt(lnameHint);

        TextInputLayout patientIdHint = (TextInputLayout) findViewById(R.id.hint_patientid);
        DataHolder.getInstance().setLocalizedDataForEdt(patientIdHint);

        TextInputLayout specimenTypeHint = (TextInputLayout) findViewById(R.id.hint_specimen);
        DataHolder.getInstance().setLocalizedDataForEdt(specimenTypeHint);

        TextInputLayout healtCareProviderHint = (TextInputLayout) findViewById(R.id.hint_provider);
        DataHolder.getInstance().setLocalizedDataForEdt(healtCareProviderHint);

        TextInputLayout technicianHint = (TextInputLayout) findViewById(R.id.hint_technician);
        DataHolder.getInstance().setLocalizedDataForEdt(technicianHint);

        TextInputLayout otherHint = (TextInputLayout) findViewById(R.id.hint_other);
        DataHolder.getInstance().setLocalizedDataForEdt(otherHint);

        TextView specimenTypeTxtView = (TextView) findViewById(R.id.spc_label_txt);
        DataHolder.getInstance().setLocalizedDataForTextView(specimenTypeTxtView);

        Button finished = (Button) findViewById(R.id.btn_finished);

        Button skip = (Button) findViewById(R.id.btn_skip);

        finished.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The request goes out when at least one of the four fields passes isDataValid. If
                // all four fail, the tap does nothing and shows no message.
                if (DataValidator.isDataValid(mFirstname) || DataValidator.isDataValid(mLastname) ||
                        DataValidator.isDataValid(mPatientid) || DataValidator.isDataValid(mSpecimen)) {

                    // Offline, only an alert is shown and no request is built.
                    if (DataValidator.isNetworkAvailable(AddPatientInfo.this)) {
                        progressDialogHelper.showProgressDialog(DataHolder.getInstance().getLocalizedDataForKey("please_wait"));


                        JSONObject params = new JSONObject();
                        try {
                            // The user id saved in preferences is sent along with the typed
                            // fields.
                            int userId = PreferenceStorage.getIntPref(AddPatientInfo.this, "user_id");
                            params.put("userId", userId);
                            params.put("fname", mFirstname.getText().toString());
                            params.put("lname", mLastname.getText().toString());
                            params.put("patientId", mPatientid.getText().toString());
                            params.put("specimen", mSpecimen.getText().toString());

                            // Optional values are added only when valid, so the server receives no
                            // key at all rather than an empty one. mColor and mClarity are null
                            // until picked and after any specimen change.
                            if (DataValidator.isValid(mOthers.getText().toString())) {
                                params.put("other", mOthers.getText().toString());
                            }
                            if (DataValidator.isValid(mColor)) {
                                params.put("color", mColor);
                            }
                            if (DataValidator.isValid(mClarity)) {
                                params.put("clarity", mClarity);
                            }


                            Log.d(TAG, "Sending patieninfo request");

                            MedicalTestServer serverInstance = MedicalTestServer.getInstance(AddPatientInfo.this);
                            // The response comes back to onSuccess or onError on this activity,
                            // which hides the progress dialog shown above.
                            serverInstance.executePostRequest(params, "https://api.labapp.example/api/patients",
                                    AddPatientInfo.this);


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    } else {
                        AlertDialogHelper.showSimpleAlertDialog(AddPatientInfo.this,
                                DataHolder.getInstance().getLocalizedDataForKey("no_network_connection"));
                    }

                }

            }
        });

        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Skip forwards the test and its type only when a test was passed in. Unlike
                // onSuccess, it never adds patient info or a server id.
                Intent intent = new Intent(AddPatientInfo.this, AddLotActivity.class);
                if (mSelectedTest != null) {
                    intent.putExtra("des", mSelectedTest);
                    intent.putExtra("testType", mTestType);
                }
                startActivityForResult(intent, START_ACTION);
            }
        });


    }

    /**
     * Shows the colour keys in a single-choice dialog, each row labelled with its translation or
     * the key itself. The picked key is kept in mColor for the request, and the translated text
     * goes in the view.
     */
    private void showColorList(final String[] urineColorList) {

        ArrayAdapter<String> colorAdapter =
                new ArrayAdapter<String>(this, R.layout.country_row,
                        R.id.name, urineColorList) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {

                        // A fresh country_row is inflated for every position, and only its name
                        // view is filled.
                        View view = getLayoutInflater().inflate(R.layout.country_row, parent, false);


                        TextView name = (TextView) view.findViewById(R.id.name);

                        String value = DataHolder.getInstance().getValueByKey(urineColorList[position]);
                        if (DataValidator.isValid(value)) {
                            name.setText(value);
                        } else {
                            name.setText(urineColorList[position]);
                        }

                        return view;


                    }
                };

        AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);

        builderSingle.setCustomTitle(null);
        builderSingle.setAdapter(colorAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // "which" indexes the same array that backs the adapter, so the stored value is
                // always the raw key.
                String selected = urineColorList[which];
                mColor = selected;
                String color = DataHolder.getInstance().getValueByKey(selected);

                if (DataValidator.isValid(color)) {
                    mColorTxtView.setText(color);
                } else {
                    mColorTxtView.setText(selected);
                }

            }
        });
        builderSingle.show();
    }


    /**
     * Same flow as showColorList, applied to the clarity keys; the pick is stored in mClarity and
     * shown in mClarityTxtView.
     */
    private void showClarityList(final String[] urineClarityList) {

        ArrayAdapter<String> clarityAdapter =
                new ArrayAdapter<String>(this, R.layout.country_row,
                        R.id.name, urineClarityList) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {

                        View view = getLayoutInflater().inflate(R.layout.country_row, parent, false);


                        TextView name = (TextView) view.findViewById(R.id.name);

                        String value = DataHolder.getInstance().getValueByKey(urineClarityList[position]);
                        if (DataValidator.isValid(value)) {
                            name.setText(value);
                        } else {
                            name.setText(urineClarityList[position]);
                        }

                        return view;


                    }
                };

        AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);

        builderSingle.setCustomTitle(null);
        builderSingle.setAdapter(clarityAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The raw key is stored for the request; only the displayed label is translated.
                String selected = urineClarityList[which];
                mClarity = selected;
                String clarity = DataHolder.getInstance().getValueByKey(selected);

                if (DataValidator.isValid(clarity)) {
                    mClarityTxtView.setText(clarity);
                } else {
                    mClarityTxtView.setText(selected);
                }

            }
        });
        builderSingle.show();
    }

    /**
     * Lists the loaded specimen types by translated name. Picking one puts its display text in the
     * specimen field and clears any colour and clarity choice.
     */
    private void showSpecimenTypes() {

        ArrayAdapter<SpecimenType> specimenAdapter =
                new ArrayAdapter<SpecimenType>(this, R.layout.country_row,
                        R.id.name, mSpecimenTypes) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {

                        View view = getLayoutInflater().inflate(R.layout.country_row, parent, false);


                        TextView name = (TextView) view.findViewById(R.id.name);

                        // Rows look up the list directly by position, matching the order the
                        // adapter was given.
                        String value = DataHolder.getInstance().getValueByKey(mSpecimenTypes.get(position).getName());
                        if (DataValidator.isValid(value)) {
                            name.setText(value);
                        } else {
                            name.setText(mSpecimenTypes.get(position).getName());
                        }

                        return view;


                    }
                };

        AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);

        builderSingle.setCustomTitle(null);
        builderSingle.setAdapter(specimenAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The field receives the translated name when one exists. That display text is
                // what the finish handler later sends as "specimen".
                String selected = mSpecimenTypes.get(which).getName();
                String specimen = DataHolder.getInstance().getValueByKey(selected);
                if (DataValidator.isValid(specimen)) {
                    mSpecimen.setText(specimen);
                } else {
                    mSpecimen.setText(selected);
                }

                // Colour and clarity are reset in both the views and the fields, even when the
                // same specimen is picked again. This stops an earlier pick from being sent with a
                // new specimen.
                mSpecimenSelected = which;
                mColorTxtView.setText("");
                mClarityTxtView.setText("");
                mColor = null;
                mClarity = null;

            }
        });
        builderSingle.show();


    }


    /**
     * Builds the PatientInfo from the fields' current text rather than from the sent params. These
     * match unless the fields were edited while the request was pending.
     */
    @Override
    public void onSuccess(int resultCode, Object result) {

        progressDialogHelper.hideProgressDialog();

        PatientInfo info = new PatientInfo();
        info.setFname(mFirstname.getText().toString());
        info.setLname(mLastname.getText().toString());
        info.setPatentid(mPatientid.getText().toString());
        info.setSpecimen(mSpecimen.getText().toString());

        Intent intent = new Intent(AddPatientInfo.this, AddLotActivity.class);
        if (mSelectedTest != null) {
            intent.putExtra("des", mSelectedTest);
        }
        intent.putExtra("patientinfo", info);
        // The "id" extra is added only when the result is a JSONObject containing "id". Any other
        // result, or an unreadable id, leaves AddLotActivity without it.
        if (result instanceof JSONObject) {
            JSONObject resp = (JSONObject) result;
            if (resp != null && resp.has("id")) {
                try {
                    int id = resp.getInt("id");
                    intent.putExtra("id", id);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Unlike the skip path, testType is always forwarded here, even when no test was passed
        // in.
        intent.putExtra("testType", mTestType);
        startActivityForResult(intent, START_ACTION);
    }

    /**
     * Hides the progress dialog first, so it never stays over the alert or the move to login.
     */
    @Override
    public void onError(String erorr) {

        progressDialogHelper.hideProgressDialog();

        // Only the exact message "Expired JWT Token", compared case-insensitively, is treated as
        // an expired session. Any other error, or an invalid one, gets a generic alert.
        if (DataValidator.isValid(erorr) && erorr.equalsIgnoreCase("Expired JWT Token")) {
            sessionExpired();
        } else {
            AlertDialogHelper.showSimpleAlertDialog(AddPatientInfo.this, "Unable to save patient info");
        }

    }

    /**
     * Required by DialogClickListener; no dialog in this activity uses a tag, so both callbacks do
     * nothing.
     */
    @Override
    public void onAlertPositiveClicked(int tag) {

    }

    @Override
    public void onAlertNegativeClicked(int tag) {

    }

    /**
     * When AddLotActivity finishes with RESULT_OK, this screen closes too. Other results leave the
     * form open for another try.
     */
    @Override
    public void onActivityResult(int reqcode, int resultcode, Intent data) {
        Log.d(TAG, "onActivityResult");
        Log.d(TAG, "onActivityResult");
        if (reqcode == START_ACTION && resultcode == RESULT_OK) {
            finish();
        }
    }

    /**
     * Shows the localized expiry toast and starts LoginActivity with CLEAR_TOP and NEW_TASK. This
     * method never calls finish itself; CLEAR_TOP removes activities above an existing
     * LoginActivity instance in the task.
     */
    private void sessionExpired() {
        Log.d(TAG, "session expired");
        Toast.makeText(AddPatientInfo.this, DataHolder.getInstance().getLocalizedDataForKey("session_expired"), Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(AddPatientInfo.this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Adds only a log line to the default teardown.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
    }


}
