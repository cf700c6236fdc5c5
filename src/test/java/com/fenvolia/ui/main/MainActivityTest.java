/*
 * Exercises the main screen, which hosts the web app in a WebView and exposes a JavaScript bridge
 * to it. startMain builds a fresh activity for each test and looks up the bridge object registered
 * under JAVASCRIPTCONSTANT. call invokes a bridge method by name the way page script would, and
 * page drains the main looper and returns the last loaded URL, which is where the screen's
 * javascript: callbacks to the page appear. The tests follow loading and link routing, back
 * handling, permission answers, location, camera and file upload, live tracking, connectivity, and
 * notification deep links, both into a running screen and into a cold start.
 */
package com.fenvolia.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.content.FileProvider;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.fenvolia.AppHost;
import com.fenvolia.R;
import com.fenvolia.module.LocationForegroundService;
import com.fenvolia.ui.base.BaseActivity;
import com.fenvolia.ui.deeplink.Notf_DeepLinkActivity;
import com.fenvolia.ui.noconnection.NoConnectionActivity;
import com.fenvolia.utils.AppConstants;
import com.fenvolia.utils.SharedPrefUtils;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private WebView webView;
    private Object bridge;

    @Before
    public void startMain() {
        AppHost.startProviders();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        webView = activity.findViewById(R.id.webView);
        // The bridge is whatever object the activity registered under that name with
        // addJavascriptInterface.
        bridge = shadowOf(webView).getJavascriptInterface(AppConstants.JAVASCRIPTCONSTANT);
    }

    @After
    public void forgetScreens() {
        NoConnectionActivity.noInternetActivity = null;
    }

    /** Calls a bridge method as the page would. */
    private Object call(String name, Object... args) throws Exception {
        // The first public method with a matching name is used, whatever its parameter types.
        // Boxed arguments such as true or 5000 are unboxed by invoke. If no method matches,
        // NoSuchMethodException is thrown.
        for (Method method : bridge.getClass().getMethods()) {
            if (method.getName().equals(name)) {
                // A public method declared in a class that is not public cannot be invoked
                // reflectively from another package unless it is made accessible.
                method.setAccessible(true);
                return method.invoke(bridge, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    private String page() {
        // Bridge calls post their loadUrl back to the main thread, so the looper is drained before
        // the last URL is read.
        ShadowLooper.idleMainLooper();
        return shadowOf(webView).getLastLoadedUrl();
    }

    private void answerPermissions(int result) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Every requested permission gets the same answer. On a grant, the shadow application is
        // also told to grant, so that later permission checks agree with the result that was
        // delivered.
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, result);
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(app).grantPermissions(request.requestedPermissions);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /**
     * Registers a fake activity for the action, so the package manager resolves camera and video
     * capture intents.
     */
    private void addCaptureApp(String action) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = "com.example.camera";
        info.activityInfo.name = "com.example.camera.Capture";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(action), info);
    }

    @Test
    public void loadsTheWebAppWithTheBridgeUntilThePageFinishes() {
        // With fresh preferences the first load is the live address, with JavaScript turned on.
        assertEquals(AppConstants.URL_LIVE, shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertNotNull(bridge);
        // A progress dialog is shown while the page loads and is dismissed by onPageFinished.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        shadowOf(webView).getWebViewClient().onPageFinished(webView, AppConstants.URL_LIVE);
        assertFalse(progress.isShowing());

        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Addresses under the live base stay inside the WebView. Any other address is sent out as
        // an ACTION_VIEW intent.
        assertFalse(client.shouldOverrideUrlLoading(webView, AppConstants.URL_LIVE + "leave/5"));
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://elsewhere.example/"));
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void backGoesToThePageWhenItSaysSoElseTwicePressedLeaves() throws Exception {
        // While the page reports that back is available, both the back key and the back dispatcher
        // call backButtonPress in the page instead of leaving.
        call("setIsBackAvailable", true);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("javascript: backButtonPress()", page());
        // Loading about:blank first means the next check sees a new backButtonPress load and not
        // the earlier one.
        webView.loadUrl("about:blank");
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals("javascript: backButtonPress()", page());

        // When the page says back is not available, back follows the same two-second double-press
        // rule as the no-connection screen: the press after 2 seconds only re-arms, and the one
        // after it leaves.
        call("setIsBackAvailable", false);
        activity.getOnBackPressedDispatcher().onBackPressed();
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertFalse(activity.isFinishing());
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void notificationPermissionAnswerReachesThePage() throws Exception {
        // The request is for POST_NOTIFICATIONS. Even a denial reports
        // permissionGranted('notification') to the page, and it also shows an AlertDialog.
        call("askNotificationPermission");
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        answerPermissions(PackageManager.PERMISSION_DENIED);
        assertEquals("javascript: permissionGranted('notification');", page());
        Dialog refusal = ShadowDialog.getLatestDialog();
        assertTrue(refusal instanceof androidx.appcompat.app.AlertDialog && refusal.isShowing());
    }

    @Test
    public void appVersionAndPushToken() throws Exception {
        // The bridge returns the version code as an int.
        assertEquals(76, call("getAppVersion"));
        // A registered device holds a fresh token in FirebaseMessaging's own store; seed one there
        // for a new FirebaseApp bound to this test's application.
        FirebaseApp.clearInstancesForTest();
        // The static store is set to null, so that it is built again over the preferences seeded
        // below for the new FirebaseApp.
        Field store = FirebaseMessaging.class.getDeclaredField("store");
        store.setAccessible(true);
        store.set(null, null);
        new File(app.getNoBackupFilesDir(), "com.google.android.gms.appid-no-backup").createNewFile();
        app.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE).edit()
                .putString("|T|" + app.getString(R.string.gcm_defaultSenderId) + "|*", "{\"token\":\"device-token\",\"appVersion\":\"0\",\"timestamp\":" + System.currentTimeMillis() + "}")
                .commit();
        AppHost.startProviders();
        MainActivity device = Robolectric.buildActivity(MainActivity.class).setup().get();
        bridge = shadowOf((WebView) device.findViewById(R.id.webView)).getJavascriptInterface(AppConstants.JAVASCRIPTCONSTANT);
        Task<String> token = FirebaseMessaging.getInstance().getToken();
        // Waits at most 100 × 50 ms = 5 s for the token task, which completes off the main thread.
        // It then idles the main looper so any callback posted there has run before the bridge is
        // asked for the token.
        for (int wait = 0; wait < 100 && !token.isComplete(); wait++) {
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
        assertEquals("device-token", call("getFCMTokenFunction"));
    }

    /** A geocoder that finds one street for any place. */
    @Implements(Geocoder.class)
    public static class StreetGeocoder {
        /**
         * Answers the listener form of getFromLocation synchronously with one address. That
         * address contains an apostrophe, which checks how it is quoted inside the page call.
         */
        @Implementation
        protected void getFromLocation(double latitude, double longitude, int max, Geocoder.GeocodeListener listener) {
            Address address = new Address(java.util.Locale.ENGLISH);
            address.setAddressLine(0, "1 O'Brien Street");
            listener.onGeocode(Collections.singletonList(address));
        }
    }

    /**
     * Uses the geocoder above, so every location fix resolves to the same street.
     */
    @Test
    @Config(shadows = StreetGeocoder.class)
    public void locationIsAskedForThenSentWithItsAddress() throws Exception {
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // With GPS enabled, the settings check passes once permission is granted.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        call("getLocation", true);
        // Location permission is requested with request code 104, so its answer is told apart from
        // other requests.
        assertEquals(104, shadowOf(activity).getLastRequestedPermission().requestCode);
        answerPermissions(PackageManager.PERMISSION_GRANTED);
        // After the grant the page gets setLocationStatus('false', ...), with the first argument
        // false when the settings are satisfied.
        assertEquals("javascript: setLocationStatus('false','All location settings are satisfied.');", page());
        // With permission already held, a second request starts updates: exactly one listener is
        // registered and exactly one dialog is left showing.
        call("getLocation", true);
        page();
        assertEquals(1, shadowOf(locationManager).getLocationUpdateListeners().size());
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());

        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(12.5);
        location.setLongitude(77.25);
        shadowOf(locationManager).simulateLocation(location);
        // The address is wrapped in double quotes, so its apostrophe does not end the
        // single-quoted JavaScript arguments.
        assertEquals("javascript: setLocation('12.5','77.25',\"1 O'Brien Street\");", page());

        // stopLocationCall removes the listener. Destroying the activity while updates run removes
        // it as well.
        call("stopLocationCall");
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
        call("getLocation", true);
        page();
        controller.pause().stop().destroy();
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void locationSettingsOffAsksForThem() throws Exception {
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // With both providers off and fine location already granted, the page gets
        // setLocationStatus('true', ...) with the permissions message.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        call("getLocation", true);
        assertTrue(page().startsWith("javascript: setLocationStatus('true','Required Location Permissions are not received."));
    }

    @Test
    public void cameraAndVideoResultsReachThePage() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        addCaptureApp(MediaStore.ACTION_IMAGE_CAPTURE);
        addCaptureApp(MediaStore.ACTION_VIDEO_CAPTURE);

        // openCamera creates exactly one file in the external Fenvolia directory and passes a
        // FileProvider URI with the app's authority as the capture output.
        call("openCamera");
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri photo = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.fenvolia.fileprovider", photo.getAuthority());
        assertEquals(1, activity.getExternalFilesDir("Fenvolia").listFiles().length);
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        // On RESULT_OK the page is given the same URI that was passed to the camera.
        assertEquals("javascript: getCameraFile('" + photo + "');", page());

        call("openVideo");
        // A cancelled video capture reaches the page as the text 'null'.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("javascript: getVideoFile('null');", page());
    }

    @Test
    public void fileChooserAsksForTheCameraFirstAndTellsOnlyOfTheFile() {
        List<Uri[]> results = new ArrayList<>();
        ValueCallback<Uri[]> callback = results::add;
        // Without camera permission the callback is answered at once with an empty array, so the
        // WebView is not left waiting, and the camera permission is requested.
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, callback, null);
        assertEquals(0, results.get(0).length);
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        answerPermissions(PackageManager.PERMISSION_GRANTED);
        // Before the looper is drained, the last URL is still the live page. The
        // permissionGranted('file') call is only loaded afterwards, and no service is started.
        assertEquals(AppConstants.URL_LIVE, shadowOf(webView).getLastLoadedUrl());
        assertEquals("javascript: permissionGranted('file');", page());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void capturedUploadIsScaledToTheStoredWidth() throws Exception {
        // Native graphics mode gives real JPEG encoding and decoding, and the FileProvider must be
        // set up before its URI can be opened for writing.
        Robolectric.setupContentProvider(FileProvider.class);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        addCaptureApp(MediaStore.ACTION_IMAGE_CAPTURE);
        List<Uri[]> results = new ArrayList<>();
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, results::add, null);

        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The chooser carries the capture intent as its first initial intent. A 1600 × 1200 JPEG
        // is written through that intent's output URI, the chooser returns RESULT_OK with null
        // data, and the file handed to the page is decoded to check that its width is the stored
        // image width.
        Intent capture = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        Uri photo = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = app.getContentResolver().openOutputStream(photo)) {
            Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
        Bitmap uploaded = BitmapFactory.decodeFile(results.get(0)[0].getPath());
        assertEquals(SharedPrefUtils.getImageWidth(app), uploaded.getWidth());
    }

    @Test
    public void liveTrackingRunsOnlyWhenThePageAllowsIt() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.FOREGROUND_SERVICE_LOCATION);
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The arguments are passed to the bridge in order. Only the 5000 is checked, as the
        // interval extra.
        Object[] args = {0, 5000, "http://127.0.0.1:9/location", "POST", "{}", "{}"};
        call("startLiveLocationTracking", args);
        // Until both flags below are saved, starting live tracking starts no service.
        assertNull(shadowOf(app).getNextStartedService());

        call("saveToSharedPref", "allow_live_location_tracking", "true");
        call("saveToSharedPref", "is_live_location_tracking_enabled", "true");
        // With both flags true, the foreground service starts with the given interval, and the
        // unique work LocationWorker is enqueued.
        call("startLiveLocationTracking", args);
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(LocationForegroundService.class.getName(), service.getComponent().getClassName());
        assertEquals(5000, service.getIntExtra("interval", 0));
        List<WorkInfo> work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("LocationWorker").get();
        assertEquals(WorkInfo.State.ENQUEUED, work.get(0).getState());

        android.app.ActivityManager.RunningServiceInfo running = new android.app.ActivityManager.RunningServiceInfo();
        running.service = service.getComponent();
        // Listing the service as running lets endLiveLocationTracking find it and send an intent
        // with the STOP_SERVICE action.
        shadowOf((android.app.ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        call("endLiveLocationTracking");
        assertEquals("STOP_SERVICE", shadowOf(app).getNextStartedService().getAction());
    }

    @Test
    public void goingOfflineOpensTheNoConnectionScreenOnceAndOnlineClosesIt() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // Going offline and broadcasting the change opens the no-connection screen.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(NoConnectionActivity.class.getName(), opened.getComponent().getClassName());
        // Building the screen from the started intent means the second offline broadcast finds a
        // screen already open and starts nothing.
        NoConnectionActivity screen = Robolectric.buildActivity(NoConnectionActivity.class, opened).create().get();

        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Coming back online finishes the open screen and clears its static reference.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertTrue(screen.isFinishing());
        assertNull(NoConnectionActivity.noInternetActivity);
    }

    @Test
    public void notificationTapReachesTheRunningPageAndAColdStartOne() {
        // The tap goes through the deep-link screen. That screen stores the payload, finishes, and
        // brings main to the front with REORDER_TO_FRONT.
        Intent tap = new Intent(app, Notf_DeepLinkActivity.class).putExtra("title", "Kate's leave").putExtra("category", "leave");
        Notf_DeepLinkActivity deepLink = Robolectric.buildActivity(Notf_DeepLinkActivity.class, tap).setup().get();
        assertTrue(deepLink.isFinishing());
        Intent toMain = shadowOf(deepLink).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        assertTrue((toMain.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        String payload = SharedPrefUtils.getNotfDeepLinkPayload(app);
        assertTrue(payload.contains("\"category\":\"leave\""));
        // A running main that receives the new intent passes the stored payload to redirectNDLWeb,
        // JSON-quoted.
        controller.newIntent(toMain);
        assertEquals("javascript: redirectNDLWeb(" + JSONObject.quote(payload) + ");", page());

        // Destroying main clears hasMainActivityStarted. A cold-started main therefore waits for
        // onPageFinished, sends the stored payload, and then clears it to the empty string.
        controller.pause().stop().destroy();
        assertFalse(BaseActivity.hasMainActivityStarted);
        MainActivity coldStart = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView coldWebView = coldStart.findViewById(R.id.webView);
        shadowOf(coldWebView).getWebViewClient().onPageFinished(coldWebView, AppConstants.URL_LIVE);
        assertEquals("javascript: redirectNDLWeb(" + JSONObject.quote(payload) + ");", shadowOf(coldWebView).getLastLoadedUrl());
        assertEquals("", SharedPrefUtils.getNotfDeepLinkPayload(app));
    }
}
