/*
 * Stand-in for com.google.firebase.crash.FirebaseCrash of the Firebase SDK (its crash reporting
 * service), which no public registry serves to this build. Logs and reports go to the log only.
 */
package com.google.firebase.crash;

import android.util.Log;

public class FirebaseCrash {

    private static final String TAG = "FirebaseCrash";

    /**
     * Only logs, unlike Firebase's logging service.
     */
    public static void log(String message) {
        Log.d(TAG, message);
    }

    /**
     * Only logs; Firebase uploads the report.
     */
    public static void report(Throwable throwable) {
        Log.e(TAG, "report", throwable);
    }
}
