// Stand-in for Agora RTM 1.x (io.agora.rtm), which can't be had here: the process-wide
// registry that plays the part of Agora's RTM servers (who is logged in, who is in which channel,
// messages kept for offline peers, which tokens have expired), Agora's numeric codes, and the
// single background thread on which every callback and listener call is delivered, in the order
// the calls were made.
package io.agora.rtm;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

final class RtmSwitchboard {
    private static final String TAG = "RtmStandIn";

    /** Guards every registry below and the login/join/invitation state of all objects. */
    static final Object LOCK = new Object();
    /** uid -> the client logged in under it. */
    static final Map<String, RtmClient> ONLINE = new HashMap<>();
    /** channel id -> (uid -> the channel object that uid joined with), in join order. */
    static final Map<String, LinkedHashMap<String, RtmChannel>> CHANNELS = new HashMap<>();
    /** Tokens whose lifetime is over. */
    static final Set<String> EXPIRED_TOKENS = new HashSet<>();
    /** peer uid -> {senderId, text} messages kept while that peer was offline. */
    static final Map<String, List<String[]>> OFFLINE_MESSAGES = new HashMap<>();

    // Connection states and change reasons (RtmStatusCode.ConnectionState / ConnectionChangeReason).
    static final int STATE_DISCONNECTED = 1;
    static final int STATE_CONNECTING = 2;
    static final int STATE_CONNECTED = 3;
    static final int REASON_LOGIN = 1;
    static final int REASON_LOGIN_SUCCESS = 2;
    static final int REASON_LOGIN_FAILURE = 3;
    static final int REASON_INTERRUPTED = 5;
    static final int REASON_LOGOUT = 6;

    static final int LOGOUT_ERR_USER_NOT_LOGGED_IN = 102;

    static final int PEER_MESSAGE_ERR_FAILURE = 1;
    static final int PEER_MESSAGE_ERR_PEER_UNREACHABLE = 3;
    static final int PEER_MESSAGE_ERR_CACHED_BY_SERVER = 4;
    static final int PEER_MESSAGE_ERR_INVALID_USERID = 6;
    static final int PEER_MESSAGE_ERR_USER_NOT_LOGGED_IN = 102;

    static final int JOIN_CHANNEL_ERR_ALREADY_JOINED = 6;
    static final int JOIN_CHANNEL_ERR_USER_NOT_LOGGED_IN = 102;
    static final int LEAVE_CHANNEL_ERR_NOT_IN_CHANNEL = 3;
    static final int LEAVE_CHANNEL_ERR_USER_NOT_LOGGED_IN = 102;
    static final int CHANNEL_MESSAGE_ERR_FAILURE = 1;
    static final int CHANNEL_MESSAGE_ERR_INVALID_MESSAGE = 4;
    static final int CHANNEL_MESSAGE_ERR_USER_NOT_LOGGED_IN = 102;

    static final int LOCAL_INVITATION_ERR_PEER_OFFLINE = 1;
    static final int LOCAL_INVITATION_ERR_NOT_LOGGEDIN = 4;
    static final int REMOTE_INVITATION_ERR_PEER_OFFLINE = 1;
    static final int INVITATION_API_CALL_ERR_INVALID_ARGUMENT = 1;
    static final int INVITATION_API_CALL_ERR_NOT_STARTED = 2;
    static final int INVITATION_API_CALL_ERR_ALREADY_END = 3;
    static final int INVITATION_API_CALL_ERR_ALREADY_ACCEPT = 4;
    static final int INVITATION_API_CALL_ERR_ALREADY_SENT = 5;

    private static final ExecutorService DISPATCHER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "agora-rtm-standin");
        t.setDaemon(true);
        return t;
    });

    private RtmSwitchboard() {
    }

    /** Runs the callback later on the dispatcher thread; an exception thrown by it is logged. */
    static void post(Runnable callback) {
        DISPATCHER.execute(() -> {
            try {
                callback.run();
            } catch (Throwable t) {
                Log.e(TAG, "listener threw", t);
            }
        });
    }

    static <T> void succeed(ResultCallback<T> callback, T value) {
        if (callback != null) {
            post(() -> callback.onSuccess(value));
        }
    }

    static void fail(ResultCallback<?> callback, int code, String description) {
        Log.w(TAG, "failure " + code + ": " + description);
        if (callback != null) {
            ErrorInfo info = new ErrorInfo(code, description);
            post(() -> callback.onFailure(info));
        }
    }

    static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /** The other members of a channel; caller holds LOCK. */
    static List<RtmChannel> othersIn(String channelId, RtmChannel self) {
        List<RtmChannel> others = new ArrayList<>();
        Map<String, RtmChannel> members = CHANNELS.get(channelId);
        if (members != null) {
            for (RtmChannel c : members.values()) {
                if (c != self) {
                    others.add(c);
                }
            }
        }
        return others;
    }
}
