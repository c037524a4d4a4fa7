/*
 * Wraps one NotificationCompat.Builder tied to a single channel. The constructor registers a
 * high-importance channel with the given sound on API 26 and up. Each setter passes its value to
 * the builder and returns this for chaining. sendNotification sets the title, text and small icon
 * last, then builds and posts under the given id, so the setters must be called before it. Posting
 * again with the same id replaces the earlier notification.
 */
package com.elvirio.studio.library.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

/**
 * 通知: builds one notification on its own channel (created with the given sound on API 26 and
 * up), set up by the chained calls, then posted by sendNotification.
 */
public class NotificationUtils {

    private final NotificationManager manager;
    private final NotificationCompat.Builder builder;

    public NotificationUtils(Context context, String channelId, String channelName, Uri sound) {
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26. Once a channel id exists, the system keeps its original
        // importance and sound, so later constructions with other values do not change them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
            channel.setSound(sound, new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build());
            manager.createNotificationChannel(channel);
        }
        // The builder's sound is what counts below API 26. Auto-cancel removes the notification
        // when the user taps it.
        builder = new NotificationCompat.Builder(context, channelId)
                .setSound(sound)
                .setAutoCancel(true);
    }

    public NotificationUtils setOngoing(boolean ongoing) {
        builder.setOngoing(ongoing);
        return this;
    }

    public NotificationUtils setContentIntent(PendingIntent intent) {
        builder.setContentIntent(intent);
        return this;
    }

    public NotificationUtils setPriority(int priority) {
        builder.setPriority(priority);
        return this;
    }

    public NotificationUtils setContent(RemoteViews remoteViews) {
        builder.setContent(remoteViews);
        return this;
    }

    public NotificationUtils setVibrate(long[] pattern) {
        builder.setVibrate(pattern);
        return this;
    }

    public NotificationUtils setTicker(String ticker) {
        builder.setTicker(ticker);
        return this;
    }

    public void sendNotification(int id, String title, String content, int smallIcon) {
        // The builder is shared across calls, so a second send reuses every earlier setting and
        // only replaces the title, text and icon.
        Notification notification = builder.setContentTitle(title)
                .setContentText(content)
                .setSmallIcon(smallIcon)
                .build();
        manager.notify(id, notification);
    }
}
