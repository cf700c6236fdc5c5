// Stand-in for Play services' location API that works through LocationManager.
package com.google.android.gms.location;

/**
 * Carries nothing: SettingsClient only checks that a location provider is enabled.
 */
public class LocationSettingsRequest {

    private LocationSettingsRequest() {
    }

    public static class Builder {

        /**
         * Accepted and ignored.
         */
        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}
