/*
 * Drives MapsActivity and DorraTroIntentService under Robolectric against the stubbed Play
 * Services, Maps and Firebase classes, then reads back what they log, store and notify. launchAt
 * resumes the activity and feeds it one GPS fix. send fires the activity's PendingIntent with
 * geofence extras and runs the started service on the test thread. The clock moves only when pass
 * idles the main looper, and that is how throttled fixes and delayed service work get run.
 */
package com.dorratro.dorratro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;
import android.location.LocationManager;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;

import com.amplitude.api.Amplitude;
import com.amplitude.api.AmplitudeClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DorraTroTest {

    private final Application mApp = RuntimeEnvironment.getApplication();
    private final SharedPreferences mPrefs =
            mApp.getSharedPreferences(Constants.SharedPrefs.Geofences, Context.MODE_PRIVATE);

    /**
     * setup() runs onCreate through onResume, so the listener and the geofence PendingIntent exist
     * before the first fix.
     */
    private ActivityController<MapsActivity> launchAt(float metresPerSecond) {
        ActivityController<MapsActivity> controller = Robolectric.buildActivity(MapsActivity.class).setup();
        moveAt(metresPerSecond);
        return controller;
    }

    private void pass(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    // MapsActivity takes an update a second at most
    private void moveAt(float metresPerSecond) {
        // Moving the clock a second first keeps this fix from falling inside the 1000 ms minimum
        // time after the previous one.
        pass(1);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setSpeed(metresPerSecond);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        pass(0);
    }

    // Plays Play Services
    private void send(Intent extras) throws Exception {
        // FLAG_NO_CREATE finds only the PendingIntent MapsActivity created and gives null
        // otherwise, so send needs a launched activity; the extras are filled into the service
        // intent.
        PendingIntent.getService(mApp, 0, new Intent(mApp, DorraTroIntentService.class),
                PendingIntent.FLAG_NO_CREATE).send(mApp, 0, extras);
        Robolectric.buildIntentService(DorraTroIntentService.class, shadowOf(mApp).getNextStartedService())
                .create().handleIntent();
    }

    private void enter(String id) throws Exception {
        send(new Intent().putExtra(GeofencingEvent.EXTRA_TRANSITION, Geofence.GEOFENCE_TRANSITION_ENTER)
                .putExtra(GeofencingEvent.EXTRA_REQUEST_IDS, new String[] {id}));
    }

    private String log(String tag) {
        // A tag with no logs gives an empty string, which the error test relies on.
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg + "\n").collect(Collectors.joining());
    }

    private Notification notification() {
        return shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
    }

    @Test
    public void launchSavesRegistersAndDrawsEverySite() {
        launchAt(0);
        for (String id : new String[] {"tn-001", "tn-002", "tn-003"}) {
            RadarLocation saved = new Gson().fromJson(mPrefs.getString(id, null), RadarLocation.class);
            assertEquals(id, saved.getIdentifier());
            assertTrue(log("GeofencingClient").contains("added " + saved.getGeofence()));
            assertTrue(log("ClusterManager").contains("draw " + saved.getTitle() + " at " + saved.getPosition()));
        }
    }

    @Test
    public void locationStoresSpeedInKmhUntilDestroyed() {
        // 20 m/s × 3.6 = 72 km/h; after destroy, the 10 m/s fix (36 km/h) is never stored, so 72
        // stays.
        launchAt(20).destroy();
        assertEquals(72f, mPrefs.getFloat(Constants.SharedPrefs.CurrentSpeed, 0), 0.001f);
        moveAt(10);
        assertEquals(72f, mPrefs.getFloat(Constants.SharedPrefs.CurrentSpeed, 0), 0.001f);
    }

    @Test
    public void slowEntryOnlyLogs() throws Exception {
        launchAt(20);
        enter("tn-002");
        assertNull(notification());
        String logged = log("FirebaseAnalytics");
        assertTrue(logged.startsWith("entered_radar ") && logged.contains("alerted=false"));
        assertTrue(logged.contains("user_speed=72.0") && !logged.contains("updated_speed"));

        // Amplitude keeps its first database and log thread for the whole run
        shadowOf(((HandlerThread) amplitude("logThread")).getLooper()).idle();
        // Exactly one stored event must contain entered_radar followed later by A1 motorway.
        assertEquals(1, ((SQLiteOpenHelper) amplitude("dbHelper")).getReadableDatabase().rawQuery(
                "SELECT event FROM events WHERE event LIKE ?", new String[] {"%entered_radar%A1 motorway%"}).getCount());
    }

    private Object amplitude(String field) throws Exception {
        Field found = AmplitudeClient.class.getDeclaredField(field);
        found.setAccessible(true);
        return found.get(Amplitude.getInstance());
    }

    @Test
    public void fastEntryNotifiesThenLogsUpdatedSpeed() throws Exception {
        launchAt(20);
        enter("tn-001");
        Notification n = notification();
        assertEquals("Speed: 50.0 km/h", shadowOf(n).getContentTitle());
        assertEquals("Avenue Habib Bourguiba", shadowOf(n).getContentText());
        assertTrue(n.sound.toString().endsWith("/" + R.raw.police_siren_sound));
        assertEquals(MapsActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        // 25 m/s is 90 km/h. With pass(4), five seconds go by after entry, and the single entry
        // event then carries both 72 from entry and 90 read later.
        moveAt(25);
        pass(4);
        String logged = log("FirebaseAnalytics");
        assertTrue(logged.startsWith("entered_radar ") && logged.contains("alerted=true"));
        assertTrue(logged.contains("user_speed=72.0") && logged.contains("updated_speed=90.0"));
    }

    @Test
    public void errorEventOnlyLogsItsCodeAndOtherIntentsDoNothing() throws Exception {
        launchAt(20);
        // The error extra makes the stub event report an error. The intent with neither extra
        // gives a null event, and neither intent may notify or send analytics.
        send(new Intent().putExtra(GeofencingEvent.EXTRA_ERROR_CODE, 1000));
        assertTrue(log(DorraTroIntentService.class.getName()).contains("1000"));
        send(new Intent());
        assertNull(notification());
        assertEquals("", log("FirebaseAnalytics"));
    }

    @Test
    public void limitMinusFiveNotifiesAndOnlyAboveTheLimitAlerts() throws Exception {
        // 44.9 / 3.6 m/s comes back as about 44.9 km/h, under 50 − 5 = 45, so tn-001 stays silent;
        // at exactly 45 it notifies.
        launchAt(44.9f / 3.6f);
        enter("tn-001");
        assertNull(notification());
        mPrefs.edit().putFloat(Constants.SharedPrefs.CurrentSpeed, 45).commit();
        enter("tn-001");
        assertNotNull(notification());

        // At 50, equal to tn-001's limit, the entry notifies, but no event logged within five
        // seconds has alerted=true, so alerting needs a speed above 50.
        mPrefs.edit().putFloat(Constants.SharedPrefs.CurrentSpeed, 50).commit();
        enter("tn-001");
        pass(5);
        assertFalse(log("FirebaseAnalytics").contains("alerted=true"));
    }

    @Test
    public void radarLocationRules() {
        RadarLocation typed = new RadarLocation("a", "Bridge", 0.0, 1.0, 2.0, "", 100.0, "Red light");
        RadarLocation untyped = new RadarLocation("b", "Bridge", 0.0, 1.0, 2.0, "", 100.0, "");
        RadarLocation limited = new RadarLocation("c", "Bridge", 50.0, 1.0, 2.5, "", 100.0, "");
        // A type, when present, is both the title and the notification title; without one, the
        // title falls back to the name and the notification title to Warning.
        assertEquals("Red light Red light", typed.getTitle() + " " + typed.getNotificationTitle());
        assertEquals("Bridge Warning", untyped.getTitle() + " " + untyped.getNotificationTitle());
        assertEquals("Speed Limit: 50.0 km/h", limited.getNotificationTitle());
        // The ids and types differ, yet typed equals untyped with a matching hash, while the third
        // field and the longitude set limited apart.
        assertTrue(typed.equals(untyped) && typed.hashCode() == untyped.hashCode() && !typed.equals(limited));
        // The id becomes the request id, the transition is enter (1), the seventh field is the
        // radius, and the fourth and fifth fields are the latitude and longitude.
        assertEquals("c transitions=1 within 100.0 m of 1.0,2.5", limited.getGeofence().toString());
    }
}
