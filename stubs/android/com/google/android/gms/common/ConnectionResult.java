// Stand-in for Google Play Services' ConnectionResult (no registry here serves Play Services, and its client
// only talks to a phone's Play Services app). Only the success code the app compares against.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
