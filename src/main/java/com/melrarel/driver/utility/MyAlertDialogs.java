/*
 * Builds and shows AlertDialogs for three cases: a plain message with OK, a message whose OK
 * finishes an activity, and a prompt that sends the user to the system location settings. One
 * lazily created instance serves all callers. It keeps no dialog state, so each method builds a
 * fresh dialog from the context it is given.
 */
package com.melrarel.driver.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.melrarel.driver.R;

public class MyAlertDialogs {

    private static MyAlertDialogs myAlertDialogs;

    private MyAlertDialogs() {
    }

    /**
     * The class has no field besides this instance, so sharing it carries nothing from one dialog
     * to the next.
     */
    public static MyAlertDialogs getInstance() {

        if (myAlertDialogs == null) {
            myAlertDialogs = new MyAlertDialogs();
        }

        return myAlertDialogs;
    }

    /**
     * An alert with an OK button.
     *
     * @param isCancelable true lets back or a touch outside close it too
     */
    public void adNotificationAlert(Context context, String title, String message, boolean isCancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(isCancelable);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * An alert whose OK closes the given screen.
     */
    public void adFinishCrntActivity(final Activity activity, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message);
        // The dialog is not cancelable, so back and outside touches do nothing and OK, which also
        // finishes the activity, is the only way out.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The dialog is dismissed first, so its window is removed before the activity that
                // owns it finishes.
                activity.finish();
            }
        });
        builder.create().show();
    }

    /**
     * Asks to switch location on; its button opens the location settings, whose return the
     * activity gets in onActivityResult with VariableConstants.REQUEST_CODE_FOR_SETTING.
     */
    public void adEnableGPS(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.util_gps_off_title);
        builder.setMessage(R.string.util_gps_off_message);
        builder.setPositiveButton(R.string.util_settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The result returns to this same activity. The dialog does not check whether
                // location was actually switched on, so the activity has to check again, for
                // example with Utility.isGpsEnabled.
                activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                        VariableConstants.REQUEST_CODE_FOR_SETTING);
            }
        });
        // Cancel only closes the prompt, and the activity gets no callback.
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
}
