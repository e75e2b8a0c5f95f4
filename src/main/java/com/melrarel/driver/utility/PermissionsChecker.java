/*
 * Checks runtime permissions and handles refusals. MyPermissionConstants maps each supported
 * permission to its Android manifest name. checkPermission requests only the permissions not yet
 * granted and returns at once when none are missing; the activity then handles the system's answer
 * in onRequestPermissionsResult. When the user has refused with "never ask again",
 * aDialogOnPermissionDenied explains this and can open the app's detail page in system settings,
 * where the permission can be granted by hand.
 */
package com.melrarel.driver.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.melrarel.driver.R;

import java.util.ArrayList;
import java.util.List;

public class PermissionsChecker {

    /**
     * Callers pass these constants instead of raw strings, so only the six listed permissions can
     * be checked here.
     */
    public enum MyPermissionConstants {
        PERMISSION_READ_PHONE_STATE(android.Manifest.permission.READ_PHONE_STATE),
        PERMISSION_CAMERA(android.Manifest.permission.CAMERA),
        PERMISSION_READ_EXTERNAL_STORAGE(android.Manifest.permission.READ_EXTERNAL_STORAGE),
        PERMISSION_WRITE_EXTERNAL_STORAGE(android.Manifest.permission.WRITE_EXTERNAL_STORAGE),
        PERMISSION_ACCESS_FINE_LOCATION(android.Manifest.permission.ACCESS_FINE_LOCATION),
        PERMISSION_ACCESS_COARSE_LOCATION(android.Manifest.permission.ACCESS_COARSE_LOCATION);

        private final String permission;

        MyPermissionConstants(String permission) {
            this.permission = permission;
        }

        public String getPermission() {
            return permission;
        }
    }

    /**
     * True when every permission of the list is granted. Otherwise it asks for the missing ones
     * and returns false; the answer comes to the activity's onRequestPermissionsResult with
     * requestCode.
     */
    public static boolean checkPermission(Activity activity, List<MyPermissionConstants> permissionList, int requestCode) {
        // Collects the names of permissions not yet granted. An empty input list leaves nothing
        // missing, so true comes back without any request.
        List<String> missingPermissions = new ArrayList<>();
        for (MyPermissionConstants myPermission : permissionList) {
            if (ContextCompat.checkSelfPermission(activity, myPermission.getPermission()) != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(myPermission.getPermission());
            }
        }

        if (missingPermissions.isEmpty()) {
            return true;
        }

        // All missing permissions go into one request. For example, with camera granted and both
        // storage permissions missing, the array holds just the two storage names.
        ActivityCompat.requestPermissions(activity, missingPermissions.toArray(new String[missingPermissions.size()]), requestCode);
        return false;
    }

    /**
     * For permissions denied with "never ask again": explains and offers the app's settings.
     */
    public static void aDialogOnPermissionDenied(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.util_permission_denied_title);
        builder.setMessage(R.string.util_permission_denied_message);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.util_settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The package URI points the settings screen at this app rather than at the
                // general app list.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", activity.getPackageName(), null));
                activity.startActivity(intent);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
}
