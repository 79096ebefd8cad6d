package com.renranex.medicaltest.helper;

/**
 * The app's debug log under one tag.
 */
public class Log {

    private static final String TAG = "MedicalTest";

    /**
     * Debug level only; every message goes under the MedicalTest tag.
     */
    public static void d(String message) {
        android.util.Log.d(TAG, message);
    }
}
