/*
 * Drives the chat screen end to end under Robolectric, against a locally started API server and an
 * in-process IM store. Each test logs a device in and connects before opening a conversation, then
 * watches messages arrive either in the peer's inbox or in the rendered message list. Texts go out
 * through the input bar, and replies come in through InProcessIMStore.send. Navigation is checked
 * through the next started intent or route. Waits use AppHost.idleUntil because delivery and
 * rendering finish on later looper turns, so an assertion made straight after a send would see
 * nothing yet.
 */
package com.elvirio.studio.message.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.elvirio.studio.library.activity.PictureViewActivity;
import com.elvirio.studio.library.event.SendMsgGiftEvent;
import com.elvirio.studio.library.manager.EventBusManager;
import com.elvirio.studio.library.rong.CustomizeMessage;
import com.elvirio.studio.library.utils.Tools;
import com.elvirio.studio.message.R;
import com.telvivo.superengine.host.AppHost;
import com.telvivo.superengine.host.ImHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import io.rong.imkit.RongContext;
import io.rong.imlib.InProcessIMStore;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;
import io.rong.message.SightMessage;
import io.rong.message.TextMessage;
import standin.server.ApiServer;
import standin.server.MessageApi;

@RunWith(RobolectricTestRunner.class)
public class ConversationChatActivityTest {

    /** Anchors of the server's seed: Lena (state 4) speaks Spanish, Emma (state 5) English like the device. */
    private static final String LENA = "300001";
    private static final String EMMA = "300002";

    /**
     * Started fresh in each setup and stopped after each test, so relayed messages and
     * free-message counts never carry over from one test to the next.
     */
    private ApiServer server;
    /**
     * User id returned by logInAndConnect for this device. Tests compare it with a message's
     * sender and use it as the target of messages injected from the peer's side.
     */
    private String me;

