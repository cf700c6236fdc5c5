// Stand-in for Play services' location API that works through LocationManager.
package com.google.android.gms.location;

import android.location.Location;

/**
 * Wraps one location delivered by LocationManager.
 */
public class LocationResult {
    private final Location location;

    LocationResult(Location location) {
        this.location = location;
    }

    public Location getLastLocation() {
        return location;
    }
}
