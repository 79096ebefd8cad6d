/*
 * Lets the user ask the server for a password reset by entering an email address. onCreate sets up
 * the custom action bar, fills the logo and info text from the DataHolder singleton, and wires the
 * send button. A click checks the network, shows a progress dialog and sends a GET request with
 * the encoded email. Success opens LoginActivity and closes this screen; an error hides the
 * dialog, logs the message and shows it in an alert.
 */
package com.renranex.medicaltest.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.renranex.medicaltest.R;
import com.renranex.medicaltest.interfaces.DialogClickListener;
import com.renranex.medicaltest.server.MedicalTestServer;
import com.renranex.medicaltest.serverinterface.IServiceListener;
import com.renranex.medicaltest.utils.AlertDialogHelper;
import com.renranex.medicaltest.utils.Constant;
import com.renranex.medicaltest.utils.DataValidator;
import com.renranex.medicaltest.utils.ProgressDialogHelper;

public class ForgotPassword extends AppCompatActivity implements DialogClickListener {
    private EditText et_email;
    /**
     * Created in onCreate; each request callback hides it before acting, so the spinner never
     * outlives the request.
     */
    ProgressDialogHelper progressDialogHelper;
    private ImageView mLogo;

    private String TAG="ForgotPassword";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        TextView title_text = (TextView) findViewById(R.id.actionbar_title);
        title_text.setText("Forgot Password");

        ImageView home_btn = (ImageView) findViewById(R.id.home_btn);
        // The back arrow replaces the home icon, and its click finishes this activity to return to
        // the previous screen.
        home_btn.setImageDrawable(getResources().getDrawable(R.drawable.back_arrow));
        home_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ImageView add_button = (ImageView) findViewById(R.id.add_button);
        // This screen has no add action, so the shared action-bar button is hidden.
        add_button.setVisibility(View.GONE);


        et_email=(EditText)findViewById(R.id.et_email);
        progressDialogHelper = new ProgressDialogHelper(this);
        mLogo = (ImageView)findViewById(R.id.logo);

        // The logo and forgot-password text come from DataHolder; when either is null the layout
        // defaults stay in place.
        Bitmap logoimage = DataHolder.getInstance().getmLogo();
        if(logoimage != null)
        {
            mLogo.setImageBitmap(logoimage);
        }

        // The dummy view stays hidden unless a forgot-password text exists; that text is trimmed
        // and rendered as HTML.
        if(DataHolder.getInstance().getmForgotTxt()!= null){
            TextView dummy = (TextView) findViewById(R.id.dummy);
            dummy.setVisibility(View.VISIBLE);
            dummy.setText(Html.fromHtml(DataHolder.getInstance().getmForgotTxt().trim()));
        }



        findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // The text is read at click time, so any edit made before pressing send is used.
                String email=et_email.getText().toString();

                // Without a network no request is made and only a localized alert is shown.
                if (DataValidator.isNetworkAvailable(ForgotPassword.this)) {
                    progressDialogHelper.showProgressDialog(DataHolder.getInstance().getLocalizedDataForKey("please_wait"));
                    // The field text is encoded as one path segment and appended with no
                    // emptiness check, so an empty field still sends a request.
                    MedicalTestServer.getInstance(ForgotPassword.this).executeGetRequest(Constant.FORGET_PASSWORD + Uri.encode(email), new IServiceListener() {
                        @Override
                        public void onSuccess(int resultCode, Object result) {

                            progressDialogHelper.hideProgressDialog();
                            startActivity(new Intent(ForgotPassword.this,LoginActivity.class));
                            // Finishing after starting LoginActivity removes this screen from the
                            // back stack.
                            finish();
                        }

                        @Override
                        public void onError(String erorr) {
                            // The dialog is hidden before the alert so the spinner does not cover
                            // it.
                            progressDialogHelper.hideProgressDialog();
                            Log.e(TAG,"error "+erorr );
                            AlertDialogHelper.showSimpleAlertDialog(ForgotPassword.this,erorr.toString());

                        }
                    });


                }
                else{
                    AlertDialogHelper.showSimpleAlertDialog(ForgotPassword.this, DataHolder.getInstance().getLocalizedDataForKey("no_network_connection"));
                }

            }
        });

    }




    /**
     * Both dialog callbacks are empty, so the alerts shown here need no follow-up action.
     */
    @Override
    public void onAlertPositiveClicked(int tag) {

    }

    @Override
    public void onAlertNegativeClicked(int tag) {

    }
}
