// Stand-in for the app's API server, which can't be had: this is not the real server's code.
// Video calls and gifts, seeded from /standin/server/interact.json.
//
// Rules its endpoints apply (every one needs a user; an unknown id gets 10404):
// - Coin rate: talking to a user costs, per started minute, that user's coinsMinutes (the seeded
//   users: 60 or 80), or the seed's minuteCoins (20) for a user without one. Each side of a call
//   pays for the person it talks to. A side's max minutes are its coins / that price, rounded down.
// - api/communication/real_time_video/token/get {"caller", "answer", "callPath"}: the caller (who
//   must be the token's user) opens a new channel to answer: {channelId, callerToken, answerToken,
//   callerUid, answerUid (the numeric user ids), callerMaxMinutes, answerMaxMinutes, maxMinutes
//   (the requester's), callerCoinsMinutes, answerCoinsMinutes (the two prices), freeSeconds,
//   likeFlag false, callPath, locale (the other side's language)}. freeSeconds is 60 (a free
//   first minute for the caller) when callPath is 14 or 108 (Free_Chat_Then_Charge,
//   Free_Chat_On_Trial: the free-call invite's), else 0; the caller pays only for the seconds
//   after it, in the refresh and the reports below. 10429 when the caller is an anchor (state 4
//   or 5) and answer has limited anchor calls. With "channelId", the callee (who
//   must be the token's user) gets that channel's info again, with its max minutes from its
//   current coins; 10410 once the channel has ended.
// - api/communication/refresh/chat {"channelId"} (a side of the channel): the call counts as
//   connected from the first refresh or CONNECT report, on the server's clock. Each started minute
//   is charged to the side when it refreshes, as far as its coins go. Answer: {"canChatSeconds":
//   the paid seconds left in the charged minutes plus what the coins still buy, "balance"}.
// - api/user/search/video_chat {"channelId", "caller", "answer", "event", "seconds"} (a side of
//   the channel): events 1 (start) and 20 (ringing shown) are noted; 4 (connect) marks the call
//   connected; 2, 3, 12, 14, 15 end the channel unconnected; 5, 6, 10, 16, 17 end it after a call
//   and charge the reporter for the minutes its "seconds" started (as far as its coins go) beyond
//   those already charged; 60 seconds or more count the reporter's call task (TaskApi). Any other
//   event gets 10400.
// - api/anchor_block/call_limit {}: the user refuses anchor calls for the seed's callLimitMinutes.
// - The in-call word filter, api/rongyun/message/channel/filter, is MessageApi's.
// - api/gift/list {}: the seed's gifts (the app's GiftInfo fields); the seed's svgUrl names a file
//   of /standin/server/files/, answered as its GET /files/ address.
// - api/gift/find/backpack {}: the gifts in the user's bag, with "count"; a user's bag starts as
//   the seed's newUserBag.
// - api/gift/v2/give {"receiverUserId", "channelId", "giftCode", "type", "fromGiftBag"}: type 2
//   needs a channel of which the giver and the receiver are the two sides. An SVIP-only gift
//   needs a VIP giver (10403). From the bag it takes one of that gift (10405 if none); otherwise it
//   takes coins * (100 - rebate) / 100 coins (20001 "not enough coins"). Answer: {"consumeCoins",
//   and in a call "consumeSeconds" (what those coins would have paid of the call) and
//   "canChatSeconds" (as for the refresh, without charging)}. Each gift given counts the giver's
//   gift task (TaskApi).
// - api/auto_call/reject/report {"param": anchorUserId}: counts the user's refusals of that
//   anchor's fake calls.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class InteractApi {

    private static final String SEED = "/standin/server/interact.json";
    private static final Set<Integer> FREE_CALL_PATHS = Set.of(14, 108);
    private static final int FREE_SECONDS = 60;

    /** One call between two users. */
    private static class Channel {
        final String id;
        final User caller;
        final User answer;
        final int callPath;
        final int freeSeconds;
        final String callerToken;
        final String answerToken;
        /** Server time the call connected at, or null while it rings. */
        Long connectedAt;
        boolean ended;
        final Map<String, Integer> chargedMinutes = new HashMap<>();
        final List<Integer> events = new ArrayList<>();

        Channel(String id, User caller, User answer, int callPath, String callerToken, String answerToken) {
            this.id = id;
            this.caller = caller;
            this.answer = answer;
            this.callPath = callPath;
            this.freeSeconds = FREE_CALL_PATHS.contains(callPath) ? FREE_SECONDS : 0;
            this.callerToken = callerToken;
            this.answerToken = answerToken;
        }

        boolean hasSide(User user) {
            return user == caller || user == answer;
        }

        User other(User user) {
            return user == caller ? answer : caller;
        }
    }

    private final ApiServer server;
    private final int minuteCoins;
    private final int callLimitMinutes;
    private final JsonArray newUserBag;
    private final Map<Integer, JsonObject> gifts = new LinkedHashMap<>();

    private final Map<String, Channel> channels = new HashMap<>();
    private final Map<String, Map<Integer, Integer>> bags = new HashMap<>();
    private final Map<String, Long> callLimitUntil = new HashMap<>();
    private final Map<String, Map<String, Integer>> fakeCallRefusals = new HashMap<>();
    private long nextChannel = 1;

    private InteractApi(ApiServer server) {
        this.server = server;
        JsonObject seed = Store.readJson(SEED);
        minuteCoins = seed.get("minuteCoins").getAsInt();
        callLimitMinutes = seed.get("callLimitMinutes").getAsInt();
        newUserBag = seed.getAsJsonArray("newUserBag");
        for (JsonElement gift : seed.getAsJsonArray("gifts")) {
            JsonObject info = gift.getAsJsonObject();
            info.addProperty("svgUrl", server.fileUrl(info.get("svgUrl").getAsString()));
            gifts.put(info.get("code").getAsInt(), info);
        }
    }

    static void register(ApiServer server) {
        InteractApi api = new InteractApi(server);
        server.handlers.put("api/communication/real_time_video/token/get", ApiServer.authenticated(api::rtcToken));
        server.handlers.put("api/communication/refresh/chat", ApiServer.authenticated(api::refreshChat));
        server.handlers.put("api/user/search/video_chat", ApiServer.authenticated(api::report));
        server.handlers.put("api/anchor_block/call_limit", ApiServer.authenticated(api::callLimit));
        server.handlers.put("api/gift/list", ApiServer.authenticated(api::giftList));
        server.handlers.put("api/gift/find/backpack", ApiServer.authenticated(api::backpack));
        server.handlers.put("api/gift/v2/give", ApiServer.authenticated(api::give));
        server.handlers.put("api/auto_call/reject/report", ApiServer.authenticated(api::fakeCallRefused));
    }

    // ---- calls ----

    private ApiServer.Reply rtcToken(User user, JsonObject body) {
        User caller = server.store.byId(ApiServer.string(body, "caller"));
        User answer = server.store.byId(ApiServer.string(body, "answer"));
        if (caller == null || answer == null) {
            return ApiServer.Reply.error(10404, "user not found");
        }
        String channelId = ApiServer.string(body, "channelId");
        if (channelId != null) {
            Channel channel = channels.get(channelId);
            if (channel == null || channel.caller != caller || channel.answer != answer) {
                return ApiServer.Reply.error(10404, "channel not found");
            }
            if (user != answer) {
                return ApiServer.Reply.error(10403, "not the callee");
            }
            if (channel.ended) {
                return ApiServer.Reply.error(10410, "the call has ended");
            }
            return ApiServer.Reply.ok(channelInfo(channel, user));
        }
        if (user != caller) {
            return ApiServer.Reply.error(10403, "not the caller");
        }
        if (caller == answer) {
            return ApiServer.Reply.error(10400, "cannot call oneself");
        }
        Long limit = callLimitUntil.get(answer.userId);
        if ((caller.state == 4 || caller.state == 5) && limit != null && limit > System.currentTimeMillis()) {
            return ApiServer.Reply.error(10429, "the user takes no anchor calls now");
        }
        String id = "ch" + (nextChannel++) + server.store.randomHex(4);
        String callPath = ApiServer.string(body, "callPath");
        Channel channel = new Channel(id, caller, answer, callPath == null ? 0 : Integer.parseInt(callPath),
                rtcToken(id, caller), rtcToken(id, answer));
        channels.put(id, channel);
        return ApiServer.Reply.ok(channelInfo(channel, user));
    }

    private String rtcToken(String channelId, User user) {
        return "rtc:" + channelId + ":" + uid(user) + ":" + server.store.randomHex(8);
    }

    private static int uid(User user) {
        return Integer.parseInt(user.userId);
    }

    /** The price, per started minute, of talking to peer. */
    private int price(User peer) {
        return peer.coinsMinutes > 0 ? peer.coinsMinutes : minuteCoins;
    }

    private JsonObject channelInfo(Channel channel, User requester) {
        long callerMax = channel.caller.attach.coins / price(channel.answer);
        long answerMax = channel.answer.attach.coins / price(channel.caller);
        JsonObject info = new JsonObject();
        info.addProperty("channelId", channel.id);
        info.addProperty("callerToken", channel.callerToken);
        info.addProperty("answerToken", channel.answerToken);
        info.addProperty("callerUid", uid(channel.caller));
        info.addProperty("answerUid", uid(channel.answer));
        info.addProperty("callerMaxMinutes", callerMax);
        info.addProperty("answerMaxMinutes", answerMax);
        info.addProperty("maxMinutes", requester == channel.caller ? callerMax : answerMax);
        info.addProperty("callerCoinsMinutes", price(channel.answer));
        info.addProperty("answerCoinsMinutes", price(channel.caller));
        info.addProperty("freeSeconds", channel.freeSeconds);
        info.addProperty("likeFlag", false);
        info.addProperty("callPath", channel.callPath);
        info.addProperty("locale", channel.other(requester).language);
        return info;
    }

    /** The channel of the body's "channelId" if user is one of its sides, else null. */
    private Channel sideOf(User user, JsonObject body) {
        Channel channel = channels.get(ApiServer.string(body, "channelId"));
        return channel != null && channel.hasSide(user) ? channel : null;
    }

    private ApiServer.Reply refreshChat(User user, JsonObject body) {
        Channel channel = sideOf(user, body);
        if (channel == null) {
            return ApiServer.Reply.error(10404, "channel not found");
        }
        long now = System.currentTimeMillis();
        if (channel.connectedAt == null) {
            channel.connectedAt = now;
        }
        long elapsed = (now - channel.connectedAt) / 1000;
        long paid = paid(user, channel, elapsed);
        charge(user, channel, paid < 0 ? 0 : (int) (paid / 60) + 1);
        JsonObject data = new JsonObject();
        data.addProperty("canChatSeconds", canChatSeconds(user, channel, elapsed));
        data.addProperty("balance", user.attach.coins);
        return ApiServer.Reply.ok(data);
    }

    /** Charges user for the channel's minutes up to minutes in all, as far as its coins go. */
    private void charge(User user, Channel channel, int minutes) {
        int price = price(channel.other(user));
        int charged = channel.chargedMinutes.getOrDefault(user.userId, 0);
        while (charged < minutes && user.attach.coins >= price) {
            server.store.addCoins(user, -price, "Video call");
            charged++;
        }
        channel.chargedMinutes.put(user.userId, charged);
    }

    /** The seconds of elapsed that user pays for: the caller's first freeSeconds are free. */
    private static long paid(User user, Channel channel, long elapsed) {
        return user == channel.caller ? elapsed - channel.freeSeconds : elapsed;
    }

    private long canChatSeconds(User user, Channel channel, long elapsed) {
        long paidLeft = Math.max(0, channel.chargedMinutes.getOrDefault(user.userId, 0) * 60L - paid(user, channel, elapsed));
        return paidLeft + user.attach.coins / price(channel.other(user)) * 60L;
    }

    private ApiServer.Reply report(User user, JsonObject body) {
        Channel channel = sideOf(user, body);
        if (channel == null) {
            return ApiServer.Reply.error(10404, "channel not found");
        }
        String eventText = ApiServer.string(body, "event");
        int event = eventText == null ? 0 : Integer.parseInt(eventText);
        switch (event) {
            case 1:
            case 20:
                break;
            case 4:
                if (channel.connectedAt == null) {
                    channel.connectedAt = System.currentTimeMillis();
                }
                break;
            case 2:
            case 3:
            case 12:
            case 14:
            case 15:
                channel.ended = true;
                break;
            case 5:
            case 6:
            case 10:
            case 16:
            case 17:
                String seconds = ApiServer.string(body, "seconds");
                if (seconds != null) {
                    charge(user, channel, (int) ((Math.max(0, paid(user, channel, Long.parseLong(seconds))) + 59) / 60));
                    if (Long.parseLong(seconds) >= 60) {
                        TaskApi.count(user, TaskApi.CALL, 1);
                    }
                }
                channel.ended = true;
                break;
            default:
                return ApiServer.Reply.error(10400, "unknown event");
        }
        channel.events.add(event);
        return ApiServer.Reply.ok("");
    }

    private ApiServer.Reply callLimit(User user, JsonObject body) {
        callLimitUntil.put(user.userId, System.currentTimeMillis() + callLimitMinutes * 60_000L);
        return ApiServer.Reply.ok("");
    }

    // ---- gifts ----

    private ApiServer.Reply giftList(User user, JsonObject body) {
        JsonArray list = new JsonArray();
        gifts.values().forEach(gift -> list.add(gift.deepCopy()));
        return ApiServer.Reply.ok(list);
    }

    private Map<Integer, Integer> bag(User user) {
        return bags.computeIfAbsent(user.userId, id -> {
            Map<Integer, Integer> bag = new LinkedHashMap<>();
            for (JsonElement item : newUserBag) {
                JsonObject o = item.getAsJsonObject();
                bag.put(o.get("code").getAsInt(), o.get("count").getAsInt());
            }
            return bag;
        });
    }

    private ApiServer.Reply backpack(User user, JsonObject body) {
        JsonArray list = new JsonArray();
        bag(user).forEach((code, count) -> {
            if (count > 0) {
                JsonObject gift = gifts.get(code).deepCopy();
                gift.addProperty("count", count);
                list.add(gift);
            }
        });
        return ApiServer.Reply.ok(list);
    }

    private ApiServer.Reply give(User user, JsonObject body) {
        String code = ApiServer.string(body, "giftCode");
        JsonObject gift = code == null ? null : gifts.get(Integer.parseInt(code));
        User receiver = server.store.byId(ApiServer.string(body, "receiverUserId"));
        if (gift == null || receiver == null) {
            return ApiServer.Reply.error(10404, "gift or receiver not found");
        }
        Channel channel = null;
        if ("2".equals(ApiServer.string(body, "type"))) {
            channel = sideOf(user, body);
            if (channel == null || channel.other(user) != receiver) {
                return ApiServer.Reply.error(10404, "channel not found");
            }
        }
        if (gift.get("svipExclusive").getAsBoolean() && !user.vipFlag) {
            return ApiServer.Reply.error(10403, "SVIP only");
        }
        int consumeCoins = 0;
        if ("true".equals(ApiServer.string(body, "fromGiftBag"))) {
            Map<Integer, Integer> bag = bag(user);
            int giftCode = gift.get("code").getAsInt();
            int count = bag.getOrDefault(giftCode, 0);
            if (count <= 0) {
                return ApiServer.Reply.error(10405, "not in the bag");
            }
            bag.put(giftCode, count - 1);
        } else {
            consumeCoins = gift.get("coins").getAsInt() * (100 - gift.get("rebate").getAsInt()) / 100;
            if (user.attach.coins < consumeCoins) {
                return ApiServer.Reply.error(20001, "not enough coins");
            }
            server.store.addCoins(user, -consumeCoins, "Gift");
        }
        TaskApi.count(user, TaskApi.GIFT, 1);
        JsonObject out = new JsonObject();
        out.addProperty("consumeCoins", consumeCoins);
        if (channel != null) {
            long elapsed = channel.connectedAt == null ? 0 : (System.currentTimeMillis() - channel.connectedAt) / 1000;
            out.addProperty("consumeSeconds", consumeCoins * 60 / price(receiver));
            out.addProperty("canChatSeconds", canChatSeconds(user, channel, elapsed));
        }
        return ApiServer.Reply.ok(out);
    }

    private ApiServer.Reply fakeCallRefused(User user, JsonObject body) {
        User anchor = server.store.byId(ApiServer.string(body, "param"));
        if (anchor == null) {
            return ApiServer.Reply.error(10404, "user not found");
        }
        fakeCallRefusals.computeIfAbsent(user.userId, id -> new HashMap<>()).merge(anchor.userId, 1, Integer::sum);
        return ApiServer.Reply.ok("");
    }
}
