// Stand-in for Google Play services (not the real library): the geofencing API.
// LocationServices.GeofencingApi accepts additions and removals but never reports a transition.
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.List;

public interface GeofencingApi {

    PendingResult<Status> addGeofences(GoogleApiClient client, List<Geofence> geofences,
                                       PendingIntent pendingIntent);

    PendingResult<Status> removeGeofences(GoogleApiClient client, List<String> geofenceRequestIds);
}
