package com.fenvolia.ui.main;

import android.app.Activity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.fenvolia.utils.SharedPrefUtils;

/**
 * Base of the object registered with the WebView; the page calls its @JavascriptInterface methods.
 */
public class WebAppJavaScriptInterface {
    protected final Activity activity;
    protected final WebView webView;
    protected final View parentLayout;

    public WebAppJavaScriptInterface(Activity activity, WebView webView, View parentLayout) {
        this.activity = activity;
        this.webView = webView;
        this.parentLayout = parentLayout;
    }

    /**
     * Lets the page keep a string setting (such as "allow_live_location_tracking") in the app's
     * preferences file.
     */
    @JavascriptInterface
    public void saveToSharedPref(String key, String value) {
        SharedPrefUtils.getDefaultSharedPreferences(activity).edit().putString(key, value).apply();
    }
}
