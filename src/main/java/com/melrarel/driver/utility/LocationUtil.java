/*
 * Wraps a GoogleApiClient for one activity. The constructor builds the client with this object as
 * its connection and failure listener, and connectGoogleApiClient starts connecting. Once
 * onConnected runs, it requests fused location updates with this object as the listener. The
 * caller must call connectGoogleApiClient before any update arrives and disconnectGoogleApiClient
 * to end them. The notifier is the single outlet for fixes and for every failure message.
 */
package com.melrarel.driver.utility;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

/**
 * Location updates for a screen: while the GoogleApiClient is connected each fix goes to the
 * notifier's locationUpdates, failures to locationFailed.
 */
public class LocationUtil implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {

    private Activity mActivity;
    private LocationNotifier mLocationNotifier;
    private GoogleApiClient mGoogleApiClient;

    public LocationUtil(Activity activity, LocationNotifier locationNotifier) {
        mActivity = activity;
        mLocationNotifier = locationNotifier;
        // The client is built here but not connected, so nothing happens until
        // connectGoogleApiClient is called.
        mGoogleApiClient = new GoogleApiClient.Builder(activity)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    public void connectGoogleApiClient() {
        mGoogleApiClient.connect();
    }

    /**
     * Disconnecting also ends the location updates requested through the client.
     */
    public void disconnectGoogleApiClient() {
        mGoogleApiClient.disconnect();
    }

    public boolean isGoogleAPIConnected() {
        return mGoogleApiClient.isConnected();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // The request asks for high accuracy, a 3000 ms interval and a 20 m smallest displacement,
        // so a fix less than 20 m from the previous one is not delivered however much time passes.
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(3000);
        locationRequest.setSmallestDisplacement(20);

        // Either fine or coarse permission is enough. With neither, updates are never requested
        // and the notifier gets a failure text instead, so the screen sees no fixes.
        if (ActivityCompat.checkSelfPermission(mActivity, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(mActivity, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, locationRequest, this);
        } else {
            mLocationNotifier.locationFailed("Location permission not granted");
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        mLocationNotifier.locationFailed("Location connection suspended: " + cause);
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        mLocationNotifier.locationFailed("Location connection failed: " + result);
    }

    @Override
    public void onLocationChanged(Location location) {
        mLocationNotifier.locationUpdates(location);
    }
}
