// Stand-in for the RongCloud IM SDK (not obtainable here): RongIM is the kit's entry point. It
// wraps RongIMClient (connection, in-process sending), passes connect/receive/disconnect to the
// extension modules, runs the send listener around each send, and keeps the kit's settings
// (templates, user-info provider and cache, click listeners) in RongContext.
package io.rong.imkit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.InProcessIMStore;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

public class RongIM {

    private static final RongIM INSTANCE = new RongIM();
    private static volatile RongIMClient.OnReceiveMessageWrapperListener appReceiveListener;
    private static Handler mainHandler;

    /** Installed on RongIMClient once: tells the modules, then the app's listener. */
    private static final RongIMClient.OnReceiveMessageWrapperListener KIT_RECEIVE_LISTENER =
            new RongIMClient.OnReceiveMessageWrapperListener() {
                @Override
                public boolean onReceived(Message message, int left, boolean hasPackage, boolean offline) {
                    RongExtensionManager.getInstance().received(message);
                    RongIMClient.OnReceiveMessageWrapperListener listener = appReceiveListener;
                    return listener != null && listener.onReceived(message, left, hasPackage, offline);
                }
            };

    static {
        RongIMClient.setOnReceiveMessageListener(KIT_RECEIVE_LISTENER);
    }

    private volatile OnSendMessageListener sendMessageListener;

    private RongIM() {
    }

    public static RongIM getInstance() {
        return INSTANCE;
    }

    // ---- static setup ----

    public static void init(Context context, String appKey) {
        RongIMClient.init(context, appKey);
        RongContext.getInstance().setContext(RongIMClient.getInstance().getContext());
        RongExtensionManager.getInstance().init(appKey);
    }

    /** Connects with a token "rc:<userId>:..."; callbacks come on the main thread. */
    public static void connect(final String token, final RongIMClient.ConnectCallback callback) {
        RongIMClient.connect(token, new RongIMClient.ConnectCallback() {
            @Override
            public void onSuccess(String userId) {
                RongExtensionManager.getInstance().connected(token);
                if (callback != null) {
                    callback.onSuccess(userId);
                }
            }

            @Override
            public void onError(RongIMClient.ConnectionErrorCode errorCode) {
                if (callback != null) {
                    callback.onError(errorCode);
                }
            }

            @Override
            public void onDatabaseOpened(RongIMClient.DatabaseOpenStatus databaseOpenStatus) {
                if (callback != null) {
                    callback.onDatabaseOpened(databaseOpenStatus);
                }
            }
        });
    }

    public static void registerMessageType(Class<? extends MessageContent> type) {
        RongIMClient.registerMessageType(type);
    }

