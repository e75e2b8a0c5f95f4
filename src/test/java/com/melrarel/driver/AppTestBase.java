/*
 * Shared setup and helpers for Robolectric tests that drive the app against a local stub backend.
 * Before each test it starts the stub server once per JVM, points the host, S3 and PubNub system
 * properties at it, resets its data, grants permissions and gives the phone a device id and a GPS
 * fix. After each test it stops PubNub if it was created. Helpers pump the main looper while
 * waiting, read UI state, force network failures, post to the backend directly and take a driver
 * through login and booking statuses, so subclasses can open any job screen.
 */
package com.melrarel.driver;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melrarel.driver.pojos.AppointmentDtlsData;
import com.melrarel.driver.pojos.AppointmentDtlsPojo;
import com.melrarel.driver.utility.MyPubnub;
import com.melrarel.driver.utility.OkHttpRequest;
import com.melrarel.driver.utility.ServiceUrls;
import com.melrarel.driver.utility.SessionManager;
import com.melrarel.driver.utility.VariableConstants;
import com.melrarel.stubserver.StubServer;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Starts the stub server once, points the app's settings at it and does the phone's part for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static final String EMAIL = "driver@example.com";
    protected static final String PASSWORD = "secret1";
    /**
     * The server is static so one instance serves every test in the JVM; it is reset between tests
     * instead of restarted.
     */
    protected static StubServer server;

    protected Application app;

    @Before
    public void phoneAndServer() {
        // Port 0 lets the server pick a free port. The properties are set only on this first
        // start, because the same server and port stay in use for later tests.
        if (server == null) {
            server = StubServer.start(0);
            String base = "http://127.0.0.1:" + server.port() + "/";
            System.setProperty("melrarel.host.url", base + "services_v5.php/");
            System.setProperty("melrarel.s3.endpoint", base);
            System.setProperty("melrarel.pubnub.origin", "127.0.0.1:" + server.port());
        }
        server.reset();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Utility.getDeviceId then returns this fixed id instead of the shadow's default.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Gives Utility.getLocation a last known GPS fix, so it does not fall back to {0, 0}.
        moveTo(37.7749, -122.4194);
        VariableConstants.IS_LOCATION_FIND = false;
    }

    @After
    public void stopPubnub() {
        // The field is read by reflection so the check does not create the PubNub instance just to
        // stop it.
        if (ReflectionHelpers.getStaticField(MyPubnub.class, "myPubnub") != null) {
            MyPubnub.getInstance(app).stopPubnub();
        }
    }

    /** A GPS fix at this place, as the phone reports it 4 s after the last one (the app asks for one per 3 s). */
    protected void moveTo(double lat, double lng) {
        // idleFor also runs every task posted on the main looper that falls due within those 4 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        // Runs the deliveries posted to the main looper, so the fix has reached the app by the
        // time this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for at most 15 seconds. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // The deadline uses wall-clock time because the stub server answers on real threads. Each
        // pass idles the looper to run the callbacks posted by OkHttpRequest.deliver, then sleeps
        // 20 ms.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Checks once more after the deadline, so a condition met during the last sleep still
        // passes; otherwise the failure message names what was awaited.
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    /** Waits until the activity starts another one and returns that Intent. */
    protected static Intent waitForStarted(Activity activity, Class<?> started) {
        Intent[] next = new Intent[1];
        waitFor(started.getSimpleName(), () -> {
            // Peeks first so a matching Intent is taken exactly once. Any other started Intent is
            // consumed and dropped, so the next one can be examined on a later pass.
            Intent intent = shadowOf(activity).peekNextStartedActivity();
            if (intent != null && intent.getComponent() != null
                    && intent.getComponent().getClassName().equals(started.getName())) {
                next[0] = shadowOf(activity).getNextStartedActivity();
                return true;
            }
            if (intent != null) {
                shadowOf(activity).getNextStartedActivity();
            }
            return false;
        });
        return next[0];
    }

    /** Waits for an alert of the app (not the progress dialog) and returns it. */
    protected static AlertDialog waitForAlert() {
        // ProgressDialog extends AlertDialog, so it is excluded here; otherwise MyProgressDialog's
        // dialog would count as an alert.
        waitFor("an alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Runs the steps while the app's requests to URLs that end with the given text fail as with no network. */
    protected static void failingRequests(String urlEnd, Runnable steps) {
        // This is the static client that OkHttpRequest, HttpJsonRequest and MyAmazonS3 all send
        // through, so the interceptor covers all three.
        List<Interceptor> interceptors = ((OkHttpClient) ReflectionHelpers.getStaticField(OkHttpRequest.class, "client")).interceptors();
        Interceptor offline = chain -> {
            // urlString is the full URL, so for example urlEnd "getAppointmentDetails" fails only
            // that service. The IOException reaches OkHttpRequest's onFailure just as a dead
            // network would.
            if (chain.request().urlString().endsWith(urlEnd)) {
                throw new IOException("No network");
            }
            return chain.proceed(chain.request());
        };
        interceptors.add(offline);
        try {
            steps.run();
        } finally {
            // The interceptor is removed in finally because the client is static, and a failing
            // step must not leave later tests offline.
            interceptors.remove(offline);
        }
    }

    protected static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    protected SessionManager session() {
        return new SessionManager(app);
    }

    /** Opens the login screen and waits until it holds the push token, which login and sign-up send. */
    protected static ActivityController<SplashActivity> openSplash() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // regId is a private field of SplashActivity, read by reflection; it stays null until the
        // push token arrives.
        waitFor("the push token", () -> ReflectionHelpers.getField(splash.get(), "regId") != null);
        return splash;
    }

    /** Logs the seeded driver in through the login screen and returns the session it saved. */
    protected SessionManager logIn() {
        ActivityController<SplashActivity> splash = openSplash();
        SplashActivity activity = splash.get();
        ((TextView) activity.findViewById(R.id.etEmail_splashAct)).setText(EMAIL);
        ((TextView) activity.findViewById(R.id.etPassword_splashAct)).setText(PASSWORD);
        activity.findViewById(R.id.btnLogin_splashAct).performClick();
        // Login counts as done once MainActivity is started. The splash is then taken to the end
        // of its lifecycle so it does not linger into later steps.
        waitForStarted(activity, com.melrarel.driver.home.MainActivity.class);
        splash.pause().stop().destroy();
        return session();
    }

    /** A form POST to the stub backend, as the app sends it; returns the JSON answer. */
    protected static String post(String service, String... keysAndValues) {
        try {
            StringBuilder form = new StringBuilder();
            for (int i = 0; i < keysAndValues.length; i += 2) {
                // Arguments come in key, value pairs: keys are sent as given and values are
                // URL-encoded. An odd count makes the last key's value lookup throw
                // ArrayIndexOutOfBoundsException.
                form.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=')
                        .append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
            }
            // With output enabled, HttpURLConnection sends a POST. An error status makes
            // getInputStream throw, and that ends as a RuntimeException.
            HttpURLConnection c = (HttpURLConnection) new URL(ServiceUrls.HOST_URL + service).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.getOutputStream().write(form.toString().getBytes("UTF-8"));
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), "UTF-8");
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Logs in unless the driver already is (a second login replaces the token), has the server hand the driver booking
     * 1001 and brings it to the given status; returns the Intent that the app builds for the screen of that status
     * (HomeFragment.startNxtActivity).
     */
    protected Intent bookingAt(Class<?> screen, String... statuses) {
        SessionManager session = session().getIsDriverLoggedIn() ? session() : logIn();
        String token = session.getSessionToken();
        // The driver's status is set to "3" before the booking is fetched; then each given status
        // is applied in the order passed.
        post("updateMasterStatus", "ent_sess_token", token, "ent_status", "3");
        // Seeded booking 1001 supplies the passenger email and appointment date that every later
        // call uses as its key.
        Map<String, String> booking = server.booking("1001");
        for (String status : statuses) {
            post("updateApptStatus", "ent_sess_token", token, "ent_pas_email", booking.get("email"),
                    "ent_appnt_dt", booking.get("apptDt"), "ent_response", status);
        }
        String details = post("getAppointmentDetails", "ent_sess_token", token, "ent_email", booking.get("email"),
                "ent_appnt_dt", booking.get("apptDt"));
        // The details are parsed with Gson into the app's own pojo. The booking id and passenger
        // channel are stored so the session holds the same booking that the returned Intent
        // carries.
        AppointmentDtlsData data = new Gson().fromJson(details, AppointmentDtlsPojo.class).getData();
        session.setLastRcvdOrderID(data.getBid());
        session.setPasChannel(data.getPasChn());
        Intent intent = new Intent(app, screen);
        intent.putExtra("isFromBookings", false);
        intent.putExtra("appointmentDetails", data);
        return intent;
    }
}
