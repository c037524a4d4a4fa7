/*
 * Opens the turntable web page from a logged-in session and checks the URL it loads, the
 * JavaScript bridge it exposes and the app actions that bridge triggers. The pay-aware server from
 * PayHost is started before each test and stopped through PayHost after it. The bridge methods are
 * called directly on the activity, as page script would call them through the "javaCode"
 * interface. Back presses show that the page gets first chance at back and that a quick second
 * press closes it.
 */
package com.telvivo.superengine.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.elvirio.studio.library.entity.WebInfo;
import com.elvirio.studio.library.manager.AppUserManager;
import com.elvirio.studio.library.utils.Tools;
import com.elvirio.studio.pay.activity.CoinsPlayActivity;
import com.telvivo.superengine.R;
import com.telvivo.superengine.host.AppHost;
import com.telvivo.superengine.host.PayHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class BusinessNetWebActivityTest {

    private ApiServer server;

    @Before
    public void logIn() {
        server = PayHost.startServer();
        // Registering and logging in first gives the session a server token, which the page URL
        // must carry.
        AppHost.logIn(AppHost.register("turntable-device", 1));
    }

    @After
    public void stopServer() {
        PayHost.stopServer(server);
    }

    @Test
    public void theTurntablePageLoadsForTheUserAndItsBridgeDrivesTheApp() throws Exception {
        // The main screen is created and resumed before the turntable is opened, so the turntable
        // opens with the main screen already running.
        Robolectric.buildActivity(MainActivity.class).setup();
        Tools.startTurntableWebView(new WebInfo("Lucky Spin", "http://www.lottery-portal.example/activity/bloomer_mobile/trun_table"), "Biu_test");
        // The turntable opens through a deep link, and followDeepLink returns the activity that
        // link starts.
        BusinessNetWebActivity page = (BusinessNetWebActivity) PayHost.followDeepLink();
        WebView web = page.findViewById(R.id.activity_web_view);

        String token = AppUserManager.Instance().getServerToken();
        // The loaded URL is the given page with the device type and the current token appended;
        // the trailing "&" shows more parameters follow.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://www.lottery-portal.example/activity/bloomer_mobile/trun_table?deviceId=Android&token=" + token + "&"));
        // The activity itself is registered as the "javaCode" bridge, so page script calls its
        // public methods.
        assertSame(page, shadowOf(web).getJavascriptInterface("javaCode"));

        // Play is not there: a prize exchange says so
        page.prizeExchange("{\"type\":3,\"bagId\":\"1\",\"productId\":\"biu_coins_500\"}");
        assertEquals("Google Play payment is not available", ShadowToast.getTextOfLatestToast());
        page.goHomeCoins();
        // The coins screen is started with a bundle whose entrance names the turntable page as its
        // source.
        assertEquals("LuckySpin_Page", ((CoinsPlayActivity) AppHost.startNextActivity()).getIntent().getBundleExtra("bundle").getString("entrance"));
        // Setting local coins to "0" first means reaching 20 can only come from the refresh that
        // updateCoin triggers.
        AppUserManager.Instance().refreshCoins("0");
        page.updateCoin();
        AppHost.idleUntil(() -> AppUserManager.Instance().getCoins() == 20);

        // back goes to the page first; a second back within a second closes it
        page.onBackPressed();
        assertEquals("javascript:jsBridge.onBackPressed()", shadowOf(web).getLastLoadedUrl());
        // The first back press is handed to the page script and leaves the activity open.
        assertFalse(page.isFinishing());
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }
}
