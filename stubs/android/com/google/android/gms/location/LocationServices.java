// Stand-in for Google Play Services' LocationServices (no registry here serves Play Services, and its client only
// talks to a phone's Play Services app, whose fused location is the phone's GPS).
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public class LocationServices {
    public static final Api API = new Api();
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
}
