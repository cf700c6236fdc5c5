/*
 * Base activity that applies the saved locale, sets the title from the manifest label, and watches
 * connectivity only while in the foreground. Going offline opens NoConnectionActivity once, and
 * coming back online finishes it. The static flags are read by Notf_DeepLinkActivity to choose
 * where a tapped notification leads.
 */
package com.fenvolia.ui.base;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvolia.ui.noconnection.NoConnectionActivity;
import com.fenvolia.utils.LocaleManager;
import com.fenvolia.utils.network.Connectivity;
import com.fenvolia.utils.network.NetworkChangeListener;

public class BaseActivity extends AppCompatActivity {

    private Connectivity connectivity;
    /**
     * Read by Notf_DeepLinkActivity; nothing in this class sets it.
     */
    public static boolean hasMainActivityStarted;
    public static boolean hasAppStarted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Static, so once any subclass is created it stays true for the rest of the process.
        hasAppStarted = true;
        resetTitles();
        connectivity = new Connectivity(this, new NetworkChangeListener() {
            @Override
            public void isOnline() {

                // The static instance reference acts as a single-instance guard; clearing it lets
                // the next offline event open a new screen.
                if (NoConnectionActivity.noInternetActivity != null) {
                    NoConnectionActivity.noInternetActivity.finish();
                    NoConnectionActivity.noInternetActivity = null;
                }

            }

            @Override
            public void isOffline() {
                if (NoConnectionActivity.noInternetActivity == null) {
                    // Starting only when none is shown keeps repeated offline events from stacking
                    // screens.
                    NoConnectionActivity.start(BaseActivity.this, false, false);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is registered only while resumed, and onPause must unregister it to keep
        // the calls balanced.
        connectivity.registerReceiver();
    }

    @Override
    protected void onPause() {
        super.onPause();
        connectivity.unregisterReceiver();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The locale is applied to the base context before any resources are resolved, so strings
        // load in the saved language.
        super.attachBaseContext(LocaleManager.setLocale(newBase));
    }

    private void resetTitles() {
        try {
            ActivityInfo info = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
            // A labelRes of 0 means the manifest gives no label resource, so the default title is
            // kept.
            if (info.labelRes != 0) {
                setTitle(info.labelRes);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(this, "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

}
