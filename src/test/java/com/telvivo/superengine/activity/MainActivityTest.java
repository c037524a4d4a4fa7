/*
 * Opens the main screen for a registered, logged-in user against a local API server and checks its
 * tabs, back-to-exit handling and the event-bus events it reacts to. Each test gets a fresh
 * server, user and fully set-up MainActivity, kept in the controller so later tests can send new
 * intents. The tabs map in order to the Discover, Message and Me fragments held by the pager.
 * Event tests post on the app's event bus and wait for the effects to reach the user manager or
 * the IM cache.
 */
package com.telvivo.superengine.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.elvirio.studio.library.event.FindCoinsEvent;
import com.elvirio.studio.library.manager.AppUserManager;
import com.elvirio.studio.library.manager.EventBusManager;
import com.elvirio.studio.main.event.FcmTokenEvent;
import com.elvirio.studio.message.fragment.MessageFragment;
import com.google.android.material.tabs.TabLayout;
import com.telvivo.superengine.R;
import com.telvivo.superengine.fragment.DiscoverFragment;
import com.telvivo.superengine.fragment.MeFragment;
import com.telvivo.superengine.host.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import io.rong.imkit.RongContext;
import standin.server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ApiServer server;
    /**
     * Kept alongside the activity so a test can deliver a new intent through the same lifecycle
     * controller.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void logInAndOpenMain() throws Exception {
        server = AppHost.startServer();
        AppHost.logIn(AppHost.register("main-device", 1));
        // setup() takes the activity through create, start, resume and visible, so its views and
        // fragments exist when the tests read them.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Read on every call rather than cached, so it always reflects the activity's current view
     * tree.
     */
    private ViewPager pager() {
        return main.findViewById(R.id.activity_main_pager_view);
    }

    @Test
    public void theThreeTabsShowTheirScreensAndShowTabGoesBackToDiscover() throws Exception {
        TextView coins = main.findViewById(R.id.fragment_discover_coins_tv);
        // The Discover tab shows the user's coins once its coin request has returned; 20 is the
        // balance the server returns for this user.
        AppHost.idleUntil(() -> "20".equals(coins.getText().toString()));
        TabLayout tabs = main.findViewById(R.id.activity_main_tab_view);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Discover", tabs.getTabAt(0).getText().toString());
        assertEquals("Message", tabs.getTabAt(1).getText().toString());
        assertEquals("Me", tabs.getTabAt(2).getText().toString());
        assertNotNull(tabs.getTabAt(2).getIcon());

        tabs.getTabAt(2).select();
        // Idling the main looper applies the tab selection to the pager and attaches the Me
        // fragment's view.
        ShadowLooper.idleMainLooper();
        assertEquals(2, pager().getCurrentItem());
        // The fragment manager lists the fragments in tab order, so index 2 is Me, 1 is Message
        // and 0 is Discover.
        assertTrue(main.getSupportFragmentManager().getFragments().get(2) instanceof MeFragment);
        assertTrue(main.getSupportFragmentManager().getFragments().get(1) instanceof MessageFragment);
        assertTrue(main.getSupportFragmentManager().getFragments().get(0) instanceof DiscoverFragment);
        // isShown checks the Me view and every ancestor, so it proves the selected page is
        // actually displayed.
        assertTrue(main.getSupportFragmentManager().getFragments().get(2).getView().isShown());

        // A new intent with showTab set to "discover" reaches the running activity and switches
        // the pager back to page 0.
        controller.newIntent(new Intent().putExtra("showTab", "discover"));
        assertEquals(0, pager().getCurrentItem());
    }

    @Test
    public void aSecondBackPressWithinTwoSecondsClosesTheApp() {
        // The first back press only shows the reminder toast and keeps the activity open.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        // The second press comes straight after the first, well inside the window, so the activity
        // finishes.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    @Test
    public void theEventsUploadTheTokenFetchImUsersAndRefreshTheCoins() throws Exception {
        // An FCM token event makes the activity upload the token, and the user manager then holds
        // it as its push token.
        EventBusManager.Instance().post(new FcmTokenEvent("fcm-1"));
        AppHost.idleUntil(() -> "fcm-1".equals(AppUserManager.Instance().getPushToken()));

        // The IM user cache starts empty for this user id, so the later non-null entry must have
        // come from a fetch triggered after the main screen opened.
        assertEquals(null, RongContext.getInstance().getUserInfo("100001"));
        AppHost.idleUntil(() -> RongContext.getInstance().getUserInfo("100001") != null);
        assertEquals("100001", RongContext.getInstance().getUserInfo("100001").getUserId());

        // Coins are reset to "0" so reaching 20 proves the FindCoinsEvent triggered a fresh coin
        // request.
        AppUserManager.Instance().refreshCoins("0");
        EventBusManager.Instance().post(new FindCoinsEvent());
        AppHost.idleUntil(() -> AppUserManager.Instance().getCoins() == 20);
    }
}
