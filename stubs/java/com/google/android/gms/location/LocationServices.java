// Stand-in for Play services' location API that works through LocationManager.
package com.google.android.gms.location;

import android.content.Context;

/**
 * Entry point that hands out the location clients.
 */
public class LocationServices {

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }

    public static SettingsClient getSettingsClient(Context context) {
        return new SettingsClient(context);
    }
}
