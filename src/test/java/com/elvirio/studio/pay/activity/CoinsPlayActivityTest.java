package com.elvirio.studio.pay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.elvirio.studio.library.view.GeneralRefreshView;
import com.elvirio.studio.pay.R;
import com.telvivo.superengine.activity.MainActivity;
import com.telvivo.superengine.host.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class CoinsPlayActivityTest {

    private ApiServer server;

    @Before
    public void logIn() {
        server = AppHost.startServer();
        AppHost.logIn(AppHost.register("coins-device", 1));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void explore() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(com.telvivo.superengine.R.id.fragment_me_recharge_coins_view).performClick();
        Activity store = AppHost.startNextActivity();
        assertEquals(CoinsPlayActivity.class, store.getClass());
        GeneralRefreshView refresh = store.findViewById(R.id.general_refresh_content_view);
        AppHost.idleUntil(() -> refresh.getBaseAdapter().getItemCount() > 0);
        ShadowLooper.idleMainLooper();
        System.out.println("TEXTS " + AppHost.texts(store.getWindow().getDecorView()));
        System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
        System.out.println("FRAGS " + ((CoinsPlayActivity) store).getSupportFragmentManager().getFragments());
    }
}
