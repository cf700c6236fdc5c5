/*
 * Receives Firebase Cloud Messaging callbacks, stores each new token, and turns incoming messages
 * into local notifications through NotificationUtils. A message with a data map is built into a
 * Notification from that map, with title and body taken from the notification part when there is
 * one. A message with only a notification part is parsed as JSON when its body contains a brace.
 * Otherwise it is posted directly with its own title, body and channel id.
 */
package com.fenvolia.notification;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.fenvolia.utils.SharedPrefUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseNotificationService extends FirebaseMessagingService {


    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // The token is stored through SharedPrefUtils on every refresh, so the stored value is
        // always the latest one issued.
        SharedPrefUtils.setFCMToken(this, token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // A non-empty data map takes precedence, so the notification-only branches run only for
        // messages that carry no data.
        if (!remoteMessage.getData().isEmpty()) {
            // A data message without a notification part takes its title and text from the data.
            processData(remoteMessage.getData(), remoteMessage.getNotification());
        } else if (remoteMessage.getNotification() != null && remoteMessage.getNotification().getBody() != null)
            if (remoteMessage.getNotification().getBody().contains("{")) {
                // Any body containing a "{" anywhere takes this path; if it does not parse as
                // JSON, nothing is shown.
                processData(remoteMessage.getNotification().getBody());
            } else {
                // A null intent makes NotificationUtils build a default one, and the channel id is
                // passed in the sub type slot.
                NotificationUtils.sendNotification(getApplicationContext(), null, remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody(), remoteMessage.getNotification().getChannelId());
            }
    }

    private void processData(Map<String, String> data, RemoteMessage.Notification notification) {
        // When a notification part exists, its title and body win even if they are null; the data
        // map's title and text are then ignored.
        String title = notification != null ? notification.getTitle() : data.get("title");
        String text = notification != null ? notification.getBody() : data.get("text");
        String category = data.get("category");
        String for_admin = data.get("for_admin");
        String sub_type = data.get("sub_type");

        NotificationUtils.sendNotification(getApplicationContext(), new Notification(title, text, category, for_admin, sub_type));
    }

    /**
     * Missing keys become empty strings, and a payload with no category posts nothing. For
     * {"category":"update","text":"x"} the title falls back to "update".
     */
    private void processData(String json) {

        // A JSONException is swallowed, so an unparsable body produces no notification and no
        // error.
        try {
            JSONObject jsonObject = new JSONObject(json);

            String title = jsonObject.has("title") ? jsonObject.getString("title") : "";
            String text = jsonObject.has("text") ? jsonObject.getString("text") : "";
            String category = jsonObject.has("category") ? jsonObject.getString("category") : "";
            String for_admin = jsonObject.has("for_admin") ? jsonObject.getString("for_admin") : "";
            String sub_type = jsonObject.has("sub_type") ? jsonObject.getString("sub_type") : "";

            if (!category.isEmpty()) {
                if (title.isEmpty()) {
                    title = category;
                }
                NotificationUtils.sendNotification(getApplicationContext(), new Notification(title, text, category, for_admin, sub_type));

            }
        } catch (JSONException e) {

        }

    }

}
