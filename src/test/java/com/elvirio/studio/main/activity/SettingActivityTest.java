/*
 * Tests the settings screen for a logged-in user. The logout test opens the main screen and
 * connects the IM client. It then clicks sign out and confirms the dialog. It expects every open
 * screen to finish, the splash screen to start, the stored token and user info to be cleared, and
 * the IM client to be signed out. The other test checks the shown version and that the feedback
 * entry opens the feedback screen. Each test gets a fresh server, user and settings activity.
 */
package com.elvirio.studio.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.elvirio.studio.library.application.App;
import com.elvirio.studio.library.manager.AppUserManager;
import com.elvirio.studio.library.utils.StringUtils;
import com.elvirio.studio.library.utils.Tools;
import com.telvivo.superengine.R;
import com.telvivo.superengine.activity.MainActivity;
import com.telvivo.superengine.activity.SplashActivity;
import com.telvivo.superengine.host.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus;
import standin.server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private ApiServer server;
    private SettingActivity settings;

    @Before
    public void logInAndOpenSettings() {
        server = AppHost.startServer();
        AppHost.logIn(AppHost.register("setting-device", 1));
        // The settings activity is launched before each test, so both tests start from the same
        // screen.
        settings = AppHost.launch(SettingActivity.class, new Intent());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void logoutAsksFirstThenClosesTheScreensAndClearsTheUserOnTheWayToTheSplashScreen() throws Exception {
        // Main is launched here so the test can check later that logout finishes it too, not only
        // settings.
        Activity main = AppHost.launch(MainActivity.class, new Intent());
        ((App) App.mContext).connectRong(null, AppUserManager.Instance().getUserId());
        // The IM connection is awaited before logout, so the final SIGN_OUT status comes from
        // logging out and not from a connection that never started.
        AppHost.idleUntil(() -> RongIMClient.getInstance().getCurrentConnectionStatus() == ConnectionStatus.CONNECTED);
        // Activity starts queued by main or by connecting are drained here. Afterwards the only
        // queued start can come from the logout flow.
        while (AppHost.hasNextActivity()) {
            AppHost.startNextActivity();
        }

        settings.findViewById(R.id.activity_setting_sign_out_view).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to log out?", shadowOf(dialog).getMessage().toString());
        // Clicking sign out only asks; until the positive button is pressed, no activity is
        // started.
        assertFalse(AppHost.hasNextActivity());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The confirmation's work is posted to the main looper, so it is idled before the test
        // looks for the next activity.
        ShadowLooper.idleMainLooper();

        Activity splash = AppHost.startNextActivity();
        assertEquals(SplashActivity.class, splash.getClass());
        assertTrue(settings.isFinishing());
        assertTrue(main.isFinishing());
        // The splash screen, started by logout, is the only one of the three activities left
        // running.
        assertFalse(splash.isFinishing());
        assertNull(AppUserManager.Instance().getServerToken());
        // The user info is stored under the "userInfo" data parameter; after logout that entry is
        // empty.
        assertTrue(StringUtils.isEmpty(Tools.getDataParam("userInfo")));
        assertEquals(ConnectionStatus.SIGN_OUT, RongIMClient.getInstance().getCurrentConnectionStatus());
    }

    @Test
    public void theFeedbackEntryOpensFeedbackAndTheVersionIsShown() throws Exception {
        // The version view shows the string "2.1.1".
        assertEquals("2.1.1", ((TextView) settings.findViewById(R.id.activity_setting_version_tv)).getText().toString());

        settings.findViewById(R.id.activity_setting_feedback_view).performClick();

        assertEquals(FeedBackActivity.class, AppHost.startNextActivity().getClass());
    }
}
