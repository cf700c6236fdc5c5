/*
 * Looks up the postal address for a latitude and longitude on a new background thread, then hands
 * the result to a listener on the main thread. The Handler, tied to the main looper, carries both
 * the result and any failure toast back to the UI thread, because Geocoder lookups block and
 * toasts need the UI thread.
 */
package com.fenvolia.ui.main;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class GeocodingTask {

    private final Context context;
    private final OnGeocodingCompleteListener listener;
    private final Handler handler;

    public GeocodingTask(Context context, OnGeocodingCompleteListener listener) {
        this.context = context;
        this.listener = listener;
        // Bound to the main looper, so posted work runs on the UI thread whichever thread posts
        // it.
        this.handler = new Handler(Looper.getMainLooper());
    }

    public void execute(double latitude, double longitude) {
        new Thread(() -> {
            List<Address> addressList = performGeocodingInBackground(latitude, longitude);
            handler.post(() -> {
                // Runs even when the lookup failed, and then passes a null list.
                if (listener != null) {
                    listener.onGeocodingComplete(addressList);
                }
            });
        }).start();
    }

    private List<Address> performGeocodingInBackground(double latitude, double longitude) {
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        List<Address> addressList = null;
        try {
            addressList = geocoder.getFromLocation(latitude, longitude, 1);
        } catch (IOException e) {
            handler.post(() -> Toast.makeText(context, "Geocoding failed: " + e.getLocalizedMessage(), Toast.LENGTH_SHORT).show());
        }
        return addressList;
    }

    public interface OnGeocodingCompleteListener {
        void onGeocodingComplete(List<Address> addressList);
    }
}
