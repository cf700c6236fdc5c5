package com.fenvolia.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.ExifInterface;

import com.fenvolia.module.LocationForegroundService;
import com.fenvolia.ui.main.MainActivity;

import java.io.IOException;
import java.io.InputStream;

/**
 * Static wrappers around platform calls from API 26 or later: Notification.Builder with a channel,
 * NotificationChannel, startForegroundService, stream-based ExifInterface, and typed
 * getSystemService.
 */
public final class ApiCompat {
    /**
     * Callers must ensure the SDK is at least 26, because this constructor takes a channel ID.
     */
    public static Notification.Builder newNotificationBuilder(Context context, String channelId) {
        return new Notification.Builder(context, channelId);
    }

    public static NotificationChannel newNotificationChannel(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }

    public static ComponentName startForegroundService(MainActivity mainActivity, Intent service) {
        return mainActivity.startForegroundService(service);
    }

    /**
     * Reads EXIF data from a stream. It throws IOException if the stream cannot be parsed.
     */
    public static ExifInterface newExifInterface(InputStream inputStream) throws IOException {
        return new ExifInterface(inputStream);
    }

    public static Object getSystemService(LocationForegroundService locationForegroundService, Class serviceClass) {
        return locationForegroundService.getSystemService((Class<Object>) serviceClass);
    }

    public static boolean shouldShowRequestPermissionRationale(MainActivity mainActivity, String permission) {
        return mainActivity.shouldShowRequestPermissionRationale(permission);
    }
}
