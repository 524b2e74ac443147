/* Stand-in for Play Services' LocationServices. */
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {
    /**
     * Ignores the context, unlike Play Services.
     */
    public static GeofencingClient getGeofencingClient(Context context) {
        return new GeofencingClient();
    }
}
