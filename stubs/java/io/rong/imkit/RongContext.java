// Stand-in for the RongCloud IM SDK (not obtainable here): RongContext is the kit's shared state
// behind RongIM's static setters: the message templates (content class -> item provider), the
// user-info cache with its provider, the conversation click listeners and the unread/new-message
// icon switches. The kit's fragments and adapter read it.
package io.rong.imkit;

import android.content.Context;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imkit.widget.provider.TextMessageItemProvider;
import io.rong.imlib.InProcessIMStore;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class RongContext {

    private static final RongContext INSTANCE = new RongContext();

    private final Map<Class<?>, IContainerItemProvider.MessageProvider<? extends MessageContent>> templates = new HashMap<>();
    private final Map<String, UserInfo> userInfoCache = new HashMap<>();
    private final Set<String> requestedUserInfo = new HashSet<>();
    private RongIM.UserInfoProvider userInfoProvider;
    private boolean cacheUserInfo;
    private Context context;
    private volatile RongIM.ConversationClickListener conversationClickListener;
    private volatile RongIM.ConversationListBehaviorListener conversationListBehaviorListener;
    private volatile boolean unreadMessageIconEnabled;
    private volatile boolean newComingMessageIconEnabled;

    private RongContext() {
        // Only the text template is registered in this stub; the real kit registers its built-in
        // item providers, such as image and voice, at init.
        registerMessageTemplate(new TextMessageItemProvider());
    }

    public static RongContext getInstance() {
        return INSTANCE;
    }

    void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    // ---- templates ----

    void registerMessageTemplate(IContainerItemProvider.MessageProvider<? extends MessageContent> provider) {
        ProviderTag tag = provider == null ? null : provider.getClass().getAnnotation(ProviderTag.class);
        if (tag == null) {
            throw new IllegalArgumentException("Message template needs a @ProviderTag: " + provider);
        }
        synchronized (templates) {
            templates.put(tag.messageContent(), provider);
        }
    }

    /** The provider registered for the content class or its nearest registered superclass. */
    @SuppressWarnings("unchecked")
    public IContainerItemProvider.MessageProvider<MessageContent> getMessageTemplate(Class<? extends MessageContent> type) {
        synchronized (templates) {
            for (Class<?> c = type; c != null; c = c.getSuperclass()) {
                IContainerItemProvider.MessageProvider<? extends MessageContent> p = templates.get(c);
                if (p != null) {
                    return (IContainerItemProvider.MessageProvider<MessageContent>) p;
                }
            }
        }
        return null;
    }

    // ---- user info ----

    void setUserInfoProvider(RongIM.UserInfoProvider provider, boolean cache) {
        synchronized (userInfoCache) {
            userInfoProvider = provider;
            cacheUserInfo = cache;
            requestedUserInfo.clear();
        }
    }

    void refreshUserInfo(UserInfo info) {
        if (info == null || info.getUserId() == null) {
            return;
        }
        synchronized (userInfoCache) {
            userInfoCache.put(info.getUserId(), info);
            requestedUserInfo.remove(info.getUserId());
        }
        InProcessIMStore.getInstance().notifyChanged();
    }

    /**
     * The cached info of a user; when none is cached the provider is asked (once until the info
     * is refreshed), and what it returns is cached if caching was asked for. Null when unknown.
     */
    public UserInfo getUserInfo(String userId) {
        if (userId == null) {
            return null;
        }
        RongIM.UserInfoProvider provider;
        synchronized (userInfoCache) {
            UserInfo cached = userInfoCache.get(userId);
            if (cached != null) {
                return cached;
            }
            provider = userInfoProvider;
            if (provider == null || (cacheUserInfo && !requestedUserInfo.add(userId))) {
                return null;
            }
        }
        UserInfo info = provider.getUserInfo(userId);
        if (info != null && cacheUserInfo) {
            synchronized (userInfoCache) {
                userInfoCache.put(userId, info);
                requestedUserInfo.remove(userId);
            }
        }
        return info;
    }

    // ---- listeners and switches ----

    void setConversationClickListener(RongIM.ConversationClickListener listener) {
        conversationClickListener = listener;
    }

    public RongIM.ConversationClickListener getConversationClickListener() {
        return conversationClickListener;
    }

    void setConversationListBehaviorListener(RongIM.ConversationListBehaviorListener listener) {
        conversationListBehaviorListener = listener;
    }

    public RongIM.ConversationListBehaviorListener getConversationListBehaviorListener() {
        return conversationListBehaviorListener;
    }

    void setUnreadMessageIconEnabled(boolean enabled) {
        unreadMessageIconEnabled = enabled;
    }

    public boolean isUnreadMessageIconEnabled() {
        return unreadMessageIconEnabled;
    }

    void setNewComingMessageIconEnabled(boolean enabled) {
        newComingMessageIconEnabled = enabled;
    }

    public boolean isNewComingMessageIconEnabled() {
        return newComingMessageIconEnabled;
    }
}
