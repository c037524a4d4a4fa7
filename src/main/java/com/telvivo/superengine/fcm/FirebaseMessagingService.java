/*
 * Receives Firebase push messages, reads their push_key and push_url data fields, records a
 * Receive_Push statistics event, and then either opens push_url at once with an ACTION_VIEW intent
 * or posts a local notification that opens it when tapped. Which of these happens depends on the
 * PushEventEnum group the key maps to, on whether the app is in the foreground and on whether a
 * call is in progress. Messages whose data also carries a message field are handed on to the
 * superclass, and each new token is posted on the event bus before the superclass receives it.
 */
package com.telvivo.superengine.fcm;

import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;

import com.elvirio.studio.interact.manager.AgoraEngineManager;
import com.elvirio.studio.library.application.App;
import com.elvirio.studio.library.entity.PushEventEnum;
import com.elvirio.studio.library.manager.EventBusManager;
import com.elvirio.studio.library.utils.NotificationUtils;
import com.elvirio.studio.library.utils.StringUtils;
import com.elvirio.studio.library.utils.Tools;
import com.elvirio.studio.library.utils.UIHelper;
import com.elvirio.studio.main.event.FcmTokenEvent;
import com.telvivo.superengine.R;
import com.google.firebase.messaging.RemoteMessage;

import io.rong.push.platform.google.RongFirebaseMessagingService;

import java.util.Map;

public class FirebaseMessagingService extends RongFirebaseMessagingService {

    /**
     * Records a Receive_Push event for URI-driven pushes, taking the entrance from the callPath
     * query parameter; any parse failure is swallowed, so the event is then simply not recorded.
     */
    private void receivePushEventForUri(String uriStr) {
        try {
            Uri uri = Uri.parse(uriStr);
            String callPath = uri.getQueryParameter("callPath");

            Bundle bundle = new Bundle();
            if (!StringUtils.isEmpty(callPath)) {
                // For example, callPath=3 gives Tools.getEntrance(3); a non-numeric callPath
                // throws NumberFormatException here and the event is dropped.
                String entrance = Tools.getEntrance(Integer.parseInt(callPath));
                bundle.putString("entrance", entrance);
            }
            // Stored even when empty or absent, so the callPath key always exists in the bundle.
            bundle.putString("callPath", callPath);
            bundle.putBoolean("app_state", Tools.isAppOnForeground(App.mContext));
            Tools.statisticsEvent("Receive_Push", bundle);
        } catch (Exception e) {
        }
    }

    /**
     * Unlike the URI variant, the entrance label is the push key (or group name) passed in, not
     * one derived from a callPath.
     */
    private void receivePushEvent(String pushKey) {
        Bundle bundle = new Bundle();
        bundle.putString("entrance", pushKey);
        bundle.putBoolean("app_state", Tools.isAppOnForeground(App.mContext));
        Tools.statisticsEvent("Receive_Push", bundle);
    }

