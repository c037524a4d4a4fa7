// Stand-in for the RongCloud IM SDK (not obtainable here): PushMessageReceiver receives the push
// broadcasts the push service sends to its own package (ACTION_MESSAGE_ARRIVED, and
// ACTION_MESSAGE_CLICKED from the notification). When the subclass does not handle an arrival, a
// notification is posted; when it does not handle a click, the conversation is opened with
// rong://<package>/conversation/<type>?targetId=...&title=...
package io.rong.push.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import io.rong.imlib.RongIMClient;
import io.rong.push.PushType;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    public static final String ACTION_MESSAGE_ARRIVED = "io.rong.push.intent.MESSAGE_ARRIVED";
    public static final String ACTION_MESSAGE_CLICKED = "io.rong.push.intent.MESSAGE_CLICKED";
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_PUSH_TYPE = "pushType";

    private static final String CHANNEL_ID = "rc_notification_id";
    private static final String TAG = "PushMessageReceiver";

    @Override
    @SuppressWarnings("deprecation")
    public void onReceive(Context context, Intent intent) {
        PushNotificationMessage message = intent.getParcelableExtra(EXTRA_MESSAGE);
        if (message == null) {
            return;
        }
        PushType type;
        try {
            String name = intent.getStringExtra(EXTRA_PUSH_TYPE);
            type = name == null ? PushType.RONG : PushType.valueOf(name);
        } catch (IllegalArgumentException e) {
            type = PushType.RONG;
        }
        // Only these two actions are handled here. The SDK's receiver also takes third-party push
        // state broadcasts and passes them to onThirdPartyPushState.
        if (ACTION_MESSAGE_ARRIVED.equals(intent.getAction())) {
            if (!onNotificationMessageArrived(context, type, message)) {
                showNotification(context, type, message);
            }
        } else if (ACTION_MESSAGE_CLICKED.equals(intent.getAction())) {
            if (!onNotificationMessageClicked(context, type, message)) {
                openConversation(context, message);
            }
        }
    }

    /** Return true when the arrival was handled, so no notification is posted. */
    public abstract boolean onNotificationMessageArrived(Context context, PushType pushType, PushNotificationMessage message);

    /** Return true when the click was handled, so the conversation is not opened. */
    public abstract boolean onNotificationMessageClicked(Context context, PushType pushType, PushNotificationMessage message);

    @SuppressWarnings("deprecation")
    private void showNotification(Context context, PushType type, PushNotificationMessage message) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Messages", NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent click = new Intent(ACTION_MESSAGE_CLICKED)
                .setClass(context, getClass())
                .putExtra(EXTRA_MESSAGE, message)
                .putExtra(EXTRA_PUSH_TYPE, type.name());
        int id = (message.getPushId() != null ? message.getPushId() : String.valueOf(message.getTargetId())).hashCode();
        PendingIntent pending = PendingIntent.getBroadcast(context, id, click,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        String title = message.getPushTitle() != null ? message.getPushTitle()
                : message.getSenderName() != null ? message.getSenderName() : context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        String text = RongIMClient.getInstance().getPushContentShowStatus() && message.getPushContent() != null
                ? message.getPushContent() : "You have a new message";
        int icon = context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon : android.R.drawable.stat_notify_chat;
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, CHANNEL_ID) : new Notification.Builder(context);
        builder.setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .setContentIntent(pending);
        manager.notify(id, builder.build());
    }

    private static void openConversation(Context context, PushNotificationMessage message) {
        if (message.getTargetId() == null) {
            return;
        }
        String type = message.getConversationType() != null ? message.getConversationType() : "private";
        String title = message.getTargetUserName() != null ? message.getTargetUserName() : message.getSenderName();
        Uri.Builder uri = Uri.parse("rong://" + context.getPackageName()).buildUpon()
                .appendPath("conversation")
                .appendPath(type)
                .appendQueryParameter("targetId", message.getTargetId());
        if (title != null) {
            uri.appendQueryParameter("title", title);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri.build()).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "No activity for " + intent.getData());
        }
    }
}
