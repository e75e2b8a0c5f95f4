/*
 * Declares one callback reporting, as a boolean, whether a location was found.
 */
package com.melrarel.driver.home;

public interface LocationNotifierFirstTime {

    void onLocationFindFirstTime(boolean isLocationFind);
}
