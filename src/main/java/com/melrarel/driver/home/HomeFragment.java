/*
 * Runs the driver's home screen: a map with the driver's position, an on/off-duty toggle, and a
 * countdown panel that offers a new delivery booking to accept or reject. New bookings arrive as
 * local broadcasts (registered in onResume, removed in onPause) or as PubNub messages while the
 * driver is on duty. Each booking is filtered by id and fetched with getAppointmentDetails, whose
 * handler fills the panel and starts the countdown in animatedUiHomePage. On resume,
 * getAptStatusRequest restores the toggle, shows a pending offer again or opens the screen
 * matching the job's stage. The four requests built here send the session token and device id
 * captured in onCreate, and each is gated by isValuesFetched.
 */
package com.melrarel.driver.home;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Location;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melrarel.driver.R;
import com.melrarel.driver.pojos.AppointmentDtlsData;
import com.melrarel.driver.pojos.AppointmentDtlsPojo;
import com.melrarel.driver.pojos.AppointmentStatusResponse;
import com.melrarel.driver.pojos.PubnubResponse;
import com.melrarel.driver.utility.ApplicationController;
import com.melrarel.driver.utility.MyAlertDialogs;
import com.melrarel.driver.utility.MyProgressDialog;
import com.melrarel.driver.utility.MyPubnub;
import com.melrarel.driver.utility.OkHttpRequest;
import com.melrarel.driver.utility.SessionManager;
import com.melrarel.driver.utility.Utility;
import com.melrarel.driver.utility.VariableConstants;
import com.melrarel.driver.utility.ServiceUrls;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.pubnub.api.PubNub;
import com.pubnub.api.callbacks.SubscribeCallback;
import com.pubnub.api.enums.PNStatusCategory;
import com.pubnub.api.models.consumer.PNStatus;
import com.pubnub.api.models.consumer.pubsub.PNMessageResult;
import com.pubnub.api.models.consumer.pubsub.PNPresenceEventResult;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.RequestBody;

import java.io.IOException;
import java.util.HashMap;

import okio.Buffer;

import org.json.JSONObject;

/**
 * Handles map taps, which are ignored, and clicks on the duty toggle and the accept and reject
 * buttons. Every view field below is bound in initializeViews, so these fields stay null until
 * onStart has run.
 */
public class HomeFragment extends Fragment implements GoogleMap.OnMapClickListener, View.OnClickListener {
    private GoogleMap googleMap;
    private LinearLayout llOnTheJob, llOffTheJob, llOnOffJob;
    /**
     * Countdown for the offer now on screen, or null when no offer is running. There is never more
     * than one, because animatedUiHomePage cancels the previous timer before it creates another.
     */
    private CountDownTimer countDownTimer;
    private Button btnAccept, btnReject;
    private ImageView ivOnTheJob, ivOffTheJob;
    private View view;
    private TextView tvPBarRemainTime, tvOnJob, tvOffJob, tvBookingId,
            tvStoreName, tvStoreAdrs, tvDropUpAddress, tvDeliverFee, tvDeliveryFeeTitle, tvCartTotalTitle, tvCartTotal;
    private ProgressBar pBarCircularTimer;
    private RelativeLayout rlPBarCircularTimer, rlBookingDetails;
    private LinearLayout llAcceptReject, llDropUpDetails;
    private MainActivity mainActivity;
    private Typeface oswaldLight;
    /**
     * Set to 1 or 2 from each incoming booking message, by both the broadcast receiver and the
     * PubNub callback.
     */
    private int type;

    /**
     * Captured once in onCreate from SessionManager and sent with each request built here.
     * isValuesFetched refuses to send while either value is empty.
     */
    private String deviceId = "", sessionTokenHomeFrag = "";
    /**
     * Booking currently offered on the panel, which the accept and reject paths read. It is always
     * assigned before animatedUiHomePage makes those buttons visible, so they never act on a stale
     * or missing booking from this file's own flow.
     */
    private AppointmentDtlsData appointmentDtlsData;
    AudioManager audioManager;
    /**
     * Playback volume for the alert tone: the music stream's current level divided by its maximum,
     * worked out in initSoundPool.
     */
    float actVolume, maxVolume, volume;
    /**
     * Created lazily when an offer is shown, then released and set to null once the offer ends. A
     * null value therefore means no tone is loaded or playing.
     */
    private SoundPool soundPool;
    /**
     * soundID identifies the loaded tone. streamID is the looping playback that each stop() call
     * must target.
     */
    private int soundID, streamID;
    /**
     * Built in onCreate and registered with LocalBroadcastManager only between onResume and
     * onPause.
     */
    private IntentFilter filter;
    private BroadcastReceiver receiver;
    NotificationManager notificationManager;
    private SessionManager sessionMgr;
    private MyAlertDialogs myAlertDialogs;
    private MyPubnub myPubnub;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mainActivity = (MainActivity) getActivity();
        sessionMgr = new SessionManager(getActivity());
        myPubnub = MyPubnub.getInstance(getActivity());

        sessionTokenHomeFrag = sessionMgr.getSessionToken();
        deviceId = sessionMgr.getDeviceId();

        myAlertDialogs = MyAlertDialogs.getInstance();

        notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);

        filter = new IntentFilter();
        filter.addAction("com.embed.anddroidpushntificationdemo11.push");
        filter.addAction("com.app.driverapp.internetStatus");

        // Reads the "action" extra. Actions 7 and 51 announce a booking, and 11 and 12 carry a
        // text payload shown as an alert; any other action is ignored. Any exception, such as
        // missing extras or a non-numeric "bid", is logged and dropped.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    Bundle bucket = intent.getExtras();
                    bucket.getString("STATUS");
                    String action = bucket.getString("action");

                    Log.i("HomeFrag", " onCreate onReceive Animation action" + action);

                    // Action 7 gives type 1 and action 51 gives type 2.
                    if ("7".equals(action) || "51".equals(action)) {

                        if ("7".equals(action)) {
                            type = 1;
                        } else {
                            type = 2;
                        }
                        Log.i("HomeFrag", " onCreate onReceive Booking type1 = " + type);

                        Log.i("HomeFrag", " onCreate onReceive Animation action found 7");
                        String aptDateTime = bucket.getString("dt");
                        String email = bucket.getString("e");
                        Log.i("HomeFrag", " onCreate onReceive BroadcastReceiver bucket " + bucket);

                        // Only a booking id greater than the last stored one is fetched, so
                        // repeated or older messages are skipped, and an empty stored id accepts
                        // anything. For example, with 120 stored, 119 and 120 are ignored, while
                        // 121 is saved and its details requested.
                        long bookingId = Long.parseLong(bucket.getString("bid"));
                        if ("".equals(sessionMgr.getLastRcvdOrderID()) || bookingId > Long.parseLong(sessionMgr.getLastRcvdOrderID())) {
                            // The id is saved before the request starts, so a second copy arriving
                            // during the call is already filtered out.
                            sessionMgr.setLastRcvdOrderID(bookingId + "");
                            getAppointmentDetails(email, aptDateTime);
                        }

                    } else if ("11".equals(action)) {
                        String payload = bucket.getString("payload");
                        myAlertDialogs.adNotificationAlert(getActivity(), getString(R.string.messagetitle), payload, false);

                    } else if ("12".equals(action)) {
                        String payload = bucket.getString("payload");
                        myAlertDialogs.adNotificationAlert(getActivity(), getString(R.string.messagetitle), payload, false);
                    }

                } catch (Exception e) {
                    Log.i("HomeFrag", " onCreate onReceive BroadcastReceiver Exception " + e);
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Posts the details fetch to the main looper, so getAppointmentDetails runs on the main thread
     * whichever thread calls this. That method shows dialogs and updates views. The PubNub message
     * callback calls this method rather than fetching directly.
     */
    private void initGetAptDetailsApi(final String email, final String aptDateTime) {

        Handler mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                getAppointmentDetails(email, aptDateTime);
            }
        };

        // The message carries nothing. handleMessage only uses the captured email and date.
        Message message = mHandler.obtainMessage();
        mHandler.sendMessage(message);
  }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.frag_homescreen, null);
        // Loaded on each view creation. initializeViews applies it to the text views and buttons,
        // so it must exist before onStart.
        oswaldLight = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Oswald-Light.ttf");
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("HomeFragDebug", "onStart: IN Home fragment");
        // The map is bound first, so the first-fix callback registered in initializeViews finds
        // googleMap set. Both steps repeat on every start, before onResume uses them.
        initGoogleMap();
        initializeViews();
    }

    private void initGoogleMap() {
        // The map comes from the child SupportMapFragment with id map in this fragment's layout.
        // The tap listener, compass, zoom controls and gestures are set on it here.
        SupportMapFragment sMapFrag = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        googleMap = sMapFrag.getMap();
        googleMap.setOnMapClickListener(this);
        googleMap.getUiSettings().setAllGesturesEnabled(true);
        googleMap.getUiSettings().setCompassEnabled(true);
        googleMap.getUiSettings().setZoomControlsEnabled(true);
        googleMap.getUiSettings().setAllGesturesEnabled(true);
    }

    /**
     * Clears every overlay on the map. Then, if either location permission is held, it turns on
     * the my-location layer, centres the map at zoom 16 on the driver position saved in
     * SessionManager, and adds the car marker that later location updates move and rotate. Without
     * permission the map stays cleared, and currentDriverMarker keeps whatever value it had
     * before.
     */
    public void moveMapToMyLocation() {

        if (googleMap != null) {
            googleMap.clear();
            if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                googleMap.setMyLocationEnabled(true);

                LatLng latLng = new LatLng(sessionMgr.getDriverCurrentLat(), sessionMgr.getDriverCurrentLng());

                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
                currentDriverMarker = googleMap.addMarker(new MarkerOptions().position(latLng)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.car_icon_yellow)));

            }
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {

    }

    /**
     * Binds each view from the inflated layout and resets the screen to idle: offer panel, timer
     * and accept/reject row hidden, duty toggle shown. Because this runs on each onStart, a
     * returning fragment always starts with no offer visible.
     */
    private void initializeViews() {

        rlBookingDetails = (RelativeLayout) view.findViewById(R.id.rlBookingDetails);
        rlBookingDetails.setVisibility(View.GONE);

        llDropUpDetails = (LinearLayout) view.findViewById(R.id.llDropUpDetails);
        tvBookingId = (TextView) view.findViewById(R.id.tvBookingId);
        tvBookingId.setTypeface(oswaldLight);

        tvStoreName = (TextView) view.findViewById(R.id.tvStoreName);
        tvStoreName.setTypeface(oswaldLight);

        tvStoreAdrs = (TextView) view.findViewById(R.id.tvStoreAdrs);
        tvStoreAdrs.setTypeface(oswaldLight);

        tvDropUpAddress = (TextView) view.findViewById(R.id.tvDropUpAddress);
        tvDropUpAddress.setTypeface(oswaldLight);

        tvDeliverFee = (TextView) view.findViewById(R.id.tvDeliverFee);
        tvDeliverFee.setTypeface(oswaldLight);

        tvDeliveryFeeTitle = (TextView) view.findViewById(R.id.tvDeliveryFeeTitle);
        tvDeliveryFeeTitle.setTypeface(oswaldLight);

        tvCartTotalTitle = (TextView) view.findViewById(R.id.tvCartTotalTitle);
        tvCartTotalTitle.setTypeface(oswaldLight);

        tvCartTotal = (TextView) view.findViewById(R.id.tvCartTotal);
        tvCartTotal.setTypeface(oswaldLight);

        rlPBarCircularTimer = (RelativeLayout) view.findViewById(R.id.rlPBarCircularTimer);
        rlPBarCircularTimer.setVisibility(View.GONE);

        pBarCircularTimer = (ProgressBar) view.findViewById(R.id.pBarCircularTimer);

        tvPBarRemainTime = (TextView) view.findViewById(R.id.tvRemainTime);
        tvPBarRemainTime.setTypeface(oswaldLight);

        llAcceptReject = (LinearLayout) view.findViewById(R.id.llAcceptReject);
        llAcceptReject.setVisibility(View.GONE);

        btnAccept = (Button) view.findViewById(R.id.btnAccept);
        btnAccept.setTypeface(oswaldLight);
        btnAccept.setOnClickListener(this);

        btnReject = (Button) view.findViewById(R.id.btnReject);
        btnReject.setTypeface(oswaldLight);
        btnReject.setOnClickListener(this);

        llOnOffJob = (LinearLayout) view.findViewById(R.id.llOnOffJob);
        llOnOffJob.setVisibility(View.VISIBLE);

        llOnTheJob = (LinearLayout) view.findViewById(R.id.llOnTheJob);
        llOnTheJob.setOnClickListener(this);

        llOffTheJob = (LinearLayout) view.findViewById(R.id.llOffTheJob);
        llOffTheJob.setOnClickListener(this);

        tvOnJob = (TextView) view.findViewById(R.id.tvOnJob);
        tvOnJob.setTypeface(oswaldLight);

        tvOffJob = (TextView) view.findViewById(R.id.tvOffJob);
        tvOffJob.setTypeface(oswaldLight);

        ivOnTheJob = (ImageView) view.findViewById(R.id.ivOnTheJob);
        ivOffTheJob = (ImageView) view.findViewById(R.id.ivOffTheJob);

        // MainActivity calls this back once the first location fix is known, and the map is then
        // centred on that fix.
        mainActivity.setLNFT(new LocationNotifierFirstTime() {

            @Override
            public void onLocationFindFirstTime(boolean isLocationFound) {
                moveMapToMyLocation();

            }
        });
    }

    /**
     * Returns true only when both the device id and the session token are non-empty. A null device
     * id is turned into an empty string, and the token is then not checked. For example, a device
     * id "abc" with an empty token gives false.
     */
    private boolean isValuesFetched() {

        boolean isFetched = false;
        if (deviceId == null || "".equals(deviceId)) {
            deviceId = "";
        } else if (sessionTokenHomeFrag != null && !"".equals(sessionTokenHomeFrag)) {
            isFetched = true;
        }
        return isFetched;
    }


    /**
     * Fetches the full details of one booking, identified by customer email and appointment time,
     * and passes the JSON to getAppointmentDetailsHandler. The progress dialog shown here is
     * dismissed by that handler on success or by onError on failure. With no network, an alert
     * appears instead and nothing is sent.
     */
    private void getAppointmentDetails(String psngrEmail, String aptDateTime) {

        if (isValuesFetched()) {
            if (Utility.isNetworkAvailable(getActivity())) {
                MyProgressDialog.showProgressDialog(getActivity(), getString(R.string.pleaseWait));

                //Sending the data to server:
                RequestBody requestBody = new FormEncodingBuilder()
                        .add("ent_sess_token", sessionTokenHomeFrag)    // Session Token
                        .add("ent_dev_id", deviceId)                  // Device id
                        .add("ent_email", psngrEmail)               // Email
                        .add("ent_date_time", Utility.getCurrentGmtTime())
                        .add("ent_appnt_dt", aptDateTime)           // Date time
                        .add("ent_user_type", VariableConstants.USER_TYPE)
                        .build();

                Log.i("HomeFrag", " getAppointmentDetails requestBody: " + requestBody);

                // Serialises the form body into an okio Buffer. An IOException here only affects
                // the log line, not the request sent below.
                Buffer sink = new Buffer();
                try {
                    requestBody.writeTo(sink);
                    byte[] bArr = sink.readByteArray();
                    // The body carries the session token, so only its size is logged
                    Log.i("HomeFrag", "getAppointmentDetails requestBody bytes: " + bArr.length);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // For http request
                OkHttpRequest.doJsonRequest(ServiceUrls.GET_APPOINTMENT_DTLS_URL, requestBody, new OkHttpRequest.JsonRequestCallback() {
                    @Override
                    public void onSuccess(final String result) {
                        Log.i("HomeFrag", " getAppointmentDetails onSuccess JSON DATA" + result);
                        // The handler both dismisses the progress dialog and parses the response.
                        getAppointmentDetailsHandler(result);
                    }

                    @Override
                    public void onError(final String error) {
                        MyProgressDialog.dismissProgressDialog();
                        // The fragment may be detached by the time the response arrives, so the
                        // toast is skipped when there is no activity.
                        if (getActivity() != null)
                            Toast.makeText(getActivity(), getString(R.string.oops) + " " + getString(R.string.smthWentWrong), Toast.LENGTH_SHORT).show();
                        Log.i("HomeFrag", " getAppointmentDetails onError JSON DATA Error" + error);
                    }
                });
            } else {
                myAlertDialogs.adNotificationAlert(getActivity(), getString(R.string.oops), getString(R.string.noNetwork), false);
            }
        } else {
            Log.i("HomeFrag", " getAppointmentDetails Values not fetched: ");
        }
    }

    /**
     * Parses the response with Gson into AppointmentDtlsPojo. Only errFlag 0 with errNum 21 shows
     * the offer; errFlag 1 goes to the shared error handler, and anything else gives a generic
     * toast. Non-numeric flags, a null result or a failure inside the display code are caught and
     * only logged.
     */
    private void getAppointmentDetailsHandler(String rcvdJsonResponse) {

        Log.i("HomeFrag", " getAppointmentDetailsHandler rcvdJsonResponse: " + rcvdJsonResponse);

        MyProgressDialog.dismissProgressDialog();

        if (rcvdJsonResponse != null && !("".equals(rcvdJsonResponse))) {
            try {

                Gson gson = new Gson();
                AppointmentDtlsPojo appointmentDtlsPojo = gson.fromJson(rcvdJsonResponse, AppointmentDtlsPojo.class);

                int errFlag = Integer.parseInt(appointmentDtlsPojo.getErrFlag());
                int errNum = Integer.parseInt(appointmentDtlsPojo.getErrNum());
                String errMsg = appointmentDtlsPojo.getErrMsg();

                if (errFlag == 0 && errNum == 21) {
                    Utility.printLog("Animation action Response Came with 0 and 21");
                    // Stored in the field before display, so the accept and reject buttons act on
                    // this booking.
                    appointmentDtlsData = appointmentDtlsPojo.getData();
                    updateNewAptDtlsInSessionMgr(appointmentDtlsData);

                } else if (errFlag == 1) {

                    Utility.apiErrorResponseHandler(getActivity(), errNum, errMsg, true);

                } else {
                    Utility.showToastForError(getActivity());
                }
            } catch (Exception e) {
                Log.i("HomeFrag", " getAppointmentDetailsHandler exception : " + e);
            }
        } else {
            Log.i("HomeFrag", " getAppointmentDetailsHandler rcvdJsonResponse == null or empty");
        }
    }

    /**
     * Fills the offer panel and starts its countdown. The booking id returned by the server also
     * overwrites the last received id used to filter duplicates. When expireSec is 0, the fields
     * are filled but this method does not make the panel visible, because no countdown starts.
     */
    private void updateNewAptDtlsInSessionMgr(AppointmentDtlsData appointmentDtlsData) {

        sessionMgr.setLastRcvdOrderID(appointmentDtlsData.getBid());

        Log.i("HomeFrag", "updateNewAptDtlsInSessionMgr bookingId: " + appointmentDtlsData.getBid());

        tvStoreName.setText("" + appointmentDtlsData.getBusiness());
        tvStoreAdrs.setText("" + appointmentDtlsData.getAddr1());

        // The drop-off row is hidden only when the address is exactly the empty string.
        if (!"".equals(appointmentDtlsData.getDropAddr1())) {
            llDropUpDetails.setVisibility(View.VISIBLE);
            tvDropUpAddress.setText("" + appointmentDtlsData.getDropAddr1());
        } else {
            llDropUpDetails.setVisibility(View.GONE);
        }

        tvBookingId.setText(getString(R.string.bookingID) + ": " + appointmentDtlsData.getBid());
        // Both amounts are shown with a dollar prefix after Utility.getFormattedPrice formats
        // them.
        tvDeliverFee.setText(" $  " + Utility.getFormattedPrice(appointmentDtlsData.getDeliveryCharge()));
        tvCartTotal.setText(" $  " + Utility.getFormattedPrice(appointmentDtlsData.getSub_total()));

        Log.d("HomeFragDebug", "updateNewAptDtlsInSessionMgr: "+appointmentDtlsData.getExpireSec());
        // A countdown runs only when the server sends a non-zero expireSec.
        if (appointmentDtlsData.getExpireSec() != 0) {
            // remainingTime holds the milliseconds since the PubNub message was received. If a
            // receive time is stored and less than 28000 ms have passed, the timer runs for what
            // is left of 30000 ms: a message received 5000 ms ago gives a 25000 ms countdown.
            // Otherwise the server's expireSec is used, so 30 gives 30000 ms.
            long remainingTime = System.currentTimeMillis() - sessionMgr.getRcvdSysMiliSec();
            if (sessionMgr.getRcvdSysMiliSec() != 0 && (remainingTime < 28000)) {
                animatedUiHomePage(30000-remainingTime);
            } else {
                animatedUiHomePage((appointmentDtlsData.getExpireSec() * 1000));
            }
            Log.d("HomeFragDebug", "updateNewAptDtlsInSessionMgr: "+remainingTime);
            Log.d("HomeFragDebug", "updateNewAptDtlsInSessionMgr: "+sessionMgr.getRcvdSysMiliSec());
        } else {
            Utility.printLog("");
        }
    }

    /**
     * The last two location fixes, used to work out the car marker's heading. updatingLatlng is
     * the newest position as a map coordinate.
     */
    Location currentRouteLocation, previousRouteLocation;
    LatLng updatingLatlng;
    /**
     * Marker added by moveMapToMyLocation. Location updates move it only while it is non-null.
     */
    Marker currentDriverMarker;

    /**
     * Re-arms what onPause tears down and catches up with the server. It marks the home screen as
     * open, registers the broadcast receiver, shows any alert queued while away, requests the
     * appointment status and installs the location listener. The status request runs only with GPS
     * on and a network available. With GPS off, the toggle is forced to off duty, which also stops
     * the location service and the PubNub subscription.
     */
    @Override
    public void onResume() {
        super.onResume();

        sessionMgr.setIsHomeFragmentisOpened(true);

        Log.d("HomeFragDebug", "onResume: "+VariableConstants.IS_LOCATION_FIND);

        // After 2000 ms the map is centred if a location fix is already known. The activity check
        // covers the fragment being detached during the wait.
        Handler hanler=new Handler();
        hanler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(VariableConstants.IS_LOCATION_FIND && getActivity() != null){

                    Log.d("HomeFragDebug", "onResume: "+VariableConstants.IS_LOCATION_FIND);
                    moveMapToMyLocation();
                }
            }
        },2000);

        if (receiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
        } else {
            Log.i("HomeFrag", " onResume oAnimation actio receiver Null");
        }

        // A booking cancellation that arrived while the screen was away is shown once, and the
        // flag is cleared first. The dialog's OK button restarts MainActivity.
        if (sessionMgr.isCancelPushFlag()) {
            sessionMgr.setCancelPushFlag(false);

            showADialog_BookingExpOrRestartAct(getString(R.string.messagetitle), getString(R.string.cancelbooking), true);
        }

        // A payment message queued while away is shown once with the stored payload. The flag is
        // cleared first, so the message never repeats.
        if (sessionMgr.isFlagForPayment()) {
            sessionMgr.setFlagForPayment(false);
            myAlertDialogs.adNotificationAlert(getActivity(), getString(R.string.messagetitle), sessionMgr.getPayload(), false);
        }

        if (Utility.isGpsEnabled(mainActivity)) {
            if (Utility.isNetworkAvailable(getActivity())) {
                getAptStatusRequest();
            } else {
                myAlertDialogs.adNotificationAlert(getActivity(), getString(R.string.oops), getString(R.string.noNetwork), false);
            }
        } else {
            setOnOffJobSelection(false);
        }


        // Installed again on each resume. Each fix moves the car marker and rotates it toward the
        // direction of travel, using the bearing from the previous fix to the new one. On the very
        // first fix, both points are the same location.
        MainActivity.setHomeFragmentLoactionUpdates(new HomeFragmentLocationUpdates() {
            @Override
            public void locationUpdates(Location location) {
                if (googleMap != null && currentDriverMarker != null) {
                    if (currentRouteLocation != null)
                        previousRouteLocation = currentRouteLocation;
                    else
                        previousRouteLocation = location;
                    updatingLatlng = new LatLng(location.getLatitude(), location.getLongitude());
                    currentRouteLocation = location;
                    // bearingTo gives degrees east of true north, which setRotation applies around
                    // the marker's centre set by the 0.5, 0.5 anchor.
                    float bearing = previousRouteLocation.bearingTo(currentRouteLocation);
                    currentDriverMarker.setPosition(updatingLatlng);
                    currentDriverMarker.setAnchor(0.5f, 0.5f);
                    currentDriverMarker.setRotation(bearing);

                }
            }
        });
    }

    /**
     * Callback through which MainActivity passes location fixes to this fragment. The
     * implementation is installed in onResume.
     */
    interface HomeFragmentLocationUpdates {
        public void locationUpdates(Location location);
    }

    /**
     * Asks the server for the driver's duty status and newest booking, sending an empty
     * appointment date. The result goes to getAptStatusHandler, which also dismisses the progress
     * dialog shown here. Unlike the other requests, this one does not check the network itself;
     * onResume checks it before calling.
     */
    private void getAptStatusRequest() {

        if (isValuesFetched()) {
            MyProgressDialog.showProgressDialog(getActivity(), getString(R.string.pleaseWait));

            Log.i("HomeFrag", " getAptStatusRequest inside: ");

            RequestBody requestBody = new FormEncodingBuilder()
                    .add("ent_sess_token", sessionTokenHomeFrag)    // Session Token
                    .add("ent_dev_id", deviceId)                    // Device id
                    .add("ent_appnt_dt", "")                        // Appointment date
                    .add("ent_user_type", VariableConstants.USER_TYPE)
                    .add("ent_date_time", Utility.getCurrentGmtTime())
                    .build();

            //For http request
            OkHttpRequest.doJsonRequest(ServiceUrls.GET_APPOINTMENT_STATUS_URL, requestBody, new OkHttpRequest.JsonRequestCallback() {
                @Override
                public void onSuccess(final String result) {
                    Log.i("HomeFrag", " getAptStatusRequest onSuccess JSON DATA" + result);
                    getAptStatusHandler(result);
                }

                @Override
                public void onError(final String error) {
                    MyProgressDialog.dismissProgressDialog();
                    if (getActivity() != null)
                        Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
                    Log.i("HomeFrag", " getAptStatusRequest onError JSON DATA Error" + error);
                }
            });
        } else {
            Log.i("HomeFrag", " getAptStatusRequest ");
        }
    }

    /**
     * Restores state after a resume. The duty toggle is set from masStatus after the flags are
     * parsed but before they are checked, so it changes even on an error response. With errFlag 0
     * and errNum 21, the status of the first element in data decides the next step. errFlag 1 with
     * errNum 49 clears the stored last booking, and other errFlag 1 values go to the shared
     * handler.
     */
    private void getAptStatusHandler(String rcvdJsonResponse) {

        Log.i("HomeFrag", " getAptStatusHandler rcvdJsonResponse: " + rcvdJsonResponse);

        MyProgressDialog.dismissProgressDialog();

        if (rcvdJsonResponse != null && !("".equals(rcvdJsonResponse))) {
            try {

                Gson gson = new Gson();
                AppointmentStatusResponse appointmentStatusResponse = gson.fromJson(rcvdJsonResponse, AppointmentStatusResponse.class);

                int errFlag = Integer.parseInt(appointmentStatusResponse.getErrFlag());
                int errNum = Integer.parseInt(appointmentStatusResponse.getErrNum());
                String errMsg = appointmentStatusResponse.getErrMsg();

                if (VariableConstants.ON_THE_JOB.equals(appointmentStatusResponse.getMasStatus())) {
                    setOnOffJobSelection(true);
                } else {
                    setOnOffJobSelection(false);
                }

                if (errFlag == 0 && errNum == 21) {
                    // Only the first booking in data is used. An empty list throws, and the
                    // exception is caught below.
                    AppointmentDtlsData aptDtlsDataNxtScreen = appointmentStatusResponse.getData().get(0);// Get Next Status Screen Data:
                    if (aptDtlsDataNxtScreen != null) {
                        // Clears the stored order email and saves this booking's pasChn value as
                        // the pas channel.
                        sessionMgr.setCurrentOrderEmail("");
                        sessionMgr.setPasChannel(aptDtlsDataNxtScreen.getPasChn());

                        int jobStatus = Integer.parseInt(aptDtlsDataNxtScreen.getStatus());

                        // If the server has the job at status 6, 7 or 8 while the local flag says
                        // off duty, the driver is put back on duty on the server. Statuses 1 and
                        // 12 leave the duty state alone.
                        if (!(sessionMgr.getIsDriverOnJob())) {

                            switch (jobStatus) {
                                case 6:
                                case 7:
                                case 8:
                                    updateMasterStatus(VariableConstants.ON_THE_JOB);
                                    break;
                            }
                        }

                        // Status 1 shows the pending offer and its countdown again. Statuses 6, 7
                        // and 8 open JobAcceptedActivity, ReachedStore and OrderPickedActivity.
                        // Status 12 opens SignatureActivity when a signature is stored, otherwise
                        // InvoiceActivity when an invoice was generated, otherwise nothing. Any
                        // other status stays on this screen.
                        switch (jobStatus) {

                            case 1:
                                appointmentDtlsData = aptDtlsDataNxtScreen;
                                updateNewAptDtlsInSessionMgr(aptDtlsDataNxtScreen);
                                break;

                            case 6:
                                startNxtActivity(JobAcceptedActivity.class, aptDtlsDataNxtScreen);
                                break;

                            case 7:
                                startNxtActivity(ReachedStore.class, aptDtlsDataNxtScreen);
                                break;

                            case 8:
                                startNxtActivity(OrderPickedActivity.class, aptDtlsDataNxtScreen);
                                break;

                            case 12:

                                if (sessionMgr.getIsSignatureTaken()) {
                                    startNxtActivity(SignatureActivity.class, aptDtlsDataNxtScreen);

                                } else if (sessionMgr.getIsInvoiceGenerated()) {

                                    startNxtActivity(InvoiceActivity.class, aptDtlsDataNxtScreen);
                                }
                                break;

                        }
                    }

                } else if (errFlag == 1) {

                    // Error 49 only clears the locally stored booking, with no message shown.
                    if (errNum == 49){
                       Utility.clearLastBookingDtls(sessionMgr);
                    } else
                    Utility.apiErrorResponseHandler(getActivity(), errNum, errMsg, true);

                } else {
                    Utility.showToastForError(getActivity());
                }
            } catch (Exception e) {
                Log.i("HomeFrag", " getAptStatusHandler exception : " + e);
                e.printStackTrace();
            }
        } else {
            Log.i("HomeFrag", " loginResponseHandler rcvdJsonResponse == null or empty");
        }
    }

    /**
     * Marks the order as started and accepted, and records the booking id as the last booking
     * channel. It then opens the given screen with the booking under the key appointmentDetails
     * and isFromBookings set to false. putSerializable compiles only because AppointmentDtlsData
     * is Serializable.
     */
    private void startNxtActivity(final Class<?> nxtActivityClass, AppointmentDtlsData aptDtlsDataNxtScreen) {

        sessionMgr.setIsOrderStarted(true);
        sessionMgr.setIsJobAccepted(true);
        sessionMgr.setLastBookingIDChannel(aptDtlsDataNxtScreen.getBid());

        Bundle nxtActivityBundle = new Bundle();
        nxtActivityBundle.putBoolean("isFromBookings", false);
        nxtActivityBundle.putSerializable("appointmentDetails", aptDtlsDataNxtScreen);

        Intent intent = new Intent(getActivity(), nxtActivityClass);
        intent.putExtras(nxtActivityBundle);

        startActivity(intent);
        // Replaces the default transition with custom open and close animations; it must come
        // after startActivity.
        getActivity().overridePendingTransition(R.anim.activity_open_translate,R.anim.activity_close_scale);
    }

    /**
     * Swaps the duty toggle for the offer panel, starts the alert tone if none is loaded, and runs
     * one countdown of timeScheduled milliseconds, replacing any previous one.
     */
    private void animatedUiHomePage(final long timeScheduled) {
        // Shows the new booking with a circular countdown for the given time

        Log.i("HomeFrag", " animatedUiHomePage Animation action Animated UI CAME");

        llOnOffJob.setVisibility(View.GONE);
        rlPBarCircularTimer.setVisibility(View.VISIBLE);
        rlBookingDetails.setVisibility(View.VISIBLE);
        llAcceptReject.setVisibility(View.VISIBLE);
        Utility.printLog("Animation started");
        Utility.printLog(" Animation CountDown Timer IS NULL");

        if (soundPool == null)
            initSoundPool();

        if (countDownTimer != null)
            countDownTimer.cancel();
        // Ticks every 500 ms, so each second is drawn about twice. Each tick also makes the panel
        // visible again.
        countDownTimer = new CountDownTimer(timeScheduled, 500) {  // 500 ms count down interval

            @Override
            public void onTick(long leftTimeInMilliseconds) {
                // Progress is set to the whole seconds left, and the label shows them modulo 60 as
                // two digits. So 25400 ms left gives 25, and 65000 ms gives 05.
                long seconds = leftTimeInMilliseconds / 1000;
                Utility.printLog("Animation action Animated UI TICK TICK");
                pBarCircularTimer.setProgress((int) seconds);
                tvPBarRemainTime.setText(String.format("%02d", seconds % 60));
                rlPBarCircularTimer.setVisibility(View.VISIBLE);
                rlBookingDetails.setVisibility(View.VISIBLE);
                llAcceptReject.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFinish() {

                if (soundPool != null) {
                    soundPool.stop(streamID);
                    soundPool.release();
                }
                soundPool = null;

                if (tvPBarRemainTime.getText().equals("00")) {
                    Utility.printLog("Animation action Animated UI Finish");

                    hideNewAptDtlsView();
                } else {
                    tvPBarRemainTime.setText("00");
                    hideNewAptDtlsView();
                }
            }
        }.start();
    }


    /**
     * Builds a pool of up to 6 streams, using SoundPool.Builder from API 21 and the older
     * constructor before that. It then works out volume from the music stream and loads the alert
     * tone. For example, music at level 7 of 15 gives a volume of about 0.47 on both channels.
     */
    private void initSoundPool() {
        if (Build.VERSION.SDK_INT >= 21) {
            AudioAttributes audioAttrib = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();
            soundPool = new SoundPool.Builder()
                    .setAudioAttributes(audioAttrib)
                    .setMaxStreams(6)
                    .build();
        } else {
            soundPool = new SoundPool(6, AudioManager.STREAM_MUSIC, 0);
        }

        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        actVolume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        maxVolume = (float) audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        volume = actVolume / maxVolume;

        // Hardware volume keys on this activity then change the music stream, whose level sets the
        // tone's volume.
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);


        soundID = soundPool.load(getActivity(), R.raw.taxina, 1);
        // Loading is asynchronous, so playback starts only here. A loop count of -1 repeats the
        // tone until stop(streamID) is called.
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {

            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {

                //playing sound on loading complete.
                streamID = soundPool.play(soundID, volume, volume, 1, -1, 1f);
            }
        });
    }

    /**
     * The duty toggles send a status change only when it differs from the stored on-duty flag.
     * Going on duty also needs GPS; otherwise a prompt to enable it appears. Accept and reject
     * both silence the tone, hide the offer and cancel all of the app's notifications before
     * contacting the server.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llOnTheJob:

                if (Utility.isGpsEnabled(getActivity())) {

                    if (!(sessionMgr.getIsDriverOnJob())) {
                        updateMasterStatus(VariableConstants.ON_THE_JOB);
                    }
                } else {
                    myAlertDialogs.adEnableGPS(getActivity());
                }
                break;

            case R.id.llOffTheJob:

                if ((sessionMgr.getIsDriverOnJob())) {
                    updateMasterStatus(VariableConstants.OFF_THE_JOB);
                }

                break;

            case R.id.btnAccept:

                if (soundPool != null) {
                    soundPool.stop(streamID);
                    soundPool.release();
                }
                soundPool = null;

                hideNewAptDtlsView();

                notificationManager.cancelAll();
                // Update pubnub channel for future data :=
                sessionMgr.setPasChannel(appointmentDtlsData.getPasChn());

                // Set booking id for reference
                sessionMgr.setLastBookingIDChannel(sessionMgr.getLastRcvdOrderID());
                // Marks the offered booking as on the way through UpdateOrderStatus.
                initDataToUpdateOrderStatus();

                break;

            case R.id.btnReject:

                if (soundPool != null) {
                    soundPool.stop(streamID);
                    soundPool.release();
                }
                soundPool = null;

                hideNewAptDtlsView();
                notificationManager.cancelAll();
                // Sends ORDER_STATUS_REJECTED for the offered booking through rejectAptRequest.
                rejectAptRequest(VariableConstants.ORDER_STATUS_REJECTED);

                break;
        }

    }

    /**
     * Sets the offered booking's status to on the way and passes it to UpdateOrderStatus. Only its
     * success callback sets the started and accepted flags and clears the order email.
     */
    private void initDataToUpdateOrderStatus() {
        appointmentDtlsData.setStatus(VariableConstants.ORDER_STATUS_ON_THE_WAY);
        new UpdateOrderStatus(getActivity(), false, appointmentDtlsData, new UpdateApiResponseNotifier() {
            @Override
            public void successResponseNotifier() {
                sessionMgr.setIsOrderStarted(true);
                sessionMgr.setIsJobAccepted(true);
                sessionMgr.setCurrentOrderEmail("");

            }
        }).updateOrderStatusApi("");
    }


