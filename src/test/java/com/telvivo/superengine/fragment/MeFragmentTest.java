/*
 * Checks the Me tab of MainActivity: what it shows for a freshly registered user, which page each
 * button opens, and how the VIP entry and badge follow the stored user, a RefreshUserInfoEvent and
 * a RefreshVipEvent. openMe logs the user in, sets MainActivity up, selects tab 2 and returns the
 * view of fragment 2. Routes opened by clicks are recorded through PageHost. stopServer ends any
 * recording a failed test left before it stops the server.
 */
package com.telvivo.superengine.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvirio.studio.library.event.RefreshUserInfoEvent;
import com.elvirio.studio.library.event.RefreshVipEvent;
import com.elvirio.studio.library.manager.AppUserManager;
import com.elvirio.studio.library.manager.EventBusManager;
import com.elvirio.studio.main.activity.SettingActivity;
import com.google.android.material.tabs.TabLayout;
import com.telvivo.superengine.R;
import com.telvivo.superengine.activity.MainActivity;
import com.telvivo.superengine.host.AppHost;
import com.telvivo.superengine.host.PageHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

import standin.server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class MeFragmentTest {

    private ApiServer server;

    @Before
    public void startServer() {
        server = AppHost.startServer();
    }

    @After
    public void stopServer() throws Exception {
        PageHost.stopRecordingPaths();
        server.stop();
    }

    private static View openMe(String userDetail) {
        AppHost.logIn(userDetail);
        // Selecting tab 2 and idling the looper brings the Me page up; fragment 2 of the support
        // fragment manager is then taken as that page.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.activity_main_tab_view)).getTabAt(2).select();
        ShadowLooper.idleMainLooper();
        return main.getSupportFragmentManager().getFragments().get(2).getView();
    }

    private static Object vipBadge(View me) {
        // Index 2 of the relative compound drawables is the end drawable; null means no badge is
        // shown.
        return ((TextView) me.findViewById(R.id.fragment_me_name_age_tv)).getCompoundDrawablesRelative()[2];
    }

    @Test
    public void theMeTabShowsTheUserAndItsButtonsOpenTheirPages() throws Exception {
        View me = openMe(AppHost.register("me-device", 2));

        // The expected name, age, ID and country are what the server gives the first registered
        // user.
        assertTrue(AppHost.texts(me).containsAll(Arrays.asList("Me", "Guest0001, 18", "ID:500001", "United States")));
        assertNull(vipBadge(me));
        assertEquals(View.VISIBLE, me.findViewById(R.id.fragment_me_recharge_vip_view).getVisibility());
        TextView genderCountry = me.findViewById(R.id.fragment_me_gender_country_tv);
        assertEquals(R.mipmap.icon_man_center, shadowOf(genderCountry.getCompoundDrawablesRelative()[0]).getCreatedFromResId());
        ImageView avatar = me.findViewById(R.id.fragment_me_avatar_iv);
        assertEquals(R.mipmap.defalut_circle_man, shadowOf(avatar.getDrawable()).getCreatedFromResId());

        // Starts recording; stopRecordingPaths returns the recorded paths in click order.
        PageHost.recordPaths();
        me.findViewById(R.id.fragment_me_task_center_bt).performClick();
        me.findViewById(R.id.fragment_me_recharge_vip_view).performClick();
        me.findViewById(R.id.fragment_me_recharge_coins_view).performClick();
        assertEquals(Arrays.asList("/main/TaskCenterActivity", "/pay/GooglePayActivity", "/pay/CoinsPlayActivity"),
                PageHost.stopRecordingPaths());

        me.findViewById(R.id.fragment_me_setting_bt).performClick();
        // Settings opens its activity directly, not through a path, so it is found as the next
        // started activity.
        assertEquals(SettingActivity.class, AppHost.startNextActivity().getClass());
    }

    @Test
    public void theMePageAddedOnItsOwnLoadsAsItsSelectedTabDoes() throws Exception {
        // Makes the user VIP by editing the login text; this depends on the exact text
        // "vipFlag":false, without which replace changes nothing.
        AppHost.logIn(AppHost.register("vip-device", 1).replace("\"vipFlag\":false", "\"vipFlag\":true"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // added directly, not through a pager, so no pager tells it that it is visible
        MeFragment me = new MeFragment();
        // commitNow creates the view at once, so the VIP entry can be checked right away; it must
        // be INVISIBLE here, as it is when the tab is selected.
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, me).commitNow();
        assertEquals(View.INVISIBLE, me.getView().findViewById(R.id.fragment_me_recharge_vip_view).getVisibility());
    }

    @Test
    public void theRefreshReloadsTheUserAndTheVipEventSetsTheBadge() throws Exception {
        View me = openMe(AppHost.register("vip-device", 1).replace("\"vipFlag\":false", "\"vipFlag\":true"));
        assertNotNull(vipBadge(me));
        assertEquals(View.INVISIBLE, me.findViewById(R.id.fragment_me_recharge_vip_view).getVisibility());

        // the server knows the user as not VIP
        EventBusManager.Instance().post(new RefreshUserInfoEvent());
        // The reload brings the server's non-VIP record, which makes the entry visible and clears
        // the stored VIP flag.
        AppHost.idleUntil(() -> me.findViewById(R.id.fragment_me_recharge_vip_view).getVisibility() == View.VISIBLE);
        assertFalse(AppUserManager.Instance().vipFlag());

        // Asserted without idling the looper, so the badge must change while the event is posted.
        EventBusManager.Instance().post(new RefreshVipEvent(true, "vip_month"));
        assertNotNull(vipBadge(me));
        EventBusManager.Instance().post(new RefreshVipEvent(false, null));
        assertNull(vipBadge(me));
    }
}
