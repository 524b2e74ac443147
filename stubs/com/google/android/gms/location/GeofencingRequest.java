/* Stand-in for Play Services' GeofencingRequest. */
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

public class GeofencingRequest {
    private final List<Geofence> mGeofences = new ArrayList<>();

    public List<Geofence> getGeofences() {
        return mGeofences;
    }

    public static class Builder {
        private final GeofencingRequest mRequest = new GeofencingRequest();

        public Builder addGeofences(List<Geofence> geofences) {
            mRequest.mGeofences.addAll(geofences);
            return this;
        }

        /**
         * Accepts zero geofences; Play Services throws then.
         */
        public GeofencingRequest build() {
            return mRequest;
        }
    }
}
