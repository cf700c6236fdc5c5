/*
 * Hosts a web app in a WebView and gives its JavaScript native services through a bridge object
 * named TNApp, which the page calls for location, photo and video capture, notification
 * permission, the messaging token and background location tracking. Native results go back to the
 * page by loading javascript: URLs that call page functions such as setLocation,
 * setLocationStatus, permissionGranted, getCameraFile and redirectNDLWeb. One-shot location uses
 * the fused provider: fetchLocation builds a callback, a request and a settings request in that
 * order, then startLocationUpdates checks device settings before it subscribes. Background
 * tracking keeps its parameters in serviceIntent and walks a chain of permission and GPS checks
 * that resumes from onRequestPermissionsResult, then starts a foreground service and a periodic
 * WorkManager job. File picks and captures share imageUri, videoUri and uploadMessage between the
 * bridge, the chrome client and the result launchers.
 */
package com.fenvolia.ui.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.work.Data;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.messaging.FirebaseMessaging;
import com.fenvolia.R;
import com.fenvolia.databinding.ActivityMainBinding;
import com.fenvolia.module.LocationForegroundService;
import com.fenvolia.module.LocationWorkerPOC;
import com.fenvolia.module.Logger;
import com.fenvolia.ui.base.BaseActivity;
import com.fenvolia.utils.AppUtils;
import com.fenvolia.utils.FileUtils;
import com.fenvolia.utils.SharedPrefUtils;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

// Handles the main WebView, FENVOLIA web app, and other functionalities of TEAM NEST
public class MainActivity extends BaseActivity {
    ActivityMainBinding mBinding;
    /**
     * Shared between page loading and location fetching: created in getWebPage, replaced with a
     * location message in startLocationUpdates, and dismissed by onPageFinished and by each
     * location result.
     */
    private ProgressDialog progressDialog;
    WebView webView;
    private Context context;
    /**
     * Latest fix from the location callback; it is null when the most recent result carried no
     * location.
     */
    private Location mCurrentLocation;
    private SettingsClient mSettingsClient;
    ConstraintLayout parentLayout;
    private FusedLocationProviderClient mFusedLocationClient;
    private LocationCallback mLocationCallback;
    private LocationRequest mLocationRequest;
    private LocationSettingsRequest mLocationSettingsRequest;
    /**
     * Main-looper handler created in onCreate; location task listeners post dialog and toast work
     * through it.
     */
    private Handler handler;
    /**
     * Interval and maximum batching delay for one-shot location updates, in milliseconds, so one
     * fix every 10 seconds.
     */
    private static final long UPDATE_INTERVAL_IN_MILLISECONDS = 10000;
    /**
     * Lower bound on how often fixes may arrive, 5 seconds, even when other clients of the
     * provider ask for faster updates.
     */
    private static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = 5000;
    /**
     * Used by fetchLocation's fine-location request and handled in the last branch of
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_PERMISSIONS_REQUEST_CODE = 104;
    /**
     * Codes 100 to 102 belong to the background tracking chain in checkPermissionsAndStartService;
     * a full grant under any of them re-enters that chain.
     */
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 100;
    private static final int NOTIFICATION_PERMISSION_REQUEST_CODE = 101;
    private static final int FOREGROUND_SERVICE_PERMISSION_REQUEST_CODE = 102;
    /**
     * Passed to startResolutionForResult when location settings need a change; onActivityResult
     * retries the updates on RESULT_OK.
     */
    private static final int REQUEST_CHECK_SETTINGS = 105;
    private static final int REQUEST_WEB_FILE_CHOOSER = 103; // Code for camera/storage permission requests
    /**
     * Set by fetchLocation and cleared by stopLocationCall; while it is false the location
     * callback still runs but sends nothing to setLocation.
     */
    private boolean askedForLocation; // Needs to check if the user has asked for location from FENVOLIA
    private boolean is_back_available = false; // Flag to check if back navigation is supported by WebView
    /**
     * Stays empty until the token task completes, so getFCMTokenFunction returns an empty string
     * if the page asks earlier.
     */
    private String token = ""; // FCM Token for sending notifications
    private boolean doubleBackToExitPressedOnce = false; // Set on the first back press, reset after 2 seconds
    private final String TAG = "MainActivity";

