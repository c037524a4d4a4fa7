/*
 * Covers the outgoing video call screen from ringing through billing, chat, gifts and hang-up,
 * with a Peer playing the other device over RTM and RTC against a per-test local server. Setup
 * logs in the caller, creates the peer and logs both into RTM. askForCall fetches a channel token
 * and the peer's card, then opens the call screen through ARouter. answeredCall has the peer
 * accept and join, then waits until the first minute has been charged. channelId is set only
 * inside askForCall, so any step that joins the channel or checks messages must run after it.
 * Teardown ends the call, makes the peer leave and stops the server.
 */
package com.elvirio.studio.interact.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.launcher.ARouter;
import com.elvirio.studio.interact.R;
import com.elvirio.studio.interact.entity.MessageType;
import com.elvirio.studio.interact.entity.VideoMsgInfo;
import com.elvirio.studio.library.entity.BasicInfo;
import com.elvirio.studio.library.entity.ChannelInfo;
import com.elvirio.studio.library.event.RefreshCallEvent;
import com.elvirio.studio.library.manager.AppUserManager;
import com.elvirio.studio.library.manager.EventBusManager;
import com.elvirio.studio.library.network.OkHttpManager;
import com.elvirio.studio.library.utils.Tools;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.telvivo.superengine.host.AppHost;
import com.telvivo.superengine.host.CallHost;
import com.telvivo.superengine.host.Peer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import io.agora.rtm.RemoteInvitation;
import standin.server.ApiServer;
import standin.server.Requests;

@RunWith(RobolectricTestRunner.class)
public class LocalCallActivityTest {

    /**
     * A field initializer, so each test method gets a fresh server, which hangUpAndStop stops.
     */
    private final ApiServer server = AppHost.startServer();
    private String me;
    private Peer peer;
    private String channelId;

    @Before
    public void logInAndMeetThePeer() throws Exception {
        AppHost.logIn(AppHost.register("caller-device", 1));
        // Read after login, so it holds the id of the user this test just registered.
        me = AppUserManager.Instance().getUserId();
        peer = new Peer("callee-device");
        // Both sides are logged into RTM before each test, so invitations and messages can pass
        // between them.
        CallHost.logInRtm(me, peer);
        CallHost.letSoundsPlay();
    }

    @After
    public void hangUpAndStop() {
        CallHost.endCall();
        peer.leave();
        server.stop();
    }

    /** As the discover grid and a profile start a call: the RTC token, then the call screen. */
    private LocalCallActivity call() throws Exception {
        // Callee state 0 is outside the anchor states 4 and 5 that askForCall's doc names.
        askForCall(0);
        return (LocalCallActivity) AppHost.startNextActivity();
    }

    /** The RTC token and the call screen asked for, to a callee whose card shows that state (4, 5: an anchor). */
    private void askForCall(int calleeState) throws Exception {
        OkHttpManager http = new OkHttpManager();
        // callPath is sent as the string "12". The invitation test later expects the peer to
        // receive it as the number 12.
        String channel = http.postSync(Tools.getCompleteUrl("api/communication/real_time_video/token/get"),
                "{\"caller\":\"" + me + "\",\"answer\":\"" + peer.userId + "\",\"callPath\":\"12\"}", true).getData();
        ChannelInfo channelInfo = new Gson().fromJson(channel, ChannelInfo.class);
        // The response's data is ChannelInfo JSON. Its channel id is kept so the peer can join the
        // same channel later.
        channelId = channelInfo.getChannelId();
        JsonObject card = JsonParser.parseString(http.postSync(Tools.getCompleteUrl("api/rongyun/find"),
                "{\"param\":\"" + peer.userId + "\"}", true).getData()).getAsJsonObject();
        // Overwrites the state field that the server's card returned, so the call screen sees the
        // callee state the test chose.
        card.addProperty("state", calleeState);
        BasicInfo callee = new Gson().fromJson(card, BasicInfo.class);
        // navigation() only starts the activity, so call() fetches it afterwards as the next
        // started activity.
        ARouter.getInstance().build("/interact/LocalCallActivity")
                .withSerializable("channelInfo", channelInfo).withParcelable("objUserInfo", callee).navigation();
    }

    /** The call once the peer has answered it (in Spanish) and joined; its first minute is paid. */
    private LocalCallActivity answeredCall(LocalCallActivity call) throws Exception {
        // The peer accepts with locale es and then joins the RTC channel. The calling group is
        // awaited only after both steps.
        peer.accept("es");
        peer.joinCall(channelId);
        View calling = call.findViewById(R.id.activity_local_calling_group);
        TextView coins = call.findViewById(R.id.activity_local_call_coins_tv);
        // A balance of "0" shows that the first minute's charge has landed, which is where the
        // billing and top-up checks begin.
        AppHost.idleUntil(() -> calling.isShown() && "0".equals(coins.getText().toString()));
        return call;
    }

