// Stand-in for the app's API server, which can't be had: the endpoints of the task center, the daily
// check-in and its rewards, the offer wall, the SVIP free coins and the daily recharge rewards,
// written from what the app sends and reads, not from the real server. The rewards, tasks and
// offers come from /standin/server/tasks.json. Days are the dates of the store's clock. All of them
// need a user (8501 otherwise); each user's progress is kept in User.tasks.
//
// Rules it applies:
// - Check-in, a 7-day cycle. One check-in a day: a second one on the same date gets 10601. Each
//   check-in takes the next day of the cycle; after day 7, or when a date was missed, the next
//   check-in starts over at day 1 (and drops gifts of the old cycle that were never opened).
// - api/activity/task_wall/find {}: {"signInfo": {"enable": true, "signRemindFlg", "daySignInfoList":
//   the 7 days with the seed's day, coins, rewardsType and awardsInfo and a signFlag: 1 checked in,
//   4 checked in with a gift still to open, 2 the day that can be checked in today, 0 later days},
//   "taskWallInfo": the free tasks with the user's completeNum (at most aimsNum) and status true
//   once claimed}.
// - api/activity/v2/sign {}: checks in for today. A coin day (rewardsType 1) adds its coins to the
//   balance and answers {"signFlag": 1, "signDailyId"}; a gift day (rewardsType 2) answers
//   {"signFlag": 4, "signDailyId"} and grants nothing until the gift is opened.
// - api/pay/sign/unpacking {"signDailyId", and for a paid reward "appOrderId" and the Play
//   purchase's fields}: opens the gift of that check-in, once (10604 for an id that is not a gift
//   of this user's cycle still to open). A gift with a productId has to be bought: the stand-in
//   cannot check a purchase with the store, so it answers "false" (not confirmed, as PayApi's
//   checks answer) and grants nothing. Otherwise it grants VIP (vipDays or svipDays set vipFlag), else its coins, else
//   the gift itself (its icon is kept with the user's gifts), and answers "true".
// - api/activity/task_wall/sign_remind {"param": true|false}: stores the reminder flag.
// - Free tasks count what the user did (count(...) below, called where that happens: a gift given
//   (51) and a call reported finished after 60 seconds or more (52) in InteractApi, a recharge (2)
//   and notifications turned on (50) here); a task is done when its count reaches aimsNum.
//   api/activity/task_wall/complete {"eventType": "<type>"} claims a done task once: its coins go
//   to the balance and the answer is the coins as text; 10404 for an unknown type, 10603 for a
//   task not done, 10602 for one already claimed.
// - api/activity/task_wall/open_notice {"param": true|false}: stores whether notifications are on;
//   on, it counts the notification task (50) and claims it as above.
// - api/zone/task/refresh {}: the seed's offers, each tracking URL carrying the user's id (the
//   offer network credits by it). No offer network reports to the stand-in, so every offer's
//   state is "open", none "completed".
// - api/activity/svip_max/rewards/receive {}: adds the seed's svipMaxCoins to the balance once a
//   day (10605 after that); the answer is the coins as text. api/activity/svip_max/rewards/check
//   {}: what that claim grants an SVIP-max subscriber (attachInfo.vipRenewInfo.svipFlag), as a
//   number text: svipMaxCoins until today's claim is made, 0 after it and for other users.
// - Daily recharge rewards: a confirmed coin purchase adds its coins to the day's total
//   (recharged(...) below, called by PayApi when it grants a confirmed coin product). A new date
//   starts at 0 with every task open again. api/activity/recharge/coins/task/find {}:
//   {"todayRechargedCoins", "todayRechargeCoinsAim" (the largest task), "resetTime" (seconds to
//   the next date), "avatar", "taskInfoList": the seed's tasks with completeNum (the day's total,
//   at most num) and receiveState 1 claimed today, 3 reached and to claim, 2 not reached}.
//   api/activity/recharge/coins/task/complete {"taskCode": n}: claims a reached task once a day,
//   adding its rewardsCoins to the balance; 10404 unknown, 10603 not reached, 10602 claimed.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

class TaskApi {

    private static final String SEED = "/standin/server/tasks.json";
    private static final int OPEN_NOTICE = 50;
    static final int GIFT = 51;
    static final int CALL = 52;
    private static final int RECHARGE = 2;

