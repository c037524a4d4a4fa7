/*
 * Walks account deletion from the settings screen. The user checks two of four reason checkboxes,
 * confirms the dialog, and the reasons are sent to the server with the user id. Then the settings
 * and delete screens finish, the server token is cleared and the splash screen opens. Logging in
 * from splash afterwards leads to registration, because the device the account was registered with
 * now counts as unregistered.
 */
package com.elvirio.studio.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.elvirio.studio.library.manager.AppUserManager;
import com.elvirio.studio.library.manager.ThinkingStatisticsManager;
import com.elvirio.studio.sign.activity.RegisterActivity;
import com.telvivo.superengine.R;
import com.telvivo.superengine.activity.SplashActivity;
import com.telvivo.superengine.host.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import standin.server.ApiServer;
import standin.server.SettingApi;

@RunWith(RobolectricTestRunner.class)
public class DeleteAccountActivityTest {

    private ApiServer server;

    @Before
    public void startServer() {
        server = AppHost.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void theCheckedReasonsAreSentThenTheDeviceCountsAsUnregistered() throws Exception {
        // Registering with the statistics device id ties the account to this device, which the
        // last step depends on.
        AppHost.logIn(AppHost.register(ThinkingStatisticsManager.Instance().getDeviceId(), 1));
        String userId = AppUserManager.Instance().getUserId();
        Activity settings = AppHost.launch(SettingActivity.class, new Intent());

        settings.findViewById(R.id.activity_setting_delete_account_view).performClick();
        // Opening the delete screen is asynchronous, so the test waits until an activity start is
        // pending.
        AppHost.idleUntil(AppHost::hasNextActivity);
        Activity delete = AppHost.startNextActivity();
        ViewGroup reasons = delete.findViewById(R.id.activity_delete_account_content_view);
        assertEquals(Arrays.asList("I found someone", "I do not like the app", "It costs too much", "Something else"),
                AppHost.texts(reasons));
        ((CheckBox) reasons.getChildAt(1)).setChecked(true);
        ((CheckBox) reasons.getChildAt(3)).setChecked(true);

        delete.findViewById(R.id.activity_delete_account_submit_view).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // In this dialog the negative button is the one that goes on with the deletion.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.idleUntil(AppHost::hasNextActivity);

        Activity splash = AppHost.startNextActivity();
        assertEquals(SplashActivity.class, splash.getClass());
        assertTrue(delete.isFinishing() && settings.isFinishing());
        assertNull(AppUserManager.Instance().getServerToken());
        // The exact JSON the server recorded: userId, then the checked reasons as strings.
        assertEquals("{\"userId\":\"" + userId + "\",\"reasons\":[\"2\",\"4\"]}", SettingApi.deletions(server).get(0).toString());

        // Login from splash now goes to registration, because the account tied to this device is
        // gone.
        splash.findViewById(R.id.activity_splash_login_bt).performClick();
        AppHost.idleUntil(AppHost::hasNextActivity);
        assertEquals(RegisterActivity.class, AppHost.startNextActivity().getClass());
    }
}
