/*
 * Drives each screen of an accepted booking in Robolectric against the stub server and checks both
 * the UI and what the server recorded. open builds a screen's intent through bookingAt from a list
 * of statuses, and start launches it and keeps its controller in screen so that closeScreen can
 * tear it down after the test. Tests that open several screens tear each one down by hand before
 * opening the next. slide, clickOk, typePrice and sign stand in for user gestures. Booking 1001 is
 * followed from JobAccepted through ReachedStore, OrderPicked and Invoice to Signature, along with
 * cancellation.
 */
package com.melrarel.driver.home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;
import com.melrarel.driver.AppTestBase;
import com.melrarel.driver.R;
import com.melrarel.driver.pojos.AppointmentDtlsData;
import com.melrarel.driver.pojos.AppointmentDtlsPojo;
import com.melrarel.driver.utility.MyService;
import com.melrarel.driver.utility.VariableConstants;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

/** The screens of an accepted booking, from the map to the signature, and cancelling. */
public class JobScreensTest extends AppTestBase {

    /**
     * Controller of the screen opened last; null means closeScreen has nothing left to destroy.
     */
    private ActivityController<? extends Activity> screen;

    @After
    public void closeScreen() {
        if (screen != null) {
            screen.pause().stop().destroy();
        }
    }

    private <T extends Activity> T open(Class<T> type, String... statuses) {
        return start(type, bookingAt(type, statuses));
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() runs the activity through create, start and resume, so the screen is visible and
        // its start-up work has begun when it is returned.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        screen = controller;
        return controller.get();
    }

