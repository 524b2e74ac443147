/*
 * Handles geofencing intents on the service's worker thread and reacts when a radar zone is
 * entered. It decodes the event, logs error codes, drops every transition except enter, and passes
 * the triggering request ids to onEnteredGeofences. For each id it scans the Geofences prefs file:
 * the CurrentSpeed entry gives the speed, and every other entry is parsed as a JSON RadarLocation
 * to find the site with that identifier. A speed well below the site's limit only logs an
 * entered_radar event to Firebase and Amplitude. Otherwise a five-second timer on the main thread
 * re-reads the speed and logs the event, and a high-priority notification with a siren sound is
 * posted.
 */
package com.dorratro.dorratro;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.amplitude.api.Amplitude;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles geofence transitions and notifies the user when a radar zone is entered.
 */
public class DorraTroIntentService extends IntentService {

    private final String TAG = DorraTroIntentService.class.getName();
    /**
     * Reassigned on each intent and also read later by the timer callback, so it must stay valid
     * after onHandleIntent returns.
     */
    private SharedPreferences mPrefs;
    private Gson mGson;
    private FirebaseAnalytics mFirebaseAnalytics;

    public DorraTroIntentService() {
        super("DorraTroIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // The same prefs file holds both the radar sites and the current speed, so every key other
        // than CurrentSpeed must map to a JSON string of a RadarLocation.
        mPrefs = getApplicationContext().getSharedPreferences(Constants.SharedPrefs.Geofences, Context.MODE_PRIVATE);
        mGson = new Gson();
        GeofencingEvent event = GeofencingEvent.fromIntent(intent);
        // An intent that carries no geofencing data gives a null event and is ignored.
        if (event != null) {
            if (event.hasError()) {
                onError(event.getErrorCode());
            } else {
                int transition = event.getGeofenceTransition();
                // Only enter transitions are handled, matching the enter-only geofences that
                // RadarLocation builds.
                if (transition == Geofence.GEOFENCE_TRANSITION_ENTER) {
                    final List<Geofence> geofences = event.getTriggeringGeofences();
                    List<String> geofenceIds = new ArrayList<>();
                    for (Geofence g: geofences) {
                        geofenceIds.add(g.getRequestId());
                    }
                    onEnteredGeofences(geofenceIds);
                }
            }
        }
    }

    /**
     * Handles each id on its own, so several ids entered in one event give several log calls and
     * notifications.
     */
    private void onEnteredGeofences(List<String> geofenceIds) {
        for(String geofenceId : geofenceIds) {
            String geofenceText = "";
            String geofenceTitle = "";
            // Defaults apply when no stored site matches the id: with speed 0 and limit 10, 0 < 10
            // - 5 holds, so only the log is sent and no empty notification is shown.
            float speedLimit = 10;
            float currentSpeed = 0;

            // A snapshot of all entries, taken again for each id.
            final Map<String,?> keys = mPrefs.getAll();

            // The prefs are scanned again for each id, to the end, so that CurrentSpeed is read
            // wherever it stands among the sites.
            for (Map.Entry<String,?> entry : keys.entrySet()) {
                if (entry.getKey().equals(Constants.SharedPrefs.CurrentSpeed)) {
                    currentSpeed = mPrefs.getFloat(entry.getKey(), 0);
                } else {
                    String val = mPrefs.getString(entry.getKey(), null);
                    RadarLocation radarLocation = mGson.fromJson(val, RadarLocation.class);

                    // If several entries share the identifier, the last one iterated wins.
                    if (radarLocation.getIdentifier().equals(geofenceId)) {
                        geofenceText = radarLocation.getSnippet();
                        geofenceTitle = radarLocation.getTitle();
                        // A limit of 0 marks a site with no speed limit: then 0 < 0 - 5 fails, so
                        // such a site always notifies, with alerted false unless the speed is
                        // above 0.
                        speedLimit = radarLocation.getSpeedLimit().floatValue();
                    }
                }
            }

            // The bundle for Firebase and the JSON object for Amplitude carry the same fields.
            final Bundle bundle = new Bundle();
            bundle.putString("radar_location", geofenceText);
            bundle.putFloat("user_speed", currentSpeed);

            // Alerted only when strictly above the limit: at a limit of 50, a speed of 50 gives
            // false and 50.1 gives true.
            if (currentSpeed > speedLimit) {
                bundle.putBoolean("alerted", true);
            } else {
                bundle.putBoolean("alerted", false);
            }

            final JSONObject eventProperties = new JSONObject();
            try {
                eventProperties.put("radar_location", geofenceText);
                eventProperties.put("user_speed", currentSpeed);
                if (currentSpeed > speedLimit) {
                    eventProperties.put("alerted", true);
                } else {
                    eventProperties.put("alerted", false);
                }
            } catch (JSONException je) {}

            // A speed more than 5 below the limit only logs the event. At a limit of 50, a speed
            // of 44.9 logs, and 45 goes on to the notification.
            if (currentSpeed < speedLimit - 5) {
                mFirebaseAnalytics.logEvent("entered_radar", bundle);
                Amplitude.getInstance().logEvent("entered_radar", eventProperties);
                // Skips the timer and the notification for this id.
                continue;
            } else {

                // Log the speed again five seconds later, on the main thread
                Handler handler = new Handler(Looper.getMainLooper());
                // The timer is created on the main looper so its callbacks fire there, not on the
                // service's worker thread, which stops once its intent queue is empty.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs 5000 ms with ticks every 1000 ms, and only onFinish does any work.
                        new CountDownTimer(5000, 1000) {

                            @Override
                            public void onTick(long millisUntilFinished) {}

                            @Override
                            public void onFinish() {
                                // Re-read the current speed from shared prefs
                                final Map<String,?> keys = mPrefs.getAll();
                                // In this branch entered_radar is logged only here, after the
                                // delay, and only if the CurrentSpeed key exists by then.
                                for (Map.Entry<String,?> entry : keys.entrySet()) {
                                    if (entry.getKey().equals(Constants.SharedPrefs.CurrentSpeed)) {
                                        final float updatedSpeed = mPrefs.getFloat(entry.getKey(), 0);
                                        // The bundle and JSON object built above are captured and
                                        // reused, so updated_speed is logged next to the original
                                        // user_speed.
                                        bundle.putFloat("updated_speed", updatedSpeed);
                                        try {
                                            eventProperties.put("updated_speed", updatedSpeed);
                                        } catch (JSONException ej) {}
                                        mFirebaseAnalytics.logEvent("entered_radar", bundle);
                                        Amplitude.getInstance().logEvent("entered_radar", eventProperties);
                                        break;
                                    }
                                }
                            }
                        }.start();
                    }
                });

                NotificationManager manager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);

                final Intent notificationIntent = new Intent(this, MapsActivity.class);
                // Brings an existing MapsActivity to the top and reuses it rather than stacking a
                // new instance.
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP);

                // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and updates it
                // in place each time.
                PendingIntent pendingNotificationIntent = PendingIntent.getActivity(this, 0,
                        notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                Notification notification = new Notification.Builder(this)
                        .setSmallIcon(R.drawable.ic_notification)
                        .setContentTitle(geofenceTitle)
                        .setContentText(geofenceText)
                        .setContentIntent(pendingNotificationIntent)
                        .setStyle(new Notification.BigTextStyle()
                                .bigText(geofenceText))
                        .setPriority(Notification.PRIORITY_HIGH)
                        .setAutoCancel(true)
                        .setSound(Uri.parse("android.resource://"
                                + getApplicationContext().getPackageName() + "/" + R.raw.police_siren_sound))
                        .build();

                // Notification id 0 is fixed, so each notification replaces the last one: when two
                // zones are entered in one event, only the second stays visible.
                manager.notify(0, notification);
            }
        }
    }

    /**
     * Only logs the code, and nothing else is done for an error event.
     */
    private void onError(int errorCode) {
        Log.e(TAG, "Geofenceing Error: " + errorCode);
    }
}
