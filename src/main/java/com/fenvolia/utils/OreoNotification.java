/*
 * Wraps a Context to build notifications on a single channel: constructing it on Android 8.0 (API
 * 26) or later registers channel "1", named "Updates", at default importance with vibration on,
 * lights off and private lock-screen visibility. Each builder method returns a
 * Notification.Builder for that channel without posting it, so the caller builds it and posts it
 * through getManager(), for example under NOTIFICATION_ID. The builders differ in style: long
 * text, a big picture with a fixed large icon, or a messaging style with an action.
 */
package com.fenvolia.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;

import com.fenvolia.R;

public class OreoNotification extends ContextWrapper {
    public static final String CHANNEL_ID = "1";
    private static final String CHANNEL_NAME = "Updates";
    public static final int NOTIFICATION_ID = 1;
    private NotificationManager notificationManager;

    public OreoNotification(Context base) {
        super(base);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel();
        }
    }

    private void createChannel() {
        // Once a channel exists, the system keeps the user-facing settings from its first
        // creation, so changing importance, lights or vibration here does not reach installs that
        // already have channel "1".
        NotificationChannel notificationChannel = ApiCompat.newNotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
        notificationChannel.enableLights(false);
        notificationChannel.enableVibration(true);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        getManager().createNotificationChannel(notificationChannel);
    }

    /**
     * Fetches the NotificationManager on first use and reuses it afterwards.
     */
    public NotificationManager getManager() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    /**
     * The body shows as the content text and again in full when expanded through BigTextStyle;
     * data becomes the subtext, and tapping opens intent and removes the notification.
     */
    public Notification.Builder getOreoNotification(String title,
                                                    String body,
                                                    String data,
                                                    PendingIntent intent,
                                                    Uri soundUri,
                                                    int smallIcon) {
        return ApiCompat.newNotificationBuilder(getApplicationContext(), CHANNEL_ID)
                .setContentIntent(intent)
                .setSmallIcon(smallIcon)
                .setContentTitle(title)
                .setContentText(body)
                .setSubText(data)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setPriority(Notification.PRIORITY_MAX)
                .setColor(getApplicationContext().getResources().getColor(R.color.colorPrimary))
                .setSound(soundUri)
                .setStyle(new Notification.BigTextStyle().bigText(body))
                .setAutoCancel(true);
    }

    /**
     * The bitmap fills the expanded view; unlike getOreoNotification this sets no DEFAULT_SOUND
     * defaults.
     */
    public Notification.Builder getOreoNotificationWithImage(String title,
                                                             String body,
                                                             String data,
                                                             Bitmap bitmap,
                                                             PendingIntent intent,
                                                             Uri soundUri,
                                                             int smallIcon) {
        // ic_progress is decoded again on every call and used as the large icon.
        Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_progress);
        return ApiCompat.newNotificationBuilder(getApplicationContext(), CHANNEL_ID)
                .setContentIntent(intent)
                .setSmallIcon(smallIcon)
                .setContentTitle(title)
                .setContentText(body)
                .setLargeIcon(largeIcon)
                .setStyle(new Notification.BigPictureStyle()
                        .bigPicture(bitmap))
                .setSubText(data)
                .setPriority(Notification.PRIORITY_MAX)
                .setColor(getApplicationContext().getResources().getColor(R.color.colorPrimary))
                .setSound(soundUri)
                .setAutoCancel(true);
    }

    /**
     * Sets no title or text itself, so what is shown comes from style, and tapping the action runs
     * action's own intent.
     */
    public Notification.Builder getOreoNotificationWithReply(String smallIcon, Notification.Action action, PendingIntent intent, Uri soundUri, Notification.MessagingStyle style) {
        return ApiCompat.newNotificationBuilder(getApplicationContext(), CHANNEL_ID)
                .setContentIntent(intent)
                .setSmallIcon(Integer.parseInt(smallIcon))
                .setStyle(style)
                .setColor(Color.BLUE)
                .addAction(action)
                .setSound(soundUri)
                .setAutoCancel(true);
    }
}
