// Stand-in for the app's API server, which can't be had: this is not the real server's code.
// The Discover lists, a user's card, like, block and report. At start it adds
// the users of /standin/server/discover.json to the store (after seed.json's, with no device) and
// keeps its "profiles" (per user id: seeded "likes", "interests", "albums", "videos").
//
// Rules it applies (all endpoints need a user; unknown token: 8501):
// - api/user/search/paging/discover {"page": {"pageNo", "pageSize"}, "type"}: one page of other
//   users as {"currentPage", "totalPage", "dataList": [userInfo...]}. The requester is never
//   listed, nor a user whom the requester blocked or who blocked the requester.
//   type 1 (New): the newest account first (createdAt, MM-dd-yyyy), same day: the later added first.
//   type 2 (Popular): the most likes first (the profile's seeded likes plus the users who like
//   them now), equal likes: store order.
//   type 5 (Contacts): the users the requester likes, the latest liked first.
//   Pages count from 1: totalPage = ceil(count / pageSize), at least 1; a page past the end has an
//   empty dataList. A missing page, pageNo < 1, pageSize < 1 or another type: 10400.
// - api/user/search/single/user_card {"param": userId}: {"status", "likeFlag" (the requester likes
//   the user), "onlineStatus" (status is not 2, offline), "userInfo", "albumInfos": [{"url"}],
//   "videoInfos": [{"url"}], "detailInfoList": [{"code": 7, "value": interests}] (empty without
//   interests)}; 10404 for an unknown user.
// - api/contacts/do_like {"userId", "likeFlag"}: likeFlag true likes the user (again: it becomes the
//   latest liked), false takes the like back; 10404 for an unknown user.
// - api/setting/lock {"userId"}: blocks the user, or unblocks a user already blocked; data "true"
//   when the user is blocked afterwards, else "false"; 10404 for an unknown user.
// - api/setting/report {"userId", "violation", "url"?}: stores the report with its reporter;
//   10404 for an unknown user, 10400 without a violation.
// userInfo is the user as seed.json's users are sent, without ryToken and fcmToken.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

final class DiscoverApi {

    private static final String SEED = "/standin/server/discover.json";
    private static final DateTimeFormatter CREATED_AT = DateTimeFormatter.ofPattern("MM-dd-yyyy");

    private final ApiServer server;
    private final JsonObject profiles;

    private DiscoverApi(ApiServer server) {
        this.server = server;
        JsonObject seed = Store.readJson(SEED);
        profiles = seed.getAsJsonObject("profiles");
        for (User user : server.gson.fromJson(seed.get("users"), User[].class)) {
            server.store.seed(user);
        }
    }

    static void register(ApiServer server) {
        DiscoverApi api = new DiscoverApi(server);
        server.handlers.put("api/user/search/paging/discover", ApiServer.authenticated(api::discover));
        server.handlers.put("api/user/search/single/user_card", ApiServer.authenticated(api::userCard));
        server.handlers.put("api/contacts/do_like", ApiServer.authenticated(api::like));
        server.handlers.put("api/setting/lock", ApiServer.authenticated(api::lock));
        server.handlers.put("api/setting/report", ApiServer.authenticated(api::report));
    }

    // ---- endpoints ----

    private ApiServer.Reply discover(User user, JsonObject body) {
        JsonElement page = body.get("page");
        if (page == null || !page.isJsonObject()) {
            return ApiServer.Reply.error(10400, "page required");
        }
        int pageNo = number(page.getAsJsonObject(), "pageNo");
        int pageSize = number(page.getAsJsonObject(), "pageSize");
        if (pageNo < 1 || pageSize < 1) {
            return ApiServer.Reply.error(10400, "pageNo and pageSize must be 1 or more");
        }
        List<User> users = new ArrayList<>();
        String type = ApiServer.string(body, "type");
        if ("1".equals(type)) {
            List<User> all = server.store.users();
            Collections.reverse(all);
            for (User other : all) {
                if (listed(user, other)) {
                    users.add(other);
                }
            }
            users.sort(Comparator.comparing((User u) -> LocalDate.parse(u.createdAt, CREATED_AT)).reversed());
        } else if ("2".equals(type)) {
            for (User other : server.store.users()) {
                if (listed(user, other)) {
                    users.add(other);
                }
            }
            users.sort(Comparator.comparingInt(this::likes).reversed());
        } else if ("5".equals(type)) {
            List<String> liked = new ArrayList<>(user.liked);
            Collections.reverse(liked);
            for (String userId : liked) {
                User other = server.store.byId(userId);
                if (listed(user, other)) {
                    users.add(other);
                }
            }
        } else {
            return ApiServer.Reply.error(10400, "type must be 1, 2 or 5");
        }
        JsonArray dataList = new JsonArray();
        for (int i = (pageNo - 1) * pageSize; i < Math.min(users.size(), pageNo * pageSize); i++) {
            dataList.add(userInfo(users.get(i)));
        }
        JsonObject result = new JsonObject();
        result.addProperty("currentPage", pageNo);
        result.addProperty("totalPage", Math.max(1, (users.size() + pageSize - 1) / pageSize));
        result.add("dataList", dataList);
        return ApiServer.Reply.ok(result);
    }

