/*
 * Covers the coin store reached from the me tab. It checks the product and subscription lists, the
 * balance, the lottery dialog the store adds on open, the buttons to the coins log, recharge
 * rewards and turntable, and purchases made through the PlayDouble billing shadow. Each test
 * starts a pay server, registers and logs in a device, then opens the store through the main
 * screen. Setup waits until products have loaded and the lottery dialog is attached, because
 * several tests inspect or dismiss it. Balances are read from both the app's user manager and the
 * server, and the tests compare the two.
 */
package com.elvirio.studio.pay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.elvirio.studio.library.entity.ProductOutInfo;
import com.elvirio.studio.library.manager.AppUserManager;
import com.elvirio.studio.library.view.GeneralRefreshView;
import com.elvirio.studio.main.activity.MyCoinsActivity;
import com.elvirio.studio.pay.R;
import com.elvirio.studio.pay.adapter.CoinsProductAdapter;
import com.telvivo.superengine.activity.BusinessNetWebActivity;
import com.telvivo.superengine.activity.MainActivity;
import com.telvivo.superengine.host.AppHost;
import com.telvivo.superengine.host.PayHost;
import com.telvivo.superengine.host.PlayDouble;
import com.telvivo.superengine.host.TaskHost;
import com.telvivo.superengine.view.AlertLotteryAwardDialog;
import com.telvivo.superengine.view.AlertLotteryDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class CoinsPlayActivityTest {

    private ApiServer server;
    private CoinsPlayActivity store;
    private GeneralRefreshView products;

    @Before
    public void openTheStoreFromTheMeTab() throws Exception {
        server = PayHost.startServer();
        AppHost.logIn(AppHost.register("coins-device", 1));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(com.telvivo.superengine.R.id.fragment_me_recharge_coins_view).performClick();
        store = (CoinsPlayActivity) AppHost.startNextActivity();
        products = store.findViewById(R.id.general_refresh_content_view);
        // Both conditions are awaited because the dialog is added only after the store opens, and
        // tests that dismiss it would otherwise race its arrival.
        AppHost.idleUntil(() -> products.getBaseAdapter().getItemCount() > 0 && lotteryDialog() != null);
    }

    @After
    public void stopServer() {
        PayHost.stopServer(server);
    }

    /**
     * Returns null until the store has added the dialog tagged "lotteryDialog". The class of what
     * it returns tells the award dialog apart from the plain lottery dialog.
     */
    private Fragment lotteryDialog() {
        return store.getSupportFragmentManager().findFragmentByTag("lotteryDialog");
    }

    /**
     * Reads the balance from the server as a string in the response data, so checks do not rest on
     * the app's own count.
     */
    private String serverCoins() {
        return PayHost.post("api/person/center/find/coins", "{}").getData();
    }

    @Test
    public void theStoreShowsTheProductsTheSubscriptionsTheBalanceAndTheWaitingPrize() throws Exception {
        List<String> ids = new ArrayList<>();
        for (ProductOutInfo info : ((CoinsProductAdapter) products.getBaseAdapter()).getObjects()) {
            ids.add(info.getProductId());
        }
        // The order is asserted: the activity pack and the max VIP entry come before the four coin
        // packs.
        assertEquals(Arrays.asList("biu_activity_coins", "max_svip", "biu_coins_100", "biu_coins_500", "biu_coins_1000", "biu_coins_3000"), ids);
        List<String> texts = AppHost.texts(store.getWindow().getDecorView());
        assertTrue(texts.containsAll(Arrays.asList("20", "Lucky spin", "7-day coin subscription", "$4.99 / week", "300+700")));
        assertTrue(lotteryDialog() instanceof AlertLotteryAwardDialog);

        // Play is not there: the store says so, and a product tap starts no billing flow
        AppHost.idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Google Play payment is not available", ShadowToast.getTextOfLatestToast());
        // Row 3 is biu_coins_500. With billing unavailable, tapping it must start no activity.
        PayHost.clickRow(products, 3);
        assertFalse(AppHost.hasNextActivity());
    }

    @Test
    public void theButtonsOpenTheCoinsLogTheRechargeRewardAndTheTurntablePage() throws Exception {
        ((DialogFragment) lotteryDialog()).dismissAllowingStateLoss();
        // The lottery dialog is dismissed first so that the taps reach the store's own buttons.
        store.findViewById(R.id.activity_coins_play_recode_ib).performClick();
        assertEquals(MyCoinsActivity.class, AppHost.startNextActivity().getClass());

        // Points the recharge reward route at a plain DialogFragment class for this step. The
        // finally block puts back the previous target so later tests get the real dialog.
        Object previous = PayHost.routeFragment("/main/RechargeRewardDialog", DialogFragment.class);
        try {
            store.findViewById(R.id.activity_coins_receive_reward_tv).performClick();
            AppHost.idleUntil(() -> store.getSupportFragmentManager().findFragmentByTag("rechargeRewardDialog") != null);
        } finally {
            PayHost.restoreRoute("/main/RechargeRewardDialog", previous);
        }

        store.findViewById(R.id.layout_turntable).performClick();
        // The turntable button goes out by deep link; followDeepLink starts whatever the link
        // resolves to, here the web page titled Lucky Spin.
        Activity page = PayHost.followDeepLink();
        assertEquals(BusinessNetWebActivity.class, page.getClass());
        assertEquals("Lucky Spin", ((TextView) page.findViewById(com.telvivo.superengine.R.id.header_layout_content_tv)).getText().toString());
    }

    @Test
    @Config(shadows = PlayDouble.class, instrumentedPackages = "com.android.billingclient.api")
    public void aCoinPurchaseThatTheServerDoesNotConfirmGrantsNothing() throws Exception {
        // With the shadow, prices come from billing. Waiting until row 3 shows USD4.99 makes sure
        // the product details are in place before the tap.
        AppHost.idleUntil(() -> "USD4.99".equals(((CoinsProductAdapter) products.getBaseAdapter()).getObjects().get(3).getOriginalPrice()));
        ((DialogFragment) lotteryDialog()).dismissAllowingStateLoss();

        // The server is not told to confirm this purchase. After billing, the store shows the
        // plain lottery dialog, and the balance stays at 20 on both the server and the app.
        PayHost.clickRow(products, 3);
        AppHost.idleUntil(() -> lotteryDialog() instanceof AlertLotteryDialog);

        assertEquals("20", serverCoins());
        assertEquals(20, AppUserManager.Instance().getCoins());
    }

    @Test
    @Config(shadows = PlayDouble.class, instrumentedPackages = "com.android.billingclient.api")
    public void aConfirmedCoinPurchaseAddsTheProductsCoins() throws Exception {
        // Once the shadow answers the server's checks, the purchase below is confirmed and
        // credited.
        PlayDouble.answerServerChecks(server);
        AppHost.idleUntil(() -> "USD4.99".equals(((CoinsProductAdapter) products.getBaseAdapter()).getObjects().get(3).getOriginalPrice()));

        PayHost.clickRow(products, 3);
        // Worked numbers: the starting balance of 20 plus the 550 credited for row 3 gives 570.
        AppHost.idleUntil(() -> AppUserManager.Instance().getCoins() == 570);

        assertEquals("570", serverCoins());
        assertEquals("Success", ShadowToast.getTextOfLatestToast());

        // the purchase counts for the day's recharge rewards
        store.findViewById(R.id.activity_coins_receive_reward_tv).performClick();
        // The same 550 coins count toward the day's recharge reward, shown as 550/1000.
        AppHost.idleUntil(() -> store.getSupportFragmentManager().findFragmentByTag("rechargeRewardDialog") != null
                && AppHost.texts(store.getSupportFragmentManager().findFragmentByTag("rechargeRewardDialog").getView()).contains("550/1000"));
    }

    @Test
    @Config(shadows = PlayDouble.class, instrumentedPackages = "com.android.billingclient.api")
    public void aBoughtCoinSubscriptionGivesItsDailyCoinsOnceADay() throws Exception {
        PlayDouble.answerServerChecks(server);
        RecyclerView subscriptions = store.findViewById(R.id.rvSubCoin);
        // Two subscription rows must be loaded before the first one can be tapped.
        AppHost.idleUntil(() -> subscriptions.getAdapter().getItemCount() == 2);

        // Clicking the whole row (NO_ID) buys the week subscription, which takes the server
        // balance from 20 to 320.
        PayHost.clickInRow(subscriptions, 0, android.view.View.NO_ID);
        // the week subscription is bought: its row turns into the daily claim
        AppHost.idleUntil(() -> AppHost.texts(store.getWindow().getDecorView()).contains("Receive"));
        assertEquals("320", serverCoins());

        // Clicking the state label of the same row claims the day's coins, taking 320 to 420. A
        // second claim through the API for the same product is then answered with code 10409.
        PayHost.clickInRow(store.findViewById(R.id.rvSubCoin), 0, R.id.coins_play_item_state_tv);
        AppHost.idleUntil(() -> AppHost.texts(store.getWindow().getDecorView()).contains("Received"));
        assertEquals("420", serverCoins());
        assertEquals(10409, PayHost.post("api/activity/coins_subscribe/daily/sign", "{\"param\":\"biu_coins_sub_week\"}").getCode());

        // the server's next day: the store offers the day's coins again
        TaskHost.passDays(server, 1);
        // After the server moves one day forward, a freshly launched store offers the claim again.
        CoinsPlayActivity later = AppHost.launch(CoinsPlayActivity.class, new Intent());
        AppHost.idleUntil(() -> AppHost.texts(later.getWindow().getDecorView()).contains("Receive"));
    }
}
