// Stand-in for the app's API server, which can't be had: this is not the real server's code.
// The settings endpoints: the reasons offered for deleting an account, deleting it, and feedback.
//
// Rules it applies (every endpoint needs a user, else 8501):
// - api/setting/v2/content/cancellation_account {}: the deletion reasons of
//   /standin/server/setting.json, as a JSON array of {"id", "name"}, in file order.
// - api/setting/cancellation_account {"contentList": [reason id, ...]}: 10202 when contentList is
//   not an array or names an id that is not a reason; otherwise the user is removed (its id,
//   device id and token no longer lead to it, so that device id counts as unregistered and may
//   register anew) and the deletion is recorded with the reason ids. The list may be empty.
// - api/setting/set/feed_back {"content"?, "url"?}: 10202 when both are missing or empty;
//   otherwise the feedback is stored as {"userId", "content", "url"} (a missing field stays out).
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class SettingApi {

    private static final String SEED = "/standin/server/setting.json";

    private SettingApi() {
    }

    static void register(ApiServer server) {
        JsonArray reasons = Store.readJson(SEED).getAsJsonArray("deletionReasons");
        Set<String> reasonIds = new HashSet<>();
        for (JsonElement reason : reasons) {
            reasonIds.add(reason.getAsJsonObject().get("id").getAsString());
        }
        server.handlers.put("api/setting/v2/content/cancellation_account",
                ApiServer.authenticated((user, body) -> ApiServer.Reply.ok(reasons)));
        server.handlers.put("api/setting/cancellation_account",
                ApiServer.authenticated((user, body) -> deleteAccount(server.store, reasonIds, user, body)));
        server.handlers.put("api/setting/set/feed_back",
                ApiServer.authenticated((user, body) -> feedback(server.store, user, body)));
    }

    /** The feedback stored so far, oldest first, each as {"userId", "content", "url"}. */
    public static List<JsonObject> feedbacks(ApiServer server) {
        synchronized (server.store) {
            return new ArrayList<>(server.store.feedbacks);
        }
    }

    /** The deleted accounts so far, oldest first, each as {"userId", "reasons": [reason id, ...]}. */
    public static List<JsonObject> deletions(ApiServer server) {
        synchronized (server.store) {
            return new ArrayList<>(server.store.deletions);
        }
    }

    private static ApiServer.Reply deleteAccount(Store store, Set<String> reasonIds, User user, JsonObject body) {
        JsonElement list = body.get("contentList");
        if (list == null || !list.isJsonArray()) {
            return ApiServer.Reply.error(10202, "contentList required");
        }
        for (JsonElement id : list.getAsJsonArray()) {
            if (!id.isJsonPrimitive() || !reasonIds.contains(id.getAsString())) {
                return ApiServer.Reply.error(10202, "unknown reason " + id);
            }
        }
        JsonObject deletion = new JsonObject();
        deletion.addProperty("userId", user.userId);
        deletion.add("reasons", list);
        store.deletions.add(deletion);
        store.remove(user);
        return ApiServer.Reply.ok("");
    }

    private static ApiServer.Reply feedback(Store store, User user, JsonObject body) {
        String content = ApiServer.string(body, "content");
        String url = ApiServer.string(body, "url");
        if ((content == null || content.isEmpty()) && (url == null || url.isEmpty())) {
            return ApiServer.Reply.error(10202, "content or url required");
        }
        JsonObject feedback = new JsonObject();
        feedback.addProperty("userId", user.userId);
        if (content != null && !content.isEmpty()) {
            feedback.addProperty("content", content);
        }
        if (url != null && !url.isEmpty()) {
            feedback.addProperty("url", url);
        }
        store.feedbacks.add(feedback);
        return ApiServer.Reply.ok("");
    }

}
