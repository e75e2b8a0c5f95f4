// Stand-in for Google Maps' CameraUpdate (no registry here serves Play Services, and its client only talks to a
// phone's Play Services app). A target and, if set, a zoom that GoogleMap.moveCamera applies.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng target;
    final Float zoom;

    CameraUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
