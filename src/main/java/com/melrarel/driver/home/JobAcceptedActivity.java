/*
 * Shows a job the driver has accepted, built from the appointment passed in the launching intent:
 * customer and store details, pickup distance, a map with driver and pickup markers, and a running
 * timer. Location fixes from LocationUtil move and rotate the driver marker and are written to
 * SessionManager, which also supplies the start point for the map and the directions link. The
 * timer's seconds and the moment of pausing are saved to the session in onPause and rebuilt in
 * onResume, so time spent away is counted. A receiver, registered only between onResume and
 * onPause, reacts to two push actions with a MyAlertDialogs dialog, and the seek bar passes an
 * arrived-at-shop status to UpdateOrderStatus.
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
import android.support.v4.app.FragmentActivity;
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
import com.melrarel.driver.utility.PermissionsChecker;
import com.melrarel.driver.utility.SessionManager;
import com.melrarel.driver.utility.Utility;
import com.melrarel.driver.utility.VariableConstants;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Locale;

public class JobAcceptedActivity extends FragmentActivity implements View.OnClickListener, LocationNotifier, GoogleMap.OnMapClickListener {

    private ImageButton iBtnGetDirJobAcpt;
    /**
     * Pickup coordinates are parsed from the appointment strings; the driver coordinates come from
     * the session and are overwritten by each location fix.
     */
    private double pickupLat, pickupLng, driverCrntLat, driverCrntLng;
    private SupportMapFragment sMapFrag;
    private GoogleMap googleMap;
    private LocationUtil locationUtilObj;
    private SeekBar seekbarJobAcptd;
    private TextView tvDistance, tvAbarTitlejobAcpt, tvCstmrNameJobAcpt,tvStoreNameJobAcpt,tvStoreAdrJobAcpt,
            tvDistanceUnit,tvJobId, tvTimerJobAcptd, tvArvdAtShop,tvABarCanceljobAcpt;
    private Typeface openSansRegular,oswaldLight;
    private ImageView ivCallJobAcpt;
    private Marker markerDriverCurLoc, markerPickupLoc;
    private RelativeLayout rlAbarCancelJobAcpt;
    private Intent dialIntent;
    private ArrayList<PermissionsChecker.MyPermissionConstants> myPermissionConstantsArrayList;
    /**
     * The last two fixes, kept only to work out the heading that rotates the driver marker.
     */
    Location currentRouteLocation, previousRouteLocation;
    private IntentFilter filter;
    private BroadcastReceiver receiver;
    private LatLng pickupLatLng, driverCrntlatLng;
    LatLng updatingLatlng;
    /**
     * Set to true by plotPath once a nonzero driver position has been placed on the map.
     */
    private boolean isFirsttime = false;
    private SessionManager sessionMgr;
    private AppointmentDtlsData aptDtlsDataJobAcpt;
    /**
     * Pause moment as a millisecond string read back from the session; the value "-1" there means
     * no saved pause.
     */
    private String timeAtActPausedJobAcpt = "";
    /**
     * Seconds counted by the timer, shown through Utility.getDurationString.
     */
    private int timeConsumedJobAcpt = 0;
    private boolean runTimerJobAcpt = true;
    /**
     * Handler and runnable of the live timer chain, replaced on every timerJobAcpt call and used
     * by onPause to cancel it.
     */
    private Handler handlerJobAcpt;
    private Runnable timerTaskJobAcpt;
    /**
     * Three request codes let onRequestPermissionsResult tell apart which of the three permission
     * requests is answering.
     */
    private final int REQUEST_CODE_PERMISSION_MULTIPLE = 123;
    private final int REQUEST_CODE_PERMISSION_LOCATION = 456;
    private final int REQUEST_CODE_PERMISSION_CALL = 789;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_accepted);
        // Requires extras holding an AppointmentDtlsData under "appointmentDetails"; this same
        // object gets its status changed in initSeekBar.
        aptDtlsDataJobAcpt = (AppointmentDtlsData) getIntent().getExtras().getSerializable("appointmentDetails");
        sessionMgr = new SessionManager(this);
        myPermissionConstantsArrayList = new ArrayList<>();
        // From Android 6.0 permissions are granted at run time, so the location helper is made
        // here only when all three are already held; otherwise it is made in the permission
        // result. Earlier versions grant them at install.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            myPermissionConstantsArrayList.add(PermissionsChecker.MyPermissionConstants.PERMISSION_READ_PHONE_STATE);
            myPermissionConstantsArrayList.add(PermissionsChecker.MyPermissionConstants.PERMISSION_ACCESS_FINE_LOCATION);
            myPermissionConstantsArrayList.add(PermissionsChecker.MyPermissionConstants.PERMISSION_ACCESS_COARSE_LOCATION);
            if(PermissionsChecker.checkPermission(JobAcceptedActivity.this, myPermissionConstantsArrayList,
                    REQUEST_CODE_PERMISSION_MULTIPLE)) {
                locationUtilObj = new LocationUtil(this, this);
                if(locationUtilObj != null && !locationUtilObj.isGoogleAPIConnected()) {
                    locationUtilObj.connectGoogleApiClient();
                }
            }
        } else {
            locationUtilObj = new LocationUtil(this, this);
            if(locationUtilObj != null && !locationUtilObj.isGoogleAPIConnected()) {
                locationUtilObj.connectGoogleApiClient();
            }
        }
        initializeViews();
        // isFirsttime is set only by plotPath, so it is still false here and setupMap always runs
        // from onCreate.
        if(!isFirsttime) {
            setupMap();
        }
        filter = new IntentFilter();
        filter.addAction("com.embed.anddroidpush.push.cancel");
        // Only built here; it is registered and unregistered with the resume and pause of the
        // activity.
        receiver = new GcmBroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle bucket = intent.getExtras();
                String action = bucket.getString("action");
                // Only these two action codes bring up the dialog with the pushed payload; any
                // other action is ignored.
                if ("10".equals(action) || "4".equals(action)) {
                    String payload = bucket.getString("payload");
                    MyAlertDialogs myAlertDialogs = MyAlertDialogs.getInstance();
                    myAlertDialogs.adFinishCrntActivity(JobAcceptedActivity.this, getResources().getString(R.string.messagetitle), payload);
                }
            }
        };

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        // Reconnects when the window gets focus back, provided the helper was made already.
        if (hasFocus && locationUtilObj != null) {
            if (!locationUtilObj.isGoogleAPIConnected()) {
                locationUtilObj.connectGoogleApiClient();
            }
        }
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Starts false on every call and is set by any non-granted entry in the matching case.
        boolean isDenine = false;
        switch (requestCode) {
            case REQUEST_CODE_PERMISSION_MULTIPLE:
                // A result other than PERMISSION_GRANTED counts as a denial. An empty result
                // array is a cancelled request and turns nothing on.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        isDenine = true;
                    }
                }
                if(isDenine) {
                    // A denial is explained, with the way to the app's settings, and not asked
                    // again at once.
                    PermissionsChecker.aDialogOnPermissionDenied(this);
                } else if (grantResults.length > 0) {
                    locationUtilObj = new LocationUtil(this, this);
                    if(locationUtilObj != null && !locationUtilObj.isGoogleAPIConnected()) {
                        locationUtilObj.connectGoogleApiClient();
                    }
                    // The location request of initializeViews, made while this one is open, comes
                    // back cancelled, so the blue dot is turned on here.
                    googleMap.setMyLocationEnabled(true);
                }
                break;

            // Answers the location request that initializeViews makes.
            case REQUEST_CODE_PERMISSION_LOCATION:
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        isDenine = true;
                    }
                }
                if(isDenine) {
                    // After initializeViews the list holds just the two location permissions, so a
                    // denial asks for those again.
                    PermissionsChecker.checkPermission(this, myPermissionConstantsArrayList,
                            REQUEST_CODE_PERMISSION_LOCATION);
                } else if (grantResults.length > 0) {
                    googleMap.setMyLocationEnabled(true);
                }
                break;

            case REQUEST_CODE_PERMISSION_CALL:
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        isDenine = true;
                    }
                }
                if(isDenine) {
                    PermissionsChecker.checkPermission(this, myPermissionConstantsArrayList,
                            REQUEST_CODE_PERMISSION_CALL);
                } else {
                    // dialIntent stays null until the call icon has been tapped at least once.
                    if(dialIntent != null) {
                        startActivity(dialIntent);
                    }
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }


    private void initializeViews() {

        openSansRegular = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Regular.ttf");
        oswaldLight = Typeface.createFromAsset(getAssets(), "fonts/Oswald-Light.ttf");
        rlAbarCancelJobAcpt = (RelativeLayout)findViewById(R.id.rlAbarCancelJobAcpt);
        rlAbarCancelJobAcpt.setOnClickListener(this);
        tvABarCanceljobAcpt = (TextView)findViewById(R.id.tvABarCanceljobAcpt);
        tvABarCanceljobAcpt.setTypeface(oswaldLight);
        tvAbarTitlejobAcpt = (TextView)findViewById(R.id. tvAbarTitlejobAcpt);
        tvAbarTitlejobAcpt.setTypeface(openSansRegular);
        tvCstmrNameJobAcpt = (TextView)findViewById(R.id.tvCstmrNameJobAcpt);
        tvCstmrNameJobAcpt.setTypeface(openSansRegular);
        tvCstmrNameJobAcpt.setText(aptDtlsDataJobAcpt.getfName());
        ivCallJobAcpt = (ImageView)findViewById(R.id.ivCallJobAcpt);
        ivCallJobAcpt.setOnClickListener(this);
        tvStoreNameJobAcpt = (TextView)findViewById(R.id.tvStoreNameJobAcpt);
        tvStoreNameJobAcpt.setTypeface(openSansRegular);
        tvStoreNameJobAcpt.setText(aptDtlsDataJobAcpt.getBusiness());
        tvStoreAdrJobAcpt = (TextView)findViewById(R.id.tvStoreAdrJobAcpt);
        tvStoreAdrJobAcpt.setTypeface(openSansRegular);
        tvStoreAdrJobAcpt.setText(aptDtlsDataJobAcpt.getAddr1());
        tvDistance = (TextView) findViewById(R.id.tvDistance);
        tvDistance.setTypeface(openSansRegular);
        // The stored pickup distance is scaled by DISTANCE_CONVERSION_UNIT and shown through the
        // price formatter.
        Double dist = aptDtlsDataJobAcpt.getPickupDistance() * VariableConstants.DISTANCE_CONVERSION_UNIT;
        tvDistance.setText(Utility.getFormattedPrice(String.valueOf(dist)));
        tvDistanceUnit = (TextView) findViewById(R.id.tvDistanceUnit);
        tvDistanceUnit.setTypeface(openSansRegular);
        tvJobId = (TextView)findViewById(R.id.tvJobId);
        tvJobId.setTypeface(openSansRegular);
        tvJobId.setText(getResources().getString(R.string.bookingID)+": "+aptDtlsDataJobAcpt.getBid());
        tvTimerJobAcptd = (TextView) findViewById(R.id.tvTimer);
        tvTimerJobAcptd.setTypeface(openSansRegular);
        iBtnGetDirJobAcpt = (ImageButton) findViewById(R.id.iBtnGetDirJobAcpt);
        iBtnGetDirJobAcpt.setOnClickListener(this);
        tvArvdAtShop = (TextView)findViewById(R.id.tvArvdAtShop);
        tvArvdAtShop.setTypeface(openSansRegular);
        sMapFrag = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The map is used directly below, so the layout must contain the map fragment with id map.
        googleMap = sMapFrag.getMap();
        // The blue-dot layer is enabled here only if location permission is already held;
        // otherwise it is enabled by the permission result that grants it.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            myPermissionConstantsArrayList.clear();
            myPermissionConstantsArrayList.add(PermissionsChecker.MyPermissionConstants.PERMISSION_ACCESS_FINE_LOCATION);
            myPermissionConstantsArrayList.add(PermissionsChecker.MyPermissionConstants.PERMISSION_ACCESS_COARSE_LOCATION);
            if(PermissionsChecker.checkPermission(JobAcceptedActivity.this, myPermissionConstantsArrayList,
                    REQUEST_CODE_PERMISSION_LOCATION)) {
                googleMap.setMyLocationEnabled(true);
            }
        } else {
            googleMap.setMyLocationEnabled(true);
        }
        // Runs last, after all views exist.
        initSeekBar();
    }

    /**
     * For initiating seekbar functionality.
     */
    private void initSeekBar() {
        seekbarJobAcptd = (SeekBar) findViewById(R.id.seekbarArvdAtShop);
        // The status is set on the shared appointment object before UpdateOrderStatus receives it,
        // so the update carries the arrived-at-shop status.
        aptDtlsDataJobAcpt.setStatus(VariableConstants.ORDER_STATUS_ARRIVED_AT_SHOP);
        UpdateOrderStatus updateOrderStatus = new UpdateOrderStatus(this, true, aptDtlsDataJobAcpt, new UpdateApiResponseNotifier() {
            @Override
            public void successResponseNotifier() {
                // On a successful update the timer values are reset and arrival is flagged in the
                // session.
                timeAtActPausedJobAcpt = "0";
                timeConsumedJobAcpt = 0;
                sessionMgr.setIsArvdAtShop(true);
            }
        });
        // The seek bar's listener now belongs to UpdateOrderStatus, which triggers the update.
        updateOrderStatus.setSeekBarListener(seekbarJobAcptd);
    }

    /**
     * Setup map with the current location and the pickup location.
     */
    private void setupMap() {
        //last location is fetched from session.
        pickupLat = Double.parseDouble(aptDtlsDataJobAcpt.getPickLat());
        // Double.parseDouble throws NumberFormatException if either pickup string is not a number.
        pickupLng = Double.parseDouble(aptDtlsDataJobAcpt.getPickLong());
        driverCrntLat = sessionMgr.getDriverCurrentLat();
        driverCrntLng = sessionMgr.getDriverCurrentLng();
        // plotPath treats a zero driver latitude or longitude as no known position.
        plotPath(driverCrntLat, driverCrntLng, pickupLat, pickupLng);
    }

    /**
     * Places markers for the current location and the pickup location.
     */
    private void plotPath(double sourceLat, double sourceLng, double destinationLat, double destinationLng) {
        // Both values must be nonzero; a position with either coordinate exactly 0 also falls to
        // the else branch.
        if(sourceLat != 0 && sourceLng != 0) {
            Utility.printLog("JobAcceptedAct plotPath in if scope: ");
            isFirsttime = true;
            driverCrntlatLng = new LatLng(sourceLat, sourceLng);
            pickupLatLng = new LatLng(pickupLat, pickupLng);
            // The pickup point is built from the fields set in setupMap; the destination arguments
            // are not read.
            addMarkers(pickupLatLng);
        } else {
            // Without a driver position only a default pickup marker is placed, and the camera is
            // not moved.
            Utility.printLog("JobAcceptedAct plotPath in else scope: ");
            pickupLatLng = new LatLng(pickupLat, pickupLng);
            MarkerOptions options = new MarkerOptions();
            options.position(pickupLatLng);
            googleMap.addMarker(options);
            Toast.makeText(this, "Appointment location  not found", Toast.LENGTH_LONG).show();
        }
    }

    @SuppressLint("NewApi")
    private void addMarkers(final LatLng aptLatLng) {

        if (googleMap != null) {
            final View mapView = sMapFrag.getView();
            // CameraUpdateFactory.newLatLngBounds with padding needs the map view to have a size,
            // so the markers and camera wait for the next layout pass.
            if (mapView.getViewTreeObserver().isAlive()) {
                mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @SuppressLint("NewApi")
                    @Override
                    public void onGlobalLayout() {
                        LatLngBounds.Builder bld = new LatLngBounds.Builder();
                        // The bounds take the session position as it is at layout time, while the
                        // driver marker uses the one captured in plotPath.
                        double crntLat = sessionMgr.getDriverCurrentLat();
                        double crntLng = sessionMgr.getDriverCurrentLng();
                        LatLng crntlatLng = new LatLng(crntLat, crntLng);
                        //add the current location to the bounds
                        bld.include(crntlatLng);
                        markerDriverCurLoc = googleMap.addMarker(new MarkerOptions()
                                .position(driverCrntlatLng)
                                .title(getResources().getString(R.string.crntLoc))
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.car_icon_yellow)));

                        //add appointment location to the bounds
                        bld.include(aptLatLng);
                        markerPickupLoc = googleMap.addMarker(new MarkerOptions()
                                .position(aptLatLng)
                                .title(getResources().getString(R.string.customer))
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.mappin_icn)));
                        LatLngBounds bounds = bld.build();
                        // Fits both points in view with 70 pixels of padding on each side.
                        googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 70));
                        // Removed after the first run so later layouts do not add the markers
                        // again; this call needs API 16, hence the NewApi suppression.
                        mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
            }
        }
    }

    /**
     * Status text from the location helper is not used here.
     */
    @Override
    public void updatedInfo(String info) {

    }

    @Override
    public void locationUpdates(Location location) {
        driverCrntLat = location.getLatitude();
        driverCrntLng = location.getLongitude();
        // Saved as strings so setupMap, addMarkers and startGoogleMap read the newest position.
        sessionMgr.setDriverCurrentLat(""+driverCrntLat);
        sessionMgr.setDriverCurrentLng(""+driverCrntLng);
        updatingLatlng = new LatLng(driverCrntLat, driverCrntLng);
        VariableConstants.driverCurrentLocation = location;
        // On the first fix both route locations are the same fix, so bearingTo gives 0 and the
        // marker points north; from the second fix on the heading runs from the previous fix to
        // the new one.
        if (currentRouteLocation != null) {
            previousRouteLocation = currentRouteLocation;
        } else {
            previousRouteLocation = location;
        }
        currentRouteLocation = location;
        float bearing = previousRouteLocation.bearingTo(currentRouteLocation);
        // No marker exists until addMarkers has run, so early fixes only update the session.
        if (markerDriverCurLoc != null) {
            // move the marker and rotate it along the heading
            markerDriverCurLoc.setPosition(updatingLatlng);
            // A centre anchor makes the car icon turn about its middle instead of its bottom edge.
            markerDriverCurLoc.setAnchor(0.5f, 0.5f);
            markerDriverCurLoc.setRotation(bearing);
        }
    }

    /**
     * A failed fix leaves the marker and saved position as they were.
     */
    @Override
    public void locationFailed(String message) {

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Connects on every start when the helper exists; onStop disconnects it.
        if(locationUtilObj != null && !locationUtilObj.isGoogleAPIConnected()) {
            locationUtilObj.connectGoogleApiClient();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(receiver != null) {
            registerReceiver(receiver, filter);
        }
        // A new job starts the timer from the field value, still 0, and clears the flag so later
        // resumes take the restore path; this branch relies on runTimerJobAcpt still holding its
        // initial true.
        if(sessionMgr.getIsJobAccepted()) {
            timerJobAcpt();
            sessionMgr.setIsJobAccepted(false);
        } else {
            // The saved pause time must be "-1" or a millisecond timestamp string, or
            // Long.parseLong throws.
            if(sessionMgr.getElapsedTimeJobAcptd() >= 0) {
                timeAtActPausedJobAcpt = sessionMgr.getTimeAtActPausedJobAcptd();
                if(!"-1".equals(timeAtActPausedJobAcpt)) {
                    long timePaused = Long.parseLong(timeAtActPausedJobAcpt);
                    long timeWhileActPausedJobAcpt = System.currentTimeMillis() - timePaused;
                    Utility.printLog("JobAcceptedAct TIME ELAPSED EQUALS: "+timeWhileActPausedJobAcpt);
                    timeConsumedJobAcpt = sessionMgr.getElapsedTimeJobAcptd();
                    // The time away is added in whole seconds: saved 125 s with a pause 4,600 ms
                    // ago gives 4.6, rounded to 5, so the timer resumes from 130.
                    timeConsumedJobAcpt += Math.round(timeWhileActPausedJobAcpt / 1000.0F);
                } else {
                    timeConsumedJobAcpt = 0;
                }
            } else {
                timeConsumedJobAcpt = 0;
            }
            // onPause left this false, so it must be set back before the new chain starts.
            runTimerJobAcpt = true;
            timerJobAcpt();
        }
    }

    /**
     * Timer while the confirmed status is going on.
     */
    private void timerJobAcpt() {

        // Ticks once per second while runTimerJobAcpt is true. onPause clears it and runs the
        // pending tick at once, which saves the pause time and count and ends the chain.
        final Handler handler = handlerJobAcpt = new Handler();
        // Each call makes a new Handler and overwrites both fields, which must name the live chain
        // for onPause to cancel it.
        handler.postDelayed(timerTaskJobAcpt = new Runnable() {
            @Override
            public void run() {
                if(runTimerJobAcpt) {
                    // The count goes up only when a tick fires, one second after the previous one.
                    timeConsumedJobAcpt = timeConsumedJobAcpt + 1;
                    tvTimerJobAcptd.setText(Utility.getDurationString(timeConsumedJobAcpt));
                    handler.postDelayed(this, 1*1000);
                } else {
                    // Run from onPause, so the save is made within it.
                    sessionMgr.setTimeAtActPausedJobAcptd(String.valueOf(System.currentTimeMillis()));
                    sessionMgr.setElapsedTimeJobAcptd(timeConsumedJobAcpt);
                }
            }
        }, 1*1000);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.rlAbarCancelJobAcpt:
                // The booking id, email and appointment date go to the cancel dialog, which
                // handles the cancellation.
                AbortOrderADAndApi abortOrderADAndApi = new AbortOrderADAndApi(JobAcceptedActivity.this,
                        aptDtlsDataJobAcpt.getBid(), aptDtlsDataJobAcpt.getEmail(),aptDtlsDataJobAcpt.getApptDt());
                        abortOrderADAndApi.showAlertDialogCancelApt();
                break;

            case R.id.ivCallJobAcpt:
                // ACTION_DIAL opens the dialer with the number filled in and does not place the
                // call; the intent is kept for the call permission result.
                dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + aptDtlsDataJobAcpt.getMobile()));
                startActivity(dialIntent);
                break;

            case R.id.iBtnGetDirJobAcpt:
                startGoogleMap();
                break;

            default:
                break;
        }
    }

    /**
     * Starting google maps using intent at driver current location to pickup location.
     */
    private void startGoogleMap() {
        // Locale.ENGLISH keeps a dot as the decimal mark in %f, since a comma would break the
        // coordinate pairs in the URL; %f writes six decimals.
        String uri = String.format(Locale.ENGLISH, "http://maps.google.com/maps?saddr=%f,%f&daddr=%f,%f",
                sessionMgr.getDriverCurrentLat(), sessionMgr.getDriverCurrentLng(),
                Double.parseDouble(aptDtlsDataJobAcpt.getPickLat()), Double.parseDouble(aptDtlsDataJobAcpt.getPickLong()));
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // The explicit class name sends the intent to the Google Maps activity instead of letting
        // the system choose an app.
        intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        startActivity(intent);
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
    }

    /**
     * Taps on the map do nothing.
     */
    @Override
    public void onMapClick(LatLng latLng) {

    }

    @Override
    protected void onPause() {
        super.onPause();
        if(receiver != null) {
            // Matches the registration in onResume, so the receiver only listens while the
            // activity is in front.
            unregisterReceiver(receiver);
        }
        // Stops the timer and saves the elapsed time now: the pending tick leaves the queue and
        // runs here, so a resume within a second starts the only chain.
        runTimerJobAcpt = false;
        handlerJobAcpt.removeCallbacks(timerTaskJobAcpt);
        timerTaskJobAcpt.run();
        // Closes any progress dialog still showing so it does not outlive the visible screen.
        MyProgressDialog.dismissProgressDialog();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(locationUtilObj != null) {
            // Disconnects only a connected client; onStart connects it again.
            if(locationUtilObj.isGoogleAPIConnected()) {
                locationUtilObj.disconnectGoogleApiClient();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
