// Stand-in for Google Play services (not the real library): the result of connecting a
// GoogleApiClient. SmartLocation only names it in its connection-failed callbacks and logs it.
package com.google.android.gms.common;

public final class ConnectionResult {

    /** The connection succeeded (also the answer of GooglePlayServicesUtil). */
    public static final int SUCCESS = 0;

    private final int statusCode;

    public ConnectionResult(int statusCode) {
        this.statusCode = statusCode;
    }

    @Override
    public String toString() {
        return "ConnectionResult{statusCode=" + statusCode + "}";
    }
}
