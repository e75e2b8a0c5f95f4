// Stand-in for Google Play Services' Api (no registry here serves Play Services, and its client only talks to a
// phone's Play Services app). A token that GoogleApiClient.Builder.addApi accepts.
package com.google.android.gms.common.api;

public final class Api {
}