    private ApiServer.Reply userCard(User user, JsonObject body) {
        User target = server.store.byId(ApiServer.string(body, "param"));
        if (target == null) {
            return ApiServer.Reply.error(10404, "user not found");
        }
        JsonObject profile = profile(target);
        JsonObject card = new JsonObject();
        card.addProperty("status", target.status);
        card.addProperty("likeFlag", user.liked.contains(target.userId));
        card.addProperty("onlineStatus", target.status != 2);
        card.add("userInfo", userInfo(target));
        card.add("albumInfos", urls(profile.get("albums")));
        card.add("videoInfos", urls(profile.get("videos")));
        JsonArray details = new JsonArray();
        String interests = ApiServer.string(profile, "interests");
        if (interests != null && !interests.isEmpty()) {
            JsonObject detail = new JsonObject();
            detail.addProperty("code", 7);
            detail.addProperty("value", interests);
            details.add(detail);
        }
        card.add("detailInfoList", details);
        return ApiServer.Reply.ok(card);
    }

    private ApiServer.Reply like(User user, JsonObject body) {
        User target = server.store.byId(ApiServer.string(body, "userId"));
        if (target == null) {
            return ApiServer.Reply.error(10404, "user not found");
        }
        user.liked.remove(target.userId);
        if ("true".equals(ApiServer.string(body, "likeFlag"))) {
            user.liked.add(target.userId);
        }
        return ApiServer.Reply.ok("");
    }

    private ApiServer.Reply lock(User user, JsonObject body) {
        User target = server.store.byId(ApiServer.string(body, "userId"));
        if (target == null) {
            return ApiServer.Reply.error(10404, "user not found");
        }
        boolean blocked = !user.blocked.remove(target.userId);
        if (blocked) {
            user.blocked.add(target.userId);
        }
        return ApiServer.Reply.ok(String.valueOf(blocked));
    }

    private ApiServer.Reply report(User user, JsonObject body) {
        User target = server.store.byId(ApiServer.string(body, "userId"));
        if (target == null) {
            return ApiServer.Reply.error(10404, "user not found");
        }
        String violation = ApiServer.string(body, "violation");
        if (violation == null || violation.isEmpty()) {
            return ApiServer.Reply.error(10400, "violation required");
        }
        JsonObject report = new JsonObject();
        report.addProperty("reporter", user.userId);
        report.addProperty("userId", target.userId);
        report.addProperty("violation", violation);
        report.addProperty("url", ApiServer.string(body, "url"));
        server.store.reports.add(report);
        return ApiServer.Reply.ok("");
    }

    // ---- helpers ----

    /** Whether other goes on user's pages: not the user, and no block either way. */
    private static boolean listed(User user, User other) {
        return other != null && other != user && !user.blocked.contains(other.userId) && !other.blocked.contains(user.userId);
    }

    private int likes(User target) {
        JsonElement seeded = profile(target).get("likes");
        int likes = seeded == null ? 0 : seeded.getAsInt();
        for (User other : server.store.users()) {
            if (other.liked.contains(target.userId)) {
                likes++;
            }
        }
        return likes;
    }

    private JsonObject profile(User user) {
        JsonObject profile = profiles.getAsJsonObject(user.userId);
        return profile == null ? new JsonObject() : profile;
    }

    private JsonObject userInfo(User user) {
        JsonObject info = server.gson.toJsonTree(user).getAsJsonObject();
        info.remove("ryToken");
        info.remove("fcmToken");
        return info;
    }

    private static JsonArray urls(JsonElement list) {
        JsonArray infos = new JsonArray();
        if (list != null) {
            for (JsonElement url : list.getAsJsonArray()) {
                JsonObject info = new JsonObject();
                info.add("url", url);
                infos.add(info);
            }
        }
        return infos;
    }

    /** An integer field, or 0 when missing or not a number. */
    private static int number(JsonObject object, String key) {
        try {
            String text = ApiServer.string(object, key);
            return text == null ? 0 : Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