    /**
     * Starts the MainActivity.
     *
     * @param context Context to start the activity from.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, MainActivity.class);
        context.startActivity(starter);
    }

    /**
     * Builds the view with view binding, then sets up the location clients, requests the messaging
     * token and loads the page in that order, so the clients exist before the page can call the
     * bridge; back handling is installed last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBinding = ActivityMainBinding.inflate(getLayoutInflater());
        View view = mBinding.getRoot();
        setContentView(view);
        handler = new Handler(Looper.getMainLooper()); // handler for posting runnables to the main thread
        parentLayout = mBinding.parentLayout;
        webView = mBinding.webView;
        // Assigned before configureLocation because that method hands context to LocationServices;
        // with this line moved below it, null would be passed.
        context = this;
        configureLocation();
        getFCMToken();
        getWebPage();
        // While enabled this callback takes every back press; it either forwards the press to the
        // page or applies a press-twice-to-exit rule.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (is_back_available) {
                    // Using the javascript function available in the main WEB APP
                    webView.loadUrl("javascript: backButtonPress()");
                } else {
                    // Second press within the window: the callback disables itself and
                    // re-dispatches, so the press reaches the next callback or the activity's
                    // default back behaviour. It is not enabled again afterwards.
                    if (doubleBackToExitPressedOnce) {
                        setEnabled(false);
                        getOnBackPressedDispatcher().onBackPressed();
                        return;
                    }

                    // First press arms the flag and shows a hint; because of the delayed reset,
                    // presses more than 2000 ms apart each count as a first press.
                    doubleBackToExitPressedOnce = true;
                    Snackbar.make(parentLayout, getResources().getString(R.string.press_back_to_exit), Snackbar.LENGTH_SHORT).show();
                    // A Handler built without a looper binds to the calling thread's looper, which
                    // is the main thread here because back callbacks are dispatched there.
                    new Handler().postDelayed(() -> doubleBackToExitPressedOnce = false, 2000);
                }
            }
        });
    }

    /**
     * Retrieves the Firebase Cloud Messaging (FCM) token for the app.
     */
    private void getFCMToken() {
        // Asynchronous: the listener runs later on the main thread and stores the token. getResult
        // throws when the task failed, and the catch turns that into a log entry, leaving token at
        // its previous value.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(task -> {
                    try {
                        token = task.getResult();
                        Log.e("Token", "FCM token received");
                    } catch (Exception e) {
                        Log.e("TAG", "getFCMToken: " + e.getLocalizedMessage());
                    }

                });
    }

    /**
     * Configures the fused location provider client and settings client.
     */
    private void configureLocation() {
        // Both clients are created once here and reused; fetchLocation, startLocationUpdates and
        // stopLocationUpdates expect them to be set.
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
        mSettingsClient = LocationServices.getSettingsClient(context);
    }

    /**
     * Loads the FENVOLIA web page into the WebView.
     * Sets up JavaScript interfaces and native functions for our WebApp.
     */
    private void getWebPage() {
        // Shown while the page loads; MyWebClient.onPageFinished closes it.
        progressDialog = AppUtils.getInstance().createProgressDialog(this,getString(R.string.progress_message_please_wait));
        progressDialog.dismiss();
        progressDialog.show();
        WebSettings webSettings = webView.getSettings();
        // File and content access let the page load file and content URIs, such as the capture
        // URIs this class later passes to it as strings.
        webSettings.setAllowFileAccess(true);
        // JavaScript must be on for the page to run, for the TNApp bridge to be callable and for
        // the javascript: URLs used throughout this class to take effect.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setLoadsImagesAutomatically(true);
        webView.setWebChromeClient(new MyWebChromeClient());
        // Exposes an anonymous subclass under the name TNApp. Methods marked @JavascriptInterface
        // are called by the page on a thread owned by WebView rather than on the main thread.
        webView.addJavascriptInterface(new WebAppJavaScriptInterface(this, webView, parentLayout) {
            @SuppressLint("JavascriptInterface")
            @JavascriptInterface
            public void setIsBackAvailable(boolean is_back_available) {
                // Used to implement swipe back functionality of WebView
                MainActivity.this.is_back_available = is_back_available;
            }

            // Only on Android 13 and above, with the permission not yet granted, does this launch
            // the system request; requestPermissionLauncher then tells the page. When the system
            // says a rationale should be shown, nothing is requested and the page gets no reply.
            @SuppressLint("JavascriptInterface")
            @JavascriptInterface
            public void askNotificationPermission() {
                // This is only required for Android Tiramisu and above
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                        if (MainActivity.this.shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                            // A rationale would be due here; the permission is not requested in this case
                        } else {
                            requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
                        }
                    }
                }
            }

            // Returns the current token field, which is empty until getFCMToken's task succeeds.
            @SuppressLint("JavascriptInterface")
            @JavascriptInterface
            public String getFCMTokenFunction() {
                // Return the FCM token to web app
                return token;
            }

            // The boolean argument is not read; every call restarts a location fetch.
            @SuppressLint("JavascriptInterface")
            @JavascriptInterface
            public void getLocation(boolean b) {
                fetchLocation();
            }

            // Unsubscribes only when both client and callback exist, since stopLocationUpdates
            // uses both.
            @SuppressLint("JavascriptInterface")
            @JavascriptInterface
            public void stopLocationCall() {
                if (mFusedLocationClient != null && mLocationCallback != null) {
                    stopLocationUpdates();
                }
                // Stop reporting location results to the web app
                askedForLocation = false;
            }

            // Checks or requests camera and storage permissions, creates an empty image file,
            // wraps it in a content URI from the app's FileProvider and launches the capture app
            // with that URI as output. The URI is kept in imageUri so cameraResultLauncher can
            // report it. When permissions are missing, file_permission starts a request and this
            // call ends with a toast; the page hears of a later grant through
            // permissionGranted('file') and has to call again.
            @SuppressLint("JavascriptInterface")
            @JavascriptInterface
            public void openCamera() {
                if (file_permission()) {
                    try {
                        File photoFile = FileUtils.createImageFile(MainActivity.this);
                        imageUri = FileProvider.getUriForFile(MainActivity.this,
                                "com.fenvolia.fileprovider",
                                photoFile);

                        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

                        // resolveActivity returns null when no installed app handles image
                        // capture.
                        if (cameraIntent.resolveActivity(getPackageManager()) != null) {
                            cameraResultLauncher.launch(cameraIntent);
                        } else {
                            Toast.makeText(MainActivity.this, "Camera app not found!", Toast.LENGTH_SHORT).show();
                        }
                    } catch (IOException ex) {
                        Toast.makeText(MainActivity.this, "Error creating image file!", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(MainActivity.this, "File permissions not granted!", Toast.LENGTH_SHORT).show();
                }
            }

            // Same flow as openCamera, but with a video file, videoUri and videoResultLauncher.
            @SuppressLint("JavascriptInterface")
            @JavascriptInterface
            public void openVideo() {
                if (file_permission()) {
                    try {
                        File videoFile = FileUtils.createVideoFile(MainActivity.this);
                        videoUri = FileProvider.getUriForFile(MainActivity.this,
                                "com.fenvolia.fileprovider",
                                videoFile);

                        Intent videoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                        videoIntent.putExtra(MediaStore.EXTRA_OUTPUT, videoUri);

                        if (videoIntent.resolveActivity(getPackageManager()) != null) {
                            videoResultLauncher.launch(videoIntent);
                        } else {
                            Toast.makeText(MainActivity.this, "Video recording app not found!", Toast.LENGTH_SHORT).show();
                        }
                    } catch (IOException ex) {
                        Toast.makeText(MainActivity.this, "Error creating video file!", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(MainActivity.this, "File permissions not granted!", Toast.LENGTH_SHORT).show();
                }
            }

            // Returns at once if the tracking service is already running; otherwise both stored
            // preference flags must equal the string "true" before anything happens. A
            // non-positive interval falls back to defaultInterval, so interval 0 with
            // defaultInterval 60000 gives 60000. The parameters are kept in serviceIntent so that,
            // when permissions must be asked first, onRequestPermissionsResult can resume the
            // start with the same values.
            @SuppressLint("JavascriptInterface")
            @JavascriptInterface
            public void startLiveLocationTracking(int interval, int defaultInterval, String apiUrl, String apiMethod, String headers, String body) {
                if (isServiceRunning(MainActivity.this)) return;
                SharedPreferences sharedPreferences = activity.getSharedPreferences("com.fenvolia.shared_preferences", MODE_PRIVATE);
                String isLiveLocationTrackingAllowed = sharedPreferences.getString("allow_live_location_tracking", "false");
                String isLiveLocationTrackingReceivedFromPayload = sharedPreferences.getString("is_live_location_tracking_enabled", "false");

                // Both preferences read as "false" when absent, so tracking stays off until both
                // keys hold "true".
                if (isLiveLocationTrackingAllowed.equals("true") && isLiveLocationTrackingReceivedFromPayload.equals("true")) {
                    int intervalInMillis = interval;
                    if (interval <= 0) {
                        intervalInMillis = defaultInterval;
                    }
                    // Assigned before the permission chain starts; a non-empty api_url on this
                    // intent is what onRequestPermissionsResult checks before it retries.
                    serviceIntent = new Intent(activity, LocationForegroundService.class);
                    serviceIntent.putExtra("interval", intervalInMillis);
                    serviceIntent.putExtra("api_url", apiUrl);
                    serviceIntent.putExtra("api_method", apiMethod);
                    serviceIntent.putExtra("headers", headers);
                    serviceIntent.putExtra("body", body);
                    checkPermissionsAndStartService();
                }
            }

            // Sends a stop action to the service instead of calling stopService; does nothing when
            // the service is not listed as running.
            @SuppressLint("JavascriptInterface")
            @JavascriptInterface
            public void endLiveLocationTracking() {
                if (!isServiceRunning(MainActivity.this)) return;
                stopLocationService();
            }

            @SuppressLint("JavascriptInterface")
            @JavascriptInterface
            public int getAppVersion() {
                // This code needs to be changed in every version change
                return 76;
            }

        }, "TNApp");
        // The client is set before loadUrl so that its link filtering and onPageFinished apply to
        // the first load.
        webView.setWebViewClient(new MyWebClient());
        // The start URL comes from shared preferences; shouldOverrideUrlLoading compares links
        // against its host.
        webView.loadUrl(SharedPrefUtils.getFenvoliaWebUrl(MainActivity.this));
    }

    /**
     * Runs when the existing activity receives a new intent. The payload sent to the page is read
     * from preferences, not from the intent, and is not cleared here as it is in onPageFinished.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // JSONObject.quote turns the payload into a quoted, escaped string literal, so quotes
        // inside it cannot break the call; a"b becomes "a\"b". Posting runs the load on the main
        // thread after pending work.
        webView.post(() -> webView.loadUrl("javascript: redirectNDLWeb(" + JSONObject.quote(SharedPrefUtils.getNotfDeepLinkPayload(context)) + ");"));
    }

    /**
     * Fetches the current location of the user.
     * Sets up location updates if permissions are granted.
     */
    private void fetchLocation() {
        // Set first so that fixes from this fetch are reported to the page.
        askedForLocation = true;
        // Removes the earlier subscription before the callback field is replaced; otherwise the
        // old callback would stay registered with no reference left to remove it.
        if (mLocationCallback != null) stopLocationUpdates();
        // Order matters: buildLocationSettingsRequest reads mLocationRequest, so
        // createLocationRequest must run before it.
        createLocationCallback();
        createLocationRequest();
        buildLocationSettingsRequest();

        List<String> list = new ArrayList<>();
        list.add(Manifest.permission.ACCESS_FINE_LOCATION);

        String[] permissions = list.toArray(new String[0]);
        // With permission, updates start now; without it, the answer arrives under
        // REQUEST_PERMISSIONS_REQUEST_CODE and onRequestPermissionsResult starts updates on grant.
        if (checkPermissions(permissions)) {
            startLocationUpdates();
        } else if (!checkPermissions(permissions)) {
            requestPermissions(permissions);
        }
    }

    /**
     * True only when every listed permission is granted; an empty array gives true.
     */
    private boolean checkPermissions(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private void requestPermissions(String[] permissions) {
        ActivityCompat.requestPermissions(this, permissions, REQUEST_PERMISSIONS_REQUEST_CODE);
    }

    /**
     * Back key with page history: forwards it to the page's backButtonPress and consumes the
     * event. Any other key, or back without page history, goes to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && is_back_available) {
            webView.loadUrl("javascript: backButtonPress()");
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }
    /**
     * Only the location-settings resolution is handled: RESULT_OK retries startLocationUpdates,
     * which checks the settings again, while cancelling is only logged and the page keeps the
     * status it was last sent.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Check for the integer request code originally supplied to startResolutionForResult().
        if (requestCode == REQUEST_CHECK_SETTINGS) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    Log.i("TAG", "User agreed to make required location settings changes.");
                    startLocationUpdates();
                    break;
                case Activity.RESULT_CANCELED:
                    Log.i("TAG", "User chose not to make required location settings changes.");
                    break;
            }
        }
    }

    /**
     * Routes by request code: 100 to 102 come from the tracking chain, 103 from file_permission
     * and 104 from fetchLocation.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE ||
                requestCode == NOTIFICATION_PERMISSION_REQUEST_CODE ||
                requestCode == FOREGROUND_SERVICE_PERMISSION_REQUEST_CODE) {
            boolean allGranted = true;
            // Stops at the first denial and shows an indefinite snackbar whose action opens this
            // app's system settings page. An empty grantResults, as on a cancelled request, leaves
            // allGranted true.
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    showSnackbar(R.string.permission_denied_explanation, R.string.settings,
                            view -> {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                // The package: scheme with the app's package name selects which
                                // app's details screen opens.
                                Uri uri = Uri.fromParts("package", "com.fenvolia", null);
                                intent.setData(uri);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            });
                    allGranted = false;
                    break;
                }
            }
            // On a full grant the page is told of both location and notification grants whichever
            // code arrived, and the tracking chain resumes when startLiveLocationTracking stored a
            // URL. Each resume may ask for the next missing permission, so the chain can pass
            // through here several times before the service starts.
            if (allGranted) {
                webView.loadUrl("javascript: permissionGranted('location');");
                webView.loadUrl("javascript: permissionGranted('notification');");

                if (serviceIntent != null) {
                    String apiUrl = serviceIntent.getStringExtra("api_url");
                    if (apiUrl != null && !apiUrl.isEmpty()) {
                        checkPermissionsAndStartService();
                    }
                }
            }
        }
        // Only the first result is checked: CAMERA on Android 13 and above, WRITE_EXTERNAL_STORAGE
        // below that.
        if (requestCode == REQUEST_WEB_FILE_CHOOSER) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                webView.post(() -> webView.loadUrl("javascript: permissionGranted('file');"));
            }
        } else {
            // fetchLocation asks for a single permission, so grantResults[0] is its only result.
            if (requestCode == REQUEST_PERMISSIONS_REQUEST_CODE) {
                if (grantResults.length <= 0) {
                    Log.i("TAG", "User interaction was cancelled.");
                } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    webView.loadUrl("javascript: permissionGranted('location');");
                    startLocationUpdates();
                } else {
                    showSnackbar(R.string.permission_denied_explanation, R.string.settings,
                            view -> {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", "com.fenvolia", null);
                                intent.setData(uri);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            });
                }
            }
        }
    }



    // An instance of ActivityResultLauncher using for launching the permission request.
    private final ActivityResultLauncher<String> requestPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                // The page is told about notification permission whether or not it was granted; a
                // denial also shows an information dialog.
                webView.loadUrl("javascript: permissionGranted('notification');");
                if (!isGranted) {
                    // This block is only required for Android Tiramisu and above.
                    AppUtils.createSimpleInfoDialog(this, "Alert", "You will be not able to receive message notifications", "OK", (dialogInterface, i) -> {
                    }).show();
                }
            });


    @Override
    protected void onStart() {
        super.onStart();
        // Static flag in BaseActivity that marks this screen as started; onDestroy clears it.
        BaseActivity.hasMainActivityStarted = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BaseActivity.hasMainActivityStarted = false;
        // Location updates stay subscribed through onStop and are removed only here.
        if (mFusedLocationClient != null && mLocationCallback != null) stopLocationUpdates();
    }

    /**
     * Returns true only when the capture permissions for this API level are already held;
     * otherwise it starts a request under REQUEST_WEB_FILE_CHOOSER and returns false, and callers
     * give up for now. Android 13 and above needs only CAMERA; Android 6.0 up to 12L needs
     * WRITE_EXTERNAL_STORAGE and CAMERA; below 6.0 it returns true, since permissions there are
     * granted at install.
     */
    public boolean file_permission() {
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) && (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_WEB_FILE_CHOOSER);
            return false;
        } else if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU)
                && ((ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) || (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED))) {
            // Both permissions are requested even when only one of them is missing.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA}, REQUEST_WEB_FILE_CHOOSER);
            return false;
        } else {
            return true;
        }
    }


    // Custom WebViewClient that dismisses the progress dialog once the page has loaded
    private class MyWebClient extends WebViewClient {
        MyWebClient() {

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (context != null) {
                // Skips all work once the activity is finishing, so a late page callback neither
                // touches the dialog nor consumes the stored payload.
                if (isFinishing()) return;
                if (progressDialog != null && progressDialog.isShowing()) {
                    // Avoids dismissing a dialog whose activity is already destroyed.
                    if (!isDestroyed())
                        progressDialog.dismiss();
                }
                // A payload stored by a notification tap before this screen started goes to the page
                // once, as onNewIntent hands it on while the app runs.
                String payload = SharedPrefUtils.getNotfDeepLinkPayload(context);
                if (!payload.isEmpty()) {
                    // Cleared before sending, so reloads and later page loads find an empty
                    // payload and skip this step.
                    SharedPrefUtils.setNotfDeepLinkPayload(context, "");
                    view.loadUrl("javascript: redirectNDLWeb(" + JSONObject.quote(payload) + ");");
                }
            }
            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Only the web app's own host stays here with the bridge; other links open outside.
            Uri uri = Uri.parse(url);
            // Returning false keeps the navigation in this WebView. Hosts are compared by exact
            // string, so a subdomain counts as another host, and a URL without a host, such as
            // mailto: or data:, goes outside.
            if (uri.getHost() != null && uri.getHost().equals(Uri.parse(SharedPrefUtils.getFenvoliaWebUrl(context)).getHost())) {
                return false;
            }
            // When no app handles the link, the exception is swallowed and the click does nothing;
            // returning true still cancels it in the WebView.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (ActivityNotFoundException ignored) {
            }
            return true;
        }
    }

    /**
     * For each result: dismisses the progress dialog, then, if the page asked, reverse-geocodes
     * the coordinates and calls setLocation(lat, lng, address) on the page. A null location sends
     * a failure status instead, whether or not the page asked.
     */
    private void createLocationCallback() {
        mLocationCallback = new LocationCallback() {
            @SuppressLint("NewApi")
            @Override
            public void onLocationResult(@NonNull LocationResult locationResult) {
                super.onLocationResult(locationResult);
                // getLastLocation is the newest location in the batch and may be null.
                mCurrentLocation = locationResult.getLastLocation();
                // progressDialog is not null-checked here; getWebPage sets it in onCreate, before
                // the page can start any location request.
                handler.post(() -> {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                });
                if (mCurrentLocation != null) {
                    if (askedForLocation) {
                        final double latitude = mCurrentLocation.getLatitude();
                        final double longitude = mCurrentLocation.getLongitude();

                        // On Android 13 and above the address arrives through a
                        // Geocoder.GeocodeListener; below that, through AppUtils.getAddress's own
                        // callback.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            AppUtils.getAddressV2(MainActivity.this, latitude, longitude, new Geocoder.GeocodeListener() {
                                @Override
                                public void onGeocode(@NonNull List<Address> list) {
                                    // A single space is sent when no address is found. Worked
                                    // case: latitude 12.5, longitude 77.25 and address A"B produce
                                    // setLocation('12.5','77.25',"A\"B").
                                    String address = " ";
                                    if (!list.isEmpty()) {
                                        address = list.get(0).getAddressLine(0);
                                    }
                                    final String fullAddress = address;
                                    webView.post(() -> webView.loadUrl("javascript: setLocation('" + latitude + "','" + longitude + "'," + JSONObject.quote(fullAddress) + ");"));
                                }

                                @Override
                                public void onError(@Nullable String errorMessage) {
                                    // Errors go to the interface's default handler, so the page
                                    // gets no setLocation call for that fix.
                                    Geocoder.GeocodeListener.super.onError(errorMessage);
                                }
                            });
                        } else {
                            AppUtils.getAddress(MainActivity.this, latitude, longitude, list -> {
                                String address = " ";
                                // This path also copes with a null list.
                                if (list != null && !list.isEmpty()) {
                                    address = list.get(0).getAddressLine(0);
                                }
                                final String fullAddress = address;
                                webView.post(() -> webView.loadUrl("javascript: setLocation('" + latitude + "','" + longitude + "'," + JSONObject.quote(fullAddress) + ");"));
                            });
                        }
                    }
                } else {
                    // Sent on every null fix, even when askedForLocation is false.
                    webView.post(() -> webView.loadUrl("javascript: setLocationStatus('true','Unable to get your location details, cannot proceed further. Please try again.');"));
                }
            }
        };
    }

    /**
     * Interval 10 s and fastest 5 s, with the maximum delay equal to the interval so that fixes
     * are not batched beyond one interval; waitForAccurateLocation lets the first fix wait for a
     * more accurate reading.
     */
    private void createLocationRequest() {
        mLocationRequest = new LocationRequest.Builder(UPDATE_INTERVAL_IN_MILLISECONDS)
                .setMinUpdateIntervalMillis(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS)
                .setMaxUpdateDelayMillis(UPDATE_INTERVAL_IN_MILLISECONDS)
                .setWaitForAccurateLocation(true) // Wait for accurate location
                .build();
    }

    /**
     * Must run after createLocationRequest, because it wraps mLocationRequest.
     */
    private void buildLocationSettingsRequest() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequest);
        mLocationSettingsRequest = builder.build();
    }

    /**
     * Asks the settings client whether the device meets mLocationRequest. On success it tells the
     * page, subscribes the callback on the main looper and shows a fetching dialog if the page
     * asked. A resolvable failure opens the system dialog, whose answer comes to onActivityResult;
     * other failures report denial to the page and show a toast. Both listeners are bound to this
     * activity, so they are removed if it stops first.
     */
    @SuppressLint("MissingPermission")
    private void startLocationUpdates() {
        mSettingsClient.checkLocationSettings(mLocationSettingsRequest)
                .addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
                    @Override
                    public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                        Log.i("TAG", "All location settings are satisfied.");
                        webView.post(() -> webView.loadUrl("javascript: setLocationStatus('false','All location settings are satisfied.');"));
                        if (mFusedLocationClient != null && mLocationCallback != null) {
                            mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.getMainLooper());
                        }
                        // Replaces any current dialog with a location message; the next location
                        // result dismisses it.
                        handler.post(() -> {
                            if (askedForLocation) {
                                if (progressDialog != null) progressDialog.dismiss();
                                progressDialog = AppUtils.getInstance().createProgressDialog(context, getString(R.string.fetching_location_message));
                                progressDialog.show();
                            }
                        });
                    }
                })
                .addOnFailureListener(this, e -> {
                    if (e instanceof ApiException) {
                        int statusCode = ((ApiException) e).getStatusCode();
                        switch (statusCode) {
                            // Exceptions with RESOLUTION_REQUIRED are ResolvableApiException
                            // instances, so the cast holds.
                            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                Log.i("TAG", "Location settings are not satisfied. Attempting to upgrade location settings ");
                                webView.post(() -> webView.loadUrl("javascript: setLocationStatus('true','Required Location Permissions are not received. Trying to get the Permissions.');"));
                                try {
                                    ResolvableApiException rae = (ResolvableApiException) e;
                                    rae.startResolutionForResult(MainActivity.this, REQUEST_CHECK_SETTINGS);
                                } catch (IntentSender.SendIntentException sie) {
                                    Log.i("TAG", "PendingIntent unable to execute request.");
                                }
                                break;
                            // No dialog can fix this case; status codes other than these two fall
                            // through the switch without a report to the page.
                            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                String errorMessage = "Location settings are inadequate, and cannot be fixed here. Fix in Settings.";
                                webView.post(() -> webView.loadUrl("javascript: setLocationStatus('true','Access to fetch Location is denied. Please provide permission from the Settings.');"));
                                handler.post(() -> Toast.makeText(MainActivity.this, errorMessage, Toast.LENGTH_LONG).show());
                        }
                    } else {
                        String errorMessage = "Location settings are inadequate, and cannot be fixed here. Fix in Settings.";
                        webView.post(() -> webView.loadUrl("javascript: setLocationStatus('true','Access to fetch Location is denied. Please provide permission from the Settings.');"));
                        handler.post(() -> Toast.makeText(MainActivity.this, errorMessage, Toast.LENGTH_LONG).show());
                    }
                });
    }

    /**
     * Callers check mLocationCallback first; the client is set in onCreate.
     */
    private void stopLocationUpdates() {
        mFusedLocationClient.removeLocationUpdates(mLocationCallback);
    }

    // Custom function for WebChromeClient to handle specific WebView functionality
    public class MyWebChromeClient extends WebChromeClient {
        /**
         * Answers the page's file input with a chooser of image pickers plus one capture entry per
         * installed camera app, each writing to imageUri, launched through activityResultLauncher.
         * Returning true means this code owns filePathCallback and must answer it once; without
         * permissions it answers at once with an empty array.
         */
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {

            if (file_permission()) {

                List<Intent> otherIntents = new ArrayList<>();
                Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (captureIntent.resolveActivity(getPackageManager()) != null) {
                    File photoFile = null;
                    try {
                        photoFile = FileUtils.createImageFile(MainActivity.this);
                    } catch (IOException ex) {
                        // No photo file; the capture output uri is left unchanged
                    }
                    if (photoFile != null) {
                        imageUri = FileProvider.getUriForFile(MainActivity.this,
                                "com.fenvolia.fileprovider",
                                photoFile);
                    }
                }

                // Each camera app gets its own explicit copy of the capture intent; the list is
                // empty when no camera app exists.
                for (ResolveInfo res : getPackageManager().queryIntentActivities(captureIntent, 0)) {
                    String packageName = res.activityInfo.packageName;
                    Intent intent = new Intent(captureIntent);
                    intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
                    intent.setPackage(packageName);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    otherIntents.add(intent);
                }

                // Held until activityResultLauncher or onResume answers it.
                uploadMessage = filePathCallback;

                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");

                Intent chooserIntent = Intent.createChooser(i, "Image Chooser");
                // EXTRA_INITIAL_INTENTS places the camera entries beside the apps that can supply
                // an image.
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, otherIntents.toArray(new Parcelable[0]));

                activityResultLauncher.launch(chooserIntent);

            } else {
                filePathCallback.onReceiveValue(new Uri[]{});
            }
            return true;
        }
    }

    /**
     * An indefinite snackbar stays until the user acts on it or another one replaces it.
     */
    private void showSnackbar(int mainTextStringId, int actionStringId, View.OnClickListener listener) {
        Snackbar.make(findViewById(R.id.parentLayout), getString(mainTextStringId), Snackbar.LENGTH_INDEFINITE)
                .setAction(getString(actionStringId), listener).show();
    }

    /**
     * Not cancelable, so the user has to pick a button; nothing here retries the tracking start
     * after either choice.
     */
    private void promptEnableGPS() {
        // Show a dialog prompting the user to enable GPS
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("GPS is disabled. Please enable it for location tracking.")
                .setCancelable(false)
                .setPositiveButton("Enable GPS", (dialog, id) -> {
                    // Open GPS settings
                    startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                })
                .setNegativeButton("Cancel", (dialog, id) -> {
                    dialog.dismiss();
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Carries the tracking parameters from startLiveLocationTracking through the permission
     * callbacks to startLocationService, and stays set after the service starts.
     */
    private Intent serviceIntent;

    /**
     * Checks one requirement at a time and returns after asking for the first missing one, relying
     * on onRequestPermissionsResult to call it again: fine and coarse location, then GPS, then
     * notifications on Android 13 and above, then foreground-service location on Android 14 and
     * above. On Android 14 with none granted: call 1 asks for location, call 2 for notifications,
     * call 3 for foreground-service location, and call 4 starts the service.
     */
    private void checkPermissionsAndStartService() {
        Logger.log(this,"checkPermissionsAndStartService() begin");
        // Check if location permissions are granted
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // If permissions are not granted, request them
            Logger.log(this,"FINE & COARSE Location permission requested");
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                    LOCATION_PERMISSION_REQUEST_CODE);
        }else{
            // Check if GPS is enabled
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            assert locationManager != null;
            // Only the GPS provider is checked; network location alone does not pass.
            boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            if (!isGPSEnabled) {
                Logger.log(this,"GPS is disabled, prompting user to enable");
                promptEnableGPS();
                return;
            }

            Logger.log(this,"FINE & COARSE Location permission requested");
            // Check if notification permission is required
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                Logger.log(this,"Android 33 & above device");
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                    Logger.log(this,"Android 33 & above device POST NOTIFICATION requested");
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS},
                            NOTIFICATION_PERMISSION_REQUEST_CODE);
                }else{
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                        Logger.log(this,"Android 34 & above device");
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.FOREGROUND_SERVICE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            Logger.log(this,"Android 34 & above device FOREGROUND_SERVICE_LOCATION requested");
                            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.FOREGROUND_SERVICE_LOCATION},
                                    FOREGROUND_SERVICE_PERMISSION_REQUEST_CODE);
                            return;
                        }
                    }
                    Logger.log(this,"All permissions granted and GPS enabled, starting location service");
                    // Permissions are granted, start the location service
                    startLocationService();
                }
            }else{
                Logger.log(this,"Android 32 & below device with all permissions granted");
                Logger.log(this,"All permissions granted and GPS enabled, starting location service");
                // Permissions are granted, start the location service
                startLocationService();
            }
        }
    }


    /**
     * Starts the tracking service from serviceIntent, as a foreground service on Android 8.0 and
     * above, then schedules periodic LocationWorkerPOC work with values copied from the same
     * intent.
     */
    private void startLocationService() {
        Logger.log(this, "startLocationService() begin");
        // Start the foreground service
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Start as a foreground service for Android 8.0 (Oreo) and above
            startForegroundService(serviceIntent);
        } else {
            // Start as a regular service for Android versions below 8.0
            startService(serviceIntent);
        }

        // Retrieve data from the Intent
        int interval = serviceIntent.getIntExtra("interval", 30000); // Default to 30000 if not found
        // Read back after the start call to feed the work request, which runs every 15 minutes,
        // the WorkManager minimum. It is enqueued under a unique name with KEEP, so when work of
        // that name already exists, its original input data stays and this request is dropped.
        String api_method = serviceIntent.getStringExtra("api_method");
        String headers = serviceIntent.getStringExtra("headers");
        String body = serviceIntent.getStringExtra("body");

        // Setup WorkManager to handle periodic tasks every 15 minutes
        PeriodicWorkRequest.Builder periodicLocationWorkRequestBuilder = new PeriodicWorkRequest.Builder(LocationWorkerPOC.class, 15, TimeUnit.MINUTES);

        // Add input data to the work request (interval, apiMethod, headers, body)
        PeriodicWorkRequest periodicLocationWorkRequest = periodicLocationWorkRequestBuilder
                .setInputData(new Data.Builder()
                        .putInt("interval", interval)
                        .putString("api_method", api_method)
                        .putString("headers", headers)
                        .putString("body", body)
                        .build())
                .build();

        // Enqueue the work request using WorkManager
        WorkManager.getInstance(this).enqueueUniquePeriodicWork(
                "LocationWorker",
                ExistingPeriodicWorkPolicy.KEEP,
                periodicLocationWorkRequest
        );
    }

    /**
     * The stop goes to the service as an intent action, handled by its normal start path.
     */
    private void stopLocationService() {
        Logger.log(this,"stopLocationService");
        Intent intent = new Intent(this, LocationForegroundService.class);
        intent.setAction("STOP_SERVICE");
        startService(intent); // Start the service with the stop action
    }

    /**
     * Scans the running services for this service's class name. On Android 8.0 and above
     * getRunningServices returns only the caller's own services, which is enough for this check.
     */
    public boolean isServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> runningServices = manager.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo service : runningServices) {
            if (LocationForegroundService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Pending file-chooser callback from the page; non-null means the page is still waiting for an
     * answer.
     */
    private ValueCallback<Uri[]> uploadMessage;
    /**
     * Output URI of the latest image capture, shared by openCamera, the chooser and the result
     * launchers.
     */
    private Uri imageUri;

    /**
     * Registered in a field initializer, so registration happens before the activity starts, as
     * registerForActivityResult requires. On success the content URI string is passed to
     * getCameraFile; a null imageUri sends nothing.
     */
    private final ActivityResultLauncher<Intent> cameraResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    if (imageUri != null) {
                        webView.post(() -> webView.loadUrl("javascript: getCameraFile('" + imageUri + "');"));
                    }
                } else {
                    // Concatenating a null reference yields "null", so the page receives the
                    // string 'null' on cancel or failure.
                    webView.post(() -> webView.loadUrl("javascript: getCameraFile('" + null + "');"));
                }
            });

    /**
     * Output URI of the latest video capture, read by videoResultLauncher.
     */
    private Uri videoUri;

    private final ActivityResultLauncher<Intent> videoResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    if (videoUri != null) {
                        webView.post(() -> webView.loadUrl("javascript: getVideoFile('" + videoUri + "');"));
                    }
                } else {
                    webView.post(() -> webView.loadUrl("javascript: getVideoFile('" + null + "');")); // Handle failure or cancellation
                }
            });


    /**
     * Receives the chooser result for onShowFileChooser and must answer uploadMessage exactly
     * once.
     */
    private final ActivityResultLauncher<Intent> activityResultLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    result -> {
                        // Returns when no callback is pending.
                        if (null == uploadMessage) return;

                        if (result.getResultCode() == Activity.RESULT_OK) {
                            Intent intent = result.getData();

                            // No data URI means a camera app handled the request and wrote to
                            // imageUri; otherwise the picked image's URI is used. Either one goes
                            // through FileUtils.scaleImage before the page receives it.
                            if (intent == null || intent.getData() == null) {

                                Uri photoUri = FileUtils.scaleImage(MainActivity.this, imageUri);
                                uploadMessage.onReceiveValue(new Uri[]{photoUri});
                            } else {
                                Uri uri = FileUtils.scaleImage(MainActivity.this, intent.getData());
                                uploadMessage.onReceiveValue(new Uri[]{uri});
                            }

                            uploadMessage = null;
                        } else {
                            // A null answer tells WebView no file was chosen; clearing the field
                            // keeps onResume from answering the same callback again.
                            uploadMessage.onReceiveValue(null);
                            uploadMessage = null;
                        }
                    });

    /**
     * A callback still pending when the activity resumes is answered with an empty array and
     * cleared, so the page's file input is not left waiting; exceptions from that call are
     * ignored.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (uploadMessage == null) return;
            uploadMessage.onReceiveValue(new Uri[]{});
            uploadMessage = null;
        } catch (Exception ignored) {
        }
    }

}
