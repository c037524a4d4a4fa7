/*
 * Checks the message tab of the main screen after a login with one unread text from a seeded
 * anchor. The conversation list should hold the pinned system conversation first and the anchor's
 * chat second. Tapping a row should open the chat with its target id and title in the intent's
 * data. The server is started inside the test, and the After method stops it.
 */
package com.elvirio.studio.message.fragment;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.elvirio.studio.library.manager.AppUserManager;
import com.elvirio.studio.message.R;
import com.elvirio.studio.message.activity.ConversationChatActivity;
import com.google.android.material.tabs.TabLayout;
import com.telvivo.superengine.activity.MainActivity;
import com.telvivo.superengine.host.AppHost;
import com.telvivo.superengine.host.ImHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.rong.imkit.model.UIConversation;
import io.rong.imlib.InProcessIMStore;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;
import standin.server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class MessageFragmentTest {

    /**
     * Assigned inside the test rather than in a Before method; stopServer relies on the test
     * having set it.
     */
    private ApiServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void theListShowsThePinnedSystemConversationFirstAndATapOpensTheChat() throws Exception {
        server = AppHost.startServer();
        String me = ImHost.logInAndConnect("tab-device");
        // The flag is set before the main screen is built, and the VIP trial layout check below
        // depends on it.
        AppUserManager.Instance().getAttachInfo().setSvipFreeDialogEnable(true);
        // One incoming text gives the anchor's row an unread count of one, shown as the name
        // followed by "(1)".
        InProcessIMStore.getInstance().send("300001", Message.obtain(me, Conversation.ConversationType.PRIVATE, TextMessage.obtain("Hola")));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) main.findViewById(com.telvivo.superengine.R.id.activity_main_tab_view)).getTabAt(1).select();
        MessageFragment tab = (MessageFragment) main.getSupportFragmentManager().getFragments().get(1);
        ListView list = (ListView) tab.getChildFragmentManager().findFragmentById(R.id.conversationlist).getView();

        AppHost.idleUntil(() -> ImHost.withText(list, "Lena (1)") != null);
        // Two rows: the system conversation at position 0 and the anchor at position 1.
        assertEquals(2, list.getCount());
        UIConversation system = (UIConversation) list.getItemAtPosition(0);
        assertEquals(Conversation.ConversationType.SYSTEM, system.getConversationType());
        assertEquals("biu-admin-super20220520", system.getConversationTargetId());
        AppHost.idleUntil(() -> ImHost.withText(list, "Telvivo Team") != null);
        assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.fragment_message_vip_trial_ll).getVisibility());

        // performItemClick needs the row view, its position and an id; the row is found as the
        // parent of the name text.
        list.performItemClick((View) ImHost.withText(list, "Lena (1)").getParent(), 1, 1);
        ConversationChatActivity chat = (ConversationChatActivity) ImHost.startNextActivity();
        assertEquals("300001", chat.getIntent().getData().getQueryParameter("targetId"));
        assertEquals("Lena", chat.getIntent().getData().getQueryParameter("title"));
    }
}
