package com.elvirio.studio.interact.agroa;

import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.elvirio.studio.interact.R;
import com.elvirio.studio.interact.event.LocalInvitationAcceptedEvent;
import com.elvirio.studio.interact.event.RemoteInvitationCanceledEvent;
import com.elvirio.studio.interact.event.RemoteInvitationFailureEvent;
import com.elvirio.studio.interact.event.RemoveCallEvent;
import com.elvirio.studio.interact.manager.AgoraEngineManager;
import com.elvirio.studio.library.application.App;
import com.elvirio.studio.library.entity.BasicInfo;
import com.elvirio.studio.library.manager.AppUserManager;
import com.elvirio.studio.library.manager.EventBusManager;
import com.elvirio.studio.library.utils.NotificationUtils;
import com.elvirio.studio.library.utils.Tools;
import com.elvirio.studio.library.utils.UIHelper;
import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;

import io.agora.rtm.LocalInvitation;
import io.agora.rtm.RemoteInvitation;
import io.agora.rtm.RtmCallEventListener;

import java.util.Locale;

/**
 * 呼叫邀请事件回调
 */
public class RtmClientCallResult implements RtmCallEventListener {
    /**
     * The request code is fixed and FLAG_UPDATE_CURRENT is used, so a later incoming-call
     * notification updates the extras of the existing PendingIntent instead of creating a second
     * one.
     */
    private static final int REQUEST_CODE = 10012;
    /**
     * The same id is passed for every incoming call that arrives while the app is in the
     * background.
     */
    private static final int NOTIFICATION_ID = 10013;

    @Override
    public void onLocalInvitationReceivedByPeer(LocalInvitation localInvitation) {
        UIHelper.log("agora-->返回给主叫：被叫已收到呼叫邀请。房间号:" + localInvitation.getChannelId() + "--被叫ID:" + localInvitation.getCalleeId());
        GlobalUtils globalUtils = AgoraEngineManager.Instance().getGlobalUtils();
        // The outgoing invitation is stored on the shared GlobalUtils only once the callee has
        // confirmed receipt.
        globalUtils.setmLocalInvitation(localInvitation);
    }

    @Override
    public void onLocalInvitationAccepted(LocalInvitation localInvitation, String response) {
        // The event carries the whole invitation, and the callee's response text is ignored.
        EventBusManager.Instance().post(new LocalInvitationAcceptedEvent(localInvitation));
        UIHelper.log("agora-->返回给主叫：被叫已接受呼叫邀请。");
    }

    @Override
    public void onLocalInvitationRefused(LocalInvitation localInvitation, String response) {
        // Refused, canceled and failed outgoing calls all post the same RemoveCallEvent keyed by
        // channel id, so subscribers handle each of them as the end of that channel's call.
        EventBusManager.Instance().post(new RemoveCallEvent(localInvitation.getChannelId()));
        UIHelper.log("agora-->返回给主叫：被叫已拒绝呼叫邀请。");
    }

    @Override
    public void onLocalInvitationCanceled(LocalInvitation localInvitation) {
        EventBusManager.Instance().post(new RemoveCallEvent(localInvitation.getChannelId()));
        UIHelper.log("agora-->返回给主叫：呼叫邀请已被取消。");
    }

    @Override
    public void onLocalInvitationFailure(LocalInvitation localInvitation, int errorCode) {
        EventBusManager.Instance().post(new RemoveCallEvent(localInvitation.getChannelId()));
        UIHelper.log("agora-->返回给主叫：呼叫邀请进程失败。");
        // 错误码4：主叫未登录，重新获取token
        if (errorCode == 4) {
            // A new token is requested for the current app user. The failure event has already
            // been posted above, so the invitation itself is not sent again here.
            String userId = AppUserManager.Instance().getUserId();
            UIHelper.log("agora-->返回给主叫：呼叫邀请进程失败。主叫未登录");
            AgoraEngineManager.Instance().networkGetAgoraToken(userId, "呼叫中发现主叫未登录");
        }
    }

