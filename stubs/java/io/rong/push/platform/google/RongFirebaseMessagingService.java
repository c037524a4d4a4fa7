// Stand-in for the RongCloud IM SDK (not obtainable here): RongFirebaseMessagingService is the
// FCM service of the push kit. A data message with a "message" entry (JSON of a
// PushNotificationMessage; a non-JSON value is taken as the content) is broadcast to the app's
// own PushMessageReceiver as ACTION_MESSAGE_ARRIVED, when FCM is enabled in the PushConfig. A new
// FCM token is kept by RongPushClient.
package io.rong.push.platform.google;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import io.rong.push.PushType;
import io.rong.push.RongPushClient;
import io.rong.push.notification.PushMessageReceiver;
import io.rong.push.notification.PushNotificationMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class RongFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "RongFirebaseMessaging";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (remoteMessage == null || !RongPushClient.getPushConfig().isFCMEnabled()) {
            return;
        }
        String payload = remoteMessage.getData().get("message");
        if (payload == null) {
            return;
        }
        JSONObject json;
        try {
            json = new JSONObject(payload);
        } catch (JSONException e) {
            json = new JSONObject();
            try {
                json.put("content", payload);
            } catch (JSONException ignored) {
                // a String value cannot fail
            }
        }
        PushNotificationMessage message = new PushNotificationMessage(json);
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        if (notification != null) {
            if (message.getPushTitle() == null) {
                message.setPushTitle(notification.getTitle());
            }
            if (message.getPushContent() == null) {
                message.setPushContent(notification.getBody());
            }
        }
        android.content.Intent intent = new android.content.Intent(PushMessageReceiver.ACTION_MESSAGE_ARRIVED)
                .setPackage(getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_MESSAGE, message)
                .putExtra(PushMessageReceiver.EXTRA_PUSH_TYPE, PushType.GOOGLE.name());
        sendBroadcast(intent);
        Log.d(TAG, "push message broadcast: " + message.getObjectName());
    }

    @Override
    public void onNewToken(String token) {
        RongPushClient.onTokenReceived(PushType.GOOGLE, token);
    }
}
