/*
 * Wraps a single lazily created ProgressDialog. show reuses that dialog and updates its message
 * and cancel setting, and hide dismisses it.
 */
package com.renranex.medicaltest.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * One wait dialog per helper. It is not cancellable unless setCancellable(true) is called, which
 * also applies to a dialog already showing.
 */
public class ProgressDialogHelper {

    private Context mContext;
    private ProgressDialog mProgressDialog;
    private boolean mCancellable = false;

    public ProgressDialogHelper(Context context) {
        mContext = context;
    }

    public void showProgressDialog(String message) {
        // The dialog is created once and kept, so later calls replace the message instead of
        // stacking dialogs.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setIndeterminate(true);
        }
        mProgressDialog.setMessage(message);
        mProgressDialog.setCancelable(mCancellable);
        mProgressDialog.setCanceledOnTouchOutside(false);
        // show is skipped when the dialog is already visible; the new message still appears.
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    public void hideProgressDialog() {
        // Does nothing before the first show or when already hidden. The dialog object is kept for
        // the next show.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    public void setCancellable(boolean cancellable) {
        mCancellable = cancellable;
        if (mProgressDialog != null) {
            mProgressDialog.setCancelable(cancellable);
        }
    }
}
