/*
 * Holds the fully qualified name of the app's cloud-to-device message permission as a compile-time
 * string constant.
 */
package com.melrarel.driver;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.melrarel.driver.permission.C2D_MESSAGE";
  }
}
