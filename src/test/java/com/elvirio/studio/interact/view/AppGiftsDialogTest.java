/*
 * Drives the gift dialog inside a bare chat host activity against the API server that AppHost
 * starts, with a logged-in giver first sending a gift it can afford and then one beyond its coins.
 * The test subscribes itself to the event bus, so each SendMsgGiftEvent adds its gift URL to
 * giftsInChat, and it reads the coin balance by a direct synchronous request after the first gift.
 * The first gift must also start GiftPlayActivity, whose player is awaited until its SVGA drawable
 * has loaded. The second must start the top-up screen instead and leave the chat list unchanged.
 */
package com.elvirio.studio.interact.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.elvirio.studio.interact.R;
import com.elvirio.studio.interact.activity.GiftPlayActivity;
import com.elvirio.studio.library.entity.BasicInfo;
import com.elvirio.studio.library.event.SendMsgGiftEvent;
import com.elvirio.studio.library.manager.EventBusManager;
import com.elvirio.studio.library.network.OkHttpManager;
import com.elvirio.studio.library.utils.Tools;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.telvivo.superengine.host.AppHost;
import com.telvivo.superengine.host.CallHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class AppGiftsDialogTest {

    /**
     * JUnit builds a new instance for each test, so each test gets its own server; stopServer
     * releases it afterwards.
     */
    private final ApiServer server = AppHost.startServer();
    /**
     * Gift URLs from the sent-gift events, in arrival order; the test checks both the first entry
     * and the size.
     */
    private final List<String> giftsInChat = new ArrayList<>();

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Event-bus handler found by its onEventMainThread name, the same form the subscriber in
     * EventBusManagerTest uses.
     */
    public void onEventMainThread(SendMsgGiftEvent event) {
        giftsInChat.add(event.getGiftUrl());
    }

    /** The gift dialog of a chat with the receiver, as the chat screen opens it. */
    private View openInChat(FragmentActivity chat, String receiverId) throws InterruptedException {
        AppGiftsDialog dialog = new AppGiftsDialog();
        Bundle arguments = new Bundle();
        // Type 1 and the objUser receiver are what the dialog is given when it is opened from a
        // chat.
        arguments.putInt("type", 1);
        arguments.putParcelable("objUser", new BasicInfo(receiverId, "Mia"));
        dialog.setArguments(arguments);
        // commitAllowingStateLoss only queues the add, so the view exists only after the looper
        // runs; hence the wait below.
        chat.getSupportFragmentManager().beginTransaction().add(dialog, "giftsDialog").commitAllowingStateLoss();
        // Waits until the gift list has loaded from the server, shown by the Rose item text, so
        // the click can find the item.
        AppHost.idleUntil(() -> dialog.getView() != null && AppHost.texts(dialog.getView()).contains("Rose"));
        return dialog.getView();
    }

    @Test
    public void inChatAGiftTakesItsCoinsGoesToTheChatAndPlaysAndOneBeyondTheCoinsAsksForATopUp() throws Exception {
        // The giver registers and logs in, while the receiver is only registered; its userId comes
        // from the register response's userInfo object.
        AppHost.logIn(AppHost.register("giver-device", 1));
        String receiver = com.google.gson.JsonParser.parseString(AppHost.register("receiver-device", 1))
                .getAsJsonObject().getAsJsonObject("userInfo").get("userId").getAsString();
        AppHost.openMainAndRunItsServices();
        // Gives the coins page a route when none is registered, so the top-up navigation on the
        // second gift has a target.
        CallHost.routeIfMissing("/pay/CoinsPlayActivity", RouteType.ACTIVITY);
        EventBusManager.Instance().register(this);
        FragmentActivity chat = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        CallHost.clickItemShowing(openInChat(chat, receiver), "Rose");
        // The event arrives asynchronously, after the server has accepted the gift.
        AppHost.idleUntil(() -> giftsInChat.size() == 1);
        assertEquals("http://127.0.0.1/gift/rose.png", giftsInChat.get(0));
        // The balance left after paying for the rose, read by a synchronous request rather than
        // through the dialog.
        assertEquals("10", new OkHttpManager().postSync(Tools.getCompleteUrl("api/person/center/find/coins"), "{}", true).getData());
        GiftPlayActivity play = (GiftPlayActivity) AppHost.startNextActivity();
        // The play screen receives the md5 of the animation file's URL as its svgaName extra.
        assertEquals(Tools.md5(server.fileUrl("rose.svga")), play.getIntent().getStringExtra("svgaName"));
        SVGAImageView player = play.findViewById(R.id.activity_gift_play_svg_iv);
        // Passes once the animation file has been fetched and parsed into an SVGADrawable.
        AppHost.idleUntil(() -> player.getDrawable() instanceof SVGADrawable);

        // A fresh dialog for each gift, and Kiss costs more than the coins that remain.
        CallHost.clickItemShowing(openInChat(chat, receiver), "Kiss");
        AppHost.idleUntil(AppHost::hasNextActivity);
        Intent topUp = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The top-up screen's bundle extra names message_gift as the entrance it was opened from.
        assertEquals("message_gift", topUp.getBundleExtra("bundle").getString("entrance"));
        // No second gift event arrived: the refused gift never reached the chat.
        assertEquals(1, giftsInChat.size());
    }
}
