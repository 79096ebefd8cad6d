/*
 * Stand-in for com.google.firebase.FirebaseApp of the Firebase SDK (Google's crash reporting and
 * app services), which no public registry serves to this build. It only writes to the log.
 */
package com.google.firebase;

import android.content.Context;
import android.util.Log;

public class FirebaseApp {

    private static final String TAG = "FirebaseApp";
    private static FirebaseApp sInstance;

    private FirebaseApp() {
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseApp();
            Log.d(TAG, "initializeApp for " + context.getPackageName());
        }
        return sInstance;
    }
}
