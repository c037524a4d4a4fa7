// Stand-in for the app's API server, which can't be had: this is not the real server's code.
// The server's in-memory state: users by id (seed order first, then in order of registration),
// by device id and by server token. It is seeded from /standin/server/seed.json and is not
// thread-safe; ApiServer serialises access to it.
package standin.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Clock;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BiPredicate;

class Store {

    private static final String SEED = "/standin/server/seed.json";

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();

    private final Map<String, User> usersById = new LinkedHashMap<>();
    private final Map<String, User> usersByDevice = new HashMap<>();
    private final Map<String, User> usersByToken = new HashMap<>();
    /** The server's own account: the system conversation that the Message tab pins is with it. */
    final User systemAccount;

    /** Feedback sent by users, oldest first (see SettingApi). */
    final List<JsonObject> feedbacks = new ArrayList<>();
    /** Deleted accounts with their reasons, oldest first (see SettingApi). */
    final List<JsonObject> deletions = new ArrayList<>();
    /** The server's clock: the dates of daily rules (check-in, recharge rewards) are its dates. */
    Clock clock = Clock.systemDefaultZone();
    /** Texts relayed by api/rongyun/v2/message/send, oldest first (MessageApi). */
    final List<MessageApi.Sent> messages = new ArrayList<>();
    /** Unreplied-message reports, "<userId>_<anchorId>", in the order made (MessageApi). */
    final List<String> unrepliedReports = new ArrayList<>();
    /** Reports received (DiscoverApi): {"reporter", "userId", "violation", "url"}, oldest first. */
    final List<JsonObject> reports = new ArrayList<>();
    /**
     * Google Play's answer to "is this purchase token of this product paid?". The stand-in has no
     * Play account to ask, so nothing is paid; only test code puts another answer in place.
     */
    BiPredicate<String, String> playConfirms = (productId, purchaseToken) -> false;

    private final JsonObject newUserDefaults;
    private final JsonObject attachDefaults;
    private final int newUserCoins;
    private long nextUserId;
    private long nextCardId;

    Store() {
        JsonObject seed = readJson(SEED);
        newUserCoins = seed.get("newUserCoins").getAsInt();
        nextUserId = seed.get("nextUserId").getAsLong();
        nextCardId = seed.get("nextCardId").getAsLong();
        newUserDefaults = seed.getAsJsonObject("newUserDefaults");
        attachDefaults = seed.getAsJsonObject("attachDefaults");
        systemAccount = gson.fromJson(seed.get("systemAccount"), User.class);
        for (User user : gson.fromJson(seed.get("users"), User[].class)) {
            user.attach = newAttach(0);
            usersById.put(user.userId, user);
        }
    }

    /** A JSON resource of the stand-in (a seed file), read from the class path. */
    static JsonObject readJson(String resource) {
        InputStream in = Store.class.getResourceAsStream(resource);
        if (in == null) {
            throw new IllegalStateException(resource + " is not on the class path");
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + resource, e);
        }
    }
    User byId(String userId) {
        return userId == null ? null : usersById.get(userId);
    }

    User byDevice(String deviceId) {
        return deviceId == null ? null : usersByDevice.get(deviceId);
    }

    User byToken(String token) {
        return token == null ? null : usersByToken.get(token);
    }

    /** All users, seeded ones first, in a stable order for later paging. */
    List<User> users() {
        return new ArrayList<>(usersById.values());
    }

    /** Adds a user from an area's own seed file: like seed.json's users, it has no device. */
    void seed(User user) {
        user.attach = newAttach(0);
        usersById.put(user.userId, user);
    }

    /** Creates a user for a device id that has none yet. */
    User register(String deviceId, int gender) {
        User user = gson.fromJson(newUserDefaults, User.class);
        user.userId = String.valueOf(nextUserId++);
        user.nickName = "Guest" + user.userId.substring(user.userId.length() - 4);
        user.gender = gender;
        user.cardId = nextCardId++;
        user.createdAt = new SimpleDateFormat("MM-dd-yyyy", Locale.US).format(new Date());
        user.deviceId = deviceId;
        user.attach = newAttach(0);
        addCoins(user, newUserCoins, "Welcome coins");
        usersById.put(user.userId, user);
        usersByDevice.put(deviceId, user);
        return user;
    }

    /** Removes the user: its id, device id and token no longer find it. */
    void remove(User user) {
        usersById.remove(user.userId);
        if (user.deviceId != null) {
            usersByDevice.remove(user.deviceId);
        }
        if (user.token != null) {
            usersByToken.remove(user.token);
        }
    }

    /** Changes the user's coin balance by coins (negative: a debit) and logs the change. */
    void addCoins(User user, int coins, String content) {
        user.attach.coins += coins;
        user.coinLog.add(new User.CoinLog(coins, content, System.currentTimeMillis()));
    }

    /** Gives the user a new server token; the previous one stops working. */
    String issueToken(User user) {
        if (user.token != null) {
            usersByToken.remove(user.token);
        }
        user.token = randomHex(16);
        usersByToken.put(user.token, user);
        return user.token;
    }

    /** The user detail JSON: {"token": ..., "userInfo": {...}, "attachInfo": {...}}. */
    JsonObject detail(User user) {
        JsonObject detail = new JsonObject();
        detail.addProperty("token", user.token);
        detail.add("userInfo", gson.toJsonTree(user));
        detail.add("attachInfo", gson.toJsonTree(user.attach));
        return detail;
    }

    String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder hex = new StringBuilder();
        for (byte x : b) {
            hex.append(String.format("%02x", x));
        }
        return hex.toString();
    }

    private Attach newAttach(int coins) {
        Attach attach = gson.fromJson(attachDefaults, Attach.class);
        attach.coins = coins;
        return attach;
    }
}
