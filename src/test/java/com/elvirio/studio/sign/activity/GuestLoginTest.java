/*
 * Drives guest sign-in from the splash screen's login button against a local API server started
 * before each test and stopped after it. The first test covers a device the server does not know:
 * the register screen, gender choice, main screen, Me tab artwork and IM connection. The second
 * covers a device registered beforehand that goes straight to the main screen. The third covers a
 * failing request that leaves the splash screen open with a toast. The helper clickAndFollow waits
 * for either outcome of a click, so every test shares the same click-then-follow step.
 */
package com.elvirio.studio.sign.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elvirio.studio.library.manager.AppUserManager;
import com.elvirio.studio.library.manager.ThinkingStatisticsManager;
import com.elvirio.studio.library.utils.Tools;
import com.google.android.material.tabs.TabLayout;
import com.telvivo.superengine.R;
import com.telvivo.superengine.activity.MainActivity;
import com.telvivo.superengine.activity.SplashActivity;
import com.telvivo.superengine.host.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import io.rong.imlib.RongIMClient;
import standin.server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class GuestLoginTest {

    private ApiServer server;
    private Activity splash;

    @Before
    public void openSplash() {
        // The server must be up before the splash activity is launched, because the splash
        // screen's requests go to it.
        server = AppHost.startServer();
        splash = AppHost.launch(SplashActivity.class, new Intent());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Clicks the button and returns whatever activity that click started, or null when only a
     * toast appeared; the failed-login test asserts that null.
     */
    private Activity clickAndFollow(Activity activity, int buttonId) throws Exception {
        activity.findViewById(buttonId).performClick();
        // Waiting on either condition keeps one helper for both paths: success starts an activity,
        // and failure shows a toast without starting one.
        AppHost.idleUntil(() -> AppHost.hasNextActivity() || ShadowToast.getLatestToast() != null);
        return AppHost.startNextActivity();
    }

    @Test
    public void anUnregisteredDeviceRegistersWithTheCheckedGenderAndReachesTheMainScreen() throws Exception {
        Activity register = clickAndFollow(splash, R.id.activity_splash_login_bt);
        assertEquals(RegisterActivity.class, register.getClass());
        // The device id that the register screen receives must be the same one the statistics
        // manager reports, so registration and later logins name the same device.
        String deviceId = ThinkingStatisticsManager.Instance().getDeviceId();
        assertEquals(deviceId, register.getIntent().getStringExtra("deviceId"));

        RadioGroup genders = register.findViewById(R.id.activity_register_gender_rg);
        // Male is checked by default, so the test switches the choice to show that the checked
        // button, not the default, decides the gender sent.
        assertEquals(R.id.activity_register_male_rb, genders.getCheckedRadioButtonId());
        // the app reads gender 2 as male and 1 as female
        assertEquals("2", register.findViewById(R.id.activity_register_male_rb).getTag());
        genders.check(R.id.activity_register_female_rb);
        Activity main = clickAndFollow(register, R.id.activity_register_confirm_bt);

        assertEquals(MainActivity.class, main.getClass());
        // Female was checked, so the stored gender is 1.
        assertEquals(1, AppUserManager.Instance().getUserGender());
        ((TabLayout) main.findViewById(R.id.activity_main_tab_view)).getTabAt(2).select();
        // Idling the main looper lets the tab selection move the pager and attach the Me fragment
        // before its views are read.
        ShadowLooper.idleMainLooper();
        View me = ((MainActivity) main).getSupportFragmentManager().getFragments().get(2).getView();
        TextView genderCountry = me.findViewById(R.id.fragment_me_gender_country_tv);
        // Index 0 of the relative compound drawables is the start drawable, which shows the gender
        // icon beside the gender and country text.
        assertEquals(R.mipmap.icon_woman_center, shadowOf(genderCountry.getCompoundDrawablesRelative()[0]).getCreatedFromResId());
        assertEquals(R.mipmap.defalut_circle_woman,
                shadowOf(((ImageView) me.findViewById(R.id.fragment_me_avatar_iv)).getDrawable()).getCreatedFromResId());
        // Both earlier screens finish once the main screen is reached, so back does not return to
        // sign-in.
        assertTrue(register.isFinishing());
        assertTrue(splash.isFinishing());
        // The test ends only after the IM client reports CONNECTED, so a successful registration
        // must also lead to an IM connection.
        AppHost.idleUntil(() -> RongIMClient.getInstance().getCurrentConnectionStatus()
                == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED);
    }

    @Test
    public void aRegisteredDeviceLogsInToTheMainScreen() throws Exception {
        // The device is registered on the server with gender 1, so the login button logs in
        // instead of opening the register screen.
        AppHost.register(ThinkingStatisticsManager.Instance().getDeviceId(), 1);
        // Clearing the cached user makes the later gender and token checks depend on the login
        // response rather than on what register stored locally.
        AppUserManager.Instance().clearUserDetailInfo();

        Activity main = clickAndFollow(splash, R.id.activity_splash_login_bt);

        assertEquals(MainActivity.class, main.getClass());
        assertTrue(splash.isFinishing());
        assertEquals(1, AppUserManager.Instance().getUserGender());
        assertTrue(AppUserManager.Instance().getServerToken().length() > 0);
    }

    @Test
    public void aFailedLoginShowsTheToastAndStays() throws Exception {
        // Pointing the app's API base at a "gone/" path under the server makes the login request
        // fail.
        Tools.updateDataSp("domainName", server.baseUrl() + "gone/");

        // No activity follows the click, so the helper returns null after the toast appears.
        assertNull(clickAndFollow(splash, R.id.activity_splash_login_bt));

        assertEquals("Network request failed, please try again", ShadowToast.getTextOfLatestToast());
        assertTrue(!splash.isFinishing());
    }
}
