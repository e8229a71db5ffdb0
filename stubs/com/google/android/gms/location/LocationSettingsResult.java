// Stand-in for Google Play services (not the real library): the answer of
// SettingsApi.checkLocationSettings. The stand-in always answers with status code 0
// (settings satisfied).
package com.google.android.gms.location;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public final class LocationSettingsResult implements Result {

    private final Status status;

    public LocationSettingsResult(Status status) {
        this.status = status;
    }

    @Override
    public Status getStatus() {
        return status;
    }
}
