// Stand-in for Play services' location API that works through LocationManager.
package com.google.android.gms.location;

/**
 * Receives location updates. Subclasses override the methods they need.
 */
public abstract class LocationCallback {

    /**
     * Called on the looper given to requestLocationUpdates. Does nothing by default.
     */
    public void onLocationResult(LocationResult result) {
    }
}
