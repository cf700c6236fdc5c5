// Stand-in for Play services' location API that works through LocationManager.
package com.google.android.gms.location;

/**
 * Status codes of a failed settings check.
 */
public final class LocationSettingsStatusCodes {
    public static final int RESOLUTION_REQUIRED = 6;
    public static final int SETTINGS_CHANGE_UNAVAILABLE = 8502;

    private LocationSettingsStatusCodes() {
    }
}
