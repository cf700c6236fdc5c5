/*
 * Static helpers for the UI: text cleanup and EditText checks, network state, progress and info
 * dialogs, device name, id and details as JSON, reverse geocoding, haptic feedback, snackbars,
 * opening URLs in a custom tab and sharing text. Every method except createProgressDialog is
 * static and keeps no state, taking its Context or View from the caller, so no call order is
 * needed. createProgressDialog is an instance method, reached through the object getInstance
 * returns. The dialog builders only create their dialog, so the caller must show and dismiss it.
 */
package com.fenvolia.utils;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.Html;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.fenvolia.R;
import com.fenvolia.ui.main.GeocodingTask;

import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUtils {
    public static AppUtils appUtils;

    /**
     * Returns appUtils if that field is set; otherwise it returns a new AppUtils without storing
     * it in the field.
     */
    public static AppUtils getInstance() {
        if (appUtils == null) {
            return new AppUtils();
        }
        return appUtils;
    }

    public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER,
    }

    /**
     * Null, empty, or the literal "null" in any case all become "", and anything else is returned
     * unchanged.
     */
    public static String emptyIfNull(String data) {
        return (data != null && !data.isEmpty() && !data.equalsIgnoreCase("null")) ? data : "";
    }

    /**
     * Returns the text as typed, untrimmed; unlike isEditTextNotEmpty it does no blank check.
     */
    public static String getText(EditText editText) {
        return editText.getText().toString();
    }

    /**
     * True only when an active network exists and reports itself connected; no active network
     * gives false. It reflects link state, not whether a given server answers.
     */
    public static boolean isInternetConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Builds a non-cancelable dialog from layout_progress with msg in its text view and the logo
     * animated, so back presses do not close it and the caller must dismiss it.
     */
    public static Dialog createDialog(Context ctx, String msg) {
        Dialog dialog = new Dialog(ctx);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.layout_progress);
        TextView textView = dialog.findViewById(R.id.text);
        textView.setText(msg);
        ImageView imageView = dialog.findViewById(R.id.image);
        Animation rotation = AnimationUtils.loadAnimation(ctx, R.anim.anim_logo);
        // Infinite repeat keeps the anim_logo animation looping until the dialog goes away.
        rotation.setRepeatCount(Animation.INFINITE);
        imageView.startAnimation(rotation);
        return dialog;
    }

    /**
     * A null title leaves the dialog untitled; a null listener is replaced by one that only
     * dismisses.
     */
    public static Dialog createSimpleInfoDialog(Context context, String title, String message,
                                                String buttonText, DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != null) {
            // The colour goes into the font tag as the decimal ARGB int from
            // ContextCompat.getColor, not as a #hex string.
            String colouredTitle = "<font color=" + ContextCompat.getColor(context, R.color.colorPrimary) + ">" + title
                    + "</font>";
            builder.setTitle(Html.fromHtml(colouredTitle));
        }
        builder.setMessage(message);
        // Without this default the positive button would get a null listener.
        builder.setPositiveButton(buttonText, onClickListener != null ? onClickListener
                : new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        return builder.create();
    }

    /**
     * Whitespace-only text counts as empty: "   " trims to "" and shows the validate_empty error
     * on the field.
     */
    public static boolean isEditTextNotEmpty(Context context, EditText editText) {
        if (editText.getText().toString().trim().isEmpty()) {
            editText.setError(context.getString(R.string.validate_empty));
            return false;
        }
        // Clears any error left on the field by an earlier failed check.
        editText.setError(null);
        return true;
    }

    /**
     * Minutes from UTC at the current instant, daylight saving included: UTC+5:30 is 19800000 ms,
     * /1000 gives 19800 s, /60 gives 330; zones west of UTC give negative values.
     */
    public static int getTimeZoneOffset() {
        long tz = System.currentTimeMillis();
        return (TimeZone.getDefault().getOffset(tz) / 1000) / 60;
    }

    /**
     * Upper-cases only the first character and leaves the rest as is, e.g. "acme" becomes "Acme";
     * null or empty gives "".
     */
    private static String capitalize(String s) {
        if (s == null || s.isEmpty()) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * If the model already starts with the manufacturer (case-sensitive) only the model is used,
     * so manufacturer "acme" with model "acme X1" gives "Acme X1", while model "X1" gives "Acme
     * X1" too. On any exception the stack trace is printed and "" is returned.
     */
    public static String getDeviceName() {
        String deviceName = "";
        try {
            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            if (model.startsWith(manufacturer)) {
                deviceName = (capitalize(model));
            } else {
                deviceName = (capitalize(manufacturer) + " " + model);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return deviceName;
    }

    /**
     * Uses the ANDROID_ID setting; only when that is null does it fall back to
     * BRAND_PRODUCT_SERIAL joined with underscores.
     */
    public static String getUniqueDeviceId(Context context) {
        String androidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidID == null) {
            androidID = Build.BRAND + "_" + Build.PRODUCT + "_" + Build.SERIAL;
        }
        return androidID;
    }

    /**
     * Only on API 33 (TIRAMISU) or later does it start the listener-based getFromLocation for at
     * most one result; on older versions nothing runs and the listener is not called. Exceptions
     * are shown as a short toast with their message.
     */
    public static void getAddressV2(Context context, double latitude, double longitude, Geocoder.GeocodeListener listener) {
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                geocoder.getFromLocation(latitude, longitude, 1, listener);
            }
        } catch (Exception e) {
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Hands the listener to a new GeocodingTask and passes latitude then longitude to execute.
     */
    public static void getAddress(Context context, double latitude, double longitude, GeocodingTask.OnGeocodingCompleteListener listener) {
        new GeocodingTask(context, listener).execute(latitude, longitude);
    }

    /**
     * Maps i from 1 to 9 to a haptic constant on the view; 3 and 5 both give KEYBOARD_TAP, and any
     * other value does nothing.
     */
    public static void playHapticFeedback(View view, Context context, int i) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        switch (i) {
            case 1:
                view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                break;
            case 2:
                view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                break;
            case 3:
                view.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
                break;
            case 4:
                view.performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK);
                break;
            case 5:
                view.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
                break;
            case 6:
                view.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_RELEASE);
                break;
            case 7:
                view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY_RELEASE);
                break;
            case 8:
                view.performHapticFeedback(HapticFeedbackConstants.TEXT_HANDLE_MOVE);
                break;
            case 9:
                view.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK);
                break;
            default:
                break;
        }
    }

    /**
     * An empty backgroundColor keeps the default background; otherwise it must be a string
     * Color.parseColor accepts, such as "#RRGGBB" or "#AARRGGBB", or it throws
     * IllegalArgumentException. A null backgroundColor throws at isEmpty.
     */
    public static void showSnackbar(final View view, String message, final int duration, String backgroundColor) {
        final Snackbar snackbar = Snackbar.make(view, message, duration);

        if (!backgroundColor.isEmpty()) {
            snackbar.getView().setBackgroundColor(Color.parseColor(backgroundColor));
        }
        snackbar.show();
    }

    /**
     * Packs ANDROID_ID and the Build brand, manufacturer, model and release into a JSONObject
     * under five fixed keys.
     */
    public static JSONObject getDeviceInfo(Context context) {
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String brand = Build.BRAND;
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        String version = Build.VERSION.RELEASE;

        JSONObject jsonObject = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key, so a null ANDROID_ID leaves
            // "device_id" out of the result.
            jsonObject.put("device_id", deviceId);
            jsonObject.put("brand", brand);
            jsonObject.put("manufacturer", manufacturer);
            jsonObject.put("model", model);
            jsonObject.put("version", version);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Opens the URL in a custom tab whose toolbar uses colorPrimary and shows no page title;
     * Uri.parse does no validation of the string.
     */
    public static void openUrlInCustomTabs(Context context, String url) {
        CustomTabColorSchemeParams params = new CustomTabColorSchemeParams.Builder()
                .setToolbarColor(ContextCompat.getColor(context, R.color.colorPrimary))
                .build();
        CustomTabsIntent.Builder customTabsIntent = new CustomTabsIntent.Builder();
        customTabsIntent.setShowTitle(false);
        customTabsIntent.setDefaultColorSchemeParams(params);
        customTabsIntent.build().launchUrl(context, Uri.parse(url));
    }

    /**
     * Sends plain text with a subject from share_subject; the chooser titled "Share" asks the user
     * for the target app each time.
     */
    public static void share(Context context, String share) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, share);
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.share_subject));
        context.startActivity(Intent.createChooser(intent, "Share"));
    }

    /**
     * Theme 0 means the default theme; back presses and outside touches cannot cancel it, so the
     * caller must dismiss it.
     */
    public ProgressDialog createProgressDialog(Context ctx, String msg) {
        ProgressDialog progressDialog = new ProgressDialog(ctx, 0);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(msg);
        return progressDialog;
    }
}
