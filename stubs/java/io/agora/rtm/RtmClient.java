// Stand-in for Agora RTM 1.x (io.agora.rtm), which can't be had here: signalling done in this
// process. login accepts only a token of the form "rtm:" + uid + ":" + anything (as issued by the
// app server's stand-in) and registers the client under that uid process-wide; peer messages,
// channels and call invitations reach the other clients logged in in this process. All callbacks
// come asynchronously on one background thread. A token stays valid for 24 hours of the device's
// uptime clock after the login that used it: then the client is logged out and told
// onTokenExpired, and logging in again needs a new token (an expired one gets TOKEN_EXPIRED).
package io.agora.rtm;

import static io.agora.rtm.RtmSwitchboard.LOCK;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.agora.rtm.jni.LOGIN_ERR_CODE;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RtmClient {
    private static final int MAX_USER_ID_LENGTH = 64;
    private static final long TOKEN_LIFETIME_MS = 24L * 60 * 60 * 1000;

    private final Context context;
    private final String appId;
    private final RtmClientListener listener;
    private final RtmCallManager callManager;
    /** The uid this client is logged in as, or null (guarded by LOCK). */
    private String userId;
    /** The token of the current login, or null (guarded by LOCK). */
    private String token;
    private volatile String logFile;

    private RtmClient(Context context, String appId, RtmClientListener listener) {
        this.context = context;
        this.appId = appId;
        this.listener = listener;
        this.callManager = new RtmCallManager(this);
    }

    public static RtmClient createInstance(Context context, String appId, RtmClientListener listener) {
        if (RtmSwitchboard.isEmpty(appId)) {
            throw new IllegalArgumentException("appId is empty");
        }
        return new RtmClient(context, appId, listener);
    }

    /** Only remembered: the stand-in writes no SDK log. */
    public int setLogFile(String filePath) {
        this.logFile = filePath;
        return 0;
    }

    public void login(String token, String userId, ResultCallback<Void> callback) {
        int error;
        List<String[]> kept = null;
        synchronized (LOCK) {
            if (RtmSwitchboard.isEmpty(userId) || userId.length() > MAX_USER_ID_LENGTH) {
                error = LOGIN_ERR_CODE.LOGIN_ERR_INVALID_ARGUMENT.swigValue();
            } else if (this.userId != null) {
                error = LOGIN_ERR_CODE.LOGIN_ERR_ALREADY_LOGGED_IN.swigValue();
            } else if (token == null || !token.startsWith("rtm:" + userId + ":")) {
                error = LOGIN_ERR_CODE.LOGIN_ERR_INVALID_TOKEN.swigValue();
            } else if (RtmSwitchboard.EXPIRED_TOKENS.contains(token)) {
                error = LOGIN_ERR_CODE.LOGIN_ERR_TOKEN_EXPIRED.swigValue();
            } else if (RtmSwitchboard.ONLINE.containsKey(userId)) {
                error = LOGIN_ERR_CODE.LOGIN_ERR_ALREADY_LOGGED_IN.swigValue();
            } else {
                error = LOGIN_ERR_CODE.LOGIN_ERR_OK.swigValue();
                this.userId = userId;
                this.token = token;
                RtmSwitchboard.ONLINE.put(userId, this);
                kept = RtmSwitchboard.OFFLINE_MESSAGES.remove(userId);
            }
        }
        if (error == LOGIN_ERR_CODE.LOGIN_ERR_ALREADY_LOGGED_IN.swigValue()) {
            RtmSwitchboard.fail(callback, error, "uid " + userId + " is already logged in");
            return;
        }
        notifyState(RtmSwitchboard.STATE_CONNECTING, RtmSwitchboard.REASON_LOGIN);
        if (error != LOGIN_ERR_CODE.LOGIN_ERR_OK.swigValue()) {
            RtmSwitchboard.fail(callback, error, "login refused for uid " + userId);
            notifyState(RtmSwitchboard.STATE_DISCONNECTED, RtmSwitchboard.REASON_LOGIN_FAILURE);
            return;
        }
        RtmSwitchboard.succeed(callback, null);
        notifyState(RtmSwitchboard.STATE_CONNECTED, RtmSwitchboard.REASON_LOGIN_SUCCESS);
        new Handler(Looper.getMainLooper()).postDelayed(() -> expire(token), TOKEN_LIFETIME_MS);
        if (kept != null) {
            for (String[] m : kept) {
                deliverPeerMessage(m[1], m[0]);
            }
        }
    }

    /** Unregisters the uid and leaves every channel this client joined. */
    public void logout(ResultCallback<Void> callback) {
        List<Runnable> departures;
        synchronized (LOCK) {
            if (userId == null) {
                RtmSwitchboard.fail(callback, RtmSwitchboard.LOGOUT_ERR_USER_NOT_LOGGED_IN, "not logged in");
                return;
            }
            departures = logoutLocked();
        }
        departures.forEach(RtmSwitchboard::post);
        RtmSwitchboard.succeed(callback, null);
        notifyState(RtmSwitchboard.STATE_DISCONNECTED, RtmSwitchboard.REASON_LOGOUT);
    }

    /** The token's lifetime is over: unless this login has ended meanwhile, it ends now. */
    private void expire(String expired) {
        List<Runnable> departures;
        synchronized (LOCK) {
            RtmSwitchboard.EXPIRED_TOKENS.add(expired);
            if (userId == null || !expired.equals(token)) {
                return;
            }
            departures = logoutLocked();
        }
        departures.forEach(RtmSwitchboard::post);
        notifyState(RtmSwitchboard.STATE_DISCONNECTED, RtmSwitchboard.REASON_INTERRUPTED);
        RtmSwitchboard.post(() -> {
            if (listener != null) {
                listener.onTokenExpired();
            }
        });
    }

    /** Unregisters the uid and leaves every channel; returns the onMemberLeft calls. Holds LOCK. */
    private List<Runnable> logoutLocked() {
        List<Runnable> departures = new ArrayList<>();
        String me = userId;
        RtmSwitchboard.ONLINE.remove(me, this);
        Iterator<Map.Entry<String, LinkedHashMap<String, RtmChannel>>> it =
                RtmSwitchboard.CHANNELS.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, LinkedHashMap<String, RtmChannel>> entry = it.next();
            RtmChannel mine = entry.getValue().get(me);
            if (mine != null && mine.client == this) {
                departures.addAll(mine.removeMemberLocked());
            }
            if (entry.getValue().isEmpty()) {
                it.remove();
            }
        }
        userId = null;
        token = null;
        return departures;
    }

    public RtmCallManager getRtmCallManager() {
        return callManager;
    }

    /** Returns null for an empty channel id, as Agora's SDK does. */
    public RtmChannel createChannel(String channelId, RtmChannelListener channelListener) {
        if (RtmSwitchboard.isEmpty(channelId)) {
            return null;
        }
        return new RtmChannel(this, channelId, channelListener);
    }

    public RtmMessage createMessage() {
        return new RtmMessage();
    }

    /**
     * Delivers onMessageReceived(copy, senderId) to the peer's client listener. An offline peer
     * makes it fail with PEER_UNREACHABLE (3); with options.enableOfflineMessaging the message is
     * kept for the peer's next login and the failure code is CACHED_BY_SERVER (4).
     */
    public void sendMessageToPeer(String peerId, RtmMessage message, SendMessageOptions options,
                                  ResultCallback<Void> callback) {
        if (message == null) {
            RtmSwitchboard.fail(callback, RtmSwitchboard.PEER_MESSAGE_ERR_FAILURE, "no message");
            return;
        }
        String text = message.getText();
        RtmClient peer;
        String me;
        synchronized (LOCK) {
            me = userId;
            if (me == null) {
                RtmSwitchboard.fail(callback, RtmSwitchboard.PEER_MESSAGE_ERR_USER_NOT_LOGGED_IN, "not logged in");
                return;
            }
            if (RtmSwitchboard.isEmpty(peerId) || peerId.length() > MAX_USER_ID_LENGTH) {
                RtmSwitchboard.fail(callback, RtmSwitchboard.PEER_MESSAGE_ERR_INVALID_USERID, "invalid peer id");
                return;
            }
            peer = RtmSwitchboard.ONLINE.get(peerId);
            if (peer == null) {
                if (options != null && options.enableOfflineMessaging) {
                    RtmSwitchboard.OFFLINE_MESSAGES.computeIfAbsent(peerId, k -> new ArrayList<>())
                            .add(new String[]{me, text});
                    RtmSwitchboard.fail(callback, RtmSwitchboard.PEER_MESSAGE_ERR_CACHED_BY_SERVER,
                            "peer " + peerId + " offline: message kept");
                } else {
                    RtmSwitchboard.fail(callback, RtmSwitchboard.PEER_MESSAGE_ERR_PEER_UNREACHABLE,
                            "peer " + peerId + " offline");
                }
                return;
            }
        }
        RtmSwitchboard.succeed(callback, null);
        peer.deliverPeerMessage(text, me);
    }

    // ---- internal ----

    String userIdLocked() {
        return userId;
    }

    boolean isLoggedInAsLocked(String uid) {
        return uid != null && uid.equals(userId) && RtmSwitchboard.ONLINE.get(uid) == this;
    }

    private void deliverPeerMessage(String text, String senderId) {
        RtmMessage copy = new RtmMessage(text);
        RtmSwitchboard.post(() -> {
            if (listener != null) {
                listener.onMessageReceived(copy, senderId);
            }
        });
    }

    private void notifyState(int state, int reason) {
        RtmSwitchboard.post(() -> {
            if (listener != null) {
                listener.onConnectionStateChanged(state, reason);
            }
        });
    }
}
