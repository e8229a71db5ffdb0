// Stand-in for Google Play services (not the real library): the location requests whose device
// settings SettingsApi.checkLocationSettings checks.
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * build copies the Builder's requests into an unmodifiable list, so requests added afterwards
 * leave an already built request unchanged.
 */
public final class LocationSettingsRequest {

    public static final class Builder {

        private final List<LocationRequest> requests = new ArrayList<>();

        public Builder() {
        }

        public Builder addLocationRequest(LocationRequest request) {
            requests.add(request);
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest(requests);
        }
    }

    private final List<LocationRequest> requests;

    private LocationSettingsRequest(List<LocationRequest> requests) {
        this.requests = Collections.unmodifiableList(new ArrayList<>(requests));
    }

    @Override
    public String toString() {
        return "LocationSettingsRequest" + requests;
    }
}
