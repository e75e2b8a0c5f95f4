// Stand-in for Google Maps' BitmapDescriptor (no registry here serves Play Services, and its client only talks to a
// phone's Play Services app). Names the drawable of a marker icon; nothing is drawn.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
