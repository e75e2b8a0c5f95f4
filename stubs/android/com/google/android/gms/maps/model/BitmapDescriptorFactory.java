// Stand-in for Google Maps' BitmapDescriptorFactory (no registry here serves Play Services, and its client only
// talks to a phone's Play Services app).
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
