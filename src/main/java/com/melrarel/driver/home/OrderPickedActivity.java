/*
 * Shows the delivery leg of an order to the driver: customer name, drop address, distance, booking
 * id, a running elapsed-time counter, and a map with the car and drop markers. Location fixes from
 * LocationUtil arrive through locationUpdates, which store the position in the session and move
 * and rotate the car marker. Sliding the seek bar past 75 starts two chained server calls: a
 * status update, then, on success, an appointment-details update whose accepted reply opens
 * InvoiceActivity. The counter survives pauses: onPause saves the seconds and a pause timestamp in
 * the session, and onResume adds the gap back. A broadcast receiver registered between onResume
 * and onPause reacts to two action codes.
 */
package com.melrarel.driver.home;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.melrarel.driver.GcmBroadcastReceiver;
import com.melrarel.driver.R;
import com.melrarel.driver.pojos.AppointmentDtlsData;
import com.melrarel.driver.utility.LocationNotifier;
import com.melrarel.driver.utility.LocationUtil;
import com.melrarel.driver.utility.MyAlertDialogs;
import com.melrarel.driver.utility.MyProgressDialog;
import com.melrarel.driver.utility.MyPubnub;
import com.melrarel.driver.utility.OkHttpRequest;
import com.melrarel.driver.utility.PermissionsChecker;
import com.melrarel.driver.utility.PermissionsChecker.MyPermissionConstants;
import com.melrarel.driver.utility.SessionManager;
import com.melrarel.driver.utility.Utility;
import com.melrarel.driver.utility.VariableConstants;
import com.melrarel.driver.utility.ServiceUrls;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.RequestBody;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

public class OrderPickedActivity extends FragmentActivity implements View.OnClickListener, LocationNotifier {

    /**
     * Set to true by plotPath once a non-zero driver position is plotted; onCreate checks it
     * before setupMap, and since it starts false the map is always set up on creation.
     */
    private boolean isFirsttime = false;
    private TextView tvAbarTitleOrdrPickd, tvCstmrNameOrdrPickd, tvCstmrAdrsOrdrPickd, tvDistanceOrdrPickd, tvDistanceUnitOrdrPickd,
            tvIHvArvd, tvJobIdOrdrPickd, tvTimerOrdrPickd;
    private GoogleMap googleMap;
    private SupportMapFragment sMapFrag;
    private double pickupLat, pickupLng, driverCrntLat, driverCrntLng, dropLat, dropLong;
    private LatLng destLatLng, driverCrntlatLng;
    private Typeface openSansRegular;
    private RelativeLayout rlAbarCancelOrderPicked;
    private ImageView ivCallOrdrPickd;
    private ImageButton iBtnGetDirOrdrPickd;
    private Intent dialIntent;
    private AppointmentDtlsData aptDtlsDataOrdrPickd;
    /**
     * Pause timestamp in epoch milliseconds as read back from the session in onResume; "-1" means
     * no pause was recorded, and updateAptDetailsHandler sets it to "0" when the invoice step is
     * reached.
     */
    private String timeAtActPausedOrdrPickd = "";
    private SessionManager sessionMgr;
    private MyAlertDialogs myAlertDialogs;
    /**
     * Seconds elapsed on the delivery leg; each timer tick adds one, and onResume rebuilds it from
     * the session after a pause.
     */
    private int timeConsumedShopToDeliver = 0;
    /**
     * Read by each tick: true reschedules the tick, false makes the tick save the count and pause
     * time instead; onPause clears it and the restore path of onResume sets it again.
     */
    private boolean runTimerOrdrPickd = true;
    /**
     * Kept with timerTaskOrdrPickd so onPause can cancel the pending tick and run it once by hand;
     * both are replaced each time timerOrdrPickd starts a new chain.
     */
    private Handler handlerOrdrPickd;
    private Runnable timerTaskOrdrPickd;
    private BroadcastReceiver receiver;
    private IntentFilter filter;
    private SeekBar seekBarIHvArvd;
    private LocationUtil locationUtilObj;
    /**
     * Shared permission list, filled for the check in onCreate and refilled in initializeViews;
     * the re-requests in onRequestPermissionsResult reuse whatever it holds at that moment.
     */
    private ArrayList<MyPermissionConstants> myPermissionConstantsArrayList;

    /**
     * Request codes that route onRequestPermissionsResult: the combined phone-state and location
     * check, the location-only check from initializeViews, and the call case.
     */
    private final int REQUEST_CODE_PERMISSION_MULTIPLE = 123;
    private final int REQUEST_CODE_PERMISSION_LOCATION = 456;
    private final int REQUEST_CODE_PERMISSION_CALL = 789;
    private Marker markerDriverCurLoc, markerCustomerLatLng, markerDestLatLng;