    @Override
    public void onRemoteInvitationReceived(RemoteInvitation remoteInvitation) {
        UIHelper.log("agora-->返回给被叫：收到一个呼叫邀请。" + "-->房间号:" + remoteInvitation.getChannelId() + "--主叫ID:" + remoteInvitation.getCallerId());
        GlobalUtils globalUtils = AgoraEngineManager.Instance().getGlobalUtils();
        // An invitation that arrives during an active call is not stored or answered. It is only
        // logged.
        if (!globalUtils.isCalling()) {
            remoteInvitation.setResponse(null);
            globalUtils.setmRemoteInvitation(remoteInvitation);
            // Background path: the caller is shown in a notification because no activity is
            // launched.
            if (!Tools.isAppOnForeground(App.mContext)) {
                String packageName = App.mContext.getPackageName();
                String json = remoteInvitation.getContent();
                String callerId = remoteInvitation.getCallerId();
                String channelId = remoteInvitation.getChannelId();
                RemoteViews remoteViews = getRemoteViews(json, packageName);
                // This resource URI points at the bundled incoming_call raw file and is handed to
                // NotificationUtils together with the channel names.
                Uri defaultUri = Uri.parse("android.resource://" + packageName + "/" + R.raw.incoming_call);
                PendingIntent pendingIntent = getIntentNotification(callerId, json, channelId);
                // Tapping the notification fires the PendingIntent from getIntentNotification. The
                // answer screen is therefore reached through MainActivity rather than through the
                // deep link used in the foreground.
                new NotificationUtils(App.mContext, "VideoCallService", "VideoCallChannel", defaultUri)
                        .setOngoing(true)//可否被滑动清除
                        .setContentIntent(pendingIntent)//点击行为
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)// 默认优先级
                        .setContent(remoteViews)
                        .sendNotification(NOTIFICATION_ID, null, null, R.mipmap.icon_notification_small);
            } else {
                UIHelper.log("agora-->当前未在通话中，弹起电话接听界面。");
                Uri uri = Uri.parse("biu://" + App.mContext.getApplicationInfo().processName).buildUpon()
                        .appendPath("RemoteInvitation")
                        .appendPath("params".toLowerCase(Locale.US))
                        .appendQueryParameter("callerId", remoteInvitation.getCallerId())
                        .appendQueryParameter("userJson", remoteInvitation.getContent())
                        .appendQueryParameter("channelId", remoteInvitation.getChannelId())
                        .build();
                Intent calleeIntent = new Intent(Intent.ACTION_VIEW, uri);
                // NEW_TASK is required because the activity is started from the application
                // context, not from an Activity.
                calleeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                App.mContext.startActivity(calleeIntent);
            }
        } else {
            UIHelper.log("agora-->当前正在通话中，不处理来电接听。");
        }
    }

    /**
     * 获取notification的外观
     */
    private RemoteViews getRemoteViews(String json, String packageName) {
        Gson gson = new Gson();
        // Only the nickname is taken from the parsed caller info and inserted into the
        // lab_has_calling_you string.
        BasicInfo callerInfo = gson.fromJson(json, BasicInfo.class);
        String message = UIHelper.getString(R.string.lab_has_calling_you, callerInfo.getNickName());

        // The notification is built from this package's video_call_notification layout, and only
        // its description text view is filled.
        RemoteViews remoteViews = new RemoteViews(packageName, R.layout.video_call_notification);
        remoteViews.setTextViewText(R.id.video_call_notification_desc_tv, message);
        return remoteViews;
    }

    /**
     * 获取app进入后台来电，触发notification的PendingIntent
     */
    private PendingIntent getIntentNotification(String callerId, String json, String channelId) {
        // The ARouter path is resolved to its Activity class because a PendingIntent needs an
        // explicit Intent, not a router navigation.
        Postcard postCard = ARouter.getInstance().build("/app/MainActivity");
        LogisticsCenter.completion(postCard);
        Class<?> destination = postCard.getDestination();
        Intent intent = new Intent(App.mContext, destination);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("callerId", callerId);
        intent.putExtra("userJson", json);
        intent.putExtra("channelId", channelId);
        // The intent is stamped with the current time in milliseconds at the moment the
        // notification is built.
        intent.putExtra("notifyTime", System.currentTimeMillis());
        int flagConstant;
        // FLAG_IMMUTABLE exists from API 23 onward, so older devices get only FLAG_UPDATE_CURRENT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flagConstant = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        } else {
            flagConstant = PendingIntent.FLAG_UPDATE_CURRENT;
        }
        return PendingIntent.getActivity(App.mContext, REQUEST_CODE, intent, flagConstant);
    }

    @Override
    public void onRemoteInvitationAccepted(RemoteInvitation remoteInvitation) {
        // The SDK's confirmations of the callee's own accept or refuse are only logged.
        UIHelper.log("agora-->返回给被叫：接受呼叫邀请成功。");
    }

    @Override
    public void onRemoteInvitationRefused(RemoteInvitation remoteInvitation) {
        UIHelper.log("agora-->返回给被叫：拒绝呼叫邀请成功。");
    }

    @Override
    public void onRemoteInvitationCanceled(RemoteInvitation remoteInvitation) {
        // Unlike the caller-side events, the callee-side cancel and failure events carry no
        // channel id or invitation.
        EventBusManager.Instance().post(new RemoteInvitationCanceledEvent());
        UIHelper.log("agora-->返回给被叫：主叫已取消呼叫邀请。");
    }

    @Override
    public void onRemoteInvitationFailure(RemoteInvitation remoteInvitation, int errorCode) {
        EventBusManager.Instance().post(new RemoteInvitationFailureEvent());
        UIHelper.log("agora-->返回给被叫：来自主叫的呼叫邀请进程失败。");
    }

}
