// Stand-in for Google Maps' CameraPosition (no registry here serves Play Services, and its client only talks to a
// phone's Play Services app). Where the stand-in map's camera points, for a run or test to read.
package com.google.android.gms.maps.model;

public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
