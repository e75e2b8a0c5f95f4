/*
 * Drives MainActivity in Robolectric against the stub server. It covers the drawer, going on and
 * off the job, an offered booking's card with accept and reject, and reopening the screen of an
 * unfinished booking on resume. openMain keeps the controller in main so that closeMain can tear
 * it down. It also waits until one of the job-status icons shows. bookingCard builds on openMain
 * by logging in and going on the job until a booking card appears.
 */
package com.melrarel.driver.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.melrarel.driver.AppTestBase;
import com.melrarel.driver.R;
import com.melrarel.driver.pojos.AppointmentDtlsData;
import com.melrarel.driver.utility.MyService;
import com.melrarel.driver.utility.SessionManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.Map;

/** The main screen, its drawer, going on the job, a new booking, accept/reject, resume. */
public class MainScreenTest extends AppTestBase {

    private ActivityController<MainActivity> main;

    @After
    public void closeMain() {
        if (main != null) {
            main.pause().stop().destroy();
        }
    }

    private MainActivity openMain() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = main.get();
        // Either icon counts, since which one shows depends on the driver's status.
        waitFor("the job status", () -> activity.findViewById(R.id.ivOffTheJob).getVisibility() == View.VISIBLE
                || activity.findViewById(R.id.ivOnTheJob).getVisibility() == View.VISIBLE);
        return activity;
    }

    private Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frameLayoutMainAct);
    }

    private MainActivity bookingCard() {
        logIn();
        MainActivity activity = openMain();
        activity.findViewById(R.id.llOnTheJob).performClick();
        waitFor("the booking card", () -> activity.findViewById(R.id.rlBookingDetails).getVisibility() == View.VISIBLE);
        return activity;
    }

    @Test
    public void drawerShowsTheDriverAndOpensEachScreen() {
        logIn();
        MainActivity activity = openMain();
        moveTo(37.7750, -122.4195);
        main.pause().resume();  // Home resumes with a location, and the driver leaves it within 2 s
        ListView drawer = activity.findViewById(R.id.lvNavdrawer);
        // The header is a fresh view built by the adapter for position 0, not the one on screen;
        // clicking it must still open the profile.
        View header = drawer.getAdapter().getView(0, null, drawer);
        assertEquals("Welcome, Sam", text(header, R.id.tvDriverName));
        assertTrue(shown(activity) instanceof HomeFragment);
        int[] titles = {R.string.my_booking, R.string.about, R.string.share};
        Class<?>[] screens = {MyBookingsFrag.class, AboutFragment.class, ShareFragment.class};
        for (int i = 0; i < 3; i++) {
            Class<?> screen = screens[i];
            // List positions 2 to 4 hold bookings, about and share, which puts each screen at i +
            // 2.
            drawer.performItemClick(null, i + 2, 0);
            waitFor(screen.getSimpleName(), () -> screen.isInstance(shown(activity)));
            assertEquals(activity.getString(titles[i]), text(activity, R.id.tvAbarTitle));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        header.performClick();
        waitFor("the profile", () -> shown(activity) instanceof ProfileFragment);
        assertEquals("Profile", text(activity, R.id.tvAbarTitle));
    }

    @Test
    public void goingOnAndOffTheJobStartsAndStopsTheServiceAndPubnub() {
        logIn();
        MainActivity activity = openMain();
        ShadowApplication phone = shadowOf(app);
        // Clearing the started services first makes the next one recorded the service that the tap
        // starts.
        phone.clearStartedServices();
        activity.findViewById(R.id.llOnTheJob).performClick();
        // The server's driver record must reach status 3 before the on-the-job icon is checked;
        // going off must bring it to 4.
        waitFor("server status 3", () -> "3".equals(server.driver(EMAIL).get("status")));
        waitFor("on the job", () -> activity.findViewById(R.id.ivOnTheJob).getVisibility() == View.VISIBLE);
        assertEquals(MyService.class.getName(), phone.getNextStartedService().getComponent().getClassName());
        assertTrue(session().getIsPubnubSubscribed() && session().getIsDriverOnJob());
        // Drains the stops recorded so far, so the stop read below is the one that going off the
        // job caused.
        while (phone.getNextStoppedService() != null) {
            phone.getNextStoppedService();
        }
        activity.findViewById(R.id.llOffTheJob).performClick();
        waitFor("server status 4", () -> "4".equals(server.driver(EMAIL).get("status")));
        waitFor("off the job", () -> activity.findViewById(R.id.ivOffTheJob).getVisibility() == View.VISIBLE);
        assertEquals(MyService.class.getName(), phone.getNextStoppedService().getComponent().getClassName());
        assertFalse(session().getIsPubnubSubscribed() || session().getIsDriverOnJob());
    }

    @Test
    public void aBookingFromPubnubShowsItsCardWithTheCountdown() {
        MainActivity activity = bookingCard();
        assertEquals("Booking ID: 1001", text(activity, R.id.tvBookingId));
        assertEquals("Green Leaf Grocery", text(activity, R.id.tvStoreName));
        assertEquals("350 Fell Street, San Francisco, CA 94102", text(activity, R.id.tvDropUpAddress));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlPBarCircularTimer).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnAccept).getVisibility());
        // The countdown must show two digits from 00 to 29, or exactly 30.
        assertTrue(text(activity, R.id.tvRemainTime).matches("[0-2][0-9]|30"));
        // The booking id must appear as the bare number 1001 in a message on the dispatch_server
        // channel.
        waitFor("the receipt on the server channel",
                () -> server.messages("dispatch_server").stream().anyMatch(m -> m.contains("\"bid\":1001")));
    }

    @Test
    public void acceptingOpensJobAccepted() {
        MainActivity activity = bookingCard();
        activity.findViewById(R.id.btnAccept).performClick();
        Intent next = waitForStarted(activity, JobAcceptedActivity.class);
        assertEquals("1001", ((AppointmentDtlsData) next.getSerializableExtra("appointmentDetails")).getBid());
        assertEquals("6", server.booking("1001").get("status"));
        // Accepting also stores the booking id as the last booking channel.
        assertEquals("1001", session().getLastBookingIDChannel());
    }

    @Test
    public void rejectingHidesTheCardAndTheServerPutsTheOrderBack() {
        MainActivity activity = bookingCard();
        activity.findViewById(R.id.btnReject).performClick();
        // The toast text is the server's answer, and the booking goes back to status 0.
        waitFor("the server's answer", () -> "Booking rejected".equals(latestToast()));
        assertEquals("0", server.booking("1001").get("status"));
        assertEquals(View.GONE, activity.findViewById(R.id.rlBookingDetails).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llOnOffJob).getVisibility());
    }

    @Test
    public void resumeReopensTheScreenOfTheUnfinishedBooking() {
        SessionManager session = logIn();
        // A stale customer channel and job-accepted flag are planted before opening, and the
        // asserts below show that MainActivity clears both when it starts.
        session.setPasChannel("customer_old");
        session.setIsJobAccepted(true);
        MainActivity activity = openMain();
        assertEquals("", session().getPasChannel());
        assertFalse(session().getIsJobAccepted());

        String token = session.getSessionToken();
        // The master status is set directly on the server, bypassing the UI, and the resume must
        // then bring up the card for booking 1001.
        post("updateMasterStatus", "ent_sess_token", token, "ent_status", "3");
        main.pause().resume();
        waitFor("the booking card", () -> activity.findViewById(R.id.rlBookingDetails).getVisibility() == View.VISIBLE);
        assertEquals("Booking ID: 1001", text(activity, R.id.tvBookingId));

        Map<String, String> booking = server.booking("1001");
        String[] statuses = {"6", "7", "8", "12"};
        Class<?>[] screens = {JobAcceptedActivity.class, ReachedStore.class, OrderPickedActivity.class, InvoiceActivity.class};
        session().setIsInvoiceGenerated(true);
        // Each pass sets the next status on the server, resumes, and expects the screen paired
        // with it by index, carrying that status in its booking extra. The pairs are 6 for
        // JobAccepted, 7 for ReachedStore, 8 for OrderPicked and 12 for Invoice.
        for (int i = 0; i < statuses.length; i++) {
            post("updateApptStatus", "ent_sess_token", token, "ent_pas_email", booking.get("email"),
                    "ent_appnt_dt", booking.get("apptDt"), "ent_response", statuses[i]);
            main.pause().resume();
            Intent next = waitForStarted(activity, screens[i]);
            assertEquals(statuses[i], ((AppointmentDtlsData) next.getSerializableExtra("appointmentDetails")).getStatus());
        }
        // By the end, the customer channel holds customer_alice rather than the stale value
        // planted earlier.
        assertEquals("customer_alice", session().getPasChannel());
    }
}
