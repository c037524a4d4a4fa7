/*
 * Checks the unreplied-message report. A text sent to a peer starts a countdown in UserMsgManager
 * keyed peerId_myId, and a reply from that peer clears it. Otherwise, once the clock has advanced
 * 60 seconds, the server receives one report keyed myId_peerId and the countdown map is empty.
 */
package com.elvirio.studio.library.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elvirio.studio.message.R;
import com.elvirio.studio.message.activity.ConversationChatActivity;
import com.telvivo.superengine.host.AppHost;
import com.telvivo.superengine.host.ImHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Collections;

import io.rong.imlib.InProcessIMStore;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;
import standin.server.ApiServer;
import standin.server.MessageApi;

@RunWith(RobolectricTestRunner.class)
public class UserMsgManagerTest {

    /**
     * Assigned inside the test and stopped after it.
     */
    private ApiServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aTextToAnAnchorIsReportedUnrepliedAfter60sUnlessTheAnchorAnswers() throws Exception {
        server = AppHost.startServer();
        String me = ImHost.logInAndConnect("report-device");
        // Two peers are set up, and each chat below goes to one of them.
        ImHost.peer("300001");
        ImHost.peer("300002");

        ConversationChatActivity emma = ImHost.openChat("300002", "Emma");
        ImHost.typeAndSend(emma.findViewById(R.id.rc_extension), "Hi Emma");
        AppHost.idleUntil(() -> UserMsgManager.Instance().getCountDowns().containsKey("300002_" + me));
        // The peer answers through the in-process IM store, and that reply must cancel the pending
        // countdown.
        InProcessIMStore.getInstance().send("300002", Message.obtain(me, Conversation.ConversationType.PRIVATE, TextMessage.obtain("Hi!")));
        AppHost.idleUntil(() -> UserMsgManager.Instance().getCountDowns().isEmpty());

        ConversationChatActivity lena = ImHost.openChat("300001", "Lena");
        ImHost.typeAndSend(lena.findViewById(R.id.rc_extension), "Hola Lena");
        AppHost.idleUntil(() -> UserMsgManager.Instance().getCountDowns().containsKey("300001_" + me));
        // At 59 seconds the limit is one second away, so no report may have reached the server
        // yet.
        AppHost.advanceClock(Duration.ofSeconds(59));
        assertTrue(MessageApi.unrepliedReports(server).isEmpty());

        // The 60th second reaches the limit; the report is sent asynchronously, hence the wait.
        AppHost.advanceClock(Duration.ofSeconds(1));
        AppHost.idleUntil(() -> !MessageApi.unrepliedReports(server).isEmpty());
        // The report key reverses the countdown key, with the sender first and then the peer.
        assertEquals(Collections.singletonList(me + "_300001"), MessageApi.unrepliedReports(server));
        assertTrue(UserMsgManager.Instance().getCountDowns().isEmpty());
    }
}
