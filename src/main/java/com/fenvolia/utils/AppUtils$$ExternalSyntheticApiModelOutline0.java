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
public final /* synthetic */ class AppUtils$$ExternalSyntheticApiModelOutline0 {
    /**
     * Does nothing. Callers invoke it only before building notifications.
     */
    public static /* synthetic */ void noOp() {
    }

    /**
     * Callers must ensure the SDK is at least 26, because this constructor takes a channel ID.
     */
    public static /* synthetic */ Notification.Builder m(Context context, String str) {
        return new Notification.Builder(context, str);
    }

    public static /* synthetic */ NotificationChannel m(String str, CharSequence charSequence, int i) {
        return new NotificationChannel(str, charSequence, i);
    }

    public static /* synthetic */ ComponentName m(MainActivity mainActivity, Intent intent) {
        return mainActivity.startForegroundService(intent);
    }

    /**
     * Reads EXIF data from a stream. It throws IOException if the stream cannot be parsed.
     */
    public static /* synthetic */ ExifInterface m(InputStream inputStream) throws IOException {
        return new ExifInterface(inputStream);
    }

    public static /* synthetic */ Object m(LocationForegroundService locationForegroundService, Class cls) {
        return locationForegroundService.getSystemService((Class<Object>) cls);
    }

    public static /* synthetic */ boolean m(MainActivity mainActivity, String str) {
        return mainActivity.shouldShowRequestPermissionRationale(str);
    }
}
