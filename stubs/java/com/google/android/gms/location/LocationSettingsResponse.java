// Stand-in for Play services' location API that works through LocationManager.
package com.google.android.gms.location;

/**
 * The result of a successful settings check. It carries nothing.
 */
public class LocationSettingsResponse {

    LocationSettingsResponse() {
    }
}
