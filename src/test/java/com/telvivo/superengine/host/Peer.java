package com.telvivo.superengine.host;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtm.ErrorInfo;
import io.agora.rtm.LocalInvitation;
import io.agora.rtm.RemoteInvitation;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmCallEventListener;
import io.agora.rtm.RtmChannel;
import io.agora.rtm.RtmChannelAttribute;
import io.agora.rtm.RtmChannelListener;
import io.agora.rtm.RtmChannelMember;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmClientListener;
import io.agora.rtm.RtmFileMessage;
import io.agora.rtm.RtmImageMessage;
import io.agora.rtm.RtmMediaOperationProgress;
import io.agora.rtm.RtmMessage;

/**
 * The other side of a call, played by the test: a guest registered with the server stand-in, with
 * a second client of the RTM stand-in logged in as that user and, in a call, an RTC engine of the
 * stand-in. What reaches it is kept, in order, in events.
 */
public final class Peer implements RtmClientListener, RtmCallEventListener, RtmChannelListener {

    public final String userId;
    public final String nickName;
    /** The server's token of this user, for posting as it. */
    public final String serverToken;
    /**
     * Matched by whole string through contains, so await needs the exact text, for instance
     * "accepted " followed by the language a callee passed to accept; entries are never removed.
     */
    public final List<String> events = new CopyOnWriteArrayList<>();

    private final RtmClient rtm;
    /**
     * Written by the invitation callback and read by awaitInvitation; only the most recent
     * invitation is kept.
     */
    private volatile RemoteInvitation invitation;
    private RtcEngine rtc;
    private RtmChannel channel;

    public Peer(String deviceId) throws InterruptedException {
        JsonObject detail = JsonParser.parseString(AppHost.register(deviceId, 2)).getAsJsonObject();
        serverToken = detail.get("token").getAsString();
        userId = detail.getAsJsonObject("userInfo").get("userId").getAsString();
        nickName = detail.getAsJsonObject("userInfo").get("nickName").getAsString();
        rtm = RtmClient.createInstance(RuntimeEnvironment.getApplication(), "peer-app", this);
        rtm.getRtmCallManager().setEventListener(this);
        // The login token is "rtm:", the user id and a fresh random UUID joined by colons, so two
        // Peers never share one.
        rtm.login("rtm:" + userId + ":" + UUID.randomUUID(), userId, null);
        // The constructor does not return until onConnectionStateChanged has reported state 3.
        AppHost.idleUntil(() -> events.contains("connected"));
    }

    /** Waits, running the app, until the event has reached this peer. */
    public void await(String event) throws InterruptedException {
        AppHost.idleUntil(() -> events.contains(event));
    }

    /**
     * Once "invited" is in events, later calls return at once with whatever invitation arrived
     * last, without waiting for a new one.
     */
    public RemoteInvitation awaitInvitation() throws InterruptedException {
        await("invited");
        return invitation;
    }

    /** Answers the invitation, telling the caller this peer's language. */
    public void accept(String language) throws InterruptedException {
        // The response is set before accepting so that it travels with the acceptance; a calling
        // Peer sees it as "accepted " plus this language.
        awaitInvitation().setResponse(language);
        rtm.getRtmCallManager().acceptRemoteInvitation(invitation, null);
    }

    public void refuse() throws InterruptedException {
        rtm.getRtmCallManager().refuseRemoteInvitation(awaitInvitation(), null);
    }

    /** Invites callee to the channel, the content being the JSON of content. */
    public void call(String calleeId, String channelId, Map<String, Object> content) {
        LocalInvitation sent = rtm.getRtmCallManager().createLocalInvitation(calleeId);
        sent.setChannelId(channelId);
        // The map is serialized with Gson, so the callee reads the content as a JSON object.
        sent.setContent(new Gson().toJson(content));
        rtm.getRtmCallManager().sendLocalInvitation(sent, null);
    }

    /** Joins the call's RTC channel (video) and its RTM channel (chat). */
    public void joinCall(String channelId) {
        rtc = RtcEngine.create(RuntimeEnvironment.getApplication(), "peer-app", new IRtcEngineEventHandler() {
            @Override
            public void onUserJoined(int uid, int elapsed) {
                events.add("user joined");
            }

            @Override
            public void onUserOffline(int uid, int reason) {
                events.add("user offline");
            }
        });
        // Joins with no token and uid 0; onUserJoined and onUserOffline then add "user joined" and
        // "user offline".
        rtc.joinChannel(null, channelId, null, 0);
        // This object is the channel listener, so channel messages arrive as "channel <text>" and
        // departures as "member left <id>".
        channel = rtm.createChannel(channelId, this);
        channel.join(null);
    }