    /** One user's progress in the tasks, the check-in and the rewards. */
    static class UserTasks {
        int cycleDays;
        LocalDate lastSignDate;
        /** Gift days of the current cycle still to open: day to signDailyId. */
        final Map<Integer, String> giftsToOpen = new HashMap<>();
        final List<String> gifts = new ArrayList<>();
        boolean signRemind;
        boolean noticeOpen;
        final Map<Integer, Integer> counts = new HashMap<>();
        final Set<Integer> claimed = new HashSet<>();
        LocalDate svipMaxDate;
        LocalDate rechargeDate;
        int rechargedCoins;
        final Set<Integer> rechargeClaimed = new HashSet<>();
    }

    private final ApiServer server;
    private final JsonArray checkInDays;
    private final JsonArray freeTasks;
    private final JsonArray offers;
    private final int svipMaxCoins;
    private final String rechargeAvatar;
    private final JsonArray rechargeTasks;

    private TaskApi(ApiServer server) {
        this.server = server;
        JsonObject seed = Store.readJson(SEED);
        checkInDays = seed.getAsJsonArray("checkInDays");
        freeTasks = seed.getAsJsonArray("freeTasks");
        offers = seed.getAsJsonArray("offers");
        svipMaxCoins = seed.get("svipMaxCoins").getAsInt();
        rechargeAvatar = seed.get("rechargeAvatar").getAsString();
        rechargeTasks = seed.getAsJsonArray("rechargeTasks");
    }

    static void register(ApiServer server) {
        TaskApi api = new TaskApi(server);
        server.handlers.put("api/activity/task_wall/find", ApiServer.authenticated(api::find));
        server.handlers.put("api/activity/v2/sign", ApiServer.authenticated(api::sign));
        server.handlers.put("api/pay/sign/unpacking", ApiServer.authenticated(api::unpack));
        server.handlers.put("api/activity/task_wall/sign_remind", ApiServer.authenticated(api::signRemind));
        server.handlers.put("api/activity/task_wall/complete", ApiServer.authenticated(api::complete));
        server.handlers.put("api/activity/task_wall/open_notice", ApiServer.authenticated(api::openNotice));
        server.handlers.put("api/zone/task/refresh", ApiServer.authenticated(api::offers));
        server.handlers.put("api/activity/svip_max/rewards/receive", ApiServer.authenticated(api::svipMax));
        server.handlers.put("api/activity/svip_max/rewards/check", ApiServer.authenticated(api::svipMaxCheck));
        server.handlers.put("api/activity/recharge/coins/task/find", ApiServer.authenticated(api::rechargeFind));
        server.handlers.put("api/activity/recharge/coins/task/complete", ApiServer.authenticated(api::rechargeComplete));
    }

    static UserTasks of(User user) {
        if (user.tasks == null) {
            user.tasks = new UserTasks();
        }
        return user.tasks;
    }

    /** Counts what a free task measures (e.g. a gift sent: 51, 1); called where the user does it. */
    static void count(User user, int eventType, int amount) {
        of(user).counts.merge(eventType, amount, Integer::sum);
    }

    /** A confirmed coin purchase: adds to the day's recharge total and counts the recharge task. */
    static void recharged(ApiServer server, User user, int coins) {
        UserTasks tasks = of(user);
        startRechargeDay(tasks, LocalDate.now(server.store.clock));
        tasks.rechargedCoins += coins;
        count(user, RECHARGE, 1);
    }

    private LocalDate today() {
        return LocalDate.now(server.store.clock);
    }

    // ---- check-in ----

    /** Days checked in in the cycle that is running today (0 when the next check-in starts one). */
    private int cycleDays(UserTasks tasks, LocalDate today) {
        if (tasks.lastSignDate == null || tasks.lastSignDate.isBefore(today.minusDays(1))) {
            return 0;
        }
        if (tasks.cycleDays == checkInDays.size() && tasks.lastSignDate.isBefore(today)) {
            return 0;
        }
        return tasks.cycleDays;
    }