    @Override
    public void onMessageReceived(final RemoteMessage message) {
        if (message != null) {
            try {
                Map<String, String> data = message.getData();
                String pushKey = data.get("push_key");
                String pushUri = data.get("push_url");
                // With no push_key the switch is skipped, but the message field check below still
                // runs.
                if (!StringUtils.isEmpty(pushKey)) {
                    // A null result means the key is not a known enum value; such a push records
                    // no statistics and opens nothing.
                    PushEventEnum pushEventEnum = PushEventEnum.keyOf(pushKey);
                    if (pushEventEnum != null) {
                        switch (pushEventEnum) {
                            case VEST_CALL:
                            case Live_Video_Push_Call:
                            case Charge_Then_Push:
                            case Anchor_Fake_Push:
                            case Auto_Call:
                            case Free_Fake_Call:
                            case Quality_Fake_Call:
                            case Sufficient_balance:
                                if (!StringUtils.isEmpty(pushUri)) {
                                    receivePushEventForUri(pushUri);

                                    // Foreground with no call in progress opens the URI directly;
                                    // background posts a notification instead; foreground during a
                                    // call does nothing beyond the statistics event.
                                    if (!AgoraEngineManager.Instance().getGlobalUtils().isCalling() && Tools.isAppOnForeground(App.mContext)) {
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(pushUri));
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        App.mContext.startActivity(intent);
                                    } else if (!Tools.isAppOnForeground(App.mContext)) {
                                        // If the message has no notification payload, the call
                                        // below throws, and the outer catch logs the failure.
                                        RemoteMessage.Notification notification = message.getNotification();
                                        notificationOperate(pushUri, notification.getTicker(), notification.getTitle(), notification.getBody());
                                    }
                                }
                                break;
                            case You_Like_Anchor:
                            case Back_Recommend:
                            case Consume_With_Anchor:
                            case Big_R_To_Anchor:
                            case Big_R_Online:
                                // This group always posts a notification, whatever the foreground
                                // or call state, and records its statistics by push key.
                                if (!StringUtils.isEmpty(pushUri)) {
                                    receivePushEvent(pushKey);
                                    RemoteMessage.Notification notification = message.getNotification();
                                    notificationOperate(pushUri, notification.getTicker(), notification.getTitle(), notification.getBody());
                                }
                                break;
                            // Routes like the call group above but records statistics by push key
                            // rather than by the URI's callPath.
                            case Web:
                                if (!StringUtils.isEmpty(pushUri)) {
                                    receivePushEvent(pushKey);

                                    if (!AgoraEngineManager.Instance().getGlobalUtils().isCalling() && Tools.isAppOnForeground(App.mContext)) {
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(pushUri));
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        App.mContext.startActivity(intent);
                                    } else if (!Tools.isAppOnForeground(App.mContext)) {
                                        RemoteMessage.Notification notification = message.getNotification();
                                        notificationOperate(pushUri, notification.getTicker(), notification.getTitle(), notification.getBody());
                                    }
                                }
                                break;
                            case Custom_PUSH:
                                // Custom pushes use the groupName data field as the statistics
                                // label and never open a URI or notify.
                                String groupName = data.get("groupName");
                                if (!StringUtils.isEmpty(groupName)) {
                                    receivePushEvent(groupName);
                                }
                                break;
                            // Handled like the call group: statistics from the URI, then open
                            // directly or notify.
                            case SignRemind:
                                if (!StringUtils.isEmpty(pushUri)) {
                                    receivePushEventForUri(pushUri);

                                    if (!AgoraEngineManager.Instance().getGlobalUtils().isCalling() && Tools.isAppOnForeground(App.mContext)) {
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(pushUri));
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        App.mContext.startActivity(intent);
                                    } else if (!Tools.isAppOnForeground(App.mContext)) {
                                        RemoteMessage.Notification notification = message.getNotification();
                                        notificationOperate(pushUri, notification.getTicker(), notification.getTitle(), notification.getBody());
                                    }
                                }
                                break;
                            default:
                                // Any other recognised key is only recorded, with no navigation or
                                // notification.
                                receivePushEvent(pushKey);
                                break;
                        }
                    }
                }

                // The superclass sees the message only when its data has a message field; this
                // runs after the push_key handling, so one message can trigger both paths.
                String rongCloudStr = data.get("message");
                if (rongCloudStr != null) {
                    super.onMessageReceived(message);
                }
            } catch (Exception e) {
                UIHelper.log("推送通知事件失败了:" + e.getMessage());
            }
        }
    }

    /**
     * Builds and posts a local notification whose tap opens the given URI, using the default
     * notification sound.
     */
    private void notificationOperate(String uri, String ticker, String title, String content) {
        Uri sound = Settings.System.DEFAULT_NOTIFICATION_URI;
        PendingIntent intent = getIntentNotification(uri);
        NotificationUtils notificationUtils = new NotificationUtils(App.mContext,
                "NotificationService", "NotificationChannel", sound);
        // Vibration pattern: start immediately, vibrate 500 ms, pause 1000 ms, vibrate 1500 ms;
        // the notification id is fixed at 10013.
        notificationUtils.setOngoing(true)
                .setContentIntent(intent)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setVibrate(new long[]{0, 500, 1000, 1500}).setTicker(ticker)
                .sendNotification(10013, title, content, R.mipmap.icon_notification_small);
    }

    /**
     * Wraps an ACTION_VIEW intent for the URI in an activity PendingIntent with fixed request code
     * 10012.
     */
    private PendingIntent getIntentNotification(String uriStr) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriStr));
        int flags;
        // From Android M on, the PendingIntent is created immutable; older versions use
        // FLAG_UPDATE_CURRENT so an existing matching PendingIntent gets the new extras.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags = PendingIntent.FLAG_IMMUTABLE;
        } else {
            flags = PendingIntent.FLAG_UPDATE_CURRENT;
        }
        return PendingIntent.getActivity(App.mContext, 10012, intent, flags);
    }

    @Override
    public void onNewToken(String s) {
        // Posted before the superclass call so app listeners see the token first.
        EventBusManager.Instance().post(new FcmTokenEvent(s));
        super.onNewToken(s);
    }
}
