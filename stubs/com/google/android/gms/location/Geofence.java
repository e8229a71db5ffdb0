// Stand-in for Google Play services (not the real library): a geofence, as built by
// SmartLocation's GeofenceModel. The stand-in keeps geofences but never reports transitions.
package com.google.android.gms.location;

public interface Geofence {

    String getRequestId();

    final class Builder {

        private String requestId;
        private double latitude;
        private double longitude;
        private float radius;
        private long expirationDuration;
        private int transitionTypes;
        private int loiteringDelay;

        public Builder() {
        }

        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            return this;
        }

        public Builder setExpirationDuration(long millis) {
            this.expirationDuration = millis;
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            this.transitionTypes = transitionTypes;
            return this;
        }

        public Builder setLoiteringDelay(int millis) {
            this.loiteringDelay = millis;
            return this;
        }

        /**
         * build here checks nothing, unlike Google Play services, which throws
         * IllegalArgumentException when the request ID, transition types, expiration duration or
         * circular region was never set.
         */
        public Geofence build() {
            final String id = requestId;
            final String description = "Geofence{requestId=" + requestId + ", latitude=" + latitude
                    + ", longitude=" + longitude + ", radius=" + radius + ", expirationDuration="
                    + expirationDuration + ", transitionTypes=" + transitionTypes
                    + ", loiteringDelay=" + loiteringDelay + "}";
            return new Geofence() {
                @Override
                public String getRequestId() {
                    return id;
                }

                @Override
                public String toString() {
                    return description;
                }
            };
        }
    }
}