//---------------- Update Master Status:

    private void updateMasterStatus(String masterStatus) {
        // Sends the requested duty status. The toggle is not changed here but in
        // updateMasterStatusHandler, once the server confirms.
        if (isValuesFetched()) {
            if (Utility.isNetworkAvailable(getActivity())) {
                MyProgressDialog.showProgressDialog(getActivity(), getString(R.string.updatingStatus));

                //Sending the data to server:
                RequestBody requestBody = new FormEncodingBuilder()
                        .add("ent_sess_token", sessionTokenHomeFrag)      // Session Token
                        .add("ent_dev_id", deviceId)                    // Device id
                        .add("ent_status", masterStatus)                       // Master Status
                        .add("ent_date_time", Utility.getCurrentGmtTime())
                        .build();

                Log.i("HomeFrag", " updateMasterStatus requestBody: " + requestBody);

                // For http request
                OkHttpRequest.doJsonRequest(ServiceUrls.UPDATE_MASTER_STATUS, requestBody, new OkHttpRequest.JsonRequestCallback() {
                    @Override
                    public void onSuccess(final String result) {
                        Log.i("HomeFrag", " updateMasterStatus onSuccess JSON DATA" + result);
                        updateMasterStatusHandler(result);
                    }

                    @Override
                    public void onError(final String error) {
                        MyProgressDialog.dismissProgressDialog();
                        if (getActivity() != null)
                            Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
                        Log.i("HomeFrag", " updateMasterStatus onError JSON DATA Error" + error);
                    }
                });
            } else {
                myAlertDialogs.adNotificationAlert(getActivity(), getString(R.string.oops), getString(R.string.noNetwork), false);
            }
        } else {
            Log.i("HomeFrag", " updateMasterStatus Values not fetched: ");
        }
    }

    /**
     * On errNum 69 with errFlag 0, both compared as strings, the server message is toasted and the
     * toggle flips to the opposite of the stored on-duty flag. That flip also starts or stops the
     * location service and PubNub. errFlag 1 goes to the shared handler with errNum parsed to an
     * int; other responses give a generic toast.
     */
    private void updateMasterStatusHandler(String rcvdJsonResponse) {

        Log.i("HomeFrag", " updateMasterStatusHandler rcvdJsonResponse: " + rcvdJsonResponse);

        MyProgressDialog.dismissProgressDialog();

        if (rcvdJsonResponse != null && !("".equals(rcvdJsonResponse))) {
            try {

                JSONObject jsnResponse = new JSONObject(rcvdJsonResponse);
                String errorNum = jsnResponse.getString("errNum");
                String errorMsg = jsnResponse.getString("errMsg");
                String errorFlag = jsnResponse.getString("errFlag");

                Log.i("HomeFrag", " updateMasterStatusHandler errorNum : " + errorNum + " errorFlag:" + errorFlag + "  errorMsg: " + errorMsg);

                if ("69".equals(errorNum) && "0".equals(errorFlag)) {

                    Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();

                    if (sessionMgr.getIsDriverOnJob()) {
                        setOnOffJobSelection(false);
                    } else {
                        setOnOffJobSelection(true);
                    }

                } else if ("1".equals(errorFlag)) {
                    Utility.apiErrorResponseHandler(getActivity(), Integer.parseInt(errorNum), errorMsg, true);
                } else {
                    Utility.showToastForError(getActivity());
                }
            } catch (Exception e) {
                Log.i("HomeFrag", " updateMasterStatusHandler exception : " + e);
            }
        } else {
            Log.i("HomeFrag", " updateMasterStatusHandler rcvdJsonResponse == null or empty");
        }
    }

    /**
     * Answers the offered booking with aptStatus, identifying it by the customer email and
     * appointment date from appointmentDtlsData. The book type is fixed at 1 and the amount is
     * sent empty.
     */
    private void rejectAptRequest(String aptStatus) {

        if (isValuesFetched()) {
            if (Utility.isNetworkAvailable(getActivity())) {
                MyProgressDialog.showProgressDialog(getActivity(), getString(R.string.pleaseWait));

                //Sending the data to server:
                RequestBody requestBody = new FormEncodingBuilder()
                        .add("ent_sess_token", sessionTokenHomeFrag)              // Session Token
                        .add("ent_dev_id", deviceId)                            // Device id
                        .add("ent_pas_email", appointmentDtlsData.getEmail())   // Passanger Email
                        .add("ent_appnt_dt", appointmentDtlsData.getApptDt())   // AppointmentDt
                        .add("ent_response", aptStatus)                        // Response status
                        .add("ent_book_type", "1")                                 //Book_type
                        .add("ent_amount", "")
                        .add("ent_doc_remarks", "notNeeded")
                        .add("ent_date_time", Utility.getCurrentGmtTime())
                        .build();

                //For http request
                OkHttpRequest.doJsonRequest(ServiceUrls.RESPOND_NEW_BOOKING_URL, requestBody, new OkHttpRequest.JsonRequestCallback() {
                    @Override
                    public void onSuccess(final String result) {
                        Log.i("HomeFrag", " rejectAptRequest onSuccess JSON DATA" + result);
                        rejectAptRequestHandler(result);
                    }

                    @Override
                    public void onError(final String error) {
                        MyProgressDialog.dismissProgressDialog();
                        if (getActivity() != null)
                            Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
                        Log.i("HomeFrag", " rejectAptRequest onError JSON DATA Error" + error);
                    }
                });
            } else {
                myAlertDialogs.adNotificationAlert(getActivity(), getString(R.string.oops), getString(R.string.noNetwork), false);
            }
        } else {
            Log.i("HomeFrag", " rejectAptRequest Values not fetched: ");
        }
    }

    /**
     * Reads errNum and errFlag as ints, so a missing or non-numeric key throws and is caught
     * below. errFlag 0 with errNum 40 toasts the message and calls hideNewAptDtlsView again, which
     * changes nothing if the offer is already hidden.
     */
    private void rejectAptRequestHandler(String rcvdJsonResponse) {

        Log.i("HomeFrag", " rejectAptRequestHandler rcvdJsonResponse: " + rcvdJsonResponse);

        MyProgressDialog.dismissProgressDialog();

        if (rcvdJsonResponse != null && !("".equals(rcvdJsonResponse))) {
            try {
                JSONObject jsnResponse = new JSONObject(rcvdJsonResponse);
                int errorNum = jsnResponse.getInt("errNum");
                String errorMsg = jsnResponse.getString("errMsg");
                int errorFlag = jsnResponse.getInt("errFlag");

                if (errorFlag == 0 && errorNum == 40) {

                    Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
                    hideNewAptDtlsView();

                } else if (errorFlag == 1) {
                    Utility.apiErrorResponseHandler(getActivity(), errorNum, errorMsg, true);
                } else {
                    Utility.showToastForError(getContext());
                }
            } catch (Exception e) {
                Log.i("HomeFrag", " rejectAptRequestHandler exception : " + e);
            }
        } else {
            Log.i("HomeFrag", " rejectAptRequestHandler rcvdJsonResponse == null or empty");
        }
    }

    /**
     * Returns the screen to idle: hides the panel, timer and buttons, shows the duty toggle, and
     * cancels and drops the countdown. Each step checks the current state first, so a second call
     * has no further effect. It does not stop the alert tone; the accept, reject and onFinish
     * paths release soundPool themselves.
     */
    private void hideNewAptDtlsView() {

        if (rlPBarCircularTimer.getVisibility() == View.VISIBLE) {
            rlPBarCircularTimer.setVisibility(View.GONE);
            rlBookingDetails.setVisibility(View.GONE);
            llAcceptReject.setVisibility(View.GONE);
        }

        if (llOnOffJob.getVisibility() == View.GONE) {
            llOnOffJob.setVisibility(View.VISIBLE);
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }


    /**
     * Shows a non-cancelable alert whose only button does one of two things. It either finishes
     * this activity and starts a new MainActivity, or, when isToSwitchActivity is false, hides the
     * offer if a countdown is running.
     */
    public void showADialog_BookingExpOrRestartAct(final String title, final String msg, final boolean isToSwitchActivity) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(msg);
        alertDialogBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Restart the main activity or just hide the booking view
                if (isToSwitchActivity) {
                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    getActivity().finish();
                    startActivity(intent);
                    dialog.dismiss();
                } else {
                    if (countDownTimer != null) {
                        hideNewAptDtlsView();
                    }
                }

                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Undoes onResume: dismisses the progress dialog, marks the home screen closed, unregisters
     * the receiver, clears the map including the car marker, and hides any offer and its timer.
     */
    @Override
    public void onPause() {
        super.onPause();

        MyProgressDialog.dismissProgressDialog();

        sessionMgr.setIsHomeFragmentisOpened(false);
        if (receiver != null)
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);

        if (googleMap != null) {
            googleMap.clear();
        }

        hideNewAptDtlsView();
    }

    /**
     * Switches duty state: updates the two toggle views, stores the flag in SessionManager, and
     * starts or stops the service from ApplicationController.getMyServiceIntent. It does the same
     * for the PubNub subscription and this fragment's listener. Every change of duty state in this
     * file goes through it.
     */
    private void setOnOffJobSelection(boolean isOnJob) {
        if (isOnJob) {
            ivOnTheJob.setVisibility(View.VISIBLE);
            llOnTheJob.setSelected(true);

            ivOffTheJob.setVisibility(View.GONE);
            llOffTheJob.setSelected(false);

            sessionMgr.setIsDriverOnJob(true);

            getActivity().startService(ApplicationController.getMyServiceIntent());
            myPubnub.subscribe();
            myPubnub.getPubnubInstance().addListener(subscribeCallback);
        } else {
            ivOnTheJob.setVisibility(View.GONE);
            llOnTheJob.setSelected(false);

            ivOffTheJob.setVisibility(View.VISIBLE);
            llOffTheJob.setSelected(true);

            sessionMgr.setIsDriverOnJob(false);

            getActivity().stopService(ApplicationController.getMyServiceIntent());
            myPubnub.unsubscribePubnub();
            myPubnub.getPubnubInstance().removeListener(subscribeCallback);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Detaches the PubNub listener while the fragment is stopped. The subscription itself
        // stays, and the listener is added again only when setOnOffJobSelection(true) runs, for
        // example from the status response after a resume.
        myPubnub.getPubnubInstance().removeListener(subscribeCallback);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * PubNub listener for this fragment. Status and presence events are only logged, and message
     * handles incoming bookings.
     */
    SubscribeCallback subscribeCallback = new SubscribeCallback() {

        @Override
        public void status(PubNub pubnub, PNStatus status) {
            if (status.getCategory() == PNStatusCategory.PNUnexpectedDisconnectCategory) {
                Log.i("HomeFrag", "PubNub subscribe addListener PNUnexpectedDisconnectCategory :");
            } else if (status.getCategory() == PNStatusCategory.PNConnectedCategory) {
                Log.i("HomeFrag", "PubNub subscribe addListener PNConnectedCategory :");
            } else if (status.getCategory() == PNStatusCategory.PNReconnectedCategory) {
                Log.i("HomeFrag", "PubNub subscribe addListener PNReconnectedCategory :");
            } else if (status.getCategory() == PNStatusCategory.PNDecryptionErrorCategory) {
            }
        }

        @Override
        public void message(PubNub pubnub, PNMessageResult message) {

            Gson gson = new Gson();
            PubnubResponse pubnubResponse = gson.fromJson(String.valueOf(message.getMessage()), PubnubResponse.class);

            try {

                // A message with "a" of 11 or 51 announces a booking: "nt" 51 sets type 2,
                // otherwise type 1. An "a" of 4 clears the pas channel, and anything else is
                // ignored.
                if ("11".equals(pubnubResponse.getA()) || "51".equals(pubnubResponse.getA())) {

                    Log.i("HomeFrag", "PubNub subscribe sendResponsePubnub :" + pubnubResponse);
                    if ("51".equals(pubnubResponse.getNt())) {
                        type = 2;
                    } else if ("11".equals(pubnubResponse.getA())) {
                        type = 1;
                    }

                    Log.i("HomeFrag", "PubNub subscribe successCallback  try type: " + type);

                    String aptDateTime = pubnubResponse.getDt();
                    String email = pubnubResponse.getE();

                    sessionMgr.setCurrentOrderEmail("");
                    long bookingId = Long.parseLong(pubnubResponse.getBid());
                    Log.i("HomeFrag", "PubNub subscribe successCallback  try bookingId: " + bookingId);

                    // Same increasing-id filter as the broadcast path. Here the receive time is
                    // also saved, and updateNewAptDtlsInSessionMgr uses it to shorten the
                    // countdown by the delay before the details arrive.
                    if ("".equals(sessionMgr.getLastRcvdOrderID()) || bookingId > Long.parseLong(sessionMgr.getLastRcvdOrderID())) {
                        sessionMgr.setLastRcvdOrderID(bookingId + "");
                        sessionMgr.setRcvdSysMiliSec(System.currentTimeMillis());

                        // Routed through the main looper because the fetch shows a dialog and
                        // updates views.
                        initGetAptDetailsApi(email, aptDateTime);

                        // Acknowledges receipt on the server channel with "a" set to 11, the
                        // booking id and the current GMT time.
                        HashMap hashMap = new HashMap();
                        hashMap.put("a", "11");
                        hashMap.put("bid", bookingId);
                        hashMap.put("receiveDt", Utility.getCurrentGmtTime());

                        MyPubnub.getInstance(getActivity()).publishOnPubnub(sessionMgr.getServerChannel(), hashMap);

                    }
                } else if ("4".equals(pubnubResponse.getA())) {
                    sessionMgr.setPasChannel("");
                }
            } catch (Exception e) {
                // A non-numeric booking id or stored id ends up here, and that message is dropped.
                Log.i("HomeFrag", "PubNub subscribe Exception " + e);
            }
        }

        @Override
        public void presence(PubNub pubnub, PNPresenceEventResult presence) {
            Log.i("HomeFrag", "PubNub subscribe presence " + presence.getEvent());
        }
    };
}
