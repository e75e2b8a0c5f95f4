// Stand-in for Google Maps' LatLng (no registry here serves Play Services, and its client only talks to a phone's
// Play Services app).
package com.google.android.gms.maps.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
