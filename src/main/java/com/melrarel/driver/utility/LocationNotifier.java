/*
 * Callback contract with three methods: one for a new Location, one for a failure message and one
 * for an informational text.
 */
package com.melrarel.driver.utility;

import android.location.Location;

public interface LocationNotifier {
    public void locationUpdates(Location location);
    public void locationFailed(String errorMessage);
    public void updatedInfo(String info);
}
