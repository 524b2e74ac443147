/* Stand-in for Play Services' Geofence: a region to watch. */
package com.google.android.gms.location;

public interface Geofence {
    int GEOFENCE_TRANSITION_ENTER = 1;
    long NEVER_EXPIRE = -1;

    String getRequestId();

    class Builder implements Geofence {
        private String mRequestId;
        private int mTransitionTypes;
        private String mRegion = "";

        public Builder setRequestId(String requestId) {
            mRequestId = requestId;
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            mTransitionTypes = transitionTypes;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            mRegion = " within " + radius + " m of " + latitude + "," + longitude;
            return this;
        }

        /**
         * Ignores its argument; Play Services keeps the expiration.
         */
        public Builder setExpirationDuration(long durationMillis) {
            return this;
        }

        public Builder setLoiteringDelay(int delayMillis) {
            return this;
        }

        /**
         * Returns this builder unchecked; Play Services throws when required fields are missing.
         */
        public Geofence build() {
            return this;
        }

        @Override
        public String getRequestId() {
            return mRequestId;
        }

        @Override
        public String toString() {
            return mRequestId + " transitions=" + mTransitionTypes + mRegion;
        }
    }
}
