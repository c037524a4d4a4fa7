/*
 * Tests the incoming video call screen, with a Peer acting as the caller. The peer fetches a
 * channel token as itself and invites the app's user over RTM with its id, nickname, call path 3
 * and locale es. ring waits until the app starts an activity and casts it, so each test begins
 * with the screen already ringing. The tests cover picking up after a permission request,
 * declining, answering with too few coins, and the background path through a notification to the
 * main screen. Each test gets its own server, and teardown ends the call, makes the peer leave and
 * stops the server.
 */
package com.elvirio.studio.interact.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.elvirio.studio.interact.R;
import com.elvirio.studio.library.manager.AppUserManager;
import com.elvirio.studio.library.network.OkHttpManager;
import com.elvirio.studio.library.utils.Tools;
import com.google.gson.JsonParser;
import com.telvivo.superengine.activity.MainActivity;
import com.telvivo.superengine.host.AppHost;
import com.telvivo.superengine.host.CallHost;
import com.telvivo.superengine.host.Peer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import standin.server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class RemoteCallActivityTest {

    /**
     * The three permissions granted by hand in the pick-up tests.
     */
    private static final String[] CALL_PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private final ApiServer server = AppHost.startServer();
    private String me;
    private Peer peer;
    private String channelId;

    @Before
    public void logInAndMeetThePeer() throws Exception {
        AppHost.logIn(AppHost.register("callee-device", 1));
        me = AppUserManager.Instance().getUserId();
        peer = new Peer("caller-device");
        CallHost.logInRtm(me, peer);
        CallHost.letSoundsPlay();
    }

    @After
    public void hangUpAndStop() {
        CallHost.endCall();
        peer.leave();
        server.stop();
    }

    /** The peer opens a channel to the app's user and invites it. */
    private void peerCalls() throws Exception {
        // Posted with the peer's server token, so the server records the peer as the caller. The
        // channelId in the reply is kept so the peer can join the channel later.
        channelId = JsonParser.parseString(CallHost.postAs(peer.serverToken, "api/communication/real_time_video/token/get",
                "{\"caller\":\"" + peer.userId + "\",\"answer\":\"" + me + "\",\"callPath\":\"3\"}"))
                .getAsJsonObject().get("channelId").getAsString();
        // A LinkedHashMap keeps the invitation fields in insertion order.
        Map<String, Object> caller = new LinkedHashMap<>();
        caller.put("userId", peer.userId);
        caller.put("nickName", peer.nickName);
        caller.put("callPath", 3);
        caller.put("locale", "es");
        peer.call(me, channelId, caller);
    }

    private RemoteCallActivity ring() throws Exception {
        peerCalls();
        // The invitation arrives asynchronously, so ring waits until some activity has been
        // started before taking it.
        AppHost.idleUntil(AppHost::hasNextActivity);
        return (RemoteCallActivity) CallHost.startNextActivity();
    }

    @Test
    public void anInvitationRingsAndPickingUpAsksForThePermissionsThenJoinsUntilTheCallerHangsUp() throws Exception {
        RemoteCallActivity ring = ring();
        assertTrue(AppHost.texts(ring.getWindow().getDecorView()).contains(peer.nickName));

        ring.findViewById(R.id.activity_remote_call_pick_up_bt).performClick();
        // Picking up without the permissions requests them with code 10040. The test grants them
        // and then delivers the result by hand, because Robolectric does not call back by itself.
        assertEquals(10040, shadowOf(ring).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CALL_PERMISSIONS);
        ring.onRequestPermissionsResult(10040, CALL_PERMISSIONS, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // The peer sees the acceptance with locale en, not the es it sent in the invitation.
        peer.await("accepted en");
        AppHost.idleUntil(() -> ring.findViewById(R.id.activity_remote_calling_group).isShown());

        peer.joinCall(channelId);
        peer.await("user joined");
        TextView callTime = ring.findViewById(R.id.activity_remote_call_down_time_tv);
        // The call-time text is awaited until it is non-empty, after the peer has joined. Then the
        // peer hangs up, which must finish the screen and report 4 then 10.
        AppHost.idleUntil(() -> callTime.length() > 0);
        peer.hangUp();
        AppHost.idleUntil(ring::isFinishing);
        peer.await("member left " + me);
        assertEquals(Arrays.asList(4, 10), CallHost.reportedCallEvents());
    }

    @Test
    public void declineRefusesTheCaller() throws Exception {
        RemoteCallActivity ring = ring();
        ring.findViewById(R.id.activity_remote_call_decline_bt).performClick();
        peer.await("refused");
        assertTrue(ring.isFinishing());
        assertEquals(Collections.singletonList(3), CallHost.reportedCallEvents());
    }

    @Test
    public void withTooFewCoinsToAnswerTheCallIsRefusedAndTheLowBalanceDialogShows() throws Exception {
        // Before the ring, this user pays for a gift to the peer, with fromGiftBag false. This is
        // the spending the test name ties to too few coins.
        new OkHttpManager().postSync(Tools.getCompleteUrl("api/gift/v2/give"),
                "{\"receiverUserId\":\"" + peer.userId + "\",\"giftCode\":1,\"type\":1,\"fromGiftBag\":false}", true);
        // The permissions are granted up front, so picking up goes straight to the balance
        // outcome: a refusal, the low-balance dialog and the single event 15.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CALL_PERMISSIONS);
        RemoteCallActivity ring = ring();
        ring.findViewById(R.id.activity_remote_call_pick_up_bt).performClick();
        peer.await("refused");
        AppHost.idleUntil(() -> ring.getSupportFragmentManager().findFragmentByTag("goldInadequateDialog") != null);
        assertEquals(Collections.singletonList(15), CallHost.reportedCallEvents());
    }

    @Test
    public void inTheBackgroundANotificationLeadsThroughTheMainScreenToTheAnswerScreen() throws Exception {
        ActivityManager activityManager = (ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Marks the app's own process as IMPORTANCE_CACHED, so the app sees itself as in the
        // background when the invitation arrives.
        ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo(
                RuntimeEnvironment.getApplication().getPackageName(), 1, null);
        background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(activityManager).setProcesses(Collections.singletonList(background));
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);

        peerCalls();
        // The invitation must produce the notification with id 10013, and its content intent must
        // carry the channel id.
        AppHost.idleUntil(() -> shadowOf(notifications).getNotification(10013) != null);
        Notification notification = shadowOf(notifications).getNotification(10013);
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(channelId, opened.getStringExtra("channelId"));

        // Starting the main screen with that intent must lead on to the answer screen, which must
        // show the caller's nickname.
        Robolectric.buildActivity(MainActivity.class, opened).setup();
        RemoteCallActivity ring = (RemoteCallActivity) CallHost.startNextActivity();
        assertNotNull(ring);
        assertTrue(AppHost.texts(ring.getWindow().getDecorView()).contains(peer.nickName));
    }
}
