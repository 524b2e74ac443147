/*
 * Parses the bundled site list on each onCreate and sends every site three ways: as JSON in the
 * geofence prefs under its id, as a geofence whose transitions start DorraTroIntentService, and
 * into the list that onMapReady hands to a ClusterManager. GPS fixes overwrite the current speed
 * in that same prefs file, which the service reads when a site is entered. onDestroy stops those
 * fixes.
 */
package com.dorratro.dorratro;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.maps.android.clustering.ClusterManager;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * Shows the camera sites on the map, registers them as geofences and keeps the current speed.
 */
public class MapsActivity extends Activity implements OnMapReadyCallback, LocationListener {

    /**
     * Filled in onCreate before getMapAsync is called, so onMapReady clusters every site.
     */
    private final List<RadarLocation> mRadarLocations = new ArrayList<>();
    private SharedPreferences mPrefs;
    private LocationManager mLocationManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        mPrefs = getSharedPreferences(Constants.SharedPrefs.Geofences, MODE_PRIVATE);

        // A site a line after the header; the service looks each up in the prefs by its geofence id
        Scanner sites = new Scanner(getResources().openRawResource(R.raw.radar_locations), "UTF-8");
        // Skips the header row; an empty resource makes nextLine throw NoSuchElementException.
        sites.nextLine();
        Gson gson = new Gson();
        List<Geofence> geofences = new ArrayList<>();
        SharedPreferences.Editor editor = mPrefs.edit();
        while (sites.hasNextLine()) {
            // A limit of -1 keeps trailing empty fields, so a row whose eighth field is empty
            // still yields site[7] instead of throwing ArrayIndexOutOfBoundsException.
            String[] site = sites.nextLine().split(";", -1);
            // The third, fourth, fifth and seventh fields must parse as numbers; Double.valueOf
            // throws NumberFormatException on an empty one, and that exception leaves onCreate.
            RadarLocation radarLocation = new RadarLocation(site[0], site[1], Double.valueOf(site[2]),
                    Double.valueOf(site[3]), Double.valueOf(site[4]), site[5], Double.valueOf(site[6]), site[7]);
            mRadarLocations.add(radarLocation);
            geofences.add(radarLocation.getGeofence());
            editor.putString(radarLocation.getIdentifier(), gson.toJson(radarLocation));
        }
        // apply updates the in-memory prefs at once, so the service can find every site even
        // before the disk write ends.
        editor.apply();

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across launches, which
        // is also what the tests look up.
        PendingIntent geofencePendingIntent = PendingIntent.getService(this, 0,
                new Intent(this, DorraTroIntentService.class), PendingIntent.FLAG_UPDATE_CURRENT);
        LocationServices.getGeofencingClient(this).addGeofences(
                new GeofencingRequest.Builder().addGeofences(geofences).build(), geofencePendingIntent);

        ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);

        mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // A 1000 ms minimum time and a 0 m minimum distance give at most one fix a second, even
        // when standing still.
        mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        ClusterManager<RadarLocation> clusterManager = new ClusterManager<>(this, googleMap);
        clusterManager.addItems(mRadarLocations);
        clusterManager.cluster();
    }

    @Override
    public void onLocationChanged(Location location) {
        // getSpeed() is in m/s; the service compares km/h
        mPrefs.edit().putFloat(Constants.SharedPrefs.CurrentSpeed, location.getSpeed() * 3.6f).apply();
    }

    @Override
    protected void onDestroy() {
        // Unregistering here keeps later fixes from overwriting the stored speed after the
        // activity is gone.
        mLocationManager.removeUpdates(this);
        super.onDestroy();
    }
}
