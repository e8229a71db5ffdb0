// Stand-in for Google Play services (not the real library): the geofence transition carried by
// an intent. The stand-in never sends such intents, so every event read from an intent reports
// an error and carries no transition, geofences or location.
package com.google.android.gms.location;

import android.content.Intent;
import android.location.Location;

import java.util.Collections;
import java.util.List;

public final class GeofencingEvent {

    private GeofencingEvent() {
    }

    public static GeofencingEvent fromIntent(Intent intent) {
        return new GeofencingEvent();
    }

    public boolean hasError() {
        return true;
    }

    public int getGeofenceTransition() {
        return -1;
    }

    public List<Geofence> getTriggeringGeofences() {
        return Collections.emptyList();
    }

    public Location getTriggeringLocation() {
        return null;
    }
}
