// Stand-in for Google Play services (not the real library): the parameters of a fused location
// request. The stand-in keeps them; of these, only the number of updates changes what it
// delivers (fixes are not throttled by interval or displacement).
package com.google.android.gms.location;

public final class LocationRequest {

    private int priority = 102;
    private long interval = 3600000L;
    private long fastestInterval = 600000L;
    private float smallestDisplacement;
    private int numUpdates = Integer.MAX_VALUE;

    private LocationRequest() {
    }

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public LocationRequest setInterval(long millis) {
        this.interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        this.fastestInterval = millis;
        return this;
    }

    public LocationRequest setSmallestDisplacement(float meters) {
        this.smallestDisplacement = meters;
        return this;
    }

    public LocationRequest setNumUpdates(int numUpdates) {
        this.numUpdates = numUpdates;
        return this;
    }

    int getNumUpdates() {
        return numUpdates;
    }

    @Override
    public String toString() {
        return "LocationRequest{priority=" + priority + ", interval=" + interval
                + ", fastestInterval=" + fastestInterval + ", smallestDisplacement="
                + smallestDisplacement + ", numUpdates=" + numUpdates + "}";
    }
}
