// Stand-in for the app's API server, which can't be had: this is not the real server's code.
// The shop, the purchase checks, the coin subscriptions, the turntable and the coin log, seeded
// from /standin/server/pay.json. Every endpoint needs a user (8501 "token invalid" otherwise).
//
// Rules it applies:
// - api/product/find []: the coin products, in the seed's order, as the app's ProductOutInfo.
//   firstChargeFlag is set on the seed's first-charge product while the user has never bought
//   coins (attachInfo.chargeFlag false).
// - api/product/coins/find []: {"coinsProductInfo": the same products, "coinsSubscribeInfo": the
//   coin subscriptions}. For the user, a subscription is bought (buyFlag) while it has days left
//   (remainingDays = its days minus the days since it was bought), and receiveFlag says whether
//   today's coins are claimed. Days are the dates of the store's clock.
// - api/activity/coins_subscribe/daily/sign {"param": productId}: 10404 when the user holds no
//   running subscription of that id, 10409 when today's coins are claimed; otherwise adds the
//   subscription's dailyCoins to the balance and answers the new balance.
// - Purchase checks: api/pay/coins/android (coin products and coin subscriptions),
//   api/pay/subscribe/android (the VIP subscriptions, the SVIP trial "com_1_mm" included) and
//   api/pay/turntable/unpacking (a turntable prize: "id" names the user's prize, whose productId
//   the purchase must carry). The body is the Play purchase JSON. 10400 without productId or
//   purchaseToken, 10404 for a product (or prize) the endpoint does not sell. The answer is
//   "true" only when Google Play confirms the purchase token for that product. This stand-in has
//   no Play account, so Play confirms nothing (Store.playConfirms) and the answer is "false",
//   granting nothing. A confirmed token grants once, and a later check of it answers "true" again
//   without granting: coins add originCoins + promotionCoins, which count for the day's recharge
//   rewards and the recharge task (TaskApi.recharged), and mark the user as having bought coins
//   (chargeFlag); a coin subscription adds its coins and runs for its days; a VIP
//   subscription sets vipFlag; a prize grants its product that way and is gone.
// - api/activity/turntable/owner/info {}: "" while the user's turntable is off
//   (attachInfo.turntableEnable), else {"lotteryNum": spins left, "hasAwards": any prize waiting}.
//   A new user starts with the seed's spins and prizes.
// - api/activity/turntable/find/oldest/awards {}: the user's oldest waiting prize
//   {"id", "type", "productId", "icon"} (type 3 is a coin product), or "" when none waits.
// - api/person/center/find/coin_log {"pageNo", "pageSize"}: one page of the user's coin log,
//   newest first, as {"currentPage", "totalPage", "dataList": [{"coins", "content", "timestamp"}]}
//   (totalPage at least 1); 10400 for a page number or size below 1. Every change of balance
//   that the server makes is in the log (Store.addCoins).
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class PayApi {

    private static final String SEED = "/standin/server/pay.json";

    /** A coin product as the seed gives it; firstCharge marks the first-charge offer. */
    static class CoinProduct {
        String productId;
        int originCoins;
        int promotionCoins;
        int sort;
        boolean firstCharge;
    }

    /** A coin subscription as the seed gives it. */
    static class CoinSubscription {
        String productId;
        int productType;
        int periodDays;
        int coins;
        int dailyCoins;
        String originalPrice;
        String icon;
        String tagUrl;
    }

    /** A turntable prize waiting for its user. */
    static class Award {
        long id;
        int type;
        String productId;
        String icon;
    }

    /** A coin subscription that a user bought: the day it started and the last day claimed. */
    private static class Running {
        long startDay;
        long claimedDay = -1;
    }

    /** What the shop knows of one user. */
    private static class Account {
        int spins;
        final List<Award> awards = new ArrayList<>();
        final Map<String, Running> subscriptions = new HashMap<>();
    }

    private final ApiServer server;
    private final Map<String, CoinProduct> coinProducts = new LinkedHashMap<>();
    private final Map<String, CoinSubscription> coinSubscriptions = new LinkedHashMap<>();
    private final Set<String> vipSubscriptions = new HashSet<>();
    private final int newUserSpins;
    private final List<Award> newUserAwards = new ArrayList<>();
    private final Map<String, Account> accounts = new HashMap<>();
    private final Set<String> redeemedTokens = new HashSet<>();
    private long nextAwardId = 1;

    private PayApi(ApiServer server) {
        this.server = server;
        JsonObject seed = Store.readJson(SEED);
        for (CoinProduct product : server.gson.fromJson(seed.get("coinsProducts"), CoinProduct[].class)) {
            coinProducts.put(product.productId, product);
        }
        for (CoinSubscription sub : server.gson.fromJson(seed.get("coinsSubscriptions"), CoinSubscription[].class)) {
            coinSubscriptions.put(sub.productId, sub);
        }
        for (String id : server.gson.fromJson(seed.get("vipSubscriptions"), String[].class)) {
            vipSubscriptions.add(id);
        }
        JsonObject turntable = seed.getAsJsonObject("turntable");
        newUserSpins = turntable.get("newUserSpins").getAsInt();
        for (Award award : server.gson.fromJson(turntable.get("newUserAwards"), Award[].class)) {
            newUserAwards.add(award);
        }
    }

    static void register(ApiServer server) {
        PayApi api = new PayApi(server);
        server.handlers.put("api/product/find", ApiServer.authenticated(api::productFind));
        server.handlers.put("api/product/coins/find", ApiServer.authenticated(api::coinsFind));
        server.handlers.put("api/activity/coins_subscribe/daily/sign", ApiServer.authenticated(api::dailySign));
        server.handlers.put("api/pay/coins/android", ApiServer.authenticated(api::payCoins));
        server.handlers.put("api/pay/subscribe/android", ApiServer.authenticated(api::paySubscribe));
        server.handlers.put("api/pay/turntable/unpacking", ApiServer.authenticated(api::payPrize));
        server.handlers.put("api/activity/turntable/owner/info", ApiServer.authenticated(api::turntableOwner));
        server.handlers.put("api/activity/turntable/find/oldest/awards", ApiServer.authenticated(api::oldestAward));
        server.handlers.put("api/person/center/find/coin_log", ApiServer.authenticated(api::coinLog));
    }

    private Account account(User user) {
        Account account = accounts.get(user.userId);
        if (account == null) {
            account = new Account();
            account.spins = newUserSpins;
            for (Award seed : newUserAwards) {
                Award award = new Award();
                award.id = nextAwardId++;
                award.type = seed.type;
                award.productId = seed.productId;
                award.icon = seed.icon;
                account.awards.add(award);
            }
            accounts.put(user.userId, account);
        }
        return account;
    }

    private long today() {
        return LocalDate.now(server.store.clock).toEpochDay();
    }

    // ---- the shop ----

    private JsonArray products(User user) {
        JsonArray list = new JsonArray();
        for (CoinProduct product : coinProducts.values()) {
            JsonObject info = new JsonObject();
            info.addProperty("productId", product.productId);
            info.addProperty("originCoins", product.originCoins);
            info.addProperty("promotionCoins", product.promotionCoins);
            info.addProperty("sort", product.sort);
            info.addProperty("firstChargeFlag", product.firstCharge && !user.attach.chargeFlag);
            list.add(info);
        }
        return list;
    }

    private ApiServer.Reply productFind(User user, JsonObject body) {
        return ApiServer.Reply.ok(products(user));
    }

    private ApiServer.Reply coinsFind(User user, JsonObject body) {
        Account account = account(user);
        JsonArray subscriptions = new JsonArray();
        for (CoinSubscription sub : coinSubscriptions.values()) {
            JsonObject info = server.gson.toJsonTree(sub).getAsJsonObject();
            int remaining = remainingDays(account.subscriptions.get(sub.productId), sub);
            info.addProperty("buyFlag", remaining > 0);
            info.addProperty("remainingDays", remaining);
            info.addProperty("receiveFlag", remaining > 0 && account.subscriptions.get(sub.productId).claimedDay == today());
            subscriptions.add(info);
        }
        JsonObject data = new JsonObject();
        data.add("coinsProductInfo", products(user));
        data.add("coinsSubscribeInfo", subscriptions);
        return ApiServer.Reply.ok(data);
    }

    private int remainingDays(Running running, CoinSubscription sub) {
        return running == null ? 0 : (int) Math.max(0, sub.periodDays - (today() - running.startDay));
    }

    private ApiServer.Reply dailySign(User user, JsonObject body) {
        String productId = ApiServer.string(body, "param");
        CoinSubscription sub = productId == null ? null : coinSubscriptions.get(productId);
        Running running = sub == null ? null : account(user).subscriptions.get(productId);
        if (remainingDays(running, sub) <= 0) {
            return ApiServer.Reply.error(10404, "no running subscription " + productId);
        }
        if (running.claimedDay == today()) {
            return ApiServer.Reply.error(10409, "today's coins are claimed");
        }
        running.claimedDay = today();
        server.store.addCoins(user, sub.dailyCoins, "Daily coins of " + productId);
        return ApiServer.Reply.ok(String.valueOf(user.attach.coins));
    }

    // ---- purchase checks ----

    /**
     * The checks shared by the purchase endpoints: null when the purchase is confirmed and not
     * yet redeemed (the caller grants it), else the reply to give.
     */
    private ApiServer.Reply check(JsonObject body, boolean sold) {
        String productId = ApiServer.string(body, "productId");
        String token = ApiServer.string(body, "purchaseToken");
        if (productId == null || token == null) {
            return ApiServer.Reply.error(10400, "productId and purchaseToken required");
        }
        if (!sold) {
            return ApiServer.Reply.error(10404, "not sold here: " + productId);
        }
        if (!server.store.playConfirms.test(productId, token)) {
            return ApiServer.Reply.ok("false");
        }
        if (!redeemedTokens.add(token)) {
            return ApiServer.Reply.ok("true");
        }
        return null;
    }

    private boolean grantable(String productId) {
        return productId != null
                && (coinProducts.containsKey(productId) || coinSubscriptions.containsKey(productId) || vipSubscriptions.contains(productId));
    }

    /** Gives the user what a confirmed purchase of the product buys. */
    private void grant(User user, String productId) {
        CoinProduct product = coinProducts.get(productId);
        CoinSubscription sub = coinSubscriptions.get(productId);
        if (product != null) {
            server.store.addCoins(user, product.originCoins + product.promotionCoins, "Recharge " + productId);
            TaskApi.recharged(server, user, product.originCoins + product.promotionCoins);
            user.attach.chargeFlag = true;
        } else if (sub != null) {
            Running running = new Running();
            running.startDay = today();
            account(user).subscriptions.put(productId, running);
            server.store.addCoins(user, sub.coins, "Subscription " + productId);
        } else {
            user.vipFlag = true;
        }
    }

    private ApiServer.Reply payCoins(User user, JsonObject body) {
        String productId = ApiServer.string(body, "productId");
        boolean sold = productId != null && (coinProducts.containsKey(productId) || coinSubscriptions.containsKey(productId));
        ApiServer.Reply reply = check(body, sold);
        if (reply != null) {
            return reply;
        }
        grant(user, productId);
        return ApiServer.Reply.ok("true");
    }

    private ApiServer.Reply paySubscribe(User user, JsonObject body) {
        String productId = ApiServer.string(body, "productId");
        ApiServer.Reply reply = check(body, vipSubscriptions.contains(productId));
        if (reply != null) {
            return reply;
        }
        grant(user, productId);
        return ApiServer.Reply.ok("true");
    }

    private ApiServer.Reply payPrize(User user, JsonObject body) {
        String id = ApiServer.string(body, "id");
        String productId = ApiServer.string(body, "productId");
        Award award = null;
        for (Award waiting : account(user).awards) {
            if (String.valueOf(waiting.id).equals(id)) {
                award = waiting;
            }
        }
        boolean sold = award != null && award.productId.equals(productId) && grantable(productId);
        ApiServer.Reply reply = check(body, sold);
        if (reply != null) {
            return reply;
        }
        account(user).awards.remove(award);
        grant(user, productId);
        return ApiServer.Reply.ok("true");
    }

    // ---- the turntable ----

    private ApiServer.Reply turntableOwner(User user, JsonObject body) {
        if (!user.attach.turntableEnable) {
            return ApiServer.Reply.ok("");
        }
        Account account = account(user);
        JsonObject owner = new JsonObject();
        owner.addProperty("lotteryNum", account.spins);
        owner.addProperty("hasAwards", !account.awards.isEmpty());
        return ApiServer.Reply.ok(owner);
    }

    private ApiServer.Reply oldestAward(User user, JsonObject body) {
        List<Award> awards = account(user).awards;
        return awards.isEmpty() ? ApiServer.Reply.ok("") : ApiServer.Reply.ok(server.gson.toJsonTree(awards.get(0)));
    }

    // ---- the coin log ----

    private ApiServer.Reply coinLog(User user, JsonObject body) {
        String pageNo = ApiServer.string(body, "pageNo");
        String pageSize = ApiServer.string(body, "pageSize");
        int page = pageNo == null ? 0 : Integer.parseInt(pageNo);
        int size = pageSize == null ? 0 : Integer.parseInt(pageSize);
        if (page < 1 || size < 1) {
            return ApiServer.Reply.error(10400, "pageNo and pageSize must be 1 or more");
        }
        List<User.CoinLog> newestFirst = new ArrayList<>(user.coinLog);
        Collections.reverse(newestFirst);
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(newestFirst.size(), page * size); i++) {
            list.add(server.gson.toJsonTree(newestFirst.get(i)));
        }
        JsonObject data = new JsonObject();
        data.addProperty("currentPage", page);
        data.addProperty("totalPage", Math.max(1, (newestFirst.size() + size - 1) / size));
        data.add("dataList", list);
        return ApiServer.Reply.ok(data);
    }
}
