package com.fenvolia.module;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

/**
 * Periodic work that records the last known location together with the tracking settings it was
 * given. Nothing is sent to the server from here.
 */
public class LocationWorkerPOC extends Worker {

    public LocationWorkerPOC(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        Data input = getInputData();
        String data = "interval=" + input.getInt("interval", 0)
                + ", api_method=" + input.getString("api_method")
                + ", headers=" + input.getString("headers")
                + ", body=" + input.getString("body");

        Location location = null;
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // GPS's last fix first, the network provider's otherwise
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        }

        if (location == null) {
            Logger.log(context, "LocationWorkerPOC: no last known location; " + data);
        } else {
            Logger.log(context, "LocationWorkerPOC: last known location " + location.getLatitude() + ", "
                    + location.getLongitude() + "; " + data);
        }
        return Result.success();
    }
}
