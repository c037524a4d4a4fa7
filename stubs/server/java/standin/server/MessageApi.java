// Stand-in for the app's API server, which can't be had: this is not the real server's code.
// The chat endpoints. Their seed, /standin/server/message.json, adds the anchors (users of state 4
// or 5), the number of free texts to an anchor and the blocked words.
//
// Rules they apply:
// - api/rongyun/v2/message/send {"message", "receiverUserId", "msgId", "translateFlag": "true" or
//   "false", "receiverLocale" (optional)} (needs a user): 10404 for an unknown receiver.
//   Code 21013 "VIP needed to chat on" comes back when the sender is not VIP (vipFlag false), the
//   receiver is an anchor (state 4 or 5) and the sender has already sent that anchor
//   freeMessagesToAnchor texts; such a text is neither stored nor delivered. Otherwise the text,
//   after the word filter, is stored with its msgId, translateFlag and receiverLocale (the stand-in
//   has no translator, so it goes as written) and delivered through the IM stand-in as a
//   TextMessage from the sender in their private conversation. The data is
//   {"canSend": true, "dialogMessage"}: dialogMessage is "" except on a non-VIP sender's last free
//   text to an anchor, which it announces.
// - api/rongyun/message/channel/filter {"message", "receiverUserId", "channelId", "msgId"} (needs
//   a user; the in-call chat's lines): the data is the message after the word filter.
// - The word filter turns each blocked word, matched as a whole word in any case, into as many
//   "*" as it has characters.
// - api/auto_call/message/report/un_reply {} (needs a user): the body names no one. The server
//   looks at the user's private conversations with anchors on the IM side (the IM stand-in's
//   store, which plays RongCloud's server) and records an unreplied report for each anchor whose
//   last message there is the user's own. The data is the JSON array of those anchors' ids.
// - The IM token that RongIM.connect accepts, "rc:<userId>:<hex>", comes from api/rongyun/register
//   (ApiServer).
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.rong.imlib.InProcessIMStore;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

public final class MessageApi {

    private static final String SEED = "/standin/server/message.json";

    /** One text the server relayed. */
    public static final class Sent {
        public final String msgId;
        public final String senderId;
        public final String receiverId;
        public final String message;
        public final boolean translateFlag;
        public final String receiverLocale;

        Sent(String msgId, String senderId, String receiverId, String message, boolean translateFlag, String receiverLocale) {
            this.msgId = msgId;
            this.senderId = senderId;
            this.receiverId = receiverId;
            this.message = message;
            this.translateFlag = translateFlag;
            this.receiverLocale = receiverLocale;
        }
    }

    private final ApiServer server;
    private final int freeMessagesToAnchor;
    private final List<Pattern> blockedWords = new ArrayList<>();

    private MessageApi(ApiServer server, JsonObject seed) {
        this.server = server;
        freeMessagesToAnchor = seed.get("freeMessagesToAnchor").getAsInt();
        seed.getAsJsonArray("blockedWords").forEach(word -> blockedWords.add(
                Pattern.compile("\\b" + Pattern.quote(word.getAsString()) + "\\b", Pattern.CASE_INSENSITIVE)));
        for (User anchor : server.gson.fromJson(seed.get("anchors"), User[].class)) {
            server.store.seed(anchor);
        }
    }

    static void register(ApiServer server) {
        MessageApi api = new MessageApi(server, Store.readJson(SEED));
        server.handlers.put("api/rongyun/v2/message/send", ApiServer.authenticated(api::send));
        server.handlers.put("api/rongyun/message/channel/filter", ApiServer.authenticated(api::channelFilter));
        server.handlers.put("api/auto_call/message/report/un_reply", ApiServer.authenticated(api::unReply));
    }

    /** The texts the server relayed, oldest first. */
    public static List<Sent> relayed(ApiServer server) {
        synchronized (server.store) {
            return new ArrayList<>(server.store.messages);
        }
    }

    /** The unreplied reports made, each "<userId>_<anchorId>". */
    public static List<String> unrepliedReports(ApiServer server) {
        synchronized (server.store) {
            return new ArrayList<>(server.store.unrepliedReports);
        }
    }

    private static boolean isAnchor(User user) {
        return user.state == 4 || user.state == 5;
    }

    private String filter(String text) {
        String result = text == null ? "" : text;
        for (Pattern word : blockedWords) {
            Matcher m = word.matcher(result);
            StringBuffer masked = new StringBuffer();
            while (m.find()) {
                m.appendReplacement(masked, String.join("", Collections.nCopies(m.group().length(), "*")));
            }
            m.appendTail(masked);
            result = masked.toString();
        }
        return result;
    }

    private ApiServer.Reply send(User user, JsonObject body) {
        User receiver = server.store.byId(ApiServer.string(body, "receiverUserId"));
        if (receiver == null) {
            return ApiServer.Reply.error(10404, "user not found");
        }
        boolean limited = !user.vipFlag && isAnchor(receiver);
        int sent = 0;
        for (Sent s : server.store.messages) {
            if (s.senderId.equals(user.userId) && s.receiverId.equals(receiver.userId)) {
                sent++;
            }
        }
        if (limited && sent >= freeMessagesToAnchor) {
            return ApiServer.Reply.error(21013, "VIP needed to chat on");
        }
        String text = filter(ApiServer.string(body, "message"));
        server.store.messages.add(new Sent(ApiServer.string(body, "msgId"), user.userId, receiver.userId, text,
                "true".equals(ApiServer.string(body, "translateFlag")), ApiServer.string(body, "receiverLocale")));
        InProcessIMStore.getInstance().send(user.userId,
                Message.obtain(receiver.userId, Conversation.ConversationType.PRIVATE, TextMessage.obtain(text)));

        JsonObject info = new JsonObject();
        info.addProperty("canSend", true);
        info.addProperty("dialogMessage", limited && sent + 1 == freeMessagesToAnchor
                ? String.format(Locale.US, "That was your last free message to %s. Become VIP to keep chatting.", receiver.nickName)
                : "");
        return ApiServer.Reply.ok(info);
    }

    private ApiServer.Reply channelFilter(User user, JsonObject body) {
        return ApiServer.Reply.ok(filter(ApiServer.string(body, "message")));
    }

    private ApiServer.Reply unReply(User user, JsonObject body) {
        JsonArray anchors = new JsonArray();
        for (User anchor : server.store.users()) {
            if (!isAnchor(anchor)) {
                continue;
            }
            List<Message> messages = InProcessIMStore.getInstance()
                    .getMessages(user.userId, Conversation.ConversationType.PRIVATE, anchor.userId);
            if (!messages.isEmpty() && user.userId.equals(messages.get(messages.size() - 1).getSenderUserId())) {
                server.store.unrepliedReports.add(user.userId + "_" + anchor.userId);
                anchors.add(anchor.userId);
            }
        }
        return ApiServer.Reply.ok(anchors);
    }
}
