// Stand-in for Google Play services (not the real library): names a Google Play services API
// (LocationServices.API, ActivityRecognition.API) that a GoogleApiClient is built with. It
// carries nothing but its name.
package com.google.android.gms.common.api;

public final class Api {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