    @Test
    public void ringsInvitesAndOnceAnsweredBillsTheCallAsksForATopUpAndHangsUpBothSides() throws Exception {
        CallHost.routeIfMissing("/pay/CoinsPlayDialog", RouteType.FRAGMENT);
        LocalCallActivity call = call();
        RemoteInvitation invitation = peer.awaitInvitation();
        JsonObject caller = JsonParser.parseString(invitation.getContent()).getAsJsonObject();
        assertEquals(me, caller.get("userId").getAsString());
        assertEquals(12, caller.get("callPath").getAsInt());
        // While ringing, the screen must show the per-minute price text.
        assertTrue(AppHost.texts(call.getWindow().getDecorView()).contains("Paid call: 20 coins/min"));

        answeredCall(call);
        assertTrue(((CheckBox) call.findViewById(R.id.activity_local_call_translation_cb)).isEnabled());
        FragmentManager dialogs = call.getSupportFragmentManager();
        // At 20 s the top-up dialog is not yet shown.
        AppHost.advanceClock(Duration.ofSeconds(20));
        assertNull(dialogs.findFragmentByTag("coinsPlayDialog"));
        // Steps one second at a time from 20 s up to 60 s and stops as soon as the dialog appears.
        // The assertion below fails if no dialog arrived within the first minute.
        for (int second = 20; second < 60 && dialogs.findFragmentByTag("coinsPlayDialog") == null; second++) {
            AppHost.advanceClock(Duration.ofSeconds(1));
        }
        assertTrue(dialogs.findFragmentByTag("coinsPlayDialog").isAdded());

        call.findViewById(R.id.activity_local_call_hangup_view).performClick();
        assertTrue(call.isFinishing());
        // Hanging up must reach the peer both as the user going offline and as a member leaving
        // the channel. The reported event codes must then be exactly 1 and 5, in that order.
        peer.await("user offline");
        peer.await("member left " + me);
        assertEquals(Arrays.asList(1, 5), CallHost.reportedCallEvents());
    }

    @Test
    public void aTopUpWhileTheAnsweredCallWaitsForTheCalleeShowsTheNewBalance() throws Exception {
        LocalCallActivity call = call();
        peer.accept("es");
        AppHost.idleUntil(() -> call.findViewById(R.id.activity_local_calling_group).isShown());
        // A refresh event is posted after the peer accepts but before it joins. The balance shown
        // must update to "0", and the call must stay open.
        EventBusManager.Instance().post(new RefreshCallEvent());
        TextView coins = call.findViewById(R.id.activity_local_call_coins_tv);
        AppHost.idleUntil(() -> "0".equals(coins.getText().toString()));
        assertFalse(call.isFinishing());
    }

    @Test
    public void ringingAnAnchorReportsTheUnansweredListenOnce() throws Exception {
        JsonObject detail = JsonParser.parseString(AppHost.register("caller-device", 1)).getAsJsonObject();
        detail.getAsJsonObject("attachInfo").addProperty("anchorLimitSeconds", 10);
        // Logs in again with the same registration, except that attachInfo.anchorLimitSeconds is
        // set to 10.
        AppHost.logIn(detail.toString());
        // Counts every request the server receives on the abnormal-listen endpoint.
        AtomicInteger reports = Requests.count(server, "api/anchor/abnormal/listen");
        askForCall(4);
        AppHost.startNextActivity();
        peer.awaitInvitation();
        // Once 6 s of ringing have passed, a report is awaited. The extra 500 ms sleep gives any
        // duplicate time to arrive, so a count of exactly 1 shows the report is sent only once.
        AppHost.advanceClock(Duration.ofSeconds(6));
        AppHost.idleUntil(() -> reports.get() > 0);
        Thread.sleep(500);
        assertEquals(1, reports.get());
    }

