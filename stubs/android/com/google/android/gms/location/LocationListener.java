// Stand-in for Google Play Services' fused LocationListener (no registry here serves Play Services, and its client
// only talks to a phone's Play Services app).
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
