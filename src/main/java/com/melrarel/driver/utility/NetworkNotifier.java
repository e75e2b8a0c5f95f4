/*
 * Callback for delivering a location fix or a location error text.
 */
package com.melrarel.driver.utility;

import android.location.Location;

public interface NetworkNotifier {

    void locationUpdates(Location location);

    void locationFailed(String error);

}
