/*
 * Starts MyService with the app's own intent and feeds it location fixes through moveTo. It then
 * checks three places a fix reaches: the session's current position, the running distance, and
 * messages on the dispatch_server channel. The second test drives two legs in a German locale and
 * restarts the service between them. It expects the distance to keep adding up across the restart.
 */
package com.melrarel.driver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.melrarel.driver.utility.ApplicationController;
import com.melrarel.driver.utility.MyService;
import com.melrarel.driver.utility.SessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.util.Locale;


/** MyService as the app starts it; a later fix comes after the app's 3 s update interval, which the phone honours. */
public class LocationServiceTest extends AppTestBase {

    @Test
    public void fixesReachTheSessionTheDistanceAndPubNubWhileOnTheJob() {
        SessionManager session = logIn();
        // Both flags are set before the service is created, so it starts already on the job with
        // distance counting on.
        session.setIsDriverOnJob(true);
        session.setIsDistanceCalculatorStarted(true);
        ServiceController<MyService> service = Robolectric
                .buildService(MyService.class, ApplicationController.getMyServiceIntent()).create().startCommand(0, 1);
        // Running the main looper lets whatever the service posted while being created and started
        // run before the first fix arrives.
        shadowOf(Looper.getMainLooper()).idle();
        moveTo(37.7800, -122.4100);
        waitFor("the fix in the session", () -> session.getDriverCurrentLat() == 37.78);
        assertEquals(-122.41, session.getDriverCurrentLng(), 0);
        // 0.0009 degrees of latitude is about 100 m (0.0009 × ~111,195 m per degree ≈ 100.08 m),
        // which is why the wait accepts 99 to 101.
        moveTo(37.7809, -122.4100);
        waitFor("the distance driven", () -> session.getDistanceInDouble() > 99 && session.getDistanceInDouble() < 101);
        // The message is matched as text: lt and lg are quoted strings, and -122.4100 appears as
        // -122.41 without its trailing zeros.
        waitFor("the location on PubNub", () -> server.messages("dispatch_server").stream()
                .anyMatch(m -> m.contains("\"lt\":\"37.7809\"") && m.contains("\"lg\":\"-122.41\"")));
        service.destroy();
    }

    /** A phone set to German writes decimals with a comma; a service started again mid-job goes on from the stored total. */
    @Test
    public void theDistanceAddsUpInACommaLocaleAndAcrossAStartOfANewService() {
        // The default locale is JVM-wide, so it is saved here and restored in finally, or later
        // tests would run under the German one.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            SessionManager session = logIn();
            session.setIsDistanceCalculatorStarted(true);
            // Leg 1 drives 37.7800 to 37.7809 and leg 2 drives 37.7809 to 37.7818, about 100 m
            // each. The 200 m expected after leg 2 holds only if the new service continues from
            // the stored total.
            for (int leg = 1; leg <= 2; leg++) {
                ServiceController<MyService> service = Robolectric
                        .buildService(MyService.class, ApplicationController.getMyServiceIntent()).create().startCommand(0, 1);
                shadowOf(Looper.getMainLooper()).idle();
                moveTo(37.7800 + 0.0009 * (leg - 1), -122.4100);
                moveTo(37.7809 + 0.0009 * (leg - 1), -122.4100);
                double driven = 100 * leg;
                waitFor("the distance of " + leg + " legs", () -> Math.abs(session.getDistanceInDouble() - driven) < 1);
                // Each leg's service is destroyed before the next one is built, so only one
                // service handles fixes at a time.
                service.destroy();
            }
        } finally {
            Locale.setDefault(locale);
        }
    }
}
