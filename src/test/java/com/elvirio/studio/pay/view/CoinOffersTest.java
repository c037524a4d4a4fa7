/*
 * Tests the coin offer dialogs: the sale dialog from the message tab, the gift bag offered as the
 * store's first product, the dialog listing coin packs, the timed play dialog, and the
 * not-enough-coins dialog that leads to the store. Each test starts a pay server, logs in a new
 * device and builds the main screen, whose fragment manager hosts the dialogs shown through show.
 * Fragment commits and clicks finish on the main looper, so the tests idle it before looking up
 * fragments or checking isAdded.
 */
package com.elvirio.studio.pay.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.elvirio.studio.library.entity.ProductOutInfo;
import com.elvirio.studio.library.view.GeneralRefreshView;
import com.elvirio.studio.library.view.GoldInadequateDialog;
import com.elvirio.studio.pay.R;
import com.elvirio.studio.pay.activity.CoinsPlayActivity;
import com.elvirio.studio.pay.adapter.CoinsDoingAdapter;
import com.telvivo.superengine.activity.MainActivity;
import com.telvivo.superengine.host.AppHost;
import com.telvivo.superengine.host.PayHost;
import com.telvivo.superengine.host.PlayDouble;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class CoinOffersTest {

    private ApiServer server;
    private MainActivity main;

    @Before
    public void logIn() {
        server = PayHost.startServer();
        AppHost.logIn(AppHost.register("offers-device", 1));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void stopServer() {
        PayHost.stopServer(server);
    }

    /** Shows the dialog of the route on the main screen, with the arguments its callers give. */
    private DialogFragment show(String route, Bundle arguments) {
        DialogFragment dialog = (DialogFragment) ARouter.getInstance().build(route).navigation();
        dialog.setArguments(arguments);
        dialog.show(main.getSupportFragmentManager(), route);
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    /**
     * Arguments holding an empty "bundle" entry, the shape these dialogs receive from their
     * callers.
     */
    private static Bundle statistics() {
        Bundle arguments = new Bundle();
        arguments.putBundle("bundle", new Bundle());
        return arguments;
    }

    @Test
    public void theMessageTabsSaleButtonOffersTheFirstChargePack() throws Exception {
        // The message tab is the second fragment of the main screen.
        Fragment messages = main.getSupportFragmentManager().getFragments().get(1);
        messages.getView().findViewById(com.telvivo.superengine.R.id.fragment_message_sale_change_ib).performClick();
        // The sale dialog is added to the message fragment's child manager rather than the
        // activity's, so it is looked up there.
        FragmentManager dialogs = messages.getChildFragmentManager();
        AppHost.idleUntil(() -> dialogs.findFragmentByTag("coinsSaleDialog") != null);

        CoinsSaleDialog sale = (CoinsSaleDialog) dialogs.findFragmentByTag("coinsSaleDialog");
        ImageView picture = sale.getView().findViewById(R.id.dialog_coins_sale_content_iv);
        // The dialog must show the 500-coin sale picture, checked through the resource its
        // drawable was created from.
        assertEquals(R.mipmap.icon_coins_sale_500, shadowOf(picture.getDrawable()).getCreatedFromResId());
        sale.getView().findViewById(R.id.dialog_coins_sale_close_ib).performClick();
        // Closing takes effect only after the looper runs; after that the tag finds nothing.
        ShadowLooper.idleMainLooper();
        assertNull(dialogs.findFragmentByTag("coinsSaleDialog"));
    }

    @Test
    @Config(shadows = PlayDouble.class, instrumentedPackages = "com.android.billingclient.api")
    public void theStoresSpecialOfferIsAGiftBagWhoseConfirmedPurchaseClosesTheStore() throws Exception {
        PlayDouble.answerServerChecks(server);
        CoinsPlayActivity store = AppHost.launch(CoinsPlayActivity.class, new Intent().putExtra("bundle", new Bundle()));
        GeneralRefreshView products = store.findViewById(R.id.general_refresh_content_view);
        AppHost.idleUntil(() -> products.getBaseAdapter().getItemCount() > 0);

        // Row 0 is the special offer. Tapping it adds a CoinsGiftBagADialog under the
        // coinsSaleDialog tag.
        PayHost.clickRow(products, 0);
        ShadowLooper.idleMainLooper();
        CoinsGiftBagADialog bag = (CoinsGiftBagADialog) store.getSupportFragmentManager().findFragmentByTag("coinsSaleDialog");
        bag.getView().findViewById(R.id.dialog_coins_gift_bag_confirm_bt).performClick();

        // After the confirmed purchase the store finishes itself, and the server balance is 1020:
        // the starting 20 plus 1000 from the bag.
        AppHost.idleUntil(store::isFinishing);
        assertEquals("1020", PayHost.post("api/person/center/find/coins", "{}").getData());
    }

    @Test
    public void theDoingDialogListsTheCoinPacks() throws Exception {
        DialogFragment doing = show("/pay/CoinsDoingDialog", statistics());
        GeneralRefreshView list = doing.getView().findViewById(R.id.general_refresh_content_view);
        AppHost.idleUntil(() -> list.getBaseAdapter().getItemCount() > 0);

        List<String> ids = new ArrayList<>();
        for (ProductOutInfo info : ((CoinsDoingAdapter) list.getBaseAdapter()).getObjects()) {
            ids.add(info.getProductId());
        }
        // Only the four coin packs are listed, without the activity pack and VIP entry that the
        // store puts first.
        assertEquals(Arrays.asList("biu_coins_100", "biu_coins_500", "biu_coins_1000", "biu_coins_3000"), ids);
        // Tapping the empty area dismisses the dialog once the looper runs.
        doing.getView().findViewById(R.id.dialog_coins_doing_empty_view).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(doing.isAdded());
    }

    @Test
    public void thePlayDialogClosesItselfWhenItsThirtyFiveSecondsRunOut() {
        DialogFragment play = show("/pay/CoinsPlayDialog", statistics());
        TextView seconds = play.getView().findViewById(R.id.dialog_coins_play_progress_tv);

        // The dialog counts down on the main clock. After 30 seconds the label reads "4" and the
        // dialog is still showing; 5 more seconds close it.
        AppHost.advanceClock(Duration.ofSeconds(30));
        assertEquals("4", seconds.getText().toString());
        assertTrue(play.isAdded());
        AppHost.advanceClock(Duration.ofSeconds(5));
        assertFalse(play.isAdded());
    }

    @Test
    public void theNotEnoughCoinsDialogSendsToTheStore() throws Exception {
        GoldInadequateDialog dialog = new GoldInadequateDialog();
        Bundle arguments = new Bundle();
        arguments.putString("entrance", "call");
        dialog.setArguments(arguments);
        // Starts true so that the assertion proves the listener was called with false.
        boolean[] closed = {true};
        dialog.setOnOperateListener(isClose -> closed[0] = isClose);
        dialog.show(main.getSupportFragmentManager(), "gold");
        ShadowLooper.idleMainLooper();

        // The recharge button reports false to the listener and opens the store, passing the
        // "call" entrance on inside its "bundle" extra.
        dialog.getView().findViewById(com.elvirio.studio.library.R.id.dialog_gold_inadequate_recharge_bt).performClick();

        assertFalse(closed[0]);
        CoinsPlayActivity store = (CoinsPlayActivity) AppHost.startNextActivity();
        assertEquals("call", store.getIntent().getBundleExtra("bundle").getString("entrance"));
    }
}