    public static void registerMessageTemplate(IContainerItemProvider.MessageProvider<? extends MessageContent> provider) {
        RongContext.getInstance().registerMessageTemplate(provider);
    }

    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        RongContext.getInstance().setUserInfoProvider(provider, isCacheUserInfo);
    }

    public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageWrapperListener listener) {
        appReceiveListener = listener;
    }

    public static void setConversationClickListener(ConversationClickListener listener) {
        RongContext.getInstance().setConversationClickListener(listener);
    }

    public static void setConversationListBehaviorListener(ConversationListBehaviorListener listener) {
        RongContext.getInstance().setConversationListBehaviorListener(listener);
    }

    // ---- instance ----

    public void enableUnreadMessageIcon(boolean enable) {
        RongContext.getInstance().setUnreadMessageIconEnabled(enable);
    }

    public void enableNewComingMessageIcon(boolean enable) {
        RongContext.getInstance().setNewComingMessageIconEnabled(enable);
    }

    public void setSendMessageListener(OnSendMessageListener listener) {
        sendMessageListener = listener;
    }

    /**
     * Sends a message as the connected user. The send listener's onSend may replace the message,
     * or return null to drop it; onSent follows with null on success, an error code otherwise.
     */
    public void sendMessage(Message message, String pushContent, String pushData,
                            final IRongCallback.ISendMessageCallback callback) {
        final OnSendMessageListener listener = sendMessageListener;
        Message toSend = message;
        if (listener != null && message != null) {
            toSend = listener.onSend(message);
            if (toSend == null) {
                return;
            }
        }
        RongIMClient.getInstance().sendMessage(toSend, pushContent, pushData, new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(Message msg) {
                if (callback != null) {
                    callback.onAttached(msg);
                }
            }

            @Override
            public void onSuccess(Message msg) {
                if (callback != null) {
                    callback.onSuccess(msg);
                }
                if (listener != null) {
                    listener.onSent(msg, null);
                }
            }

            @Override
            public void onError(Message msg, RongIMClient.ErrorCode errorCode) {
                if (callback != null) {
                    callback.onError(msg, errorCode);
                }
                if (listener != null) {
                    listener.onSent(msg, SentMessageErrorCode.UNKNOWN);
                }
            }
        });
    }

    public void refreshUserInfoCache(UserInfo userInfo) {
        RongContext.getInstance().refreshUserInfo(userInfo);
    }

    public void setConversationToTop(final Conversation.ConversationType type, final String targetId, final boolean isTop,
                                     final RongIMClient.ResultCallback<Boolean> callback) {
        final String owner = RongIMClient.getInstance().getCurrentUserId();
        post(new Runnable() {
            @Override
            public void run() {
                if (owner == null) {
                    if (callback != null) {
                        callback.onError(RongIMClient.ErrorCode.RC_NET_UNAVAILABLE);
                    }
                    return;
                }
                boolean done = InProcessIMStore.getInstance().setConversationToTop(owner, type, targetId, isTop);
                if (callback != null) {
                    callback.onSuccess(done);
                }
            }
        });
    }

    public void removeConversation(final Conversation.ConversationType type, final String targetId,
                                   final RongIMClient.ResultCallback<Boolean> callback) {
        final String owner = RongIMClient.getInstance().getCurrentUserId();
        post(new Runnable() {
            @Override
            public void run() {
                if (owner == null) {
                    if (callback != null) {
                        callback.onError(RongIMClient.ErrorCode.RC_NET_UNAVAILABLE);
                    }
                    return;
                }
                InProcessIMStore.getInstance().removeConversation(owner, type, targetId);
                if (callback != null) {
                    callback.onSuccess(true);
                }
            }
        });
    }

    /** Disconnects; the modules get onDisconnect. */
    public void logout() {
        RongIMClient.getInstance().logout();
        RongExtensionManager.getInstance().disconnected();
    }

    private static synchronized void post(Runnable runnable) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(runnable);
    }

    // ---- nested types ----

    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    public interface OnSendMessageListener {
        /** Return the message to send (possibly another one), or null not to send it. */
        Message onSend(Message message);

        /** errorCode is null when the message was sent. */
        boolean onSent(Message message, SentMessageErrorCode errorCode);
    }

    /**
     * This stub declares only UNKNOWN, so onSent gets UNKNOWN for every failure; the real enum
     * also names specific causes, such as not being in the group or being rejected by a blacklist.
     */
    public enum SentMessageErrorCode {
        UNKNOWN
    }

    public interface ConversationClickListener {
        boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo user, String targetId);

        boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo user, String targetId);

        boolean onMessageClick(Context context, View view, Message message);

        boolean onMessageLinkClick(Context context, String link, Message message);

        boolean onMessageLongClick(Context context, View view, Message message);
    }

    public interface ConversationListBehaviorListener {
        boolean onConversationPortraitClick(Context context, Conversation.ConversationType conversationType, String targetId);

        boolean onConversationPortraitLongClick(Context context, Conversation.ConversationType conversationType, String targetId);

        boolean onConversationLongClick(Context context, View view, UIConversation conversation);

        boolean onConversationClick(Context context, View view, UIConversation conversation);
    }
}
