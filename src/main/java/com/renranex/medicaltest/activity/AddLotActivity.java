/*
 * Collects a lot number for a selected test, either typed in or read from a scanned code, before
 * the camera step. The scanner uses its own request code, and its result is split into expiry and
 * lot fields. Pressing finished posts user and patient data plus the lot to the server, and
 * onSuccess then opens CameraActivity with the returned id. Skip opens CameraActivity directly,
 * using the id taken from the launching intent. Both camera launches use request code 1, and on
 * that result the activity closes with RESULT_OK only when DataHolder reports that the test
 * passed.
 */
package com.renranex.medicaltest.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.client.android.CaptureActivity;
import com.renranex.medicaltest.R;
import com.renranex.medicaltest.interfaces.DialogClickListener;
import com.renranex.medicaltest.model.HydraMember;
import com.renranex.medicaltest.model.PatientInfo;
import com.renranex.medicaltest.server.MedicalTestServer;
import com.renranex.medicaltest.serverinterface.IServiceListener;
import com.renranex.medicaltest.utils.AlertDialogHelper;
import com.renranex.medicaltest.utils.DataValidator;
import com.renranex.medicaltest.utils.PreferenceStorage;
import com.renranex.medicaltest.utils.ProgressDialogHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class AddLotActivity extends AppCompatActivity implements IServiceListener, DialogClickListener
{
    private static final String TAG = AddLotActivity.class.getName();
    private EditText et_lotNumber;
	private EditText et_scan_lot;
	private EditText et_expiry;
	private EditText et_scan_exp;
    /**
     * Record id forwarded to CameraActivity; it starts from the intent extra and is replaced by
     * the id in a successful server response.
     */
    private int idVal = 0;
    /**
     * Test and patient objects come from the launching intent; either may be null, and a null one
     * is then left out of every CameraActivity intent.
     */
    private HydraMember mSelectedTest;
    private int mTestType = 0;
    private PatientInfo mPatientinfo;
    /**
     * Shown while the post runs and hidden again in both onSuccess and onError.
     */
    private ProgressDialogHelper progressDialogHelper;
    /**
     * Lets onActivityResult tell scanner results apart from the camera step, which uses request
     * code 1.
     */
    public static final int SCANNER_REQUEST_CODE = 2;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_still_anim);
        setContentView(R.layout.activity_lotnumber);
        // The launching intent must carry an extras bundle, since getExtras() is dereferenced
        // directly; the keys read are des, patientinfo, testType and id.
        mSelectedTest = getIntent().getExtras().getParcelable("des");
        mPatientinfo = (PatientInfo)(getIntent().getExtras().getSerializable("patientinfo"));
        mTestType = getIntent().getIntExtra("testType", 0);
        idVal = getIntent().getIntExtra("id", 0);
        progressDialogHelper = new ProgressDialogHelper(this);
        TextView title = (TextView)(findViewById(R.id.actionbar_title));
        // A localized title for add_lot is used when DataHolder has one; otherwise the English
        // fallback is shown.
        String titleval = DataHolder.getInstance().getValueByKey("add_lot");
        if(DataValidator.isValid(titleval))
        {
            title.setText(titleval);
        }
        else
            title.setText("Enter Lot Number");
        
        ImageView back = (ImageView)findViewById(R.id.home_btn);
        back.setImageDrawable(getResources().getDrawable(R.drawable.back_arrow));
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ImageView add_button = (ImageView)(findViewById(R.id.add_button));
        add_button.setVisibility(View.GONE);
        // The scan layout, the scan button and the QR image all start the same scanner.
        RelativeLayout scanlayout = (RelativeLayout)(findViewById(R.id.scan_parentlayout));
        scanlayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				startScanner();
			}
		});
        et_lotNumber = (EditText)(findViewById(R.id.et_lot));
        et_expiry = (EditText)(findViewById(R.id.et_exp));
        et_scan_lot = (EditText)(findViewById(R.id.scan_lot));
        et_scan_exp = (EditText)(findViewById(R.id.scan_exp));
        // Hints and label text are swapped for localized strings from DataHolder.
        DataHolder.getInstance().setLocalizedDataForEditText(et_lotNumber);
        DataHolder.getInstance().setLocalizedDataForEditText(et_expiry);
        DataHolder.getInstance().setLocalizedDataForEditText(et_scan_lot);
        DataHolder.getInstance().setLocalizedDataForEditText(et_scan_exp);
        TextView lotLabel = (TextView)(findViewById(R.id.lot_label));
        DataHolder.getInstance().setLocalizedDataForTextView(lotLabel);
        Button finished = (Button)(findViewById(R.id.btn_finished));
        Button skip = (Button)(findViewById(R.id.btn_skip));
        Button scan_qrcode = (Button)(findViewById(R.id.scan_qrcode));
        ImageView qrimage = (ImageView)(findViewById(R.id.qrimage));
        scan_qrcode.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				startScanner();
			}
		});
        qrimage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				startScanner();
			}
		});
        
        finished.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view)
            {
            	// Either the typed or the scanned lot must be present; when both are empty, the
            	// error is shown on the typed field only.
            	if(!DataValidator.isValid(et_lotNumber.getText().toString()) && !DataValidator.isValid(et_scan_lot.getText().toString()))
            	{
            		et_lotNumber.setError(DataHolder.getInstance().getLocalizedDataForKey("lot_id_empty"));
            		return;
            	}
                if(DataValidator.isNetworkAvailable(AddLotActivity.this))
                {
                    progressDialogHelper.showProgressDialog(DataHolder.getInstance().getLocalizedDataForKey("save_patient_info"));
                    JSONObject params = new JSONObject();
                    try
                    {
                        // The request body always has userId; the patient fields are added only
                        // when patient info was passed in.
                        params.put("userId", PreferenceStorage.getIntPref(AddLotActivity.this, "user_id"));
                        if(mPatientinfo != null)
                        {
                            params.put("fname", mPatientinfo.getFname());
                            params.put("lname", mPatientinfo.getLname());
                            params.put("patientId", mPatientinfo.getPatentid());
                            params.put("specimen", mPatientinfo.getSpecimen());
                        }
                        
                        Log.d(TAG, "Sending patieninfo request");
                        // A scanned lot takes precedence over a typed one when both are filled;
                        // the expiry fields are not put into the request.
                        if(DataValidator.isValid(et_scan_lot.getText().toString()))
                        {
                        	 params.put("lotNr", et_scan_lot.getText().toString());
                        }
                        else if(DataValidator.isValid(et_lotNumber.getText().toString()))
                        	params.put("lotNr", et_lotNumber.getText().toString());
                        // The reply arrives later through this activity's onSuccess or onError,
                        // since it is passed as the listener.
                        MedicalTestServer.getInstance(AddLotActivity.this).executePostRequest(params, "https://api.medtest.example/api/patients", AddLotActivity.this);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    // Without a network, nothing is sent and no progress dialog is shown.
                    AlertDialogHelper.showSimpleAlertDialog(AddLotActivity.this, DataHolder.getInstance().getLocalizedDataForKey("no_network_connection"));
                }
            }
        });
        
        skip.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View view)
            {
                // Skips the server post, so the id sent is the one received in the intent, or 0
                // when none was given.
                Intent intent = new Intent(AddLotActivity.this, CameraActivity.class);
                if(mSelectedTest != null)
                {
                    intent.putExtra("des", mSelectedTest);
                }
                if(mPatientinfo != null)
                    intent.putExtra("patientinfo", mPatientinfo);
                intent.putExtra("id", idVal);
                intent.putExtra("testType", mTestType);
                // Request code 1 is what onActivityResult checks to decide whether to close once
                // the test is done.
                startActivityForResult(intent, 1);
            }
        });
    }
    
    /**
     * Clears the typed lot so that the scanned value is the one used, then opens the zxing capture
     * screen with history saving off.
     */
    private void startScanner()
    {
    	Log.d(TAG, "Start scanner");
        et_lotNumber.setText("");
        Intent intent = new Intent(AddLotActivity.this, CaptureActivity.class);
        intent.setAction("com.google.zxing.client.android.SCAN");
        intent.putExtra("SAVE_HISTORY", false);
        // Converts 450 dp to pixels for the screen density, for example 900 px at a density of
        // 2.0; the height uses the same value, so the scan frame is square.
        int width = (int)TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 450,
                getResources().getDisplayMetrics());
        intent.putExtra("SCAN_WIDTH", width);
        int height = (int)TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 450,
                getResources().getDisplayMetrics());
        intent.putExtra("SCAN_HEIGHT", height);
        startActivityForResult(intent, SCANNER_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
    	Log.d(TAG, "onActivityResult "+requestCode+" resultcode is "+resultCode+" intent data "+data);
		Log.d(TAG, "onActivityResult");
		if(requestCode == AddLotActivity.SCANNER_REQUEST_CODE)
		{
			Log.d(TAG, "Got response for scanner");
			// A cancelled scan does nothing and shows no message.
			if (resultCode == Activity.RESULT_OK) 
			{
			    String contents = data.getStringExtra("SCAN_RESULT");
			    Log.d(TAG, "successfull scan with result:"+contents);
			    // (17) precedes the expiry date, (10) precedes the lot code
			    int startindex = contents.indexOf("(17)");
		    	int endindex = contents.indexOf("(10)");
		    	// Both markers must exist, with the lot marker after the expiry marker. For
		    	// example, (17)X1(10)L7 gives startindex 0 and endindex 6, so exp is X1 (index 4
		    	// up to 6) and lotcode is L7 (index 10 to the end).
		    	if(startindex>=0 && endindex>=0 && endindex>startindex)
		    	{
		    		Log.d(TAG, "found the pattern");
		    		String exp=contents.substring(startindex+4,endindex);
		    		String lotcode=contents.substring(endindex+4);

		    		// An empty lot after its marker shows the invalid-lot toast, while the expiry
		    		// field is still filled if it has a value.
		    		if(DataValidator.isValid(lotcode))
		    		{
		    			Log.d(TAG, "Scanned a valid qr code");
		    			et_scan_lot.setText(lotcode);// lot code
		    		}
		    		else
		    			Toast.makeText(this, DataHolder.getInstance().getLocalizedDataForKey("invalid_lot"), Toast.LENGTH_SHORT).show();
		    		if(DataValidator.isValid(exp))
		    			et_scan_exp.setText(exp);// expiry date
		    	}
		    	else
		    	{
		    		Log.d(TAG, "Not a valid format");
		    		Toast.makeText(this, DataHolder.getInstance().getLocalizedDataForKey("invalid_lot"), Toast.LENGTH_SHORT).show();
		    	}
			} 
		}
		else if(requestCode == 1)
		{
			Log.d(TAG, "Start action result code "+resultCode);
			// Camera-flow result: the activity stays open unless DataHolder reports that the test
			// passed, and then it returns RESULT_OK to its own caller.
			boolean testPassed = DataHolder.getInstance().ismTestPassed();
			if(testPassed)
			{
				setResult(Activity.RESULT_OK);
				finish();
			}
			Log.d(TAG, "finishing the act");
		}
		Log.d(TAG, "finishing the actvity result");
	};
	
	/**
	 * Only logs the pause; no state is saved here.
	 */
	public void onPause()
	{
	     super.onPause();
	     Log.d(TAG, "OnPause");
	}
	
	/**
	 * Called after the patient post succeeds; it hides the progress dialog and moves on to the
	 * camera step.
	 */
	@Override
    public void onSuccess(int resultCode, Object result)
    {
        progressDialogHelper.hideProgressDialog();
        Intent intent = new Intent(AddLotActivity.this, CameraActivity.class);
        if(mSelectedTest != null)
            intent.putExtra("des", mSelectedTest);
        if(mPatientinfo != null)
            intent.putExtra("patientinfo", mPatientinfo);
        
        if(result instanceof JSONObject)
        {
            JSONObject resp = (JSONObject)result;
            // If the response has no id, or it cannot be read as an int, the intent carries no id
            // extra at all.
            if(resp != null && resp.has("id"))
            {
                try
                {
                    idVal = resp.getInt("id");
                    intent.putExtra("id", idVal);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                
            }
        }
        intent.putExtra("testType", mTestType);
        startActivityForResult(intent, 1);
    }
    
    /**
     * Opens CameraActivity with only the test and its type, without patient info or id.
     */
    private void launchCameraActivity()
    {
        Intent intent = new Intent(AddLotActivity.this, CameraActivity.class);
        if(mSelectedTest != null)
        {
            intent.putExtra("des", mSelectedTest);
        }
        intent.putExtra("testType", mTestType);
        startActivityForResult(intent, 1);
    }
    
    @Override
    public void onError(String erorr)
    {
        progressDialogHelper.hideProgressDialog();
        // Only the exact text "Expired JWT Token", in any letter case, counts as a session expiry;
        // every other error shows the generic request-failed alert.
        if(DataValidator.isValid(erorr) && erorr.equalsIgnoreCase("Expired JWT Token"))
        {
            sessionExpired();
        }
        else
        {
            AlertDialogHelper.showSimpleAlertDialog(this, DataHolder.getInstance().getLocalizedDataForKey("request_failed"));
        }
    }
    
    /**
     * The dialog callbacks do nothing; alerts shown here need no follow-up action.
     */
    @Override
    public void onAlertPositiveClicked(int tag)
    {
        
    }
    
    @Override
    public void onAlertNegativeClicked(int tag)
    {
        
    }
    /**
     * Sends the user to LoginActivity with clear-top, which removes activities above an existing
     * login instance; this method does not call finish on the activity itself.
     */
    private void sessionExpired()
    {
        Log.d(TAG, "session expired");
        Toast.makeText(AddLotActivity.this, DataHolder.getInstance().getLocalizedDataForKey("session_expired"), Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(AddLotActivity.this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        
    }
	  
    /**
     * Only logs; the progress dialog helper is not released here.
     */
    @Override
	public void onDestroy()
	{
		super.onDestroy();
		 Log.d(TAG, "onDestroy");
	}
}
