// Stand-in for Google Play services (not the real library): reports Google Play services as
// available, so SmartLocation picks its Google Play services location provider (which the
// stand-in in com.google.android.gms.location serves from LocationManager).
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
