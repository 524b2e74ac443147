/*
 * Holds the shared-preferences file name for radar sites and the key under which the current speed
 * is stored.
 */
package com.dorratro.dorratro;

public class Constants {

    public static class SharedPrefs {
        public static String Geofences = "SHARED_PREFS_GEOFENCES";
        public static String CurrentSpeed = "CURRENT_SPEED";
    }
}