    public void say(String json) {
        RtmMessage message = rtm.createMessage();
        message.setText(json);
        // Needs joinCall first; channel is null until then.
        channel.sendMessage(message, null);
    }

    public void hangUp() {
        // Leaves only the RTC channel; the RTM channel and login stay, and leave does the logout.
        rtc.leaveChannel();
    }

    /** Whether a peer message to uid is delivered now (false when uid is not logged in). */
    public boolean canReach(String uid) {
        // The latch is released by either callback, so success alone sets reached.
        CountDownLatch done = new CountDownLatch(1);
        AtomicBoolean reached = new AtomicBoolean();
        RtmMessage message = rtm.createMessage();
        message.setText("ping");
        rtm.sendMessageToPeer(uid, message, null, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void unused) {
                reached.set(true);
                done.countDown();
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                done.countDown();
            }
        });
        try {
            // Waits at most 5 s; if neither callback comes in time, the method returns false.
            done.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag and falls through to return whatever reached holds.
            Thread.currentThread().interrupt();
        }
        return reached.get();
    }

    public void leave() {
        if (rtc != null) {
            rtc.leaveChannel();
        }
        // Logs out even when no call was joined; the RTM channel is not left explicitly.
        rtm.logout(null);
    }

    // ---- what reaches the peer ----

    @Override
    public void onConnectionStateChanged(int state, int reason) {
        // Only state 3 is recorded, and the constructor's wait depends on it.
        if (state == 3) {
            events.add("connected");
        }
    }

    @Override
    public void onMessageReceived(RtmMessage message, String peerId) {
        events.add("message " + message.getText());
    }

    @Override
    public void onMessageReceived(RtmMessage message, RtmChannelMember fromMember) {
        events.add("channel " + message.getText());
    }

    @Override
    public void onRemoteInvitationReceived(RemoteInvitation remoteInvitation) {
        // The invitation is stored before the event is added, so a waiter that sees "invited"
        // always finds it.
        invitation = remoteInvitation;
        events.add("invited");
    }

    @Override
    public void onRemoteInvitationCanceled(RemoteInvitation remoteInvitation) {
        events.add("invitation canceled");
    }

    @Override
    public void onLocalInvitationAccepted(LocalInvitation localInvitation, String response) {
        events.add("accepted " + response);
    }

    @Override
    public void onLocalInvitationRefused(LocalInvitation localInvitation, String response) {
        events.add("refused");
    }

    @Override
    public void onLocalInvitationFailure(LocalInvitation localInvitation, int errorCode) {
        // The error code is part of the event text, so a test must await the exact code.
        events.add("failed " + errorCode);
    }

    @Override
    public void onLocalInvitationReceivedByPeer(LocalInvitation localInvitation) {
    }

    @Override
    public void onLocalInvitationCanceled(LocalInvitation localInvitation) {
    }

    @Override
    public void onRemoteInvitationAccepted(RemoteInvitation remoteInvitation) {
    }

    @Override
    public void onRemoteInvitationRefused(RemoteInvitation remoteInvitation) {
    }

    @Override
    public void onRemoteInvitationFailure(RemoteInvitation remoteInvitation, int errorCode) {
    }

    @Override
    public void onImageMessageReceivedFromPeer(RtmImageMessage message, String peerId) {
    }

    @Override
    public void onFileMessageReceivedFromPeer(RtmFileMessage message, String peerId) {
    }

    @Override
    public void onMediaUploadingProgress(RtmMediaOperationProgress progress, long requestId) {
    }

    @Override
    public void onMediaDownloadingProgress(RtmMediaOperationProgress progress, long requestId) {
    }

    @Override
    public void onTokenExpired() {
    }

    @Override
    public void onPeersOnlineStatusChanged(Map<String, Integer> peersStatus) {
    }

    @Override
    public void onMemberCountUpdated(int memberCount) {
    }

    @Override
    public void onAttributesUpdated(List<RtmChannelAttribute> attributeList) {
    }

    @Override
    public void onImageMessageReceived(RtmImageMessage message, RtmChannelMember fromMember) {
    }

    @Override
    public void onFileMessageReceived(RtmFileMessage message, RtmChannelMember fromMember) {
    }

    @Override
    public void onMemberJoined(RtmChannelMember member) {
    }

    @Override
    public void onMemberLeft(RtmChannelMember member) {
        events.add("member left " + member.getUserId());
    }
}
