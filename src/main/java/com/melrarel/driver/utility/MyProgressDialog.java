package com.melrarel.driver.utility;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * One progress dialog shared by all screens: showing a new one closes the one before.
 */
public class MyProgressDialog {

    private static ProgressDialog progressDialog;

    public static void showProgressDialog(Context context, String message) {
        dismissProgressDialog();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    /**
     * Does nothing when no dialog shows.
     */
    public static void dismissProgressDialog() {
        if (progressDialog != null) {
            try {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (IllegalArgumentException e) {
                // the window of its screen is already gone
                Utility.printLog("MyProgressDialog dismissProgressDialog: " + e);
            }
            progressDialog = null;
        }
    }
}
