/*
 * Drives the fake incoming-call screen under Robolectric, opening it through a deep link the way a
 * push would, against a local API server that each test instance starts. Setup registers and logs
 * in a user, lets sounds play and grants camera, audio and storage permissions. Teardown ends any
 * call and stops the server. The tests cover declining with and without lottery spins, picking up
 * into an outgoing call, a link with no nickname, destruction by the system while ringing, and
 * picking up with too few coins.
 */
package com.elvirio.studio.interact.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.elvirio.studio.interact.R;
import com.elvirio.studio.library.application.App;
import com.elvirio.studio.library.entity.BasicInfo;
import com.elvirio.studio.library.entity.ChannelInfo;
import com.elvirio.studio.library.entity.TurntableOwnerInfo;
import com.elvirio.studio.library.manager.AppUserManager;
import com.google.gson.JsonParser;
import com.telvivo.superengine.host.AppHost;
import com.telvivo.superengine.host.CallHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;

import standin.server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class FakeCallActivityTest {

    private final ApiServer server = AppHost.startServer();

    @Before
    public void logIn() {
        AppHost.logIn(AppHost.register("fake-call-device", 1));
        CallHost.letSoundsPlay();
        // These are granted before any screen starts, so every test here finds camera, audio and
        // storage already allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void stop() {
        // Runs after every test, even a failing one, so a ringing or active call does not carry
        // over into the next test.
        CallHost.endCall();
        server.stop();
    }

    /** A push's link rings the fake call, as the push service starts it. */
    private FakeCallActivity fakeCallFrom(String userId, String nickName) throws Exception {
        // The userId and nickName are spliced in without encoding, so callers must pass values
        // free of &, = and spaces. The age is fixed at 23, which the decline test expects to see
        // shown as "<nickname>, 23".
        Uri link = Uri.parse("biu://com.telvivo.superengine/FakeCall/params?userId=" + userId + "&nickName=" + nickName
                + "&age=23&gender=1&countryName=Philippines&avatarUrl=&callPath=6");
        // FLAG_ACTIVITY_NEW_TASK is required because the start comes from the application context,
        // not from an activity.
        App.mContext.startActivity(new Intent(Intent.ACTION_VIEW, link).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        // The cast fails the test if the link opens any screen other than FakeCallActivity.
        return (FakeCallActivity) CallHost.startNextActivity();
    }

    @Test
    public void declineReportsTheRefusalOrWithSpinsLeftOffersTheLottery() throws Exception {
        FakeCallActivity ring = fakeCallFrom("100001", "Anna");
        assertTrue(AppHost.texts(ring.getWindow().getDecorView()).contains("Anna, 23"));
        ring.findViewById(R.id.activity_remote_call_decline_bt).performClick();
        assertTrue(ring.isFinishing());
        // With no turntable info set yet, declining closes the screen. The first service started
        // afterwards must carry the caller's id as anchorUserId.
        List<Intent> reports = CallHost.runStartedServices();
        assertEquals("100001", reports.get(0).getStringExtra("anchorUserId"));

        // Makes sure the lottery dialog's route resolves before the second decline looks it up,
        // adding a fragment route only if it is missing.
        CallHost.routeIfMissing("/biu/LotteryDialog", RouteType.FRAGMENT);
        // A turntable owner info of 1 is the case the test name calls spins left. With it, the
        // second decline must show the lottery dialog and leave the screen open.
        AppUserManager.Instance().setTurntableOwnerInfo(new TurntableOwnerInfo(1));
        FakeCallActivity again = fakeCallFrom("100001", "Anna");
        again.findViewById(R.id.activity_remote_call_decline_bt).performClick();
        AppHost.idleUntil(() -> again.getSupportFragmentManager().findFragmentByTag("lotteryDialog") != null);
        assertFalse(again.isFinishing());
    }

    @Test
    public void pickUpTurnsIntoAnOutgoingCall() throws Exception {
        // A second registered user supplies an id the server knows. The registration response is
        // JSON, and the id is read from userInfo.userId.
        String anchor = JsonParser.parseString(AppHost.register("anchor-device", 1)).getAsJsonObject()
                .getAsJsonObject("userInfo").get("userId").getAsString();
        FakeCallActivity ring = fakeCallFrom(anchor, "Lin");
        ring.findViewById(R.id.activity_remote_call_pick_up_bt).performClick();
        // Picking up completes asynchronously, so the test waits for the ring screen to finish
        // before it reads the activity that was started.
        AppHost.idleUntil(ring::isFinishing);
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LocalCallActivity.class.getName(), call.getComponent().getClassName());
        assertEquals(anchor, ((BasicInfo) call.getParcelableExtra("objUserInfo")).getUserId());
        // The channel handed to the outgoing call must carry exactly 1 as the caller's maximum
        // minutes.
        assertEquals(1, ((ChannelInfo) call.getSerializableExtra("channelInfo")).getCallerMaxMinutes());
    }

    @Test
    public void aLinkWithoutANicknameStillRings() throws Exception {
        // The link has no nickName parameter at all, yet the screen must still start and its
        // ringtone must play.
        Uri link = Uri.parse("biu://com.telvivo.superengine/FakeCall/params?userId=100001&age=23&gender=1&callPath=6");
        App.mContext.startActivity(new Intent(Intent.ACTION_VIEW, link).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        FakeCallActivity ring = (FakeCallActivity) CallHost.startNextActivity();
        assertTrue(CallHost.ringtoneOf(ring).isPlaying());
    }

    @Test
    public void closedByTheSystemWhileRingingTheRingtoneStops() throws Exception {
        Uri link = Uri.parse("biu://com.telvivo.superengine/FakeCall/params?userId=100001&nickName=Anna&callPath=6");
        // Built through Robolectric rather than the app context, so the test holds the controller
        // and drives pause, stop and destroy itself.
        ActivityController<FakeCallActivity> ringing = Robolectric.buildActivity(FakeCallActivity.class,
                new Intent(Intent.ACTION_VIEW, link)).setup();
        MediaPlayer ringtone = CallHost.ringtoneOf(ringing.get());
        assertTrue(ringtone.isPlaying());
        ringing.pause().stop().destroy();
        // END is the shadow player's state after release, so destroying the screen must have
        // released the ringtone.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(ringtone).getState());
    }

    @Test
    public void pickUpWithTooFewCoinsShowsTheLowBalanceDialog() throws Exception {
        FakeCallActivity ring = fakeCallFrom("100001", "Anna");
        ring.findViewById(R.id.activity_remote_call_pick_up_bt).performClick();
        // The test name ties this case to a low balance. The dialog is expected under the
        // "goldInadequateDialog" tag, and the screen must not finish beneath it.
        AppHost.idleUntil(() -> ring.getSupportFragmentManager().findFragmentByTag("goldInadequateDialog") != null);
        assertFalse(ring.isFinishing());
    }
}
