// Stand-in for Google Play services (not the real library): entry point of the location APIs.
// FusedLocationApi serves fixes from android.location.LocationManager (see FusedLocationStandIn),
// SettingsApi always reports the location settings as satisfied (status code 0), and
// GeofencingApi accepts geofences without ever reporting a transition.
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.List;

public final class LocationServices {

    public static final Api API = new Api("LocationServices.API");

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationStandIn();

    public static final SettingsApi SettingsApi = new SettingsApi() {
        @Override
        public PendingResult<LocationSettingsResult> checkLocationSettings(
                GoogleApiClient client, LocationSettingsRequest request) {
            return new PendingResult<>(new LocationSettingsResult(new Status(0)));
        }
    };

    public static final GeofencingApi GeofencingApi = new GeofencingApi() {
        @Override
        public PendingResult<Status> addGeofences(GoogleApiClient client, List<Geofence> geofences,
                                                  PendingIntent pendingIntent) {
            return new PendingResult<>(new Status(0));
        }

        @Override
        public PendingResult<Status> removeGeofences(GoogleApiClient client,
                                                     List<String> geofenceRequestIds) {
            return new PendingResult<>(new Status(0));
        }
    };

    private LocationServices() {
    }
}
