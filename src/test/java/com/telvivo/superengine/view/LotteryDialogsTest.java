/*
 * Checks two lottery dialogs of the coin store against a fresh ApiServer per test. Backing out
 * with a spin left offers the spin, whose confirm leaves for a web page through a deep link. A
 * waiting prize is claimed only after the server's purchase check confirms the Play sale.
 */
package com.telvivo.superengine.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.elvirio.studio.pay.activity.CoinsPlayActivity;
import com.telvivo.superengine.R;
import com.telvivo.superengine.activity.BusinessNetWebActivity;
import com.telvivo.superengine.host.AppHost;
import com.telvivo.superengine.host.PayHost;
import com.telvivo.superengine.host.PlayDouble;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import standin.server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class LotteryDialogsTest {

    private ApiServer server;
    private CoinsPlayActivity store;

    /** The store, where a new user's spin and waiting prize show. */
    @Before
    public void openTheStore() throws Exception {
        server = PayHost.startServer();
        AppHost.logIn(AppHost.register("lottery-device", 1));
        store = AppHost.launch(CoinsPlayActivity.class, new Intent().putExtra("bundle", new Bundle()));
        // idleUntil keeps running the looper until both conditions hold, so each test starts with
        // the prize dialog on top of a visible turntable.
        AppHost.idleUntil(() -> dialog() instanceof AlertLotteryAwardDialog
                && store.findViewById(R.id.layout_turntable).getVisibility() == View.VISIBLE);
    }

    @After
    public void stopServer() {
        PayHost.stopServer(server);
    }

    private Fragment dialog() {
        // Both dialogs share this tag, so it returns whichever one is showing.
        return store.getSupportFragmentManager().findFragmentByTag("lotteryDialog");
    }

    private String coins() {
        // Returns the balance as the raw data string, so the asserts compare it as text.
        return PayHost.post("api/person/center/find/coins", "{}").getData();
    }

    @Test
    public void leavingTheStoreWithASpinLeftOffersTheSpinWhoseGoOpensTheTurntable() throws Exception {
        ((DialogFragment) dialog()).dismissAllowingStateLoss();
        // Dismissal commits a fragment transaction that only runs on idle. Without it, the back
        // press and the tag lookup would still see the prize dialog.
        ShadowLooper.idleMainLooper();

        store.onBackPressed();
        ShadowLooper.idleMainLooper();

        AlertLotteryDialog spin = (AlertLotteryDialog) dialog();
        assertTrue(AppHost.texts(spin.getView()).containsAll(java.util.List.of("Lucky Spin", "You have a free spin, try your luck!")));
        // Its confirm both finishes the store and opens a deep link, which followDeepLink resolves
        // to the web activity.
        spin.getView().findViewById(R.id.dialog_alert_lottery_confirm_ib).performClick();
        assertTrue(store.isFinishing());
        assertEquals(BusinessNetWebActivity.class, PayHost.followDeepLink().getClass());
    }

    @Test
    @Config(shadows = PlayDouble.class, instrumentedPackages = "com.android.billingclient.api")
    public void theWaitingPrizeIsClaimedOnlyWhenTheServerConfirmsItsPurchase() throws Exception {
        AlertLotteryAwardDialog prize = (AlertLotteryAwardDialog) dialog();
        View claim = prize.getView().findViewById(R.id.dialog_alert_lottery_confirm_ib);
        ShadowLooper.idleMainLooper();

        // No confirmation predicate is set yet, so the server refuses the sale: the balance stays
        // 20 and the dialog stays added.
        claim.performClick();
        Thread.sleep(600); // the claim button ignores a second tap within 500 ms
        ShadowLooper.idleMainLooper();
        assertEquals("20", coins());
        assertTrue(prize.isAdded());

        PlayDouble.answerServerChecks(server);
        claim.performClick();
        AppHost.idleUntil(() -> !prize.isAdded());
        // 20 plus 550 from the confirmed prize purchase. The oldest-awards query then answers
        // empty, since no prize is waiting.
        assertEquals("570", coins());
        assertEquals("", PayHost.post("api/activity/turntable/find/oldest/awards", "{}").getData());
    }
}
