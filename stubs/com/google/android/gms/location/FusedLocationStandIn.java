// Stand-in for Google Play services (not the real library): the fused location provider behind
// LocationServices.FusedLocationApi, served from android.location.LocationManager.
//
// - getLastLocation returns a copy of the newest last known location of any LocationManager
//   provider (as Google Play services hands a new object on each call, never the one it reported).
// - requestLocationUpdates first hands the listener that last known location (if any), posted to
//   the calling thread's looper (the main looper if it has none), then every fix LocationManager
//   reports on its "gps", "network" and "passive" providers. The passive registration makes a fix
//   set for any provider (e.g. through Robolectric's ShadowLocationManager.simulateLocation)
//   reach the listener; a fix reported by two providers is handed over once. Fixes are not
//   throttled by the request's interval or displacement; after the request's number of updates
//   the registration ends.
// - removeLocationUpdates ends the listener's registration; nothing more reaches it.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

final class FusedLocationStandIn implements FusedLocationProviderApi {

    private static final String[] UPDATE_PROVIDERS = {
            LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER,
            LocationManager.PASSIVE_PROVIDER};

    private final Map<LocationListener, Registration> registrations = new IdentityHashMap<>();

    @Override
    public Location getLastLocation(GoogleApiClient client) {
        checkConnected(client);
        LocationManager manager = locationManager(client);
        Location newest = manager == null ? null : newestLastKnown(manager);
        return newest == null ? null : new Location(newest);
    }

    @Override
    public PendingResult<Status> requestLocationUpdates(GoogleApiClient client,
                                                        LocationRequest request,
                                                        LocationListener listener) {
        checkConnected(client);
        removeRegistration(listener);
        LocationManager manager = locationManager(client);
        if (manager != null && listener != null) {
            Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
            Registration registration = new Registration(manager, listener, looper,
                    request == null ? Integer.MAX_VALUE : request.getNumUpdates());
            synchronized (registrations) {
                registrations.put(listener, registration);
            }
            registration.start();
        }
        return new PendingResult<>(new Status(0));
    }

    @Override
    public PendingResult<Status> removeLocationUpdates(GoogleApiClient client,
                                                       LocationListener listener) {
        removeRegistration(listener);
        return new PendingResult<>(new Status(0));
    }

    private void removeRegistration(LocationListener listener) {
        Registration registration;
        synchronized (registrations) {
            registration = registrations.remove(listener);
        }
        if (registration != null) {
            registration.stop();
        }
    }

    private static void checkConnected(GoogleApiClient client) {
        if (client == null || !client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
    }

    private static LocationManager locationManager(GoogleApiClient client) {
        Context context = client.getContext();
        return context == null ? null
                : (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private static Location newestLastKnown(LocationManager manager) {
        Location newest = null;
        List<String> providers = manager.getAllProviders();
        if (providers == null) {
            return null;
        }
        for (String provider : providers) {
            Location location;
            try {
                location = manager.getLastKnownLocation(provider);
            } catch (RuntimeException e) {
                // SecurityException or IllegalArgumentException: this provider gives nothing.
                continue;
            }
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }

    private static boolean sameFix(Location a, Location b) {
        if (a == b) {
            return true;
        }
        return a != null && b != null
                && a.getTime() == b.getTime()
                && a.getElapsedRealtimeNanos() == b.getElapsedRealtimeNanos()
                && a.getLatitude() == b.getLatitude()
                && a.getLongitude() == b.getLongitude()
                && TextUtils.equals(a.getProvider(), b.getProvider());
    }

    /** One listener's updates: an android LocationListener registered on LocationManager. */
    private final class Registration implements android.location.LocationListener {

        private final LocationManager manager;
        private final LocationListener listener;
        private final Looper looper;
        private final int maxUpdates;
        private int delivered;
        private boolean active = true;
        private Location lastDelivered;

        Registration(LocationManager manager, LocationListener listener, Looper looper,
                     int maxUpdates) {
            this.manager = manager;
            this.listener = listener;
            this.looper = looper;
            this.maxUpdates = maxUpdates;
        }

        void start() {
            List<String> available = manager.getAllProviders();
            for (String provider : UPDATE_PROVIDERS) {
                if (available == null || !available.contains(provider)) {
                    continue;
                }
                try {
                    manager.requestLocationUpdates(provider, 0L, 0f, this, looper);
                } catch (RuntimeException e) {
                    // SecurityException or IllegalArgumentException: no updates from this one.
                }
            }
            new Handler(looper).post(new Runnable() {
                @Override
                public void run() {
                    deliver(newestLastKnown(manager));
                }
            });
        }

        void stop() {
            if (!active) {
                return;
            }
            active = false;
            manager.removeUpdates(this);
        }

        private void deliver(Location location) {
            if (!active || location == null || sameFix(lastDelivered, location)) {
                return;
            }
            lastDelivered = location;
            delivered++;
            if (delivered >= maxUpdates) {
                removeRegistration(listener);
            }
            listener.onLocationChanged(location);
        }

        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }
}
