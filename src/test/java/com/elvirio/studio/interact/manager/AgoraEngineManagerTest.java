/*
 * Checks how the app logs into RTM: that a logged-in user becomes reachable again after its
 * token's lifetime passes, and that a lasting login failure is retried just once. Each test gets
 * its own server. witness and peer are created only in the first test, so teardown checks for them
 * before making them leave.
 */
package com.elvirio.studio.interact.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.elvirio.studio.library.application.App;
import com.elvirio.studio.library.manager.AppUserManager;
import com.telvivo.superengine.host.AppHost;
import com.telvivo.superengine.host.CallHost;
import com.telvivo.superengine.host.Peer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import standin.server.ApiServer;
import standin.server.Requests;

@RunWith(RobolectricTestRunner.class)
public class AgoraEngineManagerTest {

    private final ApiServer server = AppHost.startServer();
    private Peer witness;
    private Peer peer;

    @After
    public void stopServer() {
        // In the retry test witness stays null, and this guard skips the leave calls there.
        if (witness != null) {
            witness.leave();
            peer.leave();
        }
        server.stop();
    }

    @Test
    public void logsInWithTheServersTokenAndWithANewOneWhenItExpires() throws Exception {
        AppHost.logIn(AppHost.register("rtm-device", 1));
        String me = AppUserManager.Instance().getUserId();
        witness = new Peer("rtm-peer-1");
        CallHost.logInRtm(me, witness);
        AppHost.advanceClock(Duration.ofSeconds(1));
        peer = new Peer("rtm-peer-2");

        // 1 s plus 24 h minus 1 s puts the clock exactly 24 h past the witness login. At that
        // point the new peer cannot reach the user at first and must become able to, which
        // requires a login with a new token.
        AppHost.advanceClock(Duration.ofHours(24).minusSeconds(1));
        assertFalse(peer.canReach(me));
        AppHost.idleUntil(() -> peer.canReach(me));
    }

    @Test
    public void aLoginThatAFreshTokenDoesNotMendIsTriedOnceMoreAndThenLeft() throws Exception {
        AppHost.logIn(AppHost.register("rtm-device", 1));
        // the server's tokens are refused by RTM, as a lasting failure
        AtomicInteger tokens = Requests.answer(server, "api/communication/real_time_message/token/get", "rtm:0:refused");
        ((App) App.mContext).loginRtmClient(AppUserManager.Instance().getUserId());
        // Every token request gets the same refused token. After the second request is seen, 50
        // rounds of a 10 ms sleep plus a main-looper idle give any third attempt time to show, so
        // the count must stay at 2.
        AppHost.idleUntil(() -> tokens.get() >= 2);
        for (int i = 0; i < 50; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(2, tokens.get());
    }
}
