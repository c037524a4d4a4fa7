package com.elvirio.studio.interact.manager;

import static org.junit.Assert.assertFalse;

import com.elvirio.studio.library.manager.AppUserManager;
import com.telvivo.superengine.host.AppHost;
import com.telvivo.superengine.host.CallHost;
import com.telvivo.superengine.host.Peer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import standin.server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class AgoraEngineManagerTest {

    private final ApiServer server = AppHost.startServer();

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void logsInWithTheServersTokenAndWithANewOneWhenItExpires() throws Exception {
        AppHost.logIn(AppHost.register("rtm-device", 1));
        String me = AppUserManager.Instance().getUserId();
        CallHost.logInRtm(me, new Peer("rtm-peer-1"));
        AppHost.advanceClock(Duration.ofSeconds(1));
        Peer peer = new Peer("rtm-peer-2");

        AppHost.advanceClock(Duration.ofHours(24).minusSeconds(1));
        assertFalse(peer.canReach(me));
        AppHost.idleUntil(() -> reaches(peer, me));
    }

    private static boolean reaches(Peer peer, String userId) {
        try {
            return peer.canReach(userId);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
