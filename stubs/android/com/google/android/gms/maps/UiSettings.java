// Stand-in for Google Maps' UiSettings (no registry here serves Play Services, and its client only talks to a phone's
// Play Services app). Keeps the switches; the placeholder map has no gestures or controls.
package com.google.android.gms.maps;

public final class UiSettings {
    boolean allGestures = true, compass, zoomControls;

    public void setAllGesturesEnabled(boolean enabled) {
        allGestures = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }
}
