// Stand-in for the RongCloud IM SDK (not obtainable here): RongIMClient is the IM connection of
// this process. A token "rc:<userId>:<anything>" (what the app's server stand-in issues) connects
// as <userId>; any other token is rejected. Messages go through InProcessIMStore, which delivers
// them to whichever user is connected in this process. Callbacks run on the main thread.
package io.rong.imlib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;

import java.lang.reflect.Constructor;
import java.util.LinkedHashMap;
import java.util.Map;

public final class RongIMClient {

    /** Longest short video, in seconds, when no server configuration says otherwise. */
    private static final int DEFAULT_VIDEO_LIMIT_SECONDS = 300;
    private static final String TOKEN_PREFIX = "rc:";

    private static final RongIMClient INSTANCE = new RongIMClient();
    private static final Map<String, Class<? extends MessageContent>> MESSAGE_TYPES = new LinkedHashMap<>();

    static {
        registerMessageType(TextMessage.class);
        registerMessageType(ImageMessage.class);
    }

    private Handler mainHandler;
    private Context context;
    private String appKey;
    private volatile ConnectionStatusListener.ConnectionStatus status = ConnectionStatusListener.ConnectionStatus.UNCONNECTED;
    private volatile String currentUserId;
    private int connectGeneration;
    private volatile OnReceiveMessageWrapperListener receiveListener;
    private volatile boolean pushContentShowStatus = true;
    private int videoLimitTime = DEFAULT_VIDEO_LIMIT_SECONDS;

    /** Registered with the store for the connected user; forwards to the current listener. */
    private final OnReceiveMessageWrapperListener dispatcher = new OnReceiveMessageWrapperListener() {
        @Override
        public boolean onReceived(Message message, int left, boolean hasPackage, boolean offline) {
            OnReceiveMessageWrapperListener listener = receiveListener;
            return listener != null && listener.onReceived(message, left, hasPackage, offline);
        }
    };

    private RongIMClient() {
    }

    public static RongIMClient getInstance() {
        return INSTANCE;
    }

    public static void init(Context context, String appKey) {
        INSTANCE.context = context == null ? null : context.getApplicationContext() != null ? context.getApplicationContext() : context;
        INSTANCE.appKey = appKey;
    }

    public Context getContext() {
        return context;
    }

    public String getAppKey() {
        return appKey;
    }

    // ---- connection ----

    /** The user id a token stands for, or null when the token is not "rc:<userId>:<anything>". */
    static String userIdOfToken(String token) {
        if (token == null || !token.startsWith(TOKEN_PREFIX)) {
            return null;
        }
        int end = token.indexOf(':', TOKEN_PREFIX.length());
        if (end <= TOKEN_PREFIX.length()) {
            return null;
        }
        return token.substring(TOKEN_PREFIX.length(), end);
    }

    public static void connect(final String token, final ConnectCallback callback) {
        INSTANCE.doConnect(token, callback);
    }

    private void doConnect(final String token, final ConnectCallback callback) {
        final int generation;
        synchronized (this) {
            if (currentUserId != null) {
                InProcessIMStore.getInstance().setOffline(currentUserId);
                currentUserId = null;
            }
            status = ConnectionStatusListener.ConnectionStatus.CONNECTING;
            generation = ++connectGeneration;
        }
        final String userId = userIdOfToken(token);
        post(new Runnable() {
            @Override
            public void run() {
                synchronized (RongIMClient.this) {
                    if (generation != connectGeneration) {
                        return; // a logout or a newer connect came first
                    }
                    if (userId == null) {
                        status = ConnectionStatusListener.ConnectionStatus.UNCONNECTED;
                    } else {
                        currentUserId = userId;
                        status = ConnectionStatusListener.ConnectionStatus.CONNECTED;
                    }
                }
                if (userId == null) {
                    if (callback != null) {
                        callback.onError(ConnectionErrorCode.RC_CONN_TOKEN_INCORRECT);
                    }
                    return;
                }
                if (callback != null) {
                    callback.onDatabaseOpened(DatabaseOpenStatus.DATABASE_OPEN_SUCCESS);
                    callback.onSuccess(userId);
                }
                // Going online last lets the callback install its receive listener before
                // messages that arrived while offline are handed over.
                InProcessIMStore.getInstance().setOnline(userId, dispatcher);
            }
        });
    }

