/*
 * Receives Agora RTC engine callbacks and logs them. Callbacks the app acts on become EventBus
 * posts: channel joined, remote user joined or offline, disconnect, and volume reports. Leaving
 * the channel resets the shared call state in the GlobalUtils held by AgoraEngineManager. The two
 * private helpers only turn state and reason codes into text for the log line in
 * onConnectionStateChanged.
 */
package com.elvirio.studio.interact.agroa;

import com.elvirio.studio.interact.event.ConnectionDisconnected;
import com.elvirio.studio.interact.event.JoinChannelEvent;
import com.elvirio.studio.interact.event.UserJoinedEvent;
import com.elvirio.studio.interact.event.UserOfflineEvent;
import com.elvirio.studio.interact.manager.AgoraEngineManager;
import com.elvirio.studio.library.manager.EventBusManager;
import com.elvirio.studio.library.utils.StringUtils;
import com.elvirio.studio.library.utils.UIHelper;

import io.agora.rtc.IRtcEngineEventHandler;

public class RtcClientResult extends IRtcEngineEventHandler {

    @Override
    public void onConnectionStateChanged(int state, int reason) {
        UIHelper.log("agora-->Rtc-->onConnectionStateChanged:" + getAgoraStateChangeValue(state) + ":" + getAgoraStateChangeReason(reason));
        // 3: banned by server
        if (reason == 3) {
            // A server ban is posted as a UserOfflineEvent with uid 0, not a remote user's uid.
            EventBusManager.Instance().post(new UserOfflineEvent(0));
        }
        // 1: disconnected, 5: left channel
        if (state == 1 && reason != 5) {
            // Posted for any disconnect except a deliberate leave. State 1 with reason 3 posts
            // both this event and the UserOfflineEvent above. State 1 with reason 5 posts neither.
            EventBusManager.Instance().post(new ConnectionDisconnected(state, reason));
        }
    }

    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
        // Posted only on the first join. onRejoinChannelSuccess below logs but posts no
        // JoinChannelEvent.
        EventBusManager.Instance().post(new JoinChannelEvent(channel));
        UIHelper.log("agora-->Rtc-->onJoinChannelSuccess");
    }

    @Override
    public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
        UIHelper.log("agora-->Rtc-->onRejoinChannelSuccess");
    }

    @Override
    public void onLeaveChannel(RtcStats stats) {
        // Clears the invitations and the calling flag once the engine reports the leave.
        AgoraEngineManager.Instance().getGlobalUtils().reSet();
        UIHelper.log("agora-->Rtc-->离开频道,通话时长:" + stats.totalDuration);
    }

    @Override
    public void onFirstRemoteVideoFrame(int uid, int width, int height, int elapsed) {
        UIHelper.log("agora-->Rtc-->接收到第一帧远端视频并成功解码时");
    }

    @Override
    public void onUserOffline(int uid, int reason) {
        // Posted for every remote user who leaves or drops, whatever the reason code.
        EventBusManager.Instance().post(new UserOfflineEvent(uid));
        UIHelper.log("agora-->Rtc-->远端用户离开频道或掉线时");
    }

    @Override
    public void onUserJoined(int uid, int elapsed) {
        UIHelper.log("agora-->Rtc-->远端用户加入当前频道回调。");
        EventBusManager.Instance().post(new UserJoinedEvent(uid));
    }

    @Override
    public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
        UIHelper.log("agora-->Rtc-->用户音量提示回调。");
        // The AudioVolumeInfo array itself is the event, so subscribers must take an
        // AudioVolumeInfo[] parameter.
        EventBusManager.Instance().post(speakers);
    }

    /**
     * Maps connection state codes 1 to 5 to text for the log; any other code gets
     * StringUtils.emptyFormat().
     */
    private String getAgoraStateChangeValue(int state) {
        String stateChangeValue = "";
        switch (state) {
            case 1:
                stateChangeValue = "网络连接断开.";
                break;
            case 2:
                stateChangeValue = "建立网络连接中.";
                break;
            case 3:
                stateChangeValue = "网络已连接.";
                break;
            case 4:
                stateChangeValue = "重新建立网络连接中.";
                break;
            case 5:
                stateChangeValue = "网络连接失败.";
                break;
            default:
                stateChangeValue = StringUtils.emptyFormat();
                break;
        }
        return stateChangeValue;
    }

    /**
     * Maps reason codes 0 to 14 to text for the log, with the same fallback for any other code.
     */
    private String getAgoraStateChangeReason(int reason) {
        String reasonChangeValue = "";
        switch (reason) {

            case 0:
                reasonChangeValue = "建立网络连接中.";
                break;
            case 1:
                reasonChangeValue = "成功加入频道.";
                break;
            case 2:
                reasonChangeValue = "网络连接中断.";
                break;
            case 3:
                reasonChangeValue = "网络连接被服务器禁止。可能服务端踢人场景时会报这个错.";
                break;
            case 4:
                reasonChangeValue = "加入频道失败.";
                break;
            case 5:
                reasonChangeValue = "离开频道.";
                break;
            case 6:
                reasonChangeValue = "不是有效的 APP ID。请更换有效的 APP ID 重新加入频道.";
                break;
            case 7:
                reasonChangeValue = "不是有效的频道名。请更换有效的频道名重新加入频道.";
                break;
            case 8:
                reasonChangeValue = "生成的 Token 无效.";
                break;
            case 9:
                reasonChangeValue = "当前使用的 Token 过期，不再有效，需要重新在你的服务端申请生成 Token.";
                break;
            case 10:
                reasonChangeValue = "此用户被服务器禁止.";
                break;
            case 11:
                reasonChangeValue = "由于设置了代理服务器，SDK 尝试重连.";
                break;
            case 12:
                reasonChangeValue = "更新 Token 引起网络连接状态改变.";
                break;
            case 13:
                reasonChangeValue = "客户端 IP 地址变更，可能是由于网络类型，或网络运营商的 IP 或端口发生改变引起.";
                break;
            case 14:
                reasonChangeValue = "SDK 和服务器连接保活超时，进入自动重连状态.";
                break;
            default:
                reasonChangeValue = StringUtils.emptyFormat();
                break;
        }
        return reasonChangeValue;
    }
}
