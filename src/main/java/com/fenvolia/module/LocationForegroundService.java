package com.fenvolia.module;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.location.Location;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.fenvolia.R;
import com.fenvolia.ui.main.MainActivity;
import com.fenvolia.utils.OreoNotification;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Live location tracking. Every "interval" ms the current location is sent to "api_url" with
 * "api_method", the "headers" as request properties, and the "body" JSON with "latitude" and
 * "longitude" added. An intent with action STOP_SERVICE ends it.
 */
public class LocationForegroundService extends Service {
    private static final String ACTION_STOP = "STOP_SERVICE";
    private FusedLocationProviderClient fusedLocationClient;
    private LocationCallback locationCallback;
    // One thread, so the locations reach the server in order
    private ExecutorService executor;
    private String apiUrl;
    private String apiMethod;
    private String headers;
    private String body;

    @Override
    public void onCreate() {
        super.onCreate();
        executor = Executors.newSingleThreadExecutor();
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(@NonNull LocationResult locationResult) {
                Location location = locationResult.getLastLocation();
                if (location != null) {
                    Logger.log(LocationForegroundService.this, "Location received: " + location.getLatitude() + ", " + location.getLongitude());
                    sendLocation(location.getLatitude(), location.getLongitude());
                }
            }
        };
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (ACTION_STOP.equals(intent.getAction())) {
            Logger.log(this, "LocationForegroundService stopping");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                stopForeground(STOP_FOREGROUND_REMOVE);
            }
            stopSelf(); // onDestroy removes the location updates
            return START_NOT_STICKY;
        }

        int interval = intent.getIntExtra("interval", 30000);
        apiUrl = intent.getStringExtra("api_url");
        apiMethod = intent.getStringExtra("api_method");
        headers = intent.getStringExtra("headers");
        body = intent.getStringExtra("body");

        // Below O the service is started with startService and runs as a regular service
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startInForeground();
        }
        Logger.log(this, "LocationForegroundService started, interval " + interval + " ms, " + apiMethod + " " + apiUrl);
        startLocationUpdates(interval);
        return START_NOT_STICKY;
    }

    private void startInForeground() {
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, MainActivity.class), PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new OreoNotification(this).getOreoNotification(getString(R.string.app_name),
                "Live location tracking is on", null, pendingIntent, null, R.mipmap.ic_progress).build();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(OreoNotification.NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
        } else {
            startForeground(OreoNotification.NOTIFICATION_ID, notification);
        }
    }

    /**
     * The caller has checked the location permissions before starting the service.
     */
    @SuppressLint("MissingPermission")
    private void startLocationUpdates(int interval) {
        LocationRequest locationRequest = new LocationRequest.Builder(interval).build();
        fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());
    }

    /**
     * Sends one location on the network thread. The body is written for every method except GET,
     * which cannot carry one.
     */
    private void sendLocation(double latitude, double longitude) {
        executor.execute(() -> {
            HttpURLConnection connection = null;
            try {
                String method = apiMethod == null || apiMethod.isEmpty() ? "POST" : apiMethod.toUpperCase(Locale.ROOT);

                connection = (HttpURLConnection) new URL(apiUrl).openConnection();
                connection.setRequestMethod(method);
                connection.setRequestProperty("Content-Type", "application/json");
                if (headers != null && !headers.isEmpty()) {
                    JSONObject headerJson = new JSONObject(headers);
                    for (Iterator<String> names = headerJson.keys(); names.hasNext(); ) {
                        String name = names.next();
                        connection.setRequestProperty(name, headerJson.optString(name));
                    }
                }
                if (!method.equals("GET")) {
                    JSONObject json = new JSONObject(body == null || body.isEmpty() ? "{}" : body);
                    json.put("latitude", latitude);
                    json.put("longitude", longitude);
                    connection.setDoOutput(true);
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(json.toString().getBytes(StandardCharsets.UTF_8));
                    }
                }
                Logger.log(this, "Location sent, response code " + connection.getResponseCode());
            } catch (Exception e) {
                Logger.log(this, "Sending location failed: " + e);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        fusedLocationClient.removeLocationUpdates(locationCallback);
        executor.shutdown();
        Logger.log(this, "LocationForegroundService destroyed");
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
