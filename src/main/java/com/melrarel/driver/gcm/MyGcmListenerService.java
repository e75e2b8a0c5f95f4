/*
 * Receives push messages, logs every key and value, and routes on the "action" extra. The
 * new-booking actions ("7", "51") and payment actions ("11", "12") first record a flag in
 * SessionManager. They then forward the extras by local broadcast when the home fragment is marked
 * open, or launch MainActivity when the app is in the foreground. The cancel actions ("10", "4")
 * go out as a package-restricted global broadcast. Whatever the action, sendNotification then
 * posts a notification, reading the new-booking flag to pick its sound and clearing that flag.
 */
package com.melrarel.driver.gcm;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.melrarel.driver.R;
import com.melrarel.driver.home.MainActivity;
import com.melrarel.driver.utility.SessionManager;
import com.melrarel.driver.utility.Utility;
import com.google.android.gms.gcm.GcmListenerService;

import java.util.List;

/**
 * Handles incoming GCM messages: routes by the "action" extra to a broadcast or to MainActivity,
 * then always shows a notification.
 */
public class MyGcmListenerService extends GcmListenerService {

    private static final String TAG = "MyGcmListenerService";
    /**
     * These are assigned only when extras is non-null, so they are instance state that otherwise
     * keeps the values from the previous message.
     */
    private String message, action;
    private SessionManager sessionMgr;
    private boolean isNewBooking = false;

    @Override
    public void onMessageReceived(String from, Bundle data) {
        // The home-fragment flag and the foreground check are read once here, before any branch,
        // so every branch decides on the same snapshot.
        sessionMgr = new SessionManager(this);
        boolean isHomeFragOpen = sessionMgr.getIsHomeFragOpen();
        final Bundle extras = data;
        boolean isbackground = isApplicationSentToBackground(MyGcmListenerService.this);

        if (extras != null) {
            String str = "";
            for (String key : extras.keySet()) {

                str += " " + key + "=>" + extras.get(key) + ";";
            }
            Utility.printLog(TAG, "Data is" + str);
        }

        if (extras!=null) {
            if (extras.toString().length() > 0) {
                message = extras.getString("payload");
                action = extras.getString("action");
            }
        }

        // Both new-booking codes share one path; the flag is set before dispatch so the
        // notification posted at the end picks it up.
        if("7".equals(action) || "51".equals(action)){

            Utility.printLog("Animation action inside GCM action 7");

            String aptDateTime = extras.getString("dt");
            String email = extras.getString("e");
            final String bookingIdPush = extras.getString("bid");

            sessionMgr.setFlagNewBooking(true);
            if(isHomeFragOpen){
                Utility.printLog(TAG, "Animation action inside GCM action 7 RACING");
                Utility.printLog("Animation action inside GCM action 7 GCM GOT FIRST");
                // Only receivers registered through LocalBroadcastManager for this action string
                // see it, and they get every extra of the push.
                Intent homeIntent = new Intent("com.embed.anddroidpushntificationdemo11.push");
                homeIntent.setPackage(getPackageName());
                homeIntent.putExtras(extras);
                LocalBroadcastManager.getInstance(this).sendBroadcast(homeIntent);
            }else{
                // In the background nothing is started; the notification shown below is the only
                // signal.
                if (!isbackground) {

                    // The booking id is stored only on this launch path, not when the broadcast is
                    // sent instead.
                    sessionMgr.setLastRcvdOrderID(bookingIdPush);
                    final Intent i = new Intent(this, MainActivity.class);
                    // NEW_TASK is required to start an activity from a Service context; CLEAR_TOP
                    // drops the activities above an existing MainActivity.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);

                }
            }
        }else if("10".equals(action) || "4".equals(action)){
            // Unlike the other branches this uses Context.sendBroadcast, so receivers registered
            // with LocalBroadcastManager do not get it; setPackage limits delivery to this app.
            Intent homeIntent = new Intent("com.embed.anddroidpush.push.cancel");
            homeIntent.setPackage(getPackageName());
            Utility.printLog("extras=" + extras);
            homeIntent.putExtras(extras);
            sendBroadcast(homeIntent);
        }else if("11".equals(action)){

            // Actions 11 and 12 run identical code: the payment flag and raw payload are stored
            // before routing, so they reach SessionManager whether the broadcast, the launch or
            // neither happens.
            sessionMgr.setFlagForPayment(true);
            sessionMgr.setPayload(message);

            if(isHomeFragOpen){
                Intent homeIntent = new Intent("com.embed.anddroidpushntificationdemo11.push");
                homeIntent.setPackage(getPackageName());
                Utility.printLog("extras=" + extras);
                homeIntent.putExtras(extras);
                LocalBroadcastManager.getInstance(this).sendBroadcast(homeIntent);
            }else{
                if (!isbackground) {

                    final Intent i = new Intent(this, MainActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);

                }
            }



        }else if("12".equals(action)){

            sessionMgr.setFlagForPayment(true);
            sessionMgr.setPayload(message);

            if(isHomeFragOpen){
                Intent homeIntent = new Intent("com.embed.anddroidpushntificationdemo11.push");
                homeIntent.setPackage(getPackageName());
                Utility.printLog("extras=" + extras);
                homeIntent.putExtras(extras);
                LocalBroadcastManager.getInstance(this).sendBroadcast(homeIntent);
            }else{
                if (!isbackground) {

                    final Intent i = new Intent(this, MainActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);

                }
            }



        }

        // Runs after the action dispatch, so a new booking's notification gets its own sound.
        sendNotification(data.getString("msg"));
    }

    /**
     * Method to check if app sent in background or not.
     *
     * @param context the context
     * @return true, if application sent to background
     */
    public static boolean isApplicationSentToBackground(final Context context) {
        // Checks only the single most recent task: it returns true when that task's top activity
        // belongs to another package, and false when the list is empty or the top activity is this
        // app's.
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(context.getPackageName())) {

                return true;
            }
        }
        return false;
    }

    /**
     * Create and show a simple notification containing the received GCM message.
     *
     * @param msg GCM message received.
     */
    private void sendNotification(String msg) {
        long when = System.currentTimeMillis();
        NotificationManager notificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);

        String title = getString(R.string.app_name);

        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Request code 0 with FLAG_UPDATE_CURRENT makes each notification reuse and overwrite the
        // same PendingIntent, and FLAG_ONE_SHOT lets it fire once.
        PendingIntent intent =
                PendingIntent.getActivity(this, 0, notificationIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT);


        Notification notification=new NotificationCompat.Builder(this)
                .setContentIntent(intent)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_launcher)
                .setTicker(msg)
                .setWhen(when)
                .setContentTitle(title)
                .setContentText(msg)
                .build();


        SessionManager sessionManager = new SessionManager(MyGcmListenerService.this);

        // new bookings get their own alert sound, everything else the default one
        if(sessionManager.getFlagNewBooking()){
            // The sound is a raw resource URI built from the package name and the
            // new_booking_alert id; the flag is cleared right after, so only one notification per
            // booking gets this sound.
            notification.sound= Uri.parse("android.resource://" + getPackageName() + "/"	+ R.raw.new_booking_alert);
            sessionManager.setFlagNewBooking(false);
        }else{
            notification.defaults |= Notification.DEFAULT_SOUND;
        }

        notification.defaults |= Notification.DEFAULT_VIBRATE;


        // Id 0 is used for every notification, so each new one replaces the one still shown.
        notificationManager.notify(0, notification);
    }
}
