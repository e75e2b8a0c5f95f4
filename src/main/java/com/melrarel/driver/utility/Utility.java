package com.melrarel.driver.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.Patterns;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.melrarel.driver.R;
import com.melrarel.driver.SplashActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Utility {

    private static final String TAG = "MelraRel";

    /**
     * errNum the backend sends (with errFlag 1) when the session token is invalid or expired.
     */
    private static final int ERR_NUM_SESSION_EXPIRED = 6;

    public static void printLog(String msg) {
        Log.i(TAG, msg);
    }

    public static void printLog(String tag, String msg) {
        Log.i(tag, msg);
    }

    /**
     * The current time in GMT as "yyyy-MM-dd HH:mm:ss", the form the backend reads and sends.
     */
    public static String getCurrentGmtTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        return dateFormat.format(new Date());
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * The phone's id from TelephonyManager; needs READ_PHONE_STATE, without it this returns "".
     */
    public static String getDeviceId(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            return telephonyManager.getDeviceId();
        } catch (SecurityException e) {
            printLog("Utility getDeviceId: " + e);
            return "";
        }
    }

    /**
     * Two decimals with a '.', e.g. "12.5" gives "12.50". Text that is no number ("", ".", null)
     * gives "0.00".
     */
    public static String getFormattedPrice(String price) {
        double value;
        try {
            value = Double.parseDouble(price);
        } catch (NumberFormatException | NullPointerException e) {
            value = 0;
        }
        return String.format(Locale.US, "%.2f", value);
    }

    /**
     * Seconds as "HH:MM:SS", e.g. 3725 gives "01:02:05".
     */
    public static String getDurationString(int seconds) {
        int hours = seconds / 3600;
        int minutes = (seconds % 3600) / 60;
        int secs = seconds % 60;
        return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, secs);
    }

    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    public static boolean isGpsEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * The last known location (GPS first, then network) as {latitude, longitude}; {0, 0} when
     * there is none or the location permission is not granted.
     */
    public static double[] getLocation(Context context) {
        double[] latLng = new double[2];
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            if (location != null) {
                latLng[0] = location.getLatitude();
                latLng[1] = location.getLongitude();
            }
        } catch (SecurityException e) {
            printLog("Utility getLocation: " + e);
        }
        return latLng;
    }

    public static void copyStream(InputStream inputStream, OutputStream outputStream) throws IOException {
        byte[] buffer = new byte[8192];
        int count;
        while ((count = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, count);
        }
    }

    public static boolean validateEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static void showToastForError(Context context) {
        Toast.makeText(context, context.getString(R.string.oops) + " " + context.getString(R.string.smthWentWrong),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Resets what SessionManager keeps of the finished or cancelled booking; the driver's status on
     * the booking goes back to off the job.
     */
    public static void clearLastBookingDtls(SessionManager sessionMgr) {
        sessionMgr.setIsJobAccepted(false);
        sessionMgr.setIsArvdAtShop(false);
        sessionMgr.setIsOrdrPickd(false);
        sessionMgr.setIsInvoiceGenerated(false);
        sessionMgr.setIsSignatureTaken(false);
        sessionMgr.setIsOrderStarted(false);
        sessionMgr.setIsDistanceCalculatorStarted(false);
        sessionMgr.setIsDistanceCalculatorStopped(false);
        sessionMgr.setDistanceInDouble("0.0");
        // -1 / "-1" are the getters' defaults for "no timer saved"
        sessionMgr.setElapsedTimeJobAcptd(-1);
        sessionMgr.setTimeAtActPausedJobAcptd("-1");
        sessionMgr.setElapsedTimeShopToDeliver(-1);
        sessionMgr.setTimeAtActPausedArvdAtShop("-1");
        sessionMgr.setTimeAtActPausedOrdrPickd("-1");
        sessionMgr.setLastBookingIDChannel("");
        sessionMgr.setPasChannel("");
        sessionMgr.setDriverStatusOnBooking(VariableConstants.OFF_THE_JOB);
    }

    /**
     * Shows the server's message of an answer with errFlag 1. For errNum 6 (session token invalid)
     * it logs the driver out as MainActivity does: MyService and PubNub stopped, session cleared,
     * SplashActivity opened as a new task and the calling screen closed.
     *
     * @param isCancelable passed on to adNotificationAlert: true lets back or a touch outside close the message too
     */
    public static void apiErrorResponseHandler(Context context, int errNum, String errMsg, boolean isCancelable) {
        if (errNum == ERR_NUM_SESSION_EXPIRED) {
            Toast.makeText(context.getApplicationContext(), errMsg, Toast.LENGTH_LONG).show();
            context.stopService(ApplicationController.getMyServiceIntent());
            // stopPubnub() also unsubscribes
            MyPubnub.getInstance(context).stopPubnub();
            new SessionManager(context).clearSharedPrefs();
            Intent intent = new Intent(context, SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
            if (context instanceof Activity) {
                ((Activity) context).finish();
            }
        } else {
            MyAlertDialogs.getInstance().adNotificationAlert(context, context.getString(R.string.oops), errMsg, isCancelable);
        }
    }
}
