/*
 * Reads and writes app settings in one private SharedPreferences file named by SHARED_PREFERENCES:
 * the live flag, walkthrough flag, FCM token and whether it was sent, web base URL, dev password,
 * notification deep-link payload and image width. Each setter uses apply(), which changes the
 * in-memory values at once and writes to disk in the background. Getters return a default when a
 * key is absent, and the web URL default follows the live flag, so switching environments moves
 * that default only while no URL has been stored.
 */
package com.fenvolia.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefUtils {
    public static final String SHARED_PREFERENCES = "com.fenvolia.shared_preferences";
    private static final String PREF_IS_LIVE = "is_live";
    private static final String KEY_WALKTHROUGH = "key_walkthrough";
    private static final String KEY_FCM_TOKEN = "fcm_token";
    private static final String KEY_FENVOLIA_WEB_URL = "fenvoliaDomainURL";
    private static final String KEY_IS_FCM_TOKEN_SENT = "is_fcm_token_sent";
    private static final String PREF_PASSWORD = "env_password";
    private static final String PREF_NOTF_DEEP_LINK = "notf_deeplink";
    private static final String PREF_IMAGE_WIDTH = "image_width";

    public static SharedPreferences getDefaultSharedPreferences(Context context) {
        return context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
    }

    public static boolean getIsLive(Context context) {
        // With nothing stored this is AppConstants.IS_LIVE.
        return getDefaultSharedPreferences(context).getBoolean(PREF_IS_LIVE, AppConstants.IS_LIVE);
    }

    /**
     * Removes key_api, key_domain and is_logged_in before storing the flag, so those read as
     * absent after a switch; the stored web URL is not removed and still wins over the new
     * default.
     */
    public static void setIsLive(Context context, boolean isLive) {
        // DELETE SHARED-PREF FOR API, DOMAIN,IS_LOGGED_IN
        deleteFromSharedPref("key_api", context);
        deleteFromSharedPref("key_domain", context);
        deleteFromSharedPref("is_logged_in", context);
        getDefaultSharedPreferences(context).edit().putBoolean(PREF_IS_LIVE, isLive).apply();
    }

    /**
     * Each call is its own edit and apply, so the removals and the flag write are separate
     * commits.
     */
    private static void deleteFromSharedPref(String key, Context context) {
        getDefaultSharedPreferences(context).edit().remove(key).apply();
    }

    /**
     * Reads false until setSplashCheckForWalkthrough stores a value.
     */
    public static boolean getSplashCheckForWalkthrough(Context context) {
        return getDefaultSharedPreferences(context).getBoolean(KEY_WALKTHROUGH, false);
    }

    public static void setSplashCheckForWalkthrough(Context context, boolean firstTime) {
        getDefaultSharedPreferences(context).edit().putBoolean(KEY_WALKTHROUGH,
                firstTime).apply();
    }

    public static void setFCMToken(Context context, String token) {
        getDefaultSharedPreferences(context).edit().putString(KEY_FCM_TOKEN, token).apply();
    }

    public static String getFCMToken(Context context) {
        return getDefaultSharedPreferences(context).getString(KEY_FCM_TOKEN, "");
    }

    public static void setFenvoliaWebUrl(Context context, String url) {
        getDefaultSharedPreferences(context).edit().putString(KEY_FENVOLIA_WEB_URL, url).apply();
    }

    /**
     * A stored URL always wins; with none stored and is_live false the result is URL_UAT, and with
     * is_live true it is URL_LIVE.
     */
    public static String getFenvoliaWebUrl(Context context) {
        return getDefaultSharedPreferences(context).getString(KEY_FENVOLIA_WEB_URL,
                (getIsLive(context)) ? AppConstants.URL_LIVE : AppConstants.URL_UAT);
    }

    public static boolean isFCMTokenSentAtleastOnce(Context context) {
        return getDefaultSharedPreferences(context).getBoolean(KEY_IS_FCM_TOKEN_SENT, false);
    }

    public static void setFCMTokenSent(Context context, boolean isTokenSent) {
        getDefaultSharedPreferences(context).edit().putBoolean(KEY_IS_FCM_TOKEN_SENT, isTokenSent).apply();
    }

    /**
     * Falls back to a fixed default string until setDevPassword stores one.
     */
    public static String getDevPassword(Context context) {
        return getDefaultSharedPreferences(context).getString(PREF_PASSWORD, "ENV_SWITCH_PASSWORD");
    }

    public static void setDevPassword(Context context, String password) {
        getDefaultSharedPreferences(context).edit().putString(PREF_PASSWORD, password).apply();
    }

    /**
     * An empty string means no payload is pending.
     */
    public static String getNotfDeepLinkPayload(Context context) {
        return getDefaultSharedPreferences(context).getString(PREF_NOTF_DEEP_LINK, "");
    }

    public static void setNotfDeepLinkPayload(Context context, String payload) {
        getDefaultSharedPreferences(context).edit().putString(PREF_NOTF_DEEP_LINK, payload).apply();
    }

    /**
     * Target width in pixels for FileUtils.scaleImage, 800 by default; it should stay positive for
     * the scaling there.
     */
    public static int getImageWidth(Context context) {
        return getDefaultSharedPreferences(context).getInt(PREF_IMAGE_WIDTH, 800);
    }

    public static void setImageWidth(Context context, int width) {
        getDefaultSharedPreferences(context).edit().putInt(PREF_IMAGE_WIDTH, width).apply();
    }
}
