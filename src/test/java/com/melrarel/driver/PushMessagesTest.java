/*
 * Sends push intents to GcmBroadcastReceiver and runs the MyGcmListenerService it starts, then
 * checks what each action causes. A new booking posts a notification and opens MainActivity. On an
 * open MainActivity a booking fills the card, and payment and tip pushes set session fields and
 * show dialogs. A cancel dialog closes JobAcceptedActivity. push builds the intent from key/value
 * pairs, and dialogMessage reads the newest alert's text.
 */
package com.melrarel.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.melrarel.driver.gcm.MyGcmListenerService;
import com.melrarel.driver.home.JobAcceptedActivity;
import com.melrarel.driver.home.MainActivity;
import com.melrarel.driver.utility.SessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

/** Pushes as the push service delivers them: to GcmBroadcastReceiver, which starts MyGcmListenerService. */
public class PushMessagesTest extends AppTestBase {

    /**
     * Arguments come in key, value pairs; an odd count runs past the array's end at
     * keysAndValues[i + 1].
     */
    private void push(String... keysAndValues) {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            push.putExtra(keysAndValues[i], keysAndValues[i + 1]);
        }
        // Clearing first makes getNextStartedService return the service this receive started, not
        // one queued by an earlier push.
        shadowOf(app).clearStartedServices();
        new GcmBroadcastReceiver().onReceive(app, push);
        Intent started = shadowOf(app).getNextStartedService();
        // Robolectric only records a started service, so the service is built from that intent and
        // its start command run here, before push returns.
        Robolectric.buildService(MyGcmListenerService.class, started).create().startCommand(0, 1);
    }

    private String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void aNewBookingPushPostsANotificationAndOpensMainWithTheBooking() {
        SessionManager session = logIn();
        push("action", "7", "msg", "You have a new booking", "bid", "1001");
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(0);
        assertEquals("You have a new booking", n.extras.getString(Notification.EXTRA_TEXT));
        // The notification must carry the app's own new_booking_alert sound as an android.resource
        // URI.
        assertEquals(Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.new_booking_alert), n.sound);
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("1001", session.getLastRcvdOrderID());
    }

    @Test
    public void pushActionsReachTheOpenScreens() {
        SessionManager session = logIn();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = main.get();
        // The push is sent only after MainActivity shows its booking status, so it meets a screen
        // that has finished loading.
        waitFor("the booking status", () -> activity.findViewById(R.id.llOffTheJob).isSelected());
        Map<String, String> booking = server.booking("1001");
        // dt and e are taken from the server's own record of booking 1001, so they match what the
        // app will ask the server for.
        push("action", "51", "msg", "New booking", "bid", "1001", "dt", booking.get("apptDt"), "e", booking.get("email"));
        waitFor("the booking card", () -> text(activity, R.id.tvStoreName).equals("Green Leaf Grocery"));
        assertEquals("Booking ID: 1001", text(activity, R.id.tvBookingId));

        push("action", "11", "msg", "Payment", "payload", "You were paid $ 12.50");
        // The payment push both raises the payment flag and stores its payload in the session
        // before any dialog is shown.
        assertTrue(session.isFlagForPayment());
        assertEquals("You were paid $ 12.50", session.getPayload());
        waitFor("the payment message", () -> "You were paid $ 12.50".equals(dialogMessage()));
        push("action", "12", "msg", "Payment", "payload", "Tip received $ 2.00");
        assertEquals("Tip received $ 2.00", session.getPayload());
        waitFor("the tip message", () -> "Tip received $ 2.00".equals(dialogMessage()));
        Intent other = new Intent("com.embed.anddroidpushntificationdemo11.push");  // the same action sent by another app
        other.putExtra("action", "11");
        other.putExtra("payload", "You were paid $ 99.00");
        // The same action and payload from a plain broadcast must not reach the dialog; the
        // message stays the tip text.
        app.sendBroadcast(other);
        // Running the looper lets any receiver of the broadcast run before the assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Tip received $ 2.00", dialogMessage());
        main.pause().stop().destroy();

        ActivityController<JobAcceptedActivity> job =
                Robolectric.buildActivity(JobAcceptedActivity.class, bookingAt(JobAcceptedActivity.class, "6")).setup();
        push("action", "4", "msg", "Cancelled", "payload", "The customer cancelled");
        waitFor("the cancel dialog", () -> "The customer cancelled".equals(dialogMessage()));
        // Pressing the positive button of the cancel dialog is what finishes the job screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the job screen to close", () -> job.get().isFinishing());
        job.pause().stop().destroy();
    }
}
