/*
 * Tests the free-call invite screen opened from a push deep link, for a logged-in caller and a
 * given callee. Each test launches the invite and clicks its confirm view. The first test expects
 * the call screen to start with channel info attached and the invite to finish. The second covers
 * a caller without call time: the invite shows the insufficient-coins dialog, unless the invite's
 * call path carries a free minute, which opens the call. A server is started before each test and
 * stopped after it.
 */
package com.elvirio.studio.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;

import com.elvirio.studio.library.entity.ChannelInfo;
import com.elvirio.studio.library.manager.AppUserManager;
import com.telvivo.superengine.R;
import com.telvivo.superengine.host.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class FreeCallInviteActivityTest {

    private ApiServer server;

    @Before
    public void setUp() {
        server = AppHost.startServer();
        // Camera, microphone and storage permissions are granted to the test application up front,
        // so the activity finds them already held when the call starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The push's deep link to the invite, from a logged-in user to userId. */
    private FreeCallInviteActivity invite(String userId, int callPath) {
        // Only userId and callPath vary; the nickname, age and gender query values are fixed, and
        // the first test checks the nickname shown against this link.
        Uri link = Uri.parse("biu://com.telvivo.superengine/FreeCallInvite/params?userId=" + userId
                + "&nickName=Lena&age=23&gender=1&callPath=" + callPath);
        return AppHost.launch(FreeCallInviteActivity.class, new Intent(Intent.ACTION_VIEW, link));
    }

    @Test
    public void withCallTimeTheInviteOpensTheCall() throws Exception {
        // The callee is registered first and only its user id is kept. The caller then registers
        // and logs in, so the invite is sent from the caller's account to the callee.
        String callee = AppUserManager.Instance().getUserDetailInfo(AppHost.register("callee-device", 1)).getUserInfo().getUserId();
        AppHost.logIn(AppHost.register("caller-device", 1));
        FreeCallInviteActivity invite = invite(callee, 6);
        // The name view shows the nickName query parameter from the deep link.
        assertEquals("Lena", ((android.widget.TextView) invite.findViewById(R.id.activity_free_call_invite_name_tv)).getText().toString());

        invite.findViewById(R.id.activity_free_call_invite_confirm_view).performClick();
        // The confirm click ends in an asynchronous activity start, so the test idles until one is
        // queued before reading it.
        AppHost.idleUntil(AppHost::hasNextActivity);

        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The class name is compared as a string; the test does not import the call activity's
        // class.
        assertEquals("com.elvirio.studio.interact.activity.LocalCallActivity", call.getComponent().getClassName());
        assertNotNull(call.getSerializableExtra("channelInfo"));
        // Once it has handed off to the call screen, the invite activity finishes itself.
        assertTrue(invite.isFinishing());
    }

    @Test
    public void withoutCallTimeTheInviteOffersCoinsUnlessItsCallIsFree() throws Exception {
        AppHost.logIn(AppHost.register("caller-device", 1));
        // 100001 is a seeded anchor at 60 coins a minute; a new user holds 20
        FreeCallInviteActivity invite = invite("100001", 6);

        invite.findViewById(R.id.activity_free_call_invite_confirm_view).performClick();
        // With too few coins, no activity is started; the test waits for the dialog fragment
        // registered under this tag instead.
        AppHost.idleUntil(() -> invite.getSupportFragmentManager().findFragmentByTag("goldInadequateDialog") != null);

        // a free call's path (Free_Chat_Then_Charge): its free minute opens the call
        invite("100001", 14).findViewById(R.id.activity_free_call_invite_confirm_view).performClick();
        // Path 14 opens the call even though the same anchor just triggered the coin dialog on
        // path 6.
        AppHost.idleUntil(AppHost::hasNextActivity);
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The free minute from path 14 arrives in the call's channel info as 60 free seconds.
        assertEquals(60, ((ChannelInfo) call.getSerializableExtra("channelInfo")).getFreeSeconds());
    }
}
