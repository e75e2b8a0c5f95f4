/*
 * Opens MainActivity while logged in and drives its drawer to the profile, My bookings, About and
 * Share screens. openMain keeps the controller in main, which closeMain tears down after each
 * test. screen runs the main looper and returns the view of the fragment in frameLayoutMainAct.
 * drawerItem clicks a drawer position and returns that screen, and started reads the next activity
 * MainActivity launched.
 */
package com.melrarel.driver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.melrarel.driver.home.InvoiceActivity;
import com.melrarel.driver.home.MainActivity;
import com.melrarel.driver.pojos.AppointmentDtlsData;
import com.melrarel.driver.utility.OkHttpRequest;
import com.melrarel.driver.utility.ServiceUrls;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/** The drawer's side screens of MainActivity: profile, my bookings, about and share. */
public class SideScreensTest extends AppTestBase {

    /**
     * Set by openMain; closeMain dereferences it after every test, so each test must open main
     * first.
     */
    private ActivityController<MainActivity> main;

    private MainActivity openMain() {
        logIn();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        return main.get();
    }

    private View screen() {
        shadowOf(Looper.getMainLooper()).idle();
        // Fragment transactions are committed asynchronously, so the looper must run before
        // findFragmentById sees the newly shown fragment.
        return main.get().getSupportFragmentManager().findFragmentById(R.id.frameLayoutMainAct).getView();
    }

    private View drawerItem(int position) {
        ((ListView) main.get().findViewById(R.id.lvNavdrawer)).performItemClick(null, position, position);
        return screen();
    }

    private Intent started() {
        return shadowOf(main.get()).getNextStartedActivity();
    }

    @After
    public void closeMain() {
        main.pause().stop().destroy();
    }

    @Test
    public void profileShowsTheServersFiguresAndThePicture() throws Exception {
        MainActivity activity = openMain();
        ListView drawer = activity.findViewById(R.id.lvNavdrawer);
        // The profile is opened by clicking the row view the adapter builds for position 0, so the
        // row's own click listener handles it.
        drawer.getAdapter().getView(0, null, drawer).performClick();
        View profile = screen();
        // The profile fills in when its request returns; the total earning is the sign that it
        // has, and the other figures are read after it.
        waitFor("the profile", () -> text(profile, R.id.tvTotalEarning).equals("$ 34.40"));
        assertEquals("Sam", text(profile, R.id.tvFirstName_ProfileLayout));
        assertEquals("4.5", text(profile, R.id.tvRating));
        assertEquals("2", text(profile, R.id.tvTotalBooking));
        assertEquals("$ 22.50", text(profile, R.id.tvWeekEarning));
        assertEquals("$ 22.50", text(profile, R.id.tvMonthEarning));
        assertEquals("$ 0.00", text(profile, R.id.tvTodayEarning));
        ImageView picture = profile.findViewById(R.id.ivProfilePic);
        // The picture loads asynchronously, so the test waits until the drawable is a
        // 100-pixel-wide bitmap.
        waitFor("the picture", () -> ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 100);
        // The file the session points to must hold the same bytes as the picture stored on S3.
        assertArrayEquals(server.s3Object("example-bucket/profilePictures/driver1.jpg"),
                Files.readAllBytes(new File(session().getDriverProfilePicPath()).toPath()));

        // the driver opens the profile again and leaves it for My bookings before its request fails
        Semaphore sent = new Semaphore(0), left = new Semaphore(0);
        // Lets all other requests through. It holds the profile request, signals that it was sent,
        // waits until the test allows it to go on, and then fails it with an IOException.
        Interceptor cut = chain -> {
            if (!chain.request().urlString().endsWith("getMasterProfile")) {
                return chain.proceed(chain.request());
            }
            sent.release();
            left.acquireUninterruptibly();
            throw new IOException("Network is unreachable");
        };
        // Reads the static client OkHttpRequest uses, so the interceptor sits in the app's own
        // calls.
        OkHttpClient client = ReflectionHelpers.getStaticField(OkHttpRequest.class, "client");
        client.interceptors().add(cut);
        drawer.getAdapter().getView(0, null, drawer).performClick();
        screen();
        // Bounded at 15 s, so the test fails instead of hanging if the profile request is never
        // sent.
        assertTrue(sent.tryAcquire(15, TimeUnit.SECONDS));
        // Removed once the held call is already inside it, so the My bookings requests go through
        // normally.
        client.interceptors().remove(cut);
        ListView list = drawerItem(2).findViewById(R.id.lvMyBookings);
        // Released only after My bookings is showing, so the failure arrives when the profile is
        // no longer the current screen.
        left.release();
        // A running count of zero means the failed profile call has finished, not just the
        // bookings request.
        waitFor("the bookings and the failed request", () -> list.getAdapter() != null
                && list.getAdapter().getCount() == 2 && client.getDispatcher().getRunningCallCount() == 0);
        // Running the looper once more lets callbacks posted by the failure run before teardown;
        // the test needs them not to throw.
        screen();
    }

    @Test
    public void myBookingsListsTheDriversBookingsAndOpensTheInvoice() {
        openMain();
        ListView list = drawerItem(2).findViewById(R.id.lvMyBookings);
        waitFor("the bookings", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // Row 1 is booking 901 and row 0 is 902, so the order of the list is checked as well as
        // its contents.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Booking ID: 901", text(row, R.id.tvBookingIdMyBookings));
        assertEquals("Bella Pizza", text(row, R.id.tvStoreNameMyBookings));
        // The cart total and duration texts are compared exactly, including their leading and
        // trailing spaces.
        assertEquals(" $  17.50", text(row, R.id.tvCartTotalMyBookings));
        assertEquals("0 h 25 m 0 s ", text(row, R.id.tvDurationMyBookings));
        assertEquals("Booking ID: 902", text(list.getAdapter().getView(0, null, list), R.id.tvBookingIdMyBookings));
        list.performItemClick(row, 1, 1);
        Intent invoice = started();
        assertEquals(InvoiceActivity.class.getName(), invoice.getComponent().getClassName());
        // The invoice is told it was opened from My bookings and gets the clicked row's booking as
        // a serializable extra.
        assertTrue(invoice.getBooleanExtra("isFromBookings", false));
        assertEquals("901", ((AppointmentDtlsData) invoice.getSerializableExtra("appointmentDetails")).getBid());
    }

    @Test
    public void aboutLinksOpenTheAppsPagesInTheBrowser() {
        openMain();
        View about = drawerItem(3);
        // links and urls are parallel arrays: each view must open the URL at the same index.
        int[] links = {R.id.tvAboutWeb, R.id.tvAboutFacebook, R.id.tvAboutTwitter};
        String[] urls = {ServiceUrls.APP_WEB_URL, ServiceUrls.APP_FB_URL, ServiceUrls.APP_TWITTER_URL};
        for (int i = 0; i < links.length; i++) {
            about.findViewById(links[i]).performClick();
            Intent view = started();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(urls[i], view.getDataString());
        }
    }

    @Test
    public void shareOffersTheWebAddressThroughAChooser() {
        openMain();
        // Drawer position 4 is the share screen this test relies on.
        drawerItem(4).findViewById(R.id.btnShare).performClick();
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(ServiceUrls.APP_WEB_URL));
    }
}
