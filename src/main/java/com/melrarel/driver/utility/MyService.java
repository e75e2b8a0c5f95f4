/*
 * Runs as a started service that keeps the driver's position flowing to PubNub. The first start
 * connects a Google API client, whose onConnected() requests fused location updates, and also
 * starts a 5-second timer. Each location fix is written into SessionManager and, while the
 * distance calculator flag is on, the step from the previous fix is added in meters to the stored
 * total. The timer never sees the listener directly: it reads the latest position back from the
 * session and hands it to MyPubnub.publishLocation, which decides what, if anything, to send.
 */
package com.melrarel.driver.utility;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class MyService extends Service
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private static final String METER = "meters";
    private static final String KILOMETER = "Kilometers";
    private static final String MILES = "miles";
    private static final String NAUTICAL_MILES = "nauticalMiles";
    private double currentLat;
    private double currentLng;
    /**
     * 0.0 marks "no previous fix yet"; the location listener seeds these from the next fix.
     */
    private double previousLat = 0.0;
    private double previousLng = 0.0;
    private LocationRequest mLocationRequest;
    private GoogleApiClient mGoogleApiClient;
    private MyPubnub myPubnub;
    private SessionManager sessionMgr;
    private double totalDistance = 0.0;
    private boolean isMyServiceStarted;

    public MyService() {
        Log.i("MyPubnubTest MyService", "constructor ");
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        Log.i("MyPubnubTest MyService", "oncreate called ");
        sessionMgr = new SessionManager(this);
        // getInstance swaps in this service's application context for notifications.
        myPubnub = MyPubnub.getInstance(this);

        buildGoogleApiClient();

    }

    /**
     * Only builds the client; connecting waits for onStart.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    @Override
    public void onStart(final Intent intent, final int startId) {
        // onStart runs on every startService call; the flag keeps later starts from connecting
        // again or starting a second timer, until onDestroy clears it.
        if (!isMyServiceStarted) {
            isMyServiceStarted = true;
            mGoogleApiClient.connect();
            startPublishingWithTimer();
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {

    }


    @Override
    public void onConnected(Bundle connectionHint) {

        mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Fixes every 3 seconds at high accuracy, but only after a move of at least 20 meters.
        mLocationRequest.setInterval(3000);
        mLocationRequest.setSmallestDisplacement(20);

        try {
            // Either fine or coarse permission is enough; without either, no updates are requested
            // and the session position stays as it was.
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest,
                        new LocationListener() {

                            @Override
                            public void onLocationChanged(final Location currentLoc) {
                                currentLat = currentLoc.getLatitude();
                                currentLng = currentLoc.getLongitude();
                                sessionMgr.setDriverCurrentLat("" + currentLat);
                                sessionMgr.setDriverCurrentLng("" + currentLng);

                                if (sessionMgr.getIsDistanceCalculatorStarted()) {
                                    // The first fix after a reset becomes the previous point, so
                                    // the equality check below skips it and no distance is added.
                                    if (previousLat == 0.0 || previousLng == 0.0) {
                                        previousLat = currentLat;
                                        previousLng = currentLng;
                                    }

                                    if (currentLat != previousLat || currentLng != previousLng) {

                                        double curDistance = distance(previousLat, previousLng, currentLat, currentLng, METER);
                                        // The previous point advances even when the step is
                                        // dropped below, so a dropped step is never counted later.
                                        previousLat = currentLat;
                                        previousLng = currentLng;

                                        DecimalFormat dformat;
                                        try {
                                            // Locale.US keeps the decimal point a dot, so
                                            // parseDouble can read the result on devices whose
                                            // locale uses a comma. For example, 25.123456 becomes
                                            // 25.1235.
                                            dformat = new DecimalFormat("#.####", DecimalFormatSymbols.getInstance(Locale.US));
                                            curDistance = Double.parseDouble(dformat.format(curDistance));
                                            Log.i("MyService", "onConnected Distance  = " + curDistance);

                                            // ignore jitter and implausible jumps
                                            if (curDistance > 10 && curDistance < 300) {
                                                Log.i("MyService", "onConnected Total distance" + curDistance);
                                                // add to the stored total, which a service started again mid-job goes on from
                                                totalDistance = sessionMgr.getDistanceInDouble() + curDistance;
                                                sessionMgr.setDistanceInDouble(String.valueOf(totalDistance));
                                            }

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                }

                                // Turning the flag off resets the in-memory total and the previous
                                // point, so the next trip seeds fresh.
                                if (!sessionMgr.getIsDistanceCalculatorStarted()) {
                                    totalDistance = 0.0;
                                    previousLat = 0.0;
                                    previousLng = 0.0;
                                }
                            }
                        });
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("MyService", "onConnected Exception: " + e);
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    /**
     * Haversine great-circle distance on a sphere of 3958.75 miles, converted by unit. For
     * example, 0.001 degrees of latitude gives about 0.0691 miles, or about 111.19 meters with
     * METER. Any other unit string, MILES included, returns miles.
     */
    public static double distance(double lat1, double lng1, double lat2, double lng2, String unit) {
        double earthRadius = 3958.75;
        double latDiff = Math.toRadians(lat2 - lat1);
        double lngDiff = Math.toRadians(lng2 - lng1);
        double a = Math.sin(latDiff / 2) * Math.sin(latDiff / 2) +
                Math.sin(lngDiff / 2) * Math.sin(lngDiff / 2) * Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2));
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        double distance = earthRadius * c;

        if (KILOMETER.equals(unit)) {
            distance = distance * 1.609344;
        } else if (NAUTICAL_MILES.equals(unit)) {
            distance = distance * 0.8684;
        } else if (METER.equals(unit)) {
            distance = distance * 1609.344;
        } else {
            return distance;
        }
        return distance;
    }

    Timer myTimer_publish;
    TimerTask myTimerTask_publish;

    private void startPublishingWithTimer() {
        if (null == myTimer_publish) {
            myTimer_publish = new Timer();
            myTimerTask_publish = new TimerTask() {
                @Override
                public void run() {
                    myPubnub.publishLocation(sessionMgr.getDriverCurrentLat(), sessionMgr.getDriverCurrentLng());
                }
            };
            // The first run is immediate, then every 5000 ms on the timer's own background thread,
            // not the main thread.
            myTimer_publish.schedule(myTimerTask_publish, 0, 5000); //5 second interval
        }
    }

    @Override
    public boolean stopService(final Intent name) {
        Log.i("MyPubnubTest MyService", "stopService()");
        return super.stopService(name);
    }

    @Override
    public void onDestroy() {
        Log.i("MyPubnubTest MyService", "onDestroy() ==> myPubnub.unsubscribePubnub() called");
        // Stops location updates and the timer; the PubNub subscription is left as it is.
        mGoogleApiClient.disconnect();
        myTimerTask_publish.cancel();
        myTimer_publish.cancel();
        isMyServiceStarted = false;
    }
}