    @Before
    public void logInAndConnect() throws Exception {
        // The server has to be up before logging in, since logInAndConnect depends on it.
        server = AppHost.startServer();
        ARouter.openLog();
        me = ImHost.logInAndConnect("chat-device");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aTextGoesThroughTheServerToThePeerSentWhiteReceivedBlackAndTheAvatarOpensTheProfile() throws Exception {
        // The peer's inbox is taken before the chat opens so that nothing sent from the chat can
        // be missed. It fills in asynchronously, hence the idleUntil on it below.
        List<Message> lena = ImHost.peer(LENA);
        ConversationChatActivity chat = ImHost.openChat(LENA, "Lena");
        assertEquals("Lena", ((TextView) chat.findViewById(R.id.header_layout_content_tv)).getText().toString());
        assertEquals("http://127.0.0.1/avatar/31.png", RongContext.getInstance().getUserInfo(LENA).getPortraitUri().toString());
        // In a private chat the feedback button stays hidden, while in the system conversation it
        // replaces the input bar.
        assertEquals(View.GONE, chat.findViewById(R.id.activity_conversation_chat_feedback_bt).getVisibility());

        ImHost.typeAndSend(chat.findViewById(R.id.rc_extension), "Hola");
        AppHost.idleUntil(() -> !lena.isEmpty());
        assertEquals("Hola", ((TextMessage) lena.get(0).getContent()).getContent());
        assertEquals(me, lena.get(0).getSenderUserId());

        // Sends, from the peer's side, a private text addressed to this device, as a real reply
        // would arrive.
        InProcessIMStore.getInstance().send(LENA, Message.obtain(me, Conversation.ConversationType.PRIVATE, TextMessage.obtain("Hi!")));
        AppHost.idleUntil(() -> ImHost.withText(ImHost.messageList(chat), "Hi!") != null);
        // Outgoing bubbles draw their text white and incoming ones black, so the colour tells
        // which side each message was rendered on.
        assertEquals(Color.WHITE, ImHost.withText(ImHost.messageList(chat), "Hola").getCurrentTextColor());
        assertEquals(Color.BLACK, ImHost.withText(ImHost.messageList(chat), "Hi!").getCurrentTextColor());

        // The resulting deep link carries the peer's id, nick name and the message entrance in its
        // query.
        ImHost.withText(ImHost.messageList(chat), "Lena").performClick();
        assertEquals("biu://com.telvivo.superengine/UserDetail/params?userId=300001&callPath=8&entrance=message&nickName=Lena",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    public void theTranslateSwitchShowsOnlyForAPeerOfAnotherLanguageAndGoesWithTheText() throws Exception {
        ConversationChatActivity lenaChat = ImHost.openChat(LENA, "Lena");
        CheckBox translate = lenaChat.findViewById(R.id.rc_translate_cb);
        // The peer's seeded language differs from the device's, so the switch shows, and it starts
        // checked.
        assertEquals(View.VISIBLE, translate.getVisibility());
        assertTrue(translate.isChecked());
        ImHost.typeAndSend(lenaChat.findViewById(R.id.rc_extension), "Hola");
        // relayed(server) grows by one for each text the server accepts, so waiting for each count
        // keeps the three sends in order.
        AppHost.idleUntil(() -> MessageApi.relayed(server).size() == 1);
        // Unchecking between sends means the second text must go out with translateFlag false,
        // even though the peer still speaks another language.
        translate.setChecked(false);
        ImHost.typeAndSend(lenaChat.findViewById(R.id.rc_extension), "Que tal");
        AppHost.idleUntil(() -> MessageApi.relayed(server).size() == 2);

        ConversationChatActivity emmaChat = ImHost.openChat(EMMA, "Emma");
        // A peer who shares the device's language gets no switch, and her text goes out
        // untranslated with receiverLocale "en".
        assertEquals(View.GONE, emmaChat.findViewById(R.id.rc_translate_cb).getVisibility());
        ImHost.typeAndSend(emmaChat.findViewById(R.id.rc_extension), "Hi");
        AppHost.idleUntil(() -> MessageApi.relayed(server).size() == 3);

        List<MessageApi.Sent> sent = MessageApi.relayed(server);
        assertTrue(sent.get(0).translateFlag);
        assertEquals("es", sent.get(0).receiverLocale);
        assertFalse(sent.get(1).translateFlag);
        assertFalse(sent.get(2).translateFlag);
        assertEquals("en", sent.get(2).receiverLocale);
    }

    @Test
    public void afterTheFreeTextsToAnAnchorTheServerAnswers21013AndTheVipPageIsAskedFor() throws Exception {
        List<Message> lena = ImHost.peer(LENA);
        ConversationChatActivity chat = ImHost.openChat(LENA, "Lena");
        // Each free text is waited for at the peer before the next is typed, so the delivered
        // count stays exact; after the third, a toast warns that the free messages are used up.
        for (int i = 1; i <= 3; i++) {
            int delivered = i;
            ImHost.typeAndSend(chat.findViewById(R.id.rc_extension), "text " + i);
            AppHost.idleUntil(() -> lena.size() == delivered);
        }
        AppHost.idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("That was your last free message to Lena. Become VIP to keep chatting.", ShadowToast.getTextOfLatestToast());
        // The toast alone does not navigate; only the next attempt to send opens the VIP page.
        assertFalse(ImHost.navigatedTo("/pay/GooglePayActivity"));

        ImHost.typeAndSend(chat.findViewById(R.id.rc_extension), "text 4");
        AppHost.idleUntil(() -> ImHost.navigatedTo("/pay/GooglePayActivity"));
        // The fourth text reaches neither the peer nor the server: both counts stay at 3.
        assertEquals(3, lena.size());
        assertEquals(3, MessageApi.relayed(server).size());
    }

    @Test
    public void theSystemConversationShowsTheFeedbackButtonInsteadOfTheInputBar() throws Exception {
        // Starts the chat through the same helper the app uses, with the system type and the admin
        // target id that the conversation list pins first.
        Tools.startChatActivity(Conversation.ConversationType.SYSTEM, "Biu", "biu-admin-super20220520", null);
        Activity chat = ImHost.startNextActivity();
        View feedback = chat.findViewById(R.id.activity_conversation_chat_feedback_bt);
        // Visibility is waited on because the feedback button is switched on after the activity
        // starts.
        AppHost.idleUntil(() -> feedback.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, chat.findViewById(R.id.rc_extension).getVisibility());
    }

    @Test
    public void aGiftGoesOutAsACustomizeMessageShownWithItsPicture() throws Exception {
        List<Message> lena = ImHost.peer(LENA);
        ConversationChatActivity chat = ImHost.openChat(LENA, "Lena");

        // what AppGiftsDialog posts once the server has taken the gift's coins
        EventBusManager.Instance().post(new SendMsgGiftEvent("http://127.0.0.1/gift/rose.png"));
        // The gift reaches the peer as a CustomizeMessage of custom type 5, whose content is the
        // picture URL from the event.
        AppHost.idleUntil(() -> !lena.isEmpty());
        CustomizeMessage gift = (CustomizeMessage) lena.get(0).getContent();
        assertEquals(5, gift.getCustomType());
        assertEquals("http://127.0.0.1/gift/rose.png", gift.getContent());
        // The gift row is waited for separately, since it renders after the peer already has the
        // message.
        AppHost.idleUntil(() -> ImHost.messageList(chat).findViewById(R.id.rc_item_customize_gift_layout) != null);
        assertTrue(ImHost.messageList(chat).findViewById(R.id.rc_item_customize_gift_layout).isShown());
    }

    @Test
    public void aPickedPictureGoesOutAsAnImageMessageATapOpensItAndAShortVideoShowsItsLength() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        List<Message> lena = ImHost.peer(LENA);
        ConversationChatActivity chat = ImHost.openChat(LENA, "Lena");
        View input = chat.findViewById(R.id.rc_extension);

        // Opens the extension panel with "+" and then taps its Picture item, which must start an
        // image content picker for a result.
        ImHost.withText(input, "+").performClick();
        ImHost.withText(input, "Picture").performClick();
        Intent picker = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("image/*", picker.getType());
        // Feeding a result back as if a file had been chosen makes the chat send it as an
        // ImageMessage carrying that local URI.
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/DCIM/beach.png")));

        AppHost.idleUntil(() -> !lena.isEmpty());
        assertEquals("file:///sdcard/DCIM/beach.png", ((ImageMessage) lena.get(0).getContent()).getLocalUri().toString());
        AppHost.idleUntil(() -> ImHost.find(ImHost.messageList(chat), ImageView.class) != null);
        ImHost.find(ImHost.messageList(chat), ImageView.class).performClick();
        assertEquals(PictureViewActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // A 5-second video from the peer is drawn as a row reading "▶ Video 5 s"; the wait itself
        // is the check here.
        InProcessIMStore.getInstance().send(LENA, Message.obtain(me, Conversation.ConversationType.PRIVATE,
                SightMessage.obtain(Uri.parse("file:///sdcard/DCIM/wave.mp4"), 5)));
        AppHost.idleUntil(() -> ImHost.withText(ImHost.messageList(chat), "\u25b6 Video 5 s") != null);
    }
}
