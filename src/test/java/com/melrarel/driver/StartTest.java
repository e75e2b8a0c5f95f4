/*
 * Checks the splash screen's two start paths. A driver already marked logged in is sent straight
 * to MainActivity. Otherwise the driver is asked for the phone-state permission, the splash gets a
 * device id and a push token, and the login panel slides in. StartApp also calls waitForLoginPanel
 * to reach the same resting screen before printing it.
 */
package com.melrarel.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.melrarel.driver.home.MainActivity;
import com.melrarel.driver.utility.Scaler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

public class StartTest extends AppTestBase {

    @Test
    public void aLoggedInDriverGoesStraightToMain() {
        session().setIsDriverLoggedIn(true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitForStarted(splash, MainActivity.class);
    }

    @Test
    public void otherwiseItAsksPermissionsRegistersForPushAndSlidesTheLoginPanelIn() throws Exception {
        // Denying the permission first makes the splash request it, which Robolectric records as
        // an ACTION_REQUEST_PERMISSIONS activity start.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(splash).getNextStartedActivity().getAction());
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.READ_PHONE_STATE, asked[0]);
        // The grant comes before the hand-delivered result, so any check the activity repeats
        // inside the callback also passes.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        splash.onRequestPermissionsResult(12345, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("356938035643809", ReflectionHelpers.getField(splash, "deviceId"));
        waitForLoginPanel(splash);
        String token = InstanceID.getInstance(app).getToken("", GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
        waitFor("the push token", () -> token.equals(ReflectionHelpers.getField(splash, "regId")));
        // The permission intent was already taken off the queue above, so null here means the
        // splash started nothing else and stays on its login panel.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    /** Runs the clock until the login panel has slid up to its place (y 375 of the 800 the layout is drawn for). */
    static void waitForLoginPanel(SplashActivity splash) {
        View panel = splash.findViewById(R.id.svloginAndRegisterLayout);
        // The target is 375 scaled by the vertical factor and rounded to a whole pixel. For
        // example, a factor of 1.5 gives 562.5, which rounds to 563, and getY() must equal that
        // exactly.
        float y = Math.round(375 * Scaler.getScalingFactor(splash)[1]);
        waitFor("the login panel", () -> {
            // The condition advances the main looper by 100 ms each time it is evaluated, so the
            // slide animation moves on between checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return panel.getY() == y;
        });
    }
}