    @Test
    public void closedByTheSystemWhileRingingTheRingtoneStops() throws Exception {
        askForCall(0);
        ActivityController<LocalCallActivity> ringing = Robolectric.buildActivity(LocalCallActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        peer.awaitInvitation();
        MediaPlayer ringtone = CallHost.ringtoneOf(ringing.get());
        assertTrue(ringtone.isPlaying());
        ringing.pause().stop().destroy();
        // END means the ringtone player was released when the screen was destroyed.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(ringtone).getState());
    }

    @Test
    public void aCallNobodyAnswersTimesOut() throws Exception {
        LocalCallActivity call = call();
        peer.awaitInvitation();
        // With no answer after 15 s, the screen must finish, the peer must see the invitation
        // canceled, and the reported events must be 1 then 12.
        AppHost.advanceClock(Duration.ofSeconds(15));
        assertTrue(call.isFinishing());
        peer.await("invitation canceled");
        assertEquals(Arrays.asList(1, 12), CallHost.reportedCallEvents());
    }

    @Test
    public void aRefusedCallEnds() throws Exception {
        LocalCallActivity call = call();
        peer.refuse();
        AppHost.idleUntil(call::isFinishing);
        // The refusal must end the screen with a toast naming the peer's nickname.
        assertEquals("The video call with " + peer.nickName + " has ended", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void chatLinesAreFilteredSentUntranslatedWhenTranslationFailsAndShownOnBothSides() throws Exception {
        LocalCallActivity call = answeredCall(call());
        ((CheckBox) call.findViewById(R.id.activity_local_call_translation_cb)).setChecked(true);
        ((TextView) call.findViewById(R.id.activity_local_call_msg_content_tv)).setText("Call me on WhatsApp or WeChat");
        // Translation is switched on, yet the sent line must have no translation text, which is
        // the failed-translation case. The two app names in the text are masked letter for letter,
        // 8 and 6 asterisks.
        call.findViewById(R.id.activity_local_call_send_msg_ib).performClick();

        // Peer events are strings prefixed by their kind, and the "channel " prefix marks channel
        // messages, whose rest is VideoMsgInfo JSON.
        AppHost.idleUntil(() -> peer.events.stream().anyMatch(e -> e.startsWith("channel ")));
        String line = peer.events.stream().filter(e -> e.startsWith("channel ")).findFirst().get();
        VideoMsgInfo sent = new Gson().fromJson(line.substring("channel ".length()), VideoMsgInfo.class);
        assertEquals("Call me on ******** or ******", sent.getOriginalTxt());
        assertNull(sent.getTranslationTxt());

        peer.say(new Gson().toJson(new VideoMsgInfo(channelId, new BasicInfo(peer.userId, peer.nickName),
                MessageType.Message, "Hola", null)));
        ListView list = call.findViewById(R.id.activity_local_call_msg_list);
        // Three entries are expected: the filtered sent line at index 1 and the peer's reply at
        // index 2. The entry at index 0 is not checked.
        AppHost.idleUntil(() -> list.getAdapter().getCount() == 3);
        assertEquals("Call me on ******** or ******", ((VideoMsgInfo) list.getAdapter().getItem(1)).getOriginalTxt());
        assertEquals("Hola", ((VideoMsgInfo) list.getAdapter().getItem(2)).getOriginalTxt());
    }

    @Test
    public void aGiftFromTheBagInTheCallTellsThePeerAndPlaysAndOneBeyondTheCoinsOffersATopUp() throws Exception {
        AppHost.openMainAndRunItsServices();
        // The server's URL for the rose animation, which both the gift message and the play
        // screen's cache name must match.
        String roseAnimation = server.fileUrl("rose.svga");
        LocalCallActivity call = answeredCall(call());
        View gifts = openGifts(call);

        // Switches to the second radio tab and waits for a count of "x 1" before picking Rose from
        // it.
        gifts.findViewById(R.id.dialog_gifts_radio_bt2).performClick();
        AppHost.idleUntil(() -> AppHost.texts(gifts).contains("x 1"));
        CallHost.clickItemShowing(gifts, "Rose");
        // The gift reaches the peer as an RTM message of JSON, which must carry the animation URL
        // and this call's channel id.
        AppHost.idleUntil(() -> peer.events.stream().anyMatch(e -> e.startsWith("message {")));
        String told = peer.events.stream().filter(e -> e.startsWith("message {")).findFirst().get();
        JsonObject gift = JsonParser.parseString(told.substring("message ".length())).getAsJsonObject();
        assertEquals(roseAnimation, gift.get("svgUrl").getAsString());
        assertEquals(channelId, gift.get("channelId").getAsString());
        GiftPlayActivity play = (GiftPlayActivity) AppHost.startNextActivity();
        // The play screen gets the md5 of the animation URL, the same name the gift cache uses.
        assertEquals(Tools.md5(roseAnimation), play.getIntent().getStringExtra("svgaName"));
        SVGAImageView player = play.findViewById(R.id.activity_gift_play_svg_iv);
        AppHost.idleUntil(() -> player.getDrawable() instanceof SVGADrawable);

        // the first minute took the coins: Kiss is answered 20001, and the top-up outlives the gift dialog
        Thread.sleep(600); // the gift button takes one click per 500 ms of wall clock
        // The gift dialog is opened afresh, because Kiss is chosen from a new dialog.
        CallHost.clickItemShowing(openGifts(call), "Kiss");
        // First waits for the top-up dialog, then for the gift dialog to close, and then checks
        // that the top-up dialog is still added.
        AppHost.idleUntil(() -> call.getSupportFragmentManager().findFragmentByTag("coinsDoingDialog") != null);
        AppHost.idleUntil(() -> call.getSupportFragmentManager().findFragmentByTag("appGiftsDialog") == null);
        assertTrue(call.getSupportFragmentManager().findFragmentByTag("coinsDoingDialog").isAdded());
    }

    /**
     * Opens the gift dialog from the call and returns its view only once it lists Rose, so callers
     * can click items straight away.
     */
    private static View openGifts(LocalCallActivity call) throws InterruptedException {
        call.findViewById(R.id.activity_local_call_send_gifts_view).performClick();
        AppHost.idleUntil(() -> call.getSupportFragmentManager().findFragmentByTag("appGiftsDialog") != null);
        View gifts = call.getSupportFragmentManager().findFragmentByTag("appGiftsDialog").getView();
        AppHost.idleUntil(() -> AppHost.texts(gifts).contains("Rose"));
        return gifts;
    }
}
