/*
 * Checks that a booking arriving over PubNub, while a launcher activity and not this app is on
 * top, becomes a system notification. The test sets the driver's status on the server and marks
 * the session as already subscribed. It then subscribes MyPubnub and waits for the notification
 * text and the stored order id.
 */
package com.melrarel.driver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;

import com.melrarel.driver.utility.MyPubnub;
import com.melrarel.driver.utility.SessionManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

public class BackgroundBookingTest extends AppTestBase {

    @Test
    public void aBookingOnPubNubWhileTheAppIsInTheBackgroundPostsANotification() {
        SessionManager session = logIn();
        // The only running task has the launcher as its top activity, so a check of the top task
        // sees this app as not in the foreground.
        ActivityManager.RunningTaskInfo launcher = new ActivityManager.RunningTaskInfo();
        launcher.topActivity = new ComponentName("com.android.launcher", "com.android.launcher.Launcher");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(launcher));
        // The driver's status is set on the server before subscribing, so the booking is delivered
        // into that state.
        post("updateMasterStatus", "ent_sess_token", session.getSessionToken(), "ent_status", "3");
        session.setIsPubnubSubscribed(true); // as an app process ended while on the job leaves it
        MyPubnub.getInstance(app).subscribe();
        ShadowNotificationManager notifications =
                shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // Delivery is asynchronous, so the test waits until slot 0 holds a notification rather
        // than reading it at once.
        waitFor("the notification", () -> notifications.getNotification(0) != null);
        assertEquals("New Booking Came", notifications.getNotification(0).extras.getString(Notification.EXTRA_TEXT));
        // The booking id must land in the notification-specific order field of the session.
        assertEquals("1001", session.getLastRcvdOrderIDForNotification());
    }
}
