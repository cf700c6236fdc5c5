/*
 * Builds and posts system notifications whose tap opens Notf_DeepLinkActivity with the
 * notification's fields as extras. Both public entry points end in the five-argument
 * sendNotification. It fills in a default title, recases it, and builds a NotificationCompat with
 * a fresh PendingIntent. It then posts through the manager from getNotificationManager, which also
 * re-registers the two channels on Android O and later. The static manager field is overwritten
 * each time a notification is posted.
 */
package com.fenvolia.notification;

import static com.fenvolia.notification.Notification.KEY_CATEGORY;
import static com.fenvolia.notification.Notification.KEY_FOR_ADMIN;
import static com.fenvolia.notification.Notification.KEY_FOR_SUBTYPE;
import static com.fenvolia.notification.Notification.KEY_TEXT;
import static com.fenvolia.notification.Notification.KEY_TITLE;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.fenvolia.R;
import com.fenvolia.ui.deeplink.Notf_DeepLinkActivity;
import com.fenvolia.utils.AppConstants;

public class NotificationUtils {

    /**
     * Holds the manager from the most recent lookup; each post replaces it, so it is not a
     * long-lived cache.
     */
    private static NotificationManager notificationManager;


    /**
     * Used for full payloads: all five fields go into the intent, so the deep link activity can
     * rebuild the payload.
     */
    public static void sendNotification(Context context, Notification notification) {
        Intent intent = new Intent(context, Notf_DeepLinkActivity.class);

        intent.putExtra(KEY_TITLE, notification.getTitle());
        intent.putExtra(KEY_TEXT, notification.getText());
        intent.putExtra(KEY_FOR_SUBTYPE, notification.getSubType());
        intent.putExtra(KEY_FOR_ADMIN, notification.getFor_admin());
        intent.putExtra(KEY_CATEGORY, notification.getCategory());
        // The category is also set as the intent's type.
        intent.setType(notification.getCategory());

        // The sub type passed here has already been defaulted to "others" by getSubType.
        sendNotification(context, intent, notification.getTitle(), notification.getText(), notification.getSubType());
    }

    /**
     * When intent is null, a default intent carries only title, text and sub type, without
     * category or the admin flag.
     */
    public static void sendNotification(Context context, Intent intent, String title, String text, String subType) {
        // The app name replaces a null or empty title, so the substring calls below never see an
        // empty string.
        if (title == null || title.isEmpty()) title = context.getString(R.string.app_name);
        if (intent == null) {
            intent = new Intent(context, Notf_DeepLinkActivity.class);
            intent.putExtra(KEY_TITLE, title);
            intent.putExtra(KEY_TEXT, text);
            intent.putExtra(KEY_FOR_SUBTYPE, subType);
        }
        // Only the first character is uppercased and the rest lowercased, e.g. "HELLO World"
        // becomes "Hello world".
        NotificationCompat.Builder notificationBuilder = getNotificationBuilder(context, title.substring(0,1).toUpperCase() + title.substring(1).toLowerCase(), text, intent, subType);
        // The id comes from the clock, so each post normally adds a new notification instead of
        // replacing one; two posts in the same millisecond share an id.
        getNotificationManager(context).notify(generateNotificationId(), notificationBuilder.build());
    }

    private static NotificationCompat.Builder getNotificationBuilder(Context context, String title, String text, Intent intent, String subType) {
        // setFlags replaces any flags already on the intent; the tap starts the activity in a
        // fresh task, clearing the existing one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // Each notification gets its own request code, so a newer one does not overwrite the
        // extras of an older one that is still shown.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, generateNotificationId(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);

        // On Android O and later the channel's settings govern sound, so this mainly matters on
        // older versions.
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // The sub type is the channel id; only "update" and "others" are created below, so any
        // other sub type goes to "others".
        NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(context, channelID(subType))
                .setSmallIcon(R.mipmap.ic_progress)
                .setColor(context.getResources().getColor(R.color.colorPrimary))
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .setSound(soundUri)
                .setChannelId(channelID(subType))
                .setContentIntent(pendingIntent);

        // Texts longer than 38 characters get BigTextStyle so the full text shows when expanded;
        // shorter ones keep the single-line layout.
        if (text != null && text.length() > 38)
            mNotifyBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(text));

        return mNotifyBuilder;
    }


    private static int generateNotificationId() {
        // The cast keeps only the low 32 bits of the millisecond time, so ids wrap around and can
        // be negative.
        return (int) System.currentTimeMillis();
    }

    private static NotificationManager getNotificationManager(Context context) {
        // Below Android O this lookup is discarded and createNotificationChannel returns a fresh
        // one.
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return createNotificationChannel(context);
    }


    /**
     * The result must equal one of the literal ids "update" or "others" created below. For
     * example, "update" maps to itself, while null or "promo" maps to AppConstants.NOTF_OTHERS.
     */
    private static String channelID(String id) {
        return AppConstants.NOTF_UPDATE.equals(id) ? id : AppConstants.NOTF_OTHERS;
    }

    /**
     * Runs on every post; re-creating an existing channel id only updates its name and
     * description, so importance and other settings apply only when the channel is first created.
     */
    public static NotificationManager createNotificationChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            CharSequence name1 = context.getString(R.string.update_notifications);
            String description1 = context.getString(R.string.regular_notification_description);
            // Default importance lets update notifications make sound.
            int importance1 = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel1 = new NotificationChannel("update", name1, importance1);

            notificationChannel1.enableLights(true);
            notificationChannel1.enableVibration(true);
            notificationChannel1.setLightColor(Color.BLUE);
            notificationChannel1.setLockscreenVisibility(android.app.Notification.VISIBILITY_PUBLIC);

            notificationChannel1.setDescription(description1);
            notificationManager.createNotificationChannel(notificationChannel1);

            CharSequence name2 = context.getString(R.string.other_notifications);
            String description2 = context.getString(R.string.other_notifications_description);
            // Low importance shows "others" notifications without sound.
            int importance2 = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel notificationChannel2 = new NotificationChannel("others", name2, importance2);

            notificationChannel2.enableLights(true);
            notificationChannel2.enableVibration(false);
            notificationChannel2.setLightColor(Color.BLUE);
            notificationChannel2.setLockscreenVisibility(android.app.Notification.VISIBILITY_PUBLIC);

            notificationChannel2.setDescription(description2);
            notificationManager.createNotificationChannel(notificationChannel2);
            return notificationManager;

        } else {
            // Channels do not exist before Android O, so only the manager is returned.
            return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
    }


}