    private ApiServer.Reply find(User user, JsonObject body) {
        UserTasks tasks = of(user);
        LocalDate today = today();
        int done = cycleDays(tasks, today);
        boolean signedToday = today.equals(tasks.lastSignDate);
        JsonArray days = new JsonArray();
        for (JsonElement element : checkInDays) {
            JsonObject day = element.getAsJsonObject().deepCopy();
            int number = day.get("day").getAsInt();
            int flag;
            if (number <= done) {
                flag = tasks.giftsToOpen.containsKey(number) ? 4 : 1;
            } else {
                flag = number == done + 1 && !signedToday ? 2 : 0;
            }
            day.addProperty("signFlag", flag);
            days.add(day);
        }
        JsonObject signInfo = new JsonObject();
        signInfo.addProperty("enable", true);
        signInfo.addProperty("signRemindFlg", tasks.signRemind);
        signInfo.add("daySignInfoList", days);

        JsonArray wall = new JsonArray();
        for (JsonElement element : freeTasks) {
            JsonObject task = element.getAsJsonObject().deepCopy();
            int type = task.get("eventType").getAsInt();
            task.addProperty("completeNum", Math.min(tasks.counts.getOrDefault(type, 0), task.get("aimsNum").getAsInt()));
            task.addProperty("status", tasks.claimed.contains(type));
            wall.add(task);
        }
        JsonObject data = new JsonObject();
        data.add("signInfo", signInfo);
        data.add("taskWallInfo", wall);
        return ApiServer.Reply.ok(data);
    }

    private ApiServer.Reply sign(User user, JsonObject body) {
        UserTasks tasks = of(user);
        LocalDate today = today();
        if (today.equals(tasks.lastSignDate)) {
            return ApiServer.Reply.error(10601, "already checked in today");
        }
        int done = cycleDays(tasks, today);
        if (done == 0) {
            tasks.giftsToOpen.clear();
        }
        JsonObject day = checkInDays.get(done).getAsJsonObject();
        tasks.cycleDays = done + 1;
        tasks.lastSignDate = today;
        String signDailyId = server.store.randomHex(8);
        JsonObject data = new JsonObject();
        if (day.get("rewardsType").getAsInt() == 1) {
            server.store.addCoins(user, day.get("coins").getAsInt(), "Check-in reward");
            data.addProperty("signFlag", 1);
        } else {
            tasks.giftsToOpen.put(tasks.cycleDays, signDailyId);
            data.addProperty("signFlag", 4);
        }
        data.addProperty("signDailyId", signDailyId);
        return ApiServer.Reply.ok(data);
    }

    private ApiServer.Reply unpack(User user, JsonObject body) {
        UserTasks tasks = of(user);
        String signDailyId = ApiServer.string(body, "signDailyId");
        Integer dayNumber = null;
        for (Map.Entry<Integer, String> gift : tasks.giftsToOpen.entrySet()) {
            if (gift.getValue().equals(signDailyId)) {
                dayNumber = gift.getKey();
            }
        }
        if (dayNumber == null) {
            return ApiServer.Reply.error(10604, "no gift to open for this check-in");
        }
        JsonObject award = checkInDays.get(dayNumber - 1).getAsJsonObject().getAsJsonObject("awardsInfo");
        String productId = ApiServer.string(award, "productId");
        if (productId != null && !productId.isEmpty()) {
            return ApiServer.Reply.ok("false");
        }
        if (intOf(award, "vipDays") > 0 || intOf(award, "svipDays") > 0) {
            user.vipFlag = true;
        } else if (intOf(award, "coins") > 0) {
            server.store.addCoins(user, intOf(award, "coins"), "Check-in gift");
        } else {
            tasks.gifts.add(ApiServer.string(award, "icon"));
        }
        tasks.giftsToOpen.remove(dayNumber);
        return ApiServer.Reply.ok("true");
    }

    private ApiServer.Reply signRemind(User user, JsonObject body) {
        of(user).signRemind = "true".equals(ApiServer.string(body, "param"));
        return ApiServer.Reply.ok("");
    }

    // ---- free tasks ----

    private ApiServer.Reply complete(User user, JsonObject body) {
        String type = ApiServer.string(body, "eventType");
        return claimTask(user, type == null || !type.matches("-?\\d+") ? Integer.MIN_VALUE : Integer.parseInt(type));
    }

    private ApiServer.Reply openNotice(User user, JsonObject body) {
        UserTasks tasks = of(user);
        tasks.noticeOpen = "true".equals(ApiServer.string(body, "param"));
        if (!tasks.noticeOpen) {
            return ApiServer.Reply.ok("");
        }
        tasks.counts.put(OPEN_NOTICE, 1);
        return claimTask(user, OPEN_NOTICE);
    }

    private ApiServer.Reply claimTask(User user, int type) {
        UserTasks tasks = of(user);
        JsonObject task = null;
        for (JsonElement element : freeTasks) {
            if (element.getAsJsonObject().get("eventType").getAsInt() == type) {
                task = element.getAsJsonObject();
            }
        }
        if (task == null) {
            return ApiServer.Reply.error(10404, "no such task");
        }
        if (tasks.claimed.contains(type)) {
            return ApiServer.Reply.error(10602, "task already claimed");
        }
        if (tasks.counts.getOrDefault(type, 0) < task.get("aimsNum").getAsInt()) {
            return ApiServer.Reply.error(10603, "task not completed");
        }
        tasks.claimed.add(type);
        int coins = task.get("coins").getAsInt();
        server.store.addCoins(user, coins, "Task reward");
        return ApiServer.Reply.ok(String.valueOf(coins));
    }

