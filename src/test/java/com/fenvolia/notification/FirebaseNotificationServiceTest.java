package com.fenvolia.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.fenvolia.ui.base.BaseActivity;
import com.fenvolia.ui.deeplink.Notf_DeepLinkActivity;
import com.fenvolia.ui.splash.SplashActivity;
import com.fenvolia.utils.SharedPrefUtils;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FirebaseNotificationServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final FirebaseNotificationService service = Robolectric.buildService(FirebaseNotificationService.class).create().get();

    private static RemoteMessage message(String title, String body, String... data) {
        Bundle bundle = new Bundle();
        bundle.putString("gcm.n.e", body == null ? null : "1");
        bundle.putString("gcm.notification.title", title);
        bundle.putString("gcm.notification.body", body);
        for (int i = 0; i < data.length; i += 2) {
            bundle.putString(data[i], data[i + 1]);
        }
        return new RemoteMessage(bundle);
    }

    private List<android.app.Notification> posted() {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static Intent tapOf(android.app.Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void newTokenIsStored() {
        service.onNewToken("token-1");
        assertEquals("token-1", SharedPrefUtils.getFCMToken(context));
    }

    @Test
    public void dataMessagePostsACapitalisedExpandableNotificationThatOpensTheDeepLink() {
        service.onMessageReceived(message("NEW TASK", "A task was given to you, open the app to see it", "category", "task", "sub_type", "update", "for_admin", "0"));
        android.app.Notification notification = posted().get(0);
        assertEquals("update", notification.getChannelId());
        assertEquals("New task", notification.extras.getString(NotificationCompat.EXTRA_TITLE));
        assertEquals("A task was given to you, open the app to see it", notification.extras.getCharSequence(NotificationCompat.EXTRA_BIG_TEXT).toString());
        Intent tap = tapOf(notification);
        assertEquals(Notf_DeepLinkActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("task", tap.getStringExtra("category"));
        assertEquals("0", tap.getStringExtra("for_admin"));
    }

    @Test
    public void dataOnlyMessagesAndUnknownSubTypesShowAndEachTapKeepsItsOwnPayload() throws Exception {
        service.onMessageReceived(message(null, null, "title", "Leave", "text", "First", "category", "leave", "sub_type", "chat"));
        Thread.sleep(5);
        service.onMessageReceived(message(null, null, "title", "Leave", "text", "Second", "category", "leave"));
        assertEquals(2, posted().size());
        for (android.app.Notification notification : posted()) {
            assertEquals("others", notification.getChannelId());
            assertEquals(notification.extras.getCharSequence(NotificationCompat.EXTRA_TEXT).toString(), tapOf(notification).getStringExtra("text"));
        }
    }

    @Test
    public void jsonBodyNeedsACategoryAndFallsBackToItForTheTitle() {
        service.onMessageReceived(message(null, "{\"text\":\"Approved\"}"));
        assertTrue(posted().isEmpty());
        service.onMessageReceived(message(null, "{\"text\":\"Approved\",\"category\":\"LEAVE\"}"));
        android.app.Notification notification = posted().get(0);
        assertEquals("Leave", notification.extras.getString(NotificationCompat.EXTRA_TITLE));
        assertEquals("others", notification.getChannelId());
        assertEquals("LEAVE", tapOf(notification).getStringExtra("category"));
    }

    @Test
    public void plainBodyWithoutTitleUsesTheAppName() {
        service.onMessageReceived(message("", "Short text"));
        android.app.Notification notification = posted().get(0);
        assertEquals("Fenvolia", notification.extras.getString(NotificationCompat.EXTRA_TITLE));
        assertEquals("others", notification.getChannelId());
        assertEquals(null, notification.extras.getCharSequence(NotificationCompat.EXTRA_BIG_TEXT));
        assertEquals("Short text", tapOf(notification).getStringExtra("text"));
    }

    @Test
    public void deepLinkStoresTheUriOrTheExtrasAndColdStartsTheSplash() throws Exception {
        BaseActivity.hasAppStarted = false;
        BaseActivity.hasMainActivityStarted = false;
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.app.example/web-app/index/leave/5")).putExtra("title", "ignored");
        Notf_DeepLinkActivity activity = Robolectric.buildActivity(Notf_DeepLinkActivity.class, link).setup().get();
        JSONObject payload = new JSONObject(SharedPrefUtils.getNotfDeepLinkPayload(context));
        assertEquals("deep_link", payload.getString("link_type"));
        assertEquals("https://www.app.example/web-app/index/leave/5", payload.getString("deep_link"));
        assertEquals(false, payload.has("title"));
        assertEquals(SplashActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        Intent tap = new Intent(context, Notf_DeepLinkActivity.class).putExtra("category", "leave").putExtra("for_admin", "null");
        Robolectric.buildActivity(Notf_DeepLinkActivity.class, tap).setup();
        payload = new JSONObject(SharedPrefUtils.getNotfDeepLinkPayload(context));
        assertEquals("notf", payload.getString("link_type"));
        assertEquals("leave", payload.getString("category"));
        assertEquals("", payload.getString("for_admin"));
    }
}
