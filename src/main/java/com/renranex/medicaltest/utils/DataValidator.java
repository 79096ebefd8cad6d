package com.renranex.medicaltest.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Patterns;
import android.widget.EditText;

/**
 * Input and environment checks; they only check and change nothing.
 */
public class DataValidator {

    /**
     * True when the text is not null and not blank.
     */
    public static boolean isValid(String value) {
        // trim strips spaces and control characters, so "  " and "\n" are both invalid.
        return value != null && value.trim().length() > 0;
    }

    public static boolean isValidEmail(String email) {
        // isValid runs first, so a null never reaches the matcher. matches() needs the whole text
        // to fit, so surrounding spaces fail.
        return isValid(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * True when the field's text is valid.
     */
    public static boolean isDataValid(EditText editText) {
        return isValid(editText.getText().toString());
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A network that exists but is not connected, e.g. one still connecting, counts as
        // unavailable.
        return info != null && info.isConnected();
    }

    /**
     * The app's versionName, or null when it cannot be read.
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
