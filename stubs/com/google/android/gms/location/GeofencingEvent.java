/* Stand-in for Play Services' GeofencingEvent: read from the intent extras named here. */
package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class GeofencingEvent {
    public static final String EXTRA_ERROR_CODE = "geofencing_error_code";
    public static final String EXTRA_TRANSITION = "geofencing_transition";
    public static final String EXTRA_REQUEST_IDS = "geofencing_request_ids";

    private final Intent mIntent;

    private GeofencingEvent(Intent intent) {
        mIntent = intent;
    }

    public static GeofencingEvent fromIntent(Intent intent) {
        boolean event = intent.hasExtra(EXTRA_ERROR_CODE) || intent.hasExtra(EXTRA_TRANSITION);
        return event ? new GeofencingEvent(intent) : null;
    }

    public boolean hasError() {
        return mIntent.hasExtra(EXTRA_ERROR_CODE);
    }

    public int getErrorCode() {
        return mIntent.getIntExtra(EXTRA_ERROR_CODE, 0);
    }

    public int getGeofenceTransition() {
        return mIntent.getIntExtra(EXTRA_TRANSITION, 0);
    }

    public List<Geofence> getTriggeringGeofences() {
        List<Geofence> geofences = new ArrayList<>();
        // Throws when the ids extra is missing, where Play Services returns null; each geofence
        // carries only its id.
        for (String requestId : mIntent.getStringArrayExtra(EXTRA_REQUEST_IDS)) {
            geofences.add(new Geofence.Builder().setRequestId(requestId).build());
        }
        return geofences;
    }
}