    public ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return status;
    }

    /** The connected user's id, or null when not connected. */
    public String getCurrentUserId() {
        return status == ConnectionStatusListener.ConnectionStatus.CONNECTED ? currentUserId : null;
    }

    /** Disconnects and stops receiving; the stored conversations stay. */
    public void logout() {
        String userId;
        synchronized (this) {
            userId = currentUserId;
            currentUserId = null;
            connectGeneration++;
            status = ConnectionStatusListener.ConnectionStatus.SIGN_OUT;
        }
        if (userId != null) {
            InProcessIMStore.getInstance().setOffline(userId);
        }
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageWrapperListener listener) {
        INSTANCE.receiveListener = listener;
    }

    // ---- settings ----

    public void setPushContentShowStatus(final boolean showStatus, final OperationCallback callback) {
        pushContentShowStatus = showStatus;
        if (callback != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess();
                }
            });
        }
    }

    public boolean getPushContentShowStatus() {
        return pushContentShowStatus;
    }

    /** Longest short video that may be recorded or picked, in seconds. */
    public int getVideoLimitTime() {
        return videoLimitTime;
    }

    // ---- message types ----

    /** Registers a content class by its MessageTag; a class without one is refused. */
    public static void registerMessageType(Class<? extends MessageContent> type) {
        MessageTag tag = type == null ? null : type.getAnnotation(MessageTag.class);
        if (tag == null) {
            throw new IllegalArgumentException("Message type needs a @MessageTag: " + type);
        }
        synchronized (MESSAGE_TYPES) {
            MESSAGE_TYPES.put(tag.value(), type);
        }
    }

    static boolean isRegistered(Class<?> type) {
        synchronized (MESSAGE_TYPES) {
            return MESSAGE_TYPES.containsValue(type);
        }
    }

    /** The MessageTag flag of a content, MessageTag.ISCOUNTED for a class without a tag. */
    static int flagOf(MessageContent content) {
        MessageTag tag = content == null ? null : content.getClass().getAnnotation(MessageTag.class);
        return tag == null ? MessageTag.ISCOUNTED : tag.flag();
    }

    /**
     * What the receiving side gets: a registered type is encoded and decoded again through its
     * byte[] constructor, as it would travel over the wire; anything else is shared as is.
     */
    static MessageContent transfer(MessageContent content) {
        if (content == null || !isRegistered(content.getClass())) {
            return content;
        }
        try {
            Constructor<? extends MessageContent> ctor = content.getClass().getConstructor(byte[].class);
            return ctor.newInstance((Object) content.encode());
        } catch (ReflectiveOperationException | RuntimeException e) {
            return content;
        }
    }

    // ---- sending ----

    public void sendMessage(final Message message, String pushContent, String pushData,
                            final IRongCallback.ISendMessageCallback callback) {
        // pushContent / pushData only matter to an offline push service, which this process
        // does not have.
        final String sender = getCurrentUserId();
        if (message == null || message.getContent() == null || message.getTargetId() == null
                || message.getConversationType() == null) {
            fail(message, ErrorCode.PARAMETER_ERROR, callback);
            return;
        }
        if (sender == null) {
            fail(message, ErrorCode.RC_NET_UNAVAILABLE, callback);
            return;
        }
        InProcessIMStore.getInstance().send(sender, message);
        if (callback != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onAttached(message);
                    callback.onSuccess(message);
                }
            });
        }
    }

    private void fail(final Message message, final ErrorCode code, final IRongCallback.ISendMessageCallback callback) {
        if (callback != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(message, code);
                }
            });
        }
    }

    private synchronized void post(Runnable runnable) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(runnable);
    }

    // ---- nested types ----

    public interface ConnectionStatusListener {
        enum ConnectionStatus {
            UNCONNECTED,
            CONNECTING,
            CONNECTED,
            SIGN_OUT
        }
    }

    public enum ConnectionErrorCode {
        RC_CONN_TOKEN_INCORRECT(31004);

        private final int value;

        ConnectionErrorCode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum DatabaseOpenStatus {
        DATABASE_OPEN_SUCCESS,
        DATABASE_OPEN_ERROR
    }

    public enum ErrorCode {
        PARAMETER_ERROR(33003, "Parameter error."),
        RC_NET_UNAVAILABLE(30002, "Not connected."),
        UNKNOWN(-1, "Unknown error.");

        private final int value;
        private final String message;

        ErrorCode(int value, String message) {
            this.value = value;
            this.message = message;
        }

        public int getValue() {
            return value;
        }

        public String getMessage() {
            return message;
        }

        @Override
        public String toString() {
            return name() + "(" + value + "): " + message;
        }
    }

    public abstract static class ConnectCallback {
        public abstract void onSuccess(String userId);

        public abstract void onError(ConnectionErrorCode errorCode);

        public abstract void onDatabaseOpened(DatabaseOpenStatus databaseOpenStatus);
    }

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class OperationCallback {
        public abstract void onSuccess();

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class OnReceiveMessageWrapperListener {
        /**
         * @param left       messages still to come in this batch
         * @param hasPackage whether more batches are waiting on the server (never, in process)
         * @param offline    whether the message arrived while the user was not connected
         */
        public abstract boolean onReceived(Message message, int left, boolean hasPackage, boolean offline);
    }
}
