/*
 * Splash screen that registers itself with AppController, starts the config load, and opens
 * LoginActivity whether loading succeeds or fails. The listener is removed on either outcome and
 * again in onDestroy, so the controller does not call back into a finished activity.
 */
package com.renranex.medicaltest.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.renranex.medicaltest.R;
import com.renranex.medicaltest.app.AppController;
import com.renranex.medicaltest.interfaces.DataLoadListener;

public class SplashActivity extends AppCompatActivity implements DataLoadListener {
    private static final String TAG = SplashActivity.class.getName();

    private ProgressDialog progressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plash);
        Log.d(TAG, "onCreate");

        // listen to app controller
        AppController.getInstance().addListener(this);
        // fetch all reqd config data
        AppController.getInstance().initiateProcess();
    }

    @Override
    public void onDataLoaded() {
        AppController.getInstance().removeListener();
        startActivity(new Intent(SplashActivity.this,LoginActivity.class));
        finish();
    }

    @Override
    public void onDataLoadFailed() {
        // Failure is not shown to the user; the flow continues to login just as on success.
        AppController.getInstance().removeListener();
        startActivity(new Intent(SplashActivity.this,LoginActivity.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppController.getInstance().removeListener();
    }
}
