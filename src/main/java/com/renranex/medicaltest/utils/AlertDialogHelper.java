package com.renranex.medicaltest.utils;

import android.app.AlertDialog;
import android.content.Context;

public class AlertDialogHelper {

    /**
     * Shows the message with an OK button that closes the dialog.
     */
    public static void showSimpleAlertDialog(Context context, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        // A null listener is enough, because the positive button dismisses the dialog by itself.
        builder.setPositiveButton("OK", null);
        builder.show();
    }
}
