/* Stand-in for Play Services' GeofencingClient, a device service: logs the geofences it is handed. */
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.util.Log;

public class GeofencingClient {
    public void addGeofences(GeofencingRequest request, PendingIntent pendingIntent) {
        for (Geofence geofence : request.getGeofences()) {
            Log.i("GeofencingClient", "added " + geofence);
        }
    }
}