    /**
     * The last two location fixes; locationUpdates takes the car marker's bearing from the first
     * to the second.
     */
    Location previousRouteLocation, currentRouteLocation;
    LatLng updatingLatlng;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_pickedup);
        // The caller must pass the serialized appointment under "appointmentDetails"; the views,
        // map points and server requests below all read from it.
        aptDtlsDataOrdrPickd = (AppointmentDtlsData) getIntent().getExtras().getSerializable("appointmentDetails");
        sessionMgr = new SessionManager(OrderPickedActivity.this);
        myAlertDialogs = MyAlertDialogs.getInstance();
        myPermissionConstantsArrayList = new ArrayList<>();

        // On API 23 and later the location client is built here only if the runtime permissions
        // are already held; otherwise the multiple-permission case of onRequestPermissionsResult
        // builds it after a grant. Below 23 permissions come at install time, so it is built at
        // once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            myPermissionConstantsArrayList.add(MyPermissionConstants.PERMISSION_READ_PHONE_STATE);
            myPermissionConstantsArrayList.add(MyPermissionConstants.PERMISSION_ACCESS_FINE_LOCATION);
            myPermissionConstantsArrayList.add(MyPermissionConstants.PERMISSION_ACCESS_COARSE_LOCATION);
            if (PermissionsChecker.checkPermission(this, myPermissionConstantsArrayList, REQUEST_CODE_PERMISSION_MULTIPLE)) {
                // Connect Google API location client
                locationUtilObj = new LocationUtil(this, this);
                if (locationUtilObj != null && !locationUtilObj.isGoogleAPIConnected()) {
                    locationUtilObj.connectGoogleApiClient();
                }
            }
        } else {
            // Connect Google API location client
            locationUtilObj = new LocationUtil(this, this);
            if (locationUtilObj != null && !locationUtilObj.isGoogleAPIConnected()) {
                locationUtilObj.connectGoogleApiClient();
            }
        }

        // Views, and with them googleMap and sMapFrag, must exist before setupMap, since plotPath
        // and addMarkers use both.
        initializeViews();

        // Plot path from current location to destination
        if (!isFirsttime) {
            setupMap();
        }

        // Only the filter is built here; the receiver is registered in onResume and unregistered
        // in onPause, so pushes are handled only while this screen is in the foreground.
        filter = new IntentFilter();
        filter.addAction("com.embed.anddroidpush.push.cancel"); // action is string value and this should
        // equal with what you have given
        // in your sender.
        receiver = new GcmBroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle bundle = intent.getExtras();
                String action = bundle.getString("action");
                // Only the action values "10" and "4" react, passing the payload text as message
                // to adFinishCrntActivity; any other action is ignored.
                if ("10".equals(action) || "4".equals(action)) {
                    String payload = bundle.getString("payload");
                    myAlertDialogs.adFinishCrntActivity(OrderPickedActivity.this, getResources().getString(R.string.messagetitle), payload);
                }
            }
        };
    }

    /*
    Reconnects the location client when the window regains focus.
    * */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            if (locationUtilObj != null && !locationUtilObj.isGoogleAPIConnected()) {
                locationUtilObj.connectGoogleApiClient();
            }
        }
        super.onWindowFocusChanged(hasFocus);
    }

    // Callback with the request from calling requestPermissions(...)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // One denied entry marks the whole request as denied; an empty result array leaves the
        // flag false and so takes the granted branch.
        boolean isDenine = false;
        switch (requestCode) {
            case REQUEST_CODE_PERMISSION_MULTIPLE:
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        isDenine = true;
                    }
                }
                if (isDenine) {
                    // Explained once, with the way to the app's settings, not asked again at once
                    PermissionsChecker.aDialogOnPermissionDenied(this);
                } else {
                    // Connect Google API location client
                    locationUtilObj = new LocationUtil(this, this);
                    if (locationUtilObj != null && !locationUtilObj.isGoogleAPIConnected()) {
                        locationUtilObj.connectGoogleApiClient();
                    }
                }
                break;

            case REQUEST_CODE_PERMISSION_LOCATION:
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        isDenine = true;
                    }
                }
                if (isDenine) {
                    // Asks again with the shared list while location is denied; on a grant it only
                    // connects a client that already exists, and does nothing if none was built
                    // yet.
                    PermissionsChecker.checkPermission(this, myPermissionConstantsArrayList, REQUEST_CODE_PERMISSION_LOCATION);
                } else {
                    // Connect Google API location client
                    if (locationUtilObj != null && !locationUtilObj.isGoogleAPIConnected()) {
                        locationUtilObj.connectGoogleApiClient();
                    }
                }
                break;

            case REQUEST_CODE_PERMISSION_CALL:
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        isDenine = true;
                    }
                }
                if (isDenine) {
                    PermissionsChecker.checkPermission(this, myPermissionConstantsArrayList, REQUEST_CODE_PERMISSION_CALL);
                } else if (dialIntent != null) {
                    startActivity(dialIntent);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    // Initialize the views of OrderPickedActivity and their listeners
    private void initializeViews () {
        openSansRegular = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Regular.ttf");
        rlAbarCancelOrderPicked = (RelativeLayout) findViewById(R.id.rlAbarCancelOrderPicked);
        rlAbarCancelOrderPicked.setOnClickListener(this);

        tvAbarTitleOrdrPickd = (TextView) findViewById(R.id.tvAbarTitleOrdrPickd);
        tvAbarTitleOrdrPickd.setTypeface(openSansRegular);

        tvCstmrNameOrdrPickd = (TextView) findViewById(R.id.tvCstmrNameOrdrPickd);
        tvCstmrNameOrdrPickd.setTypeface(openSansRegular);
        tvCstmrNameOrdrPickd.setText(aptDtlsDataOrdrPickd.getfName());

        ivCallOrdrPickd = (ImageView) findViewById(R.id.ivCallOrdrPickd);
        ivCallOrdrPickd.setOnClickListener(this);

        tvCstmrAdrsOrdrPickd = (TextView) findViewById(R.id.tvCstmrAdrsOrdrPickd);
        tvCstmrAdrsOrdrPickd.setTypeface(openSansRegular);
        tvCstmrAdrsOrdrPickd.setText(aptDtlsDataOrdrPickd.getDropAddr1().trim());

        tvDistanceOrdrPickd = (TextView) findViewById(R.id.tvDistanceOrdrPickd);
        tvDistanceOrdrPickd.setTypeface(openSansRegular);
        // The appointment's approximate distance is scaled by a constant factor and then formatted
        // by Utility.getFormattedPrice before display.
        Double dist = aptDtlsDataOrdrPickd.getApproxDistance() * VariableConstants.DISTANCE_CONVERSION_UNIT;
        tvDistanceOrdrPickd.setText(Utility.getFormattedPrice(String.valueOf(dist)));

        tvDistanceUnitOrdrPickd = (TextView) findViewById(R.id.tvDistanceUnitOrdrPickd);
        tvDistanceUnitOrdrPickd.setTypeface(openSansRegular);

        tvJobIdOrdrPickd = (TextView) findViewById(R.id.tvJobIdOrdrPickd);
        tvJobIdOrdrPickd.setTypeface(openSansRegular);
        // Shows the localized bookingID label, a colon and the booking id, e.g. "<label>: 1234".
        tvJobIdOrdrPickd.setText(getResources().getString(R.string.bookingID) + ": " + aptDtlsDataOrdrPickd.getBid());

        tvTimerOrdrPickd = (TextView) findViewById(R.id.tvTimerOrdrPickd);
        tvTimerOrdrPickd.setTypeface(openSansRegular);

        iBtnGetDirOrdrPickd = (ImageButton) findViewById(R.id.iBtnGetDirOrdrPickd);
        iBtnGetDirOrdrPickd.setOnClickListener(this);

        tvIHvArvd = (TextView) findViewById(R.id.tvIHvArvd);
        tvIHvArvd.setTypeface(openSansRegular);

        //initialise map variables
        sMapFrag = (SupportMapFragment) this.getSupportFragmentManager().
                findFragmentById(R.id.map);
        // getMap can return null when the map is not available, hence the null checks before each
        // use of googleMap.
        googleMap = sMapFrag.getMap();

        // The my-location layer needs a location permission on API 23+, so it is switched on only
        // if the check passes now; the location case in onRequestPermissionsResult does not turn
        // it on later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            myPermissionConstantsArrayList.clear();
            myPermissionConstantsArrayList.add(MyPermissionConstants.PERMISSION_ACCESS_FINE_LOCATION);
            myPermissionConstantsArrayList.add(MyPermissionConstants.PERMISSION_ACCESS_COARSE_LOCATION);
            if (PermissionsChecker.checkPermission(this, myPermissionConstantsArrayList, REQUEST_CODE_PERMISSION_LOCATION)) {
                if (googleMap != null) {
                    googleMap.setMyLocationEnabled(true);
                }
            }
        } else {
            if (googleMap != null) {
                googleMap.setMyLocationEnabled(true);
            }
        }

        seekBarIHvArvd = (SeekBar) findViewById(R.id.seekBarIHvArvd);
        seekBarIHvArvd.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Sliding past 75% confirms the delivery, otherwise the slider snaps back
                if (seekBar.getProgress() > 75) {
                    // Pins the thumb at the end while the request runs; the no-network, error and
                    // failure paths below and in updateOrderStatusHandler reset it to 0 so the
                    // driver can slide again.
                    seekBar.setProgress(100);
                    if (Utility.isNetworkAvailable(OrderPickedActivity.this)) {
                        updateOrderStatusApi();
                    } else {
                        seekBar.setProgress(0);
                        myAlertDialogs.adNotificationAlert(OrderPickedActivity.this, getResources().getString(R.string.oops), getResources().getString(R.string.noNetwork), false);
                    }
                } else {
                    seekBar.setProgress(0);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
        });
    }

    /**
     * Reads the drop and driver coordinates and plots them on the map
     */
    private void setupMap () {
        // Drop coordinates arrive as strings and are parsed; the driver position is the last fix
        // stored in the session.
        dropLat = Double.parseDouble(aptDtlsDataOrdrPickd.getDropLat());
        dropLong = Double.parseDouble(aptDtlsDataOrdrPickd.getDropLong());
        driverCrntLat = sessionMgr.getDriverCurrentLat();
        driverCrntLng = sessionMgr.getDriverCurrentLng();
        plotPath(driverCrntLat, driverCrntLng, dropLat, dropLong);
    }

    private void plotPath(double driverLat, double driverLng, double dropLat, double dropLong) {
        // A zero latitude or longitude counts as no known driver position. Example: a session
        // latitude of 0.0 sends this to the else branch, which only pins the pickup point with a
        // default marker and shows a toast, and isFirsttime stays false.
        if (driverLat != 0 && driverLng != 0) {
            Utility.printLog("OrderPickedAct plotPath in if scope: ");
            isFirsttime = true;
            driverCrntlatLng = new LatLng(driverLat, driverLng);
            destLatLng = new LatLng(dropLat, dropLong);
            addMarkers(destLatLng);
        } else {
            Utility.printLog("OrderPickedAct plotPath in else scope: ");
            driverCrntlatLng = new LatLng(driverLat, driverLng);
            double pickupLat = Double.parseDouble(aptDtlsDataOrdrPickd.getPickLat());
            double pickupLng = Double.parseDouble(aptDtlsDataOrdrPickd.getPickLong());
            LatLng pickupLatLng = new LatLng(pickupLat, pickupLng);
            MarkerOptions mp = new MarkerOptions();
            mp.position(pickupLatLng);

            googleMap.addMarker(mp);
            Toast.makeText(this, "Appointment location  not found", Toast.LENGTH_LONG).show();
        }
    }

    @SuppressLint("NewApi")
    private void addMarkers (final LatLng destLatLng) {
        // Fitting the camera with newLatLngBounds and padding needs the map view to have a size,
        // so markers and camera wait for a global layout pass of the fragment's view.
        if (googleMap != null) {
            final View mapView = sMapFrag.getView();
            if (mapView.getViewTreeObserver().isAlive()) {
                mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @SuppressLint("NewApi")
                    @Override
                    public void onGlobalLayout() {
                        // Bounds span the session's driver position and the drop point; the 70
                        // passed to newLatLngBounds below is the padding in pixels around them.
                        LatLngBounds.Builder bld = new LatLngBounds.Builder();

                        //Add current location coordinates to the builder
                        double crntLat = sessionMgr.getDriverCurrentLat();
                        double crntLng = sessionMgr.getDriverCurrentLng();
                        final LatLng crntlatLng = new LatLng(crntLat, crntLng);
                        bld.include(crntlatLng);

                        // Add marker for a driver current location
                        markerDriverCurLoc = googleMap.addMarker(new MarkerOptions()
                                .position(driverCrntlatLng)
                                .title(getResources().getString(R.string.crntLoc))
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.car_icon_yellow)));

                        //Add appointment location coordinates to the builder
                        bld.include(destLatLng);

                        // Add marker for the customer location
                        markerCustomerLatLng = googleMap.addMarker(new MarkerOptions()
                                .position(destLatLng)
                                .title(getResources().getString(R.string.customer))
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_pin_customer_icn)));

                        //Build the builder and finally zoom the camera upto bulder coordinates
                        LatLngBounds bounds = bld.build();
                        googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 70));

                        // Removing the listener makes this run once; otherwise each later layout
                        // pass would add another pair of markers and reset the camera.
                        mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    }
                });
            }
        }
    }

    @Override
    public void updatedInfo (String message) {

    }

    @Override
    public void locationUpdates (Location location) {
        // Each fix is saved into the session as a string and into the static
        // VariableConstants.driverCurrentLocation, so code reading either sees the latest
        // position.
        driverCrntLat = location.getLatitude();
        driverCrntLng = location.getLongitude();
        sessionMgr.setDriverCurrentLat("" + driverCrntLat);
        sessionMgr.setDriverCurrentLng("" + driverCrntLng);
        updatingLatlng = new LatLng(driverCrntLat, driverCrntLng);
        VariableConstants.driverCurrentLocation = location;
        // On the first fix previous and current are the same location, so the bearing is 0; from
        // the second fix on the marker points along the direction travelled.
        if (currentRouteLocation != null) {
            previousRouteLocation = currentRouteLocation;
        } else {
            previousRouteLocation = location;
        }
        currentRouteLocation = location;
        float bearing = previousRouteLocation.bearingTo(currentRouteLocation);
        // The marker exists only after the layout callback in addMarkers ran; earlier fixes update
        // the stored position only. Anchor 0.5,0.5 centres the icon on the point so the rotation
        // turns it in place.
        if (markerDriverCurLoc != null) {
            markerDriverCurLoc.setPosition(updatingLatlng);
            markerDriverCurLoc.setAnchor(0.5f, 0.5f);
            markerDriverCurLoc.setRotation(bearing);
        }
    }

    @Override
    public void locationFailed (String message) {
    }

    @Override
    protected void onStart () {
        super.onStart();
        // Pairs with the disconnect in onStop; the null check covers API 23+ runs where the client
        // was never built because permissions were missing.
        if (locationUtilObj != null && !locationUtilObj.isGoogleAPIConnected()) {
            locationUtilObj.connectGoogleApiClient();
        }
    }

    @Override
    protected void onResume () {
        super.onResume();
        if (receiver != null) {
            registerReceiver(receiver, filter);
        }
        // First resume after pickup: the session flag starts the counter from this instance's
        // current value (0 on a fresh activity) and is cleared, so later resumes take the restore
        // path.
        if (sessionMgr.getIsOrdrPickd()) {
            timerOrdrPickd();
            sessionMgr.setIsOrdrPickd(false);
        } else {
            // Restore path: elapsed = saved seconds + rounded seconds spent paused. Example: 120
            // saved, paused at T, resumed at T+4600 ms gives 120 + round(4.6) = 125, and the first
            // tick shows 126 one second later.
            if (sessionMgr.getElapsedTimeShopToDeliver() >= 0) {
                timeAtActPausedOrdrPickd = sessionMgr.getTimeAtActPausedOrdrPickd();
                if (!"-1".equals(timeAtActPausedOrdrPickd)) {
                    long timeAtActPaused_tempOrdrPickd = Long.parseLong(timeAtActPausedOrdrPickd);
                    long timeWhileActPausedOrdrPickd = System.currentTimeMillis() - timeAtActPaused_tempOrdrPickd;
                    Utility.printLog("OrderPickedAct TIME ELAPSED EQUALS: " + timeWhileActPausedOrdrPickd);
                    timeConsumedShopToDeliver = sessionMgr.getElapsedTimeShopToDeliver();
                    timeConsumedShopToDeliver += Math.round(timeWhileActPausedOrdrPickd / 1000f);
                } else {
                    // A "-1" pause time, or a negative saved count in the outer else, restarts the
                    // counter at 0.
                    timeConsumedShopToDeliver = 0;
                    Utility.printLog("OrderPickedAct something went wrong bcz timeConsumedShopToDeliver == 0");
                }
            } else {
                timeConsumedShopToDeliver = 0;
                Utility.printLog("OrderPickedAct outer else something went wrong bcz timeConsumedShopToDeliver == 0");
            }

            // Must be true before starting, since onPause left it false and the first tick would
            // otherwise only save and stop.
            runTimerOrdrPickd = true;
            timerOrdrPickd();
        }
    }

    private void timerOrdrPickd () {

        // TIMER FOR ELAPSED TIME SHOP TO DELIVER
        final Handler handler = handlerOrdrPickd = new Handler();
        // The handler is created on the UI thread in onResume, so every tick, one second after the
        // previous one, updates the TextView on that thread.
        handler.postDelayed(timerTaskOrdrPickd = new Runnable() {

            @Override
            public void run() {
                if (runTimerOrdrPickd) {
                    timeConsumedShopToDeliver += 1;
                    tvTimerOrdrPickd.setText(Utility.getDurationString(timeConsumedShopToDeliver));
                    handler.postDelayed(this, 1000);
                } else {
                    // Stopping branch: no reschedule, so the chain ends after saving the count and
                    // the time of stopping for the next onResume.
                    sessionMgr.setTimeAtActPausedOrdrPickd(String.valueOf(System.currentTimeMillis()));
                    sessionMgr.setElapsedTimeShopToDeliver(timeConsumedShopToDeliver);
                }
            }
        }, 1000);
    }

    @Override
    public void onClick (View view) {
        switch (view.getId()) {
            case R.id.rlAbarCancelOrderPicked:
                AbortOrderADAndApi abortOrderADAndApi = new AbortOrderADAndApi(OrderPickedActivity.this, aptDtlsDataOrdrPickd.getBid(),
                        aptDtlsDataOrdrPickd.getEmail(), aptDtlsDataOrdrPickd.getApptDt());
                abortOrderADAndApi.showAlertDialogCancelApt();
                break;
            case R.id.ivCallOrdrPickd:
                // ACTION_DIAL only opens the dialer with the number filled in; the intent is kept
                // so the call-permission result can start it again.
                dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + aptDtlsDataOrdrPickd.getMobile()));
                startActivity(dialIntent);
                break;
            case R.id.iBtnGetDirOrdrPickd:
                startGoogleMap();
                break;
            default:
                break;
        }
    }

    private void startGoogleMap () {
        // Locale.ENGLISH keeps a dot as the decimal separator in the URL, and %f prints six
        // decimals, e.g. 12.5 becomes 12.500000. The route runs from pickup to drop, not from the
        // driver's position.
        String uri =String.format(Locale.ENGLISH, "http://maps.google.com/maps?saddr=%f,%f&daddr=%f,%f",
                Double.parseDouble(aptDtlsDataOrdrPickd.getPickLat()), Double.parseDouble(aptDtlsDataOrdrPickd.getPickLong()),
                Double.parseDouble(aptDtlsDataOrdrPickd.getDropLat()), Double.parseDouble(aptDtlsDataOrdrPickd.getDropLong()));
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
        // The explicit class name targets the Google Maps app directly instead of letting the
        // system choose a handler.
        intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        startActivity(intent);
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
    }

    /**
     * @return true if device id, session token and driver location are available
     */
    private boolean isValuesFetched () {
        // Checks run in order: device id, session token, latitude, longitude; the first missing
        // value logs and returns false. Coordinates of 0 or -1 both count as unknown and also show
        // the locationNotFound toast.
        if (sessionMgr.getDeviceId() != null && !"".equals(sessionMgr.getDeviceId())) {

            if (sessionMgr.getSessionToken() != null && !"".equals(sessionMgr.getSessionToken())) {

                if (sessionMgr.getDriverCurrentLat() == 0d || sessionMgr.getDriverCurrentLat() == -1) {
                    Toast.makeText(OrderPickedActivity.this, R.string.locationNotFound, Toast.LENGTH_SHORT).show();
                    Utility.printLog("OrderPickedAct isValuesFetched location lat not found currentDate: " + sessionMgr.getDriverCurrentLat());
                    return false;
                } else if (sessionMgr.getDriverCurrentLng() == 0d || sessionMgr.getDriverCurrentLng() == -1) {
                    Toast.makeText(OrderPickedActivity.this, R.string.locationNotFound, Toast.LENGTH_SHORT).show();
                    Utility.printLog("OrderPickedAct isValuesFetched location lat not found currentDate: " + sessionMgr.getDriverCurrentLng());
                    return false;
                }

            } else {
                Utility.printLog("OrderPickedAct isValuesFetched not found DeviceId: " + sessionMgr.getSessionToken());
                return false;
            }
        } else {
            Utility.printLog("JobAccepted isValuesFetched not found DeviceId: " + sessionMgr.getDeviceId());
            return false;
        }
        return true;
    }

    public void updateOrderStatusApi(){
        // The status is set on the appointment object before the network check, so it stays set
        // even when no request is sent; the same object is later passed to InvoiceActivity.
        aptDtlsDataOrdrPickd.setStatus(VariableConstants.ORDER_STATUS_REACHED_DESTINATION);
        if (Utility.isNetworkAvailable(OrderPickedActivity.this)) {
            MyProgressDialog.showProgressDialog(OrderPickedActivity.this, getString(R.string.pleaseWait));
            // ent_response carries that status, and ent_date_time is the current GMT time from
            // Utility.
            RequestBody requestBody =new FormEncodingBuilder()
                    .add("ent_sess_token", sessionMgr.getSessionToken())
                    .add("ent_dev_id", sessionMgr.getDeviceId())
                    .add("ent_pas_email", aptDtlsDataOrdrPickd.getEmail())
                    .add("ent_appnt_dt", aptDtlsDataOrdrPickd.getApptDt())
                    .add("ent_response", aptDtlsDataOrdrPickd.getStatus())
                    .add("ent_amount", "")
                    .add("ent_doc_remarks", "notNeeded")
                    .add("ent_date_time", Utility.getCurrentGmtTime())
                    .build();

            // Success goes on to updateOrderStatusHandler; an error resets the slider, closes the
            // progress dialog and shows the error text.
            OkHttpRequest.doJsonRequest(ServiceUrls.UPDATE_APT_STATUS_URL,
                    requestBody, new OkHttpRequest.JsonRequestCallback() {
                        @Override
                        public void onSuccess (final String result) {
                            Log.i("HomeFrag", " updateAptStatus onSuccess JSON DATA" + result);
                            updateOrderStatusHandler(result);
                        }

                        @Override
                        public void onError (final String error) {
                            seekBarIHvArvd.setProgress(0);
                            MyProgressDialog.dismissProgressDialog();
                            Toast.makeText(OrderPickedActivity.this, error, Toast.LENGTH_SHORT).show();
                            Log.i("UpdateOrderStatus", " updateAptStatus onError JSON DATA Error" + error);

                        }
                    });

        } else {
            if (seekBarIHvArvd != null) {
                seekBarIHvArvd.setProgress(0);
            }
            MyAlertDialogs myAlertDialogs = MyAlertDialogs.getInstance();
            myAlertDialogs.adNotificationAlert(OrderPickedActivity.this, getString(R.string.oops), getString(R.string.noNetwork), false);
        }
    }

    private void updateOrderStatusHandler (final String rcvdJsonResponse) {
        Utility.printLog("UpdateOrderStatus", " updateOrderStatusHandler rcvdJsonResponse: " + rcvdJsonResponse);
        MyProgressDialog.dismissProgressDialog();
        try {
            if (rcvdJsonResponse != null && !"".equals(rcvdJsonResponse)) {
                JSONObject jsnResponse = new JSONObject(rcvdJsonResponse);
                int errNum = jsnResponse.getInt("errNum");
                String errMsg = jsnResponse.getString("errMsg");
                int errFlag = jsnResponse.getInt("errFlag");

                // Success publishes the reached-destination status over MyPubnub three times in a
                // row, then starts the second request; errFlag 1 only resets the slider, and any
                // other flag also shows a generic error toast.
                if (errFlag == 0) {
                    for (int i = 0; i < 3; i++) {
                        MyPubnub.getInstance(OrderPickedActivity.this).publishOrderStatus(aptDtlsDataOrdrPickd.getApptDt(), VariableConstants.ORDER_STATUS_REACHED_DESTINATION);
                    }
                    updateAptDetails();
                } else if (errFlag == 1) {
                    seekBarIHvArvd.setProgress(0);
                } else {
                    seekBarIHvArvd.setProgress(0);
                    Utility.showToastForError(OrderPickedActivity.this);
                }
            } else {
                // An empty reply is only logged; the progress dialog is already dismissed, but the
                // slider stays at 100.
                Utility.printLog("UpdateOrderStatus", "updateAptStatusHandler rcvdJsonResponse == null or empty");
            }
        } catch (Exception e) {
            // getInt and getString throw JSONException when a key is missing, so a reply without
            // errNum, errMsg or errFlag also ends here and resets the slider.
            Utility.printLog("UpdateOrderStatus", "updateAptStatusHandler exception : " + e);
            e.printStackTrace();
            seekBarIHvArvd.setProgress(0);
            Utility.showToastForError(OrderPickedActivity.this);
        }
    }

    private void updateAptDetails() {
        Utility.printLog("OrderPickedAct updateAptDetails: " + sessionMgr.getDistanceInDouble());

        if (isValuesFetched()) {
            if (Utility.isNetworkAvailable(OrderPickedActivity.this)) {
                MyProgressDialog.showProgressDialog(OrderPickedActivity.this, getString(R.string.pleaseWait));
                // The driver's current session coordinates are sent as the drop location, along
                // with the distance value held in the session.
                RequestBody requestBody =new FormEncodingBuilder()
                        .add("ent_sess_token", sessionMgr.getSessionToken())
                        .add("ent_dev_id", sessionMgr.getDeviceId())
                        .add("ent_appnt_id", aptDtlsDataOrdrPickd.getBid())
                        .add("ent_drop_addr_line1", "notNeeded")
                        .add("ent_drop_addr_line2", "notNeeded")
                        .add("ent_drop_lat", String.valueOf(sessionMgr.getDriverCurrentLat()))
                        .add("ent_drop_long", String.valueOf(sessionMgr.getDriverCurrentLng()))
                        .add("ent_distance", String.valueOf(sessionMgr.getDistanceInDouble()))
                        .add("ent_date_time", Utility.getCurrentGmtTime())
                        .build();


                OkHttpRequest.doJsonRequest(ServiceUrls.UPDATE_APT_DETAILS,
                        requestBody, new OkHttpRequest.JsonRequestCallback() {
                            @Override
                            public void onSuccess (final String result) {
                                Utility.printLog("OrderPickedAct updateAptDetails onSuccess JSON DATA" + result);
                                updateAptDetailsHandler(result);
                            }

                            @Override
                            public void onError (final String error) {
                                seekBarIHvArvd.setProgress(0);
                                MyProgressDialog.dismissProgressDialog();
                                Toast.makeText(OrderPickedActivity.this, error, Toast.LENGTH_SHORT).show();
                                Utility.printLog("OrderPickedAct updateAptDetails onError JSON DATA Error" + error);

                            }
                        });

            } else {
                // This branch only shows the no-network alert; the slider keeps its position.
                myAlertDialogs.adNotificationAlert(OrderPickedActivity.this, getResources().getString(R.string.oops), getResources().getString(R.string.noNetwork), false);
            }
        } else {
            Utility.printLog("OrderPickedAct updateAptDetails Values not fetched: ");
        }
    }

    private void updateAptDetailsHandler(final String rcvdJsonResponse) {
        Utility.printLog("OrderPickedAct updateAptDetailsHandler rcvdJsonResponse: " + rcvdJsonResponse);
        MyProgressDialog.dismissProgressDialog();
        try {
            if (rcvdJsonResponse != null && !"".equals(rcvdJsonResponse)) {
                JSONObject jsnResponse = new JSONObject(rcvdJsonResponse);
                int errNum = jsnResponse.getInt("errNum");
                String errMsg = jsnResponse.getString("errMsg");
                int errFlag = jsnResponse.getInt("errFlag");

                // Only errFlag 0 together with errNum 88 moves on; errFlag 0 with any other number
                // falls through to the generic error toast.
                if (errFlag == 0 && errNum == 88) {
                    // Clears the timer state and marks the session as invoice generated with the
                    // distance calculator stopped, before handing the appointment to
                    // InvoiceActivity.
                    timeAtActPausedOrdrPickd = "0";
                    timeConsumedShopToDeliver = 0;
                    sessionMgr.setIsInvoiceGenerated(true);
                    sessionMgr.setIsDistanceCalculatorStarted(false);
                    Toast.makeText(OrderPickedActivity.this, errMsg, Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(OrderPickedActivity.this, InvoiceActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isFromBookings", false);
                    bundle.putSerializable("appointmentDetails", aptDtlsDataOrdrPickd);
                    intent.putExtras(bundle);
                    sessionMgr.setIsInvoiceGenerated(true);
                    // Finishing before starting the invoice screen removes this one from the back
                    // stack, so going back from the invoice does not return here.
                    finish();
                    startActivity(intent);
                    overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
                }
                else if (errFlag == 1) {
                    Utility.apiErrorResponseHandler(OrderPickedActivity.this, errNum, errMsg, false);
                } else {
                    Utility.showToastForError(OrderPickedActivity.this);
                }
            } else {
                Utility.printLog("OrderPickedAct  updateAptDetailsHandler rcvdJsonResponse == null or empty");
            }
        } catch (Exception e) {
            // Parse failures here are only logged; the progress dialog was dismissed above and the
            // slider is not reset.
            Utility.printLog("OrderPickedAct updateAptDetailsHandler exception : " + e);

        }
    }

    @Override
    public void onBackPressed () {
        super.onBackPressed();
    }

    @Override
    protected void onPause () {
        super.onPause();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        // Clearing the flag first makes the manual run below take the saving branch instead of
        // rescheduling.
        runTimerOrdrPickd = false;
        // The pending tick runs now and saves the time, so a resume within a second starts the only chain
        handlerOrdrPickd.removeCallbacks(timerTaskOrdrPickd);
        timerTaskOrdrPickd.run();
    }

    @Override
    protected void onStop () {
        super.onStop();
        // Disconnected on each stop; onStart or regained window focus connects it again.
        if (locationUtilObj != null) {
            locationUtilObj.disconnectGoogleApiClient();
        }
    }

    @Override
    protected void onDestroy () {
        super.onDestroy();
    }
}
