/*
 * A radar site that serves both as a map cluster item and as the source of its own geofence. The
 * constructor derives a map title and a notification title from the speed limit and the type.
 * Equality and hash code depend on position alone. getGeofence builds an enter-only circle whose
 * request id is the identifier the intent service matches against stored sites.
 */
package com.dorratro.dorratro;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

import java.util.Objects;

public class RadarLocation implements ClusterItem {

    private String mIdentifier;
    private LatLng mLocation;
    private String mLocationDescription;
    /**
     * Passed to the geofence as the circle radius in metres, so it must not be null when
     * getGeofence is called.
     */
    private Double mRadius;
    /**
     * A limit of 0 marks a site with no speed limit, and the titles switch to the type or the
     * description.
     */
    private Double mSpeedLimit;
    private String mType;
    private String mTitle;
    private String mCity;
    private String mNotificationTitle;
    /**
     * speedLimit must not be null, since it is unboxed for the compare with 0, and type must not
     * be null when the limit is 0.
     */
    public RadarLocation(String identifier, String locationDescription, Double speedLimit,
                         Double latitude, Double longitude, String city, Double radius,
                         String type) {
        this.mLocation = new LatLng(
                latitude, longitude
        );
        this.mIdentifier = identifier;
        this.mLocationDescription = locationDescription;
        this.mSpeedLimit = speedLimit;
        this.mType = type;
        // With limit 0 and an empty type the title is the description; with a limit of 60.0 it is
        // "Speed: 60.0 km/h", as Double.toString keeps the decimal.
        if (speedLimit == 0) {
            mTitle = type.isEmpty() ? locationDescription : type;
        } else {
            mTitle = "Speed: " + speedLimit.toString() + " km/h";
        }

        // With limit 0 and an empty type this gives "Warning", and with limit 80.0 it gives "Speed
        // Limit: 80.0 km/h".
        if (speedLimit == 0) {
            mNotificationTitle = type.isEmpty() ? "Warning" : type;
        } else {
            mNotificationTitle = "Speed Limit: " + speedLimit.toString() + " km/h";
        }
        this.mCity = city;
        this.mRadius = radius;
    }

    @Override
    public LatLng getPosition() {
        return mLocation;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    @Override
    public String getSnippet() {
        return mLocationDescription;
    }

    public String getNotificationTitle() {
        return mNotificationTitle;
    }

    public String getIdentifier() {
        return mIdentifier;
    }

    public Double getSpeedLimit() {
        return mSpeedLimit;
    }

    /**
     * Two sites at the same coordinates are equal even when their identifiers or limits differ.
     */
    @Override
    public boolean equals(Object other) {
        return other == this ||
                other instanceof RadarLocation &&
                        mLocation.equals(((RadarLocation) other).getPosition());
    }

    public Geofence getGeofence() {
        return new Geofence.Builder()
                .setRequestId(mIdentifier)
                // Set the transition type of interest
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER)
                .setCircularRegion(
                        mLocation.latitude,
                        mLocation.longitude,
                        mRadius.floatValue()
                )
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .setLoiteringDelay(1000)
                .build();
    }
    /**
     * Hashes only the position, so it agrees with equals.
     */
    @Override
    public int hashCode() {
        return Objects.hash(mLocation);
    }
}
