package com.fenvolia.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LocationForegroundServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    private final BlockingQueue<String[]> requests = new ArrayBlockingQueue<>(4);
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/location", exchange -> {
            requests.add(new String[]{exchange.getRequestMethod(), exchange.getRequestHeaders().getFirst("X-Token"),
                    new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)});
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void sendsEachLocationInTheForegroundUntilStopped() throws Exception {
        Intent start = new Intent(app, LocationForegroundService.class)
                .putExtra("interval", 5000)
                .putExtra("api_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/location")
                .putExtra("api_method", "put")
                .putExtra("headers", "{\"X-Token\":\"abc\"}")
                .putExtra("body", "{\"user\":7}");
        ServiceController<LocationForegroundService> controller = Robolectric.buildService(LocationForegroundService.class, start).create().startCommand(0, 1);
        assertNotNull(shadowOf(controller.get()).getLastForegroundNotification());

        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(12.5);
        location.setLongitude(77.25);
        shadowOf(locationManager).simulateLocation(location);
        ShadowLooper.idleMainLooper();
        String[] request = requests.poll(10, TimeUnit.SECONDS);
        assertEquals("PUT", request[0]);
        assertEquals("abc", request[1]);
        JSONObject body = new JSONObject(request[2]);
        assertEquals(7, body.getInt("user"));
        assertEquals(12.5, body.getDouble("latitude"), 0);
        assertEquals(77.25, body.getDouble("longitude"), 0);

        controller.withIntent(new Intent(app, LocationForegroundService.class).setAction("STOP_SERVICE")).startCommand(0, 2);
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        controller.destroy();
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
    }
}