    // ---- offers and SVIP free coins ----

    private ApiServer.Reply offers(User user, JsonObject body) {
        JsonArray list = new JsonArray();
        for (JsonElement element : offers) {
            JsonObject offer = element.getAsJsonObject().deepCopy();
            offer.addProperty("trackingURL", offer.get("trackingURL").getAsString().replace("{userId}", user.userId));
            offer.addProperty("state", "open");
            list.add(offer);
        }
        return ApiServer.Reply.ok(list);
    }

    private ApiServer.Reply svipMax(User user, JsonObject body) {
        UserTasks tasks = of(user);
        if (today().equals(tasks.svipMaxDate)) {
            return ApiServer.Reply.error(10605, "already received");
        }
        tasks.svipMaxDate = today();
        server.store.addCoins(user, svipMaxCoins, "SVIP free coins");
        return ApiServer.Reply.ok(String.valueOf(svipMaxCoins));
    }

    private ApiServer.Reply svipMaxCheck(User user, JsonObject body) {
        Attach.VipRenew renew = user.attach.vipRenewInfo;
        return ApiServer.Reply.ok(String.valueOf(renew != null && renew.svipFlag && !today().equals(of(user).svipMaxDate) ? svipMaxCoins : 0));
    }

    // ---- daily recharge rewards ----

    private static void startRechargeDay(UserTasks tasks, LocalDate today) {
        if (!today.equals(tasks.rechargeDate)) {
            tasks.rechargeDate = today;
            tasks.rechargedCoins = 0;
            tasks.rechargeClaimed.clear();
        }
    }

    private ApiServer.Reply rechargeFind(User user, JsonObject body) {
        UserTasks tasks = of(user);
        startRechargeDay(tasks, today());
        int aim = 0;
        JsonArray list = new JsonArray();
        for (JsonElement element : rechargeTasks) {
            JsonObject task = element.getAsJsonObject().deepCopy();
            int num = task.get("num").getAsInt();
            aim = Math.max(aim, num);
            task.addProperty("completeNum", Math.min(tasks.rechargedCoins, num));
            int state;
            if (tasks.rechargeClaimed.contains(task.get("taskCode").getAsInt())) {
                state = 1;
            } else {
                state = tasks.rechargedCoins >= num ? 3 : 2;
            }
            task.addProperty("receiveState", state);
            list.add(task);
        }
        ZonedDateTime now = ZonedDateTime.now(server.store.clock);
        JsonObject data = new JsonObject();
        data.addProperty("todayRechargedCoins", tasks.rechargedCoins);
        data.addProperty("todayRechargeCoinsAim", aim);
        data.addProperty("resetTime", Duration.between(now, now.toLocalDate().plusDays(1).atStartOfDay(now.getZone())).getSeconds());
        data.addProperty("avatar", rechargeAvatar);
        data.add("taskInfoList", list);
        return ApiServer.Reply.ok(data);
    }

    private ApiServer.Reply rechargeComplete(User user, JsonObject body) {
        UserTasks tasks = of(user);
        startRechargeDay(tasks, today());
        String code = ApiServer.string(body, "taskCode");
        JsonObject task = null;
        for (JsonElement element : rechargeTasks) {
            if (element.getAsJsonObject().get("taskCode").getAsString().equals(code)) {
                task = element.getAsJsonObject();
            }
        }
        if (task == null) {
            return ApiServer.Reply.error(10404, "no such task");
        }
        int taskCode = task.get("taskCode").getAsInt();
        if (tasks.rechargeClaimed.contains(taskCode)) {
            return ApiServer.Reply.error(10602, "task already claimed");
        }
        if (tasks.rechargedCoins < task.get("num").getAsInt()) {
            return ApiServer.Reply.error(10603, "task not completed");
        }
        tasks.rechargeClaimed.add(taskCode);
        int coins = task.get("rewardsCoins").getAsInt();
        server.store.addCoins(user, coins, "Recharge reward");
        return ApiServer.Reply.ok(String.valueOf(coins));
    }

    private static int intOf(JsonObject object, String key) {
        String value = ApiServer.string(object, key);
        return value == null ? 0 : Integer.parseInt(value);
    }

}