    private static void slide(SeekBar bar) {
        // setProgress alone only reports a progress change, so the release callback is fired by
        // hand, since the screens act when the thumb is let go. 90 stands for a slide carried most
        // of the way; the removal test shows that a release at 50 is sent back to 0.
        bar.setProgress(90);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    private static void clickOk() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the button posted, so totals and row counts are
        // current when they are asserted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static GoogleMap map(FragmentActivity activity) {
        // Works only for a screen whose layout holds a SupportMapFragment at R.id.map; every
        // caller here passes a JobAcceptedActivity.
        return ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    @Test
    public void jobAcceptedShowsDriverAndStoreAndSlidingOpensReachedStore() {
        JobAcceptedActivity activity = open(JobAcceptedActivity.class, "6");
        GoogleMap map = map(activity);
        // Markers are added after the screen opens, so the test waits for both. Index 0 is the
        // driver and index 1 is the store, in the order they were added.
        waitFor("the two markers", () -> map.getMarkers().size() == 2);
        Marker driver = map.getMarkers().get(0), store = map.getMarkers().get(1);
        assertEquals(activity.getString(R.string.crntLoc), driver.getTitle());
        assertEquals(37.7749, driver.getPosition().latitude, 1e-6);
        assertEquals(37.7936, store.getPosition().latitude, 1e-6);
        assertEquals(-122.3958, store.getPosition().longitude, 1e-6);
        assertEquals("Green Leaf Grocery", text(activity, R.id.tvStoreNameJobAcpt));
        slide(activity.findViewById(R.id.seekbarArvdAtShop));
        waitForStarted(activity, ReachedStore.class);
        // The slide must have set the server's booking status to 7 before this screen finishes.
        assertEquals("7", server.booking("1001").get("status"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void reachedStoreChargesTheEditedOrderAndOpensOrderPicked() {
        ReachedStore activity = open(ReachedStore.class, "6", "7");
        LinearLayout items = activity.findViewById(R.id.llMainItemsListArvdAtShop);
        // Row 0 is the apples with a paper-bag sub row, row 1 is the milk, and row 2 is the
        // bouquet, whose price is an editable field. The total is 10.30 = 2×3.50 + 2×0.25 +
        // 1×2.80, and typing 5 for the bouquet raises it to 15.30.
        assertEquals("Organic Apples 2X3.50\n( 1 kg )", text(items.getChildAt(0), R.id.tvNameMainCat));
        assertEquals("7.00", text(items.getChildAt(0), R.id.tvPriceMainCat));
        assertEquals("Paper bag 2X0.25", text(items.getChildAt(0), R.id.tvNameSubCat));
        assertEquals("0.50", text(items.getChildAt(0), R.id.tvPriceSubCat));
        assertEquals("Whole Milk 1X2.80", text(items.getChildAt(1), R.id.tvNameMainCat));
        assertEquals("Fresh Flower Bouquet", text(items.getChildAt(2), R.id.tvNameMainCatEt));
        assertEquals("$ 10.30", text(activity, R.id.tvTotalPriceArvdAtShop));
        typePrice(items.getChildAt(2), "5");
        assertEquals("$ 15.30", text(activity, R.id.tvTotalPriceArvdAtShop));
        slide(activity.findViewById(R.id.seekBarChargeCustomer));
        waitForStarted(activity, OrderPickedActivity.class);
        Map<String, String> booking = server.booking("1001");
        assertEquals("8", booking.get("status"));
        assertEquals("15.30", booking.get("sub_total"));
        // The items JSON sent to the server carries the typed price, written to two decimal
        // places, under the bouquet's portion id.
        assertTrue(booking.get("items").contains("\"PrtionId\":\"131\",\"PortionPrice\":\"5.00\""));
        // This is the same session flag that the arriving test sets before it starts MyService.
        assertTrue(session().getIsDistanceCalculatorStarted());
    }

    private static void typePrice(View row, String price) {
        EditText field = row.findViewById(R.id.etPriceMainCatEt);
        // Focus is taken before setText and dropped after it, as when a user leaves the field, so
        // handlers tied to focus loss run. The removal test shows that 4.5 reads back as 4.50
        // afterwards.
        field.requestFocus();
        field.setText(price);
        field.clearFocus();
    }

    @Test
    public void reachedStoreTotalFollowsRemovalsAndACustomPriceIsRequired() {
        ReachedStore activity = open(ReachedStore.class, "6", "7");
        LinearLayout items = activity.findViewById(R.id.llMainItemsListArvdAtShop);
        SeekBar bar = activity.findViewById(R.id.seekBarChargeCustomer);
        // The bouquet's price is still empty here, so the slide is refused with a toast naming the
        // item and the bar returns to 0.
        slide(bar);
        assertEquals("Please enter the price of Fresh Flower Bouquet", latestToast());
        assertEquals(0, bar.getProgress());
        // Removing the paper bag (0.50) leaves 9.80. Removing the milk (2.80) then leaves 7.00 and
        // two rows, which moves the bouquet to index 1.
        items.getChildAt(0).findViewById(R.id.tvDeltSubCat).performClick();
        clickOk();
        assertEquals("$ 9.80", text(activity, R.id.tvTotalPriceArvdAtShop));
        items.getChildAt(1).findViewById(R.id.tvDeltMainCat).performClick();
        clickOk();
        assertEquals(2, items.getChildCount());
        assertEquals("$ 7.00", text(activity, R.id.tvTotalPriceArvdAtShop));
        typePrice(items.getChildAt(1), "4.5");
        assertEquals("4.50", text(items.getChildAt(1), R.id.etPriceMainCatEt));
        assertEquals("$ 11.50", text(activity, R.id.tvTotalPriceArvdAtShop));
        // Clearing the price takes its 4.50 back out of the total.
        typePrice(items.getChildAt(1), "");
        assertEquals("$ 7.00", text(activity, R.id.tvTotalPriceArvdAtShop));
        // A release at 50, with the price also empty, returns the bar to 0. After idling, the
        // booking still has status 7 and sub-total 10.30, so no edit reached the server.
        bar.setProgress(50);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals(0, bar.getProgress());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("7", server.booking("1001").get("status"));
        assertEquals("10.30", server.booking("1001").get("sub_total"));
    }

    /** An order without notes opens with the notes line hidden. */
    @Test
    public void reachedStoreOpensAnOrderWithoutNotes() {
        Intent intent = bookingAt(ReachedStore.class, "6", "7");
        // The booking object inside the extra is changed by reflection before the screen starts,
        // giving it an order whose notes are null; the total must still come to 10.30.
        ReflectionHelpers.setField(intent.getSerializableExtra("appointmentDetails"), "notes", null);
        ReachedStore activity = start(ReachedStore.class, intent);
        assertEquals(View.GONE, activity.findViewById(R.id.tvNotes).getVisibility());
        assertEquals("$ 10.30", text(activity, R.id.tvTotalPriceArvdAtShop));
    }

    /** With the server out of reach, charging says so and frees the slider. */
    @Test
    public void chargingWithTheServerDownShowsTheErrorAndFreesTheSlider() {
        ReachedStore activity = open(ReachedStore.class, "6", "7");
        // A price is typed first so that the required-price check passes and the slide gets as far
        // as the editOrder request.
        typePrice(((LinearLayout) activity.findViewById(R.id.llMainItemsListArvdAtShop)).getChildAt(2), "5");
        SeekBar bar = activity.findViewById(R.id.seekBarChargeCustomer);
        // Both the slide and the wait for its toast run inside the failingRequests block named for
        // editOrder.
        failingRequests("editOrder", () -> {
            slide(bar);
            waitFor("the error", () -> "No network".equals(latestToast()));
        });
        assertEquals(0, bar.getProgress());
        // The most recent dialog must no longer be showing once the error has come back.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** A pause and resume within a second leaves one timer, going on from its count. */
    @Test
    public void jobTimersCountOncePerSecondOverAQuickPause() {
        assertEquals("00:00:08", quickPause(open(JobAcceptedActivity.class, "6"), R.id.tvTimer));
        // Torn down by hand because open replaces screen, and closeScreen only reaches the last
        // controller.
        screen.pause().stop().destroy();
        assertEquals("00:00:08", quickPause(open(OrderPickedActivity.class, "6", "7", "8"), R.id.tvTimerOrdrPickd));
    }

    private String quickPause(Activity activity, int timer) {
        // 5.5 s plus 3.5 s is 9 s of clock, yet the expected reading is 00:00:08. A second timer
        // left counting after the resume would push the text higher.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5500));
        screen.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        return text(activity, timer);
    }

    /** A cancelled request turns nothing on; a denial is explained, not asked again. */
    @Test
    public void permissionAnswersAreTakenAsGiven() {
        String[] location = {android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION};
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        shadowOf(app).denyPermissions(location);
        JobAcceptedActivity accepted = open(JobAcceptedActivity.class, "6");
        // The location permissions are denied, so the map's my-location layer must stay off after
        // this empty answer.
        accepted.onRequestPermissionsResult(456, new String[0], new int[0]);
        assertFalse(map(accepted).isMyLocationEnabled());
        shadowOf(app).grantPermissions(location);
        // new int[2] holds two zeros, which equal PERMISSION_GRANTED and match the grant just
        // made.
        accepted.onRequestPermissionsResult(123, location, new int[2]);
        assertTrue(map(accepted).isMyLocationEnabled());
        screen.pause().stop().destroy();
        shadowOf(app).denyPermissions(location);
        OrderPickedActivity picked = open(OrderPickedActivity.class, "6", "7", "8");
        ShadowActivity.PermissionsRequest asked = shadowOf(picked).getLastRequestedPermission();
        picked.onRequestPermissionsResult(123, location, denied);
        // assertSame shows that no new request followed the denial; the alert with the denied
        // title is the only response.
        assertSame(asked, shadowOf(picked).getLastRequestedPermission());
        assertEquals(app.getString(R.string.util_permission_denied_title), shadowOf(waitForAlert()).getTitle());
        screen.pause().stop().destroy();
        shadowOf(app).denyPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Storage is denied so that saving a signature has to ask for it, and the request is
        // answered with the same code and permissions it was made with.
        SignatureActivity signature = open(SignatureActivity.class, "6", "7", "8", "12");
        sign(signature.findViewById(R.id.signature_pad));
        signature.findViewById(R.id.save_button).performClick();
        asked = shadowOf(signature).getLastRequestedPermission();
        signature.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertSame(asked, shadowOf(signature).getLastRequestedPermission());
        assertEquals(app.getString(R.string.util_permission_denied_title), shadowOf(waitForAlert()).getTitle());
    }

    /** MyService adds up a drive of fixes 4 s apart (requests allow one per 3 s) for updateApptDetails. */
    @Test
    public void arrivingSendsTheDistanceDrivenAndOpensTheInvoice() {
        OrderPickedActivity activity = open(OrderPickedActivity.class, "6", "7", "8");
        session().setIsDistanceCalculatorStarted(true);
        // The distance flag is set before the service starts. startCommand passes flags 0 and
        // start id 1, and idling the looper lets the service's posted start-up work run before any
        // fix is sent.
        ServiceController<MyService> service = Robolectric.buildService(MyService.class).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // Each fix lies 0.0005° of latitude north of the last, about 55.6 m. Three legs make about
        // 167 m and four make about 222 m, and the 150–250 m window accepts either count.
        for (int i = 1; i <= 4; i++) {
            moveTo(37.7749 + i * 0.0005, -122.4194);
        }
        double driven = session().getDistanceInDouble();
        assertTrue("driven " + driven, driven > 150 && driven < 250);
        slide(activity.findViewById(R.id.seekBarIHvArvd));
        waitForStarted(activity, InvoiceActivity.class);
        Map<String, String> booking = server.booking("1001");
        assertEquals("12", booking.get("status"));
        // The distance sent must equal the session total read before the slide, to within 1e-6.
        assertEquals(driven, Double.parseDouble(booking.get("approxDistance")), 1e-6);
        assertFalse(session().getIsDistanceCalculatorStarted());
        assertTrue(session().getIsInvoiceGenerated());
        // Destroyed by hand because closeScreen only tears down the activity.
        service.destroy();
    }

    @Test
    public void invoiceShowsTheServersFiguresAndOpensTheSignature() {
        InvoiceActivity activity = open(InvoiceActivity.class, "6", "7", "8", "12");
        waitFor("the invoice", () -> !text(activity, R.id.tvTotalPriceInvoice).isEmpty());
        Map<String, String> booking = server.booking("1001");
        assertEquals("Booking ID: 1001", text(activity, R.id.tvJobIdInvoice));
        assertEquals("Sam Carter", text(activity, R.id.tvDeliveredByName));
        // Each figure comes from the server and is shown with a $ and two decimal places. The
        // total is compared with the booking's amount field rather than summed here.
        assertEquals("$ 10.30", text(activity, R.id.tvSubTotalPriceInvoice));
        assertEquals("$ 4.00", text(activity, R.id.tvDeliveryCgargePriceInvoice));
        assertEquals("$ 1.00", text(activity, R.id.tvServicePriceInvoice));
        assertEquals("$ 2.00", text(activity, R.id.tvTipInvoice));
        assertEquals("$ 0.50", text(activity, R.id.tvDiscountPriceInvoice));
        assertEquals("$ " + booking.get("amount"), text(activity, R.id.tvTotalPriceInvoice));
        // The back button is hidden on this path, and the sign bar is what leads on.
        assertEquals(View.GONE, activity.findViewById(R.id.llBackBtnInvoice).getVisibility());
        activity.findViewById(R.id.rlAbarSignInvoice).performClick();
        Intent sign = waitForStarted(activity, SignatureActivity.class);
        assertEquals("1001", ((AppointmentDtlsData) sign.getSerializableExtra("appointmentDetails")).getBid());
        assertTrue(session().getIsSignatureTaken());
        assertTrue(activity.isFinishing());
    }

    /**
     * Turns the time after the first space into a 12-hour clock. For example, 13:05 gives 1:05 PM,
     * 12:40 gives 12:40 PM and 00:30 gives 12:30 AM. 09:15 keeps its zero as 09:15 AM, because AM
     * hours other than 0 reuse the text while PM hours go through the int.
     */
    private static String clock(String dateTime) {
        String[] hm = dateTime.split(" ")[1].split(":");
        int hour = Integer.parseInt(hm[0]);
        return hour >= 12 ? (hour > 12 ? hour - 12 : 12) + ":" + hm[1] + " PM" : (hour == 0 ? "12" : hm[0]) + ":" + hm[1] + " AM";
    }

    @Test
    public void invoiceFromBookingsShowsTheBackButtonAndHidesZeroCharges() {
        String token = logIn().getSessionToken();
        // Each row holds a booking id, then the discount, service and tip as shown text or "gone"
        // for a hidden cell, then the prices of the first and second item lines. A null second
        // price means that line is not checked.
        String[][] expected = {
                {"901", "gone", "gone", "$ 2.00", "$ 12.00", "$ 1.50"},
                {"902", "$ 1.00", "$ 0.50", "gone", "$ 8.40", null}};
        for (String[] row : expected) {
            Map<String, String> booking = server.booking(row[0]);
            // The booking is fetched from the server by its customer's email and appointment date.
            // The parsed data is then handed to the invoice with isFromBookings set.
            AppointmentDtlsData data = new Gson().fromJson(post("getAppointmentDetails", "ent_sess_token", token,
                    "ent_email", booking.get("email"), "ent_appnt_dt", booking.get("apptDt")), AppointmentDtlsPojo.class).getData();
            Intent intent = new Intent(app, InvoiceActivity.class).putExtra("isFromBookings", true).putExtra("appointmentDetails", data);
            InvoiceActivity activity = start(InvoiceActivity.class, intent);
            waitFor("the invoice", () -> !text(activity, R.id.tvTotalPriceInvoice).isEmpty());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.llBackBtnInvoice).getVisibility());
            assertEquals(View.GONE, activity.findViewById(R.id.rlAbarSignInvoice).getVisibility());
            int[] cells = {R.id.rlDiscountCell, R.id.rlServiceTax, R.id.rlTip};
            int[] values = {R.id.tvDiscountPriceInvoice, R.id.tvServicePriceInvoice, R.id.tvTipInvoice};
            for (int i = 0; i < 3; i++) {
                boolean shown = activity.findViewById(cells[i]).getVisibility() == View.VISIBLE;
                // A hidden cell counts as "gone" whatever its text, so booking 901 must hide the
                // discount and service and booking 902 must hide the tip.
                assertEquals(row[0] + " " + i, row[i + 1], shown ? text(activity, values[i]) : "gone");
            }
            assertEquals("$ " + booking.get("amount"), text(activity, R.id.tvTotalPriceInvoice));
            assertEquals(clock(booking.get("pickupDt")), text(activity, R.id.tvOrderedAtInvoice));
            assertEquals(clock(booking.get("dropDt")), text(activity, R.id.tvDeliverdAtInvoice));
            assertEquals("00:25:00", text(activity, R.id.tvDurationInvoice));
            LinearLayout lines = activity.findViewById(R.id.llItemContainerInvoice);
            assertEquals(row[4], text(lines.getChildAt(0), R.id.tvItemPriceInvoice));
            if (row[5] != null) {
                assertEquals(row[5], text(lines.getChildAt(1), R.id.tvItemPriceInvoice));
            }
            activity.findViewById(R.id.llBackBtnInvoice).performClick();
            assertTrue(activity.isFinishing());
            // Torn down and nulled inside the loop, so the next row's start gets a fresh screen
            // and closeScreen does not destroy this one a second time.
            screen.pause().stop().destroy();
            screen = null;
        }
    }

    @Test
    public void signingSavesTheJpgUploadsItAndCompletesTheBooking() throws Exception {
        Intent intent = bookingAt(SignatureActivity.class, "6", "7", "8", "12");
        intent.removeExtra("isFromBookings");
        // The signature flag is set the way InvoiceActivity leaves it, and a finished upload must
        // clear it.
        session().setIsSignatureTaken(true);
        SignatureActivity activity = start(SignatureActivity.class, intent);
        View save = activity.findViewById(R.id.save_button);
        // Save stays disabled until the pad holds a stroke.
        assertFalse(save.isEnabled());
        sign(activity.findViewById(R.id.signature_pad));
        assertTrue(save.isEnabled());
        // A failed upload is shown, and the booking is not completed without its signature.
        failingRequests("1001.jpg", () -> {
            save.performClick();
            waitFor("the upload error", () -> "No network".equals(latestToast()));
        });
        // After the failed upload the booking keeps status 12, so the retry on the same button is
        // what completes it.
        assertEquals("12", server.booking("1001").get("status"));
        save.performClick();
        waitFor("the finished booking", () -> "9".equals(server.booking("1001").get("status")) && activity.isFinishing());
        File file = new File(Environment.getExternalStorageDirectory(), "MelraRel/Media/Images/Signatures/1001.jpg");
        byte[] jpg = Files.readAllBytes(file.toPath());
        // 0xFF 0xD8 is the JPEG start-of-image marker, so the saved file must be a JPEG.
        assertEquals((byte) 0xFF, jpg[0]);
        assertEquals((byte) 0xD8, jpg[1]);
        // The upload may land later than the status change, so it is waited for before its bytes
        // are compared with the file.
        waitFor("the S3 object", () -> server.s3Object("foodtaxiapp/signatures/1001.jpg") != null);
        assertArrayEquals(jpg, server.s3Object("foodtaxiapp/signatures/1001.jpg"));
        assertEquals(VariableConstants.AMAZON_S3_ENDPOINT + "foodtaxiapp/signatures/1001.jpg",
                server.booking("1001").get("_signature"));
        assertFalse(session().getIsSignatureTaken());
        assertEquals("", session().getPasChannel());
    }

    /**
     * Draws one stroke. It goes down at (20, 20), makes ten moves 20 ms apart that step 15 px
     * right and 8 px down to (170, 100), and goes up there at 250 ms, with every event sharing the
     * same down time.
     */
    private static void sign(SignaturePad pad) {
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        for (int i = 1; i <= 10; i++) {
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 20 + 15 * i, 20 + 8 * i, 0));
        }
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_UP, 170, 100, 0));
    }

    @Test
    public void cancellingAJobTellsTheServerAndTheCustomerAndGoesHome() {
        JobAcceptedActivity activity = open(JobAcceptedActivity.class, "6");
        activity.findViewById(R.id.rlAbarCancelJobAcpt).performClick();
        // Picks the reason at index 2 of the list; the cancel type the server then records is
        // compared with the constant below.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        Intent home = waitForStarted(activity, MainActivity.class);
        assertTrue(activity.isFinishing());
        Map<String, String> booking = server.booking("1001");
        assertEquals("5", booking.get("status"));
        assertEquals(VariableConstants.CANCEL_APT_ClIENT_REQUESTED, booking.get("_cancelType"));
        // The customer's channel must get a message whose raw JSON contains an a field of 5 and an
        // r field of 6.
        waitFor("the cancel message", () -> server.messages("customer_alice").stream()
                .anyMatch(m -> m.contains("\"a\":\"5\"") && m.contains("\"r\":\"6\"")));
        // Both the customer channel and the last booking channel must be cleared once the job is
        // cancelled.
        assertEquals("", session().getPasChannel());
        assertEquals("", session().getLastBookingIDChannel());
    }
}
