package com.telvivo.superengine.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.exception.NoRouteFoundException;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.elvirio.studio.library.application.App;
import com.elvirio.studio.library.manager.AppUserManager;
import com.elvirio.studio.library.manager.UserMsgManager;
import com.elvirio.studio.library.utils.Tools;
import com.elvirio.studio.library.utils.UIHelper;
import com.elvirio.studio.message.R;
import com.elvirio.studio.message.activity.ConversationChatActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.rong.imkit.RongIM;
import io.rong.imlib.InProcessIMStore;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

/**
 * The host's part for the chat: a logged-in user connected to the IM stand-in as the app does it,
 * peers played by the IM stand-in, and lookups in the IM kit's code-built screens.
 */
public final class ImHost {

    private ImHost() {
    }

    /**
     * Registers and logs in a user, then connects the IM as the launcher does (no IM token yet, so
     * the app asks the server for one). Returns the user's id.
     */
    public static String logInAndConnect(String deviceId) throws Exception {
        // the unreplied countdowns, the toast throttle and the IM connection are static, so they
        // outlive a test
        UserMsgManager.Instance().getCountDowns().clear();
        Field lastToast = UIHelper.class.getDeclaredField("lastToastTime");
        lastToast.setAccessible(true);
        lastToast.setLong(null, 0L);
        RongIM.getInstance().logout();
        AppHost.logIn(AppHost.register(deviceId, 1));
        String userId = AppUserManager.Instance().getUserId();
        ((App) App.mContext).connectRong(AppUserManager.Instance().getRyToken(), userId);
        AppHost.idleUntil(() -> userId.equals(RongIMClient.getInstance().getCurrentUserId()));
        return userId;
    }

    /** Puts a peer online in the IM stand-in; the returned list fills with what the peer receives. */
    public static List<Message> peer(String userId) {
        List<Message> inbox = new CopyOnWriteArrayList<>();
        InProcessIMStore.getInstance().setOnline(userId, new RongIMClient.OnReceiveMessageWrapperListener() {
            @Override
            public boolean onReceived(Message message, int left, boolean hasPackage, boolean offline) {
                return inbox.add(message);
            }
        });
        return inbox;
    }

    /**
     * Creates the activity that the app asked for last, resolving an implicit intent (a deep link)
     * through the manifest's intent filters as the system would; null when it asked for none.
     */
    public static Activity startNextActivity() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        if (intent.getComponent() == null) {
            ActivityInfo target = app.getPackageManager().resolveActivity(intent, 0).activityInfo;
            intent.setClassName(target.packageName, target.name);
        }
        return AppHost.launch(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    /** Opens the chat with a peer as the app does, and waits until it has loaded the peer. */
    public static ConversationChatActivity openChat(String peerId, String name) throws Exception {
        Tools.startChatActivity(peerId, null, name);
        ConversationChatActivity chat = (ConversationChatActivity) startNextActivity();
        AppHost.idleUntil(() -> chat.findViewById(R.id.rc_extension).getVisibility() == View.VISIBLE);
        return chat;
    }

    /** The IM kit's message list of an open chat. */
    public static View messageList(ConversationChatActivity chat) {
        return chat.getSupportFragmentManager().findFragmentById(R.id.conversation).getView();
    }

    /** Types the text into the IM kit's input bar and taps its send button. */
    public static void typeAndSend(View inputBar, String text) {
        EditText input = find(inputBar, EditText.class);
        input.setText(text);
        withText(inputBar, "Send").performClick();
    }

    /** The first view of the type under root (root included), or null. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first shown view under root whose text is exactly text, or null. */
    public static TextView withText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Whether the app navigated to the ARouter path: its activity was started, or, while the target
     * is not in the build yet, ARouter logged that no route matches the path (ARouter.openLog()
     * must have been called).
     */
    public static boolean navigatedTo(String path) {
        Postcard postcard = ARouter.getInstance().build(path);
        try {
            LogisticsCenter.completion(postcard);
        } catch (NoRouteFoundException e) {
            for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                if (item.msg != null && item.msg.contains("no route match the path [" + path + "]")) {
                    return true;
                }
            }
            return false;
        }
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        return next != null && next.getComponent() != null
                && next.getComponent().getClassName().equals(postcard.getDestination().getName());
    }
}
