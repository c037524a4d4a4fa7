// Stand-in for the app's API server, which can't be had: a small HTTP server written from what
// the app's client sends and expects, not the real server's code. It runs on 127.0.0.1 at a free
// port, in the same JVM as the tests, with in-memory state seeded from
// /standin/server/seed.json.
//
// Rules it applies:
// - Every endpoint is a POST to baseUrl() + path, e.g. ".../service/api/auth/login". An unknown
//   path gets HTTP 404, a method other than POST HTTP 405.
// - A request body that (trimmed) starts with "{" is plain JSON; anything else is Base64 of
//   AES/ECB/PKCS5Padding ciphertext under the key "YOUR_AES_KEY" (UTF-8, zero-padded to 16
//   bytes). A body that is neither gets code 10400 "bad request". A JSON array (the product
//   lists send []) counts as {}.
// - Every reply is HTTP 200 with {"code", "success", "message", "data"}, where data is always
//   encrypted as above, even when it is "". success is true only for code 200; on an error data
//   is "" and message says why.
// - GET /files/<name> serves the files of /standin/server/files/ (downloads, e.g. gift animations).
// - The "token" header names the user. On endpoints that need a user, a missing or unknown token
//   gets code 8501 "token invalid".
// - api/auth/login {"identity": deviceId}: 10201 "not registered" for a device id with no user;
//   otherwise a new server token (the previous one stops working) and the user detail.
// - api/auth/register {"openId": deviceId, "gender": 1|2}: 10202 for a missing openId or a gender
//   other than 1 or 2, 10203 "already registered" for a device id that has a user; otherwise a
//   new user (next userId, nickName "Guest" + last 4 digits of the id, next cardId, the seed's
//   newUserCoins, createdAt today as MM-dd-yyyy), a server token, and the user detail.
// - api/person/center/whole {} (needs a user): the user detail, with the current token.
// - api/rongyun/register {"param": userId}: a new IM token "rc:" + userId + ":" + hex, stored on
//   the user as ryToken; 10404 for an unknown userId.
// - api/communication/real_time_message/token/get {"userId", "message"}: an RTM token
//   "rtm:" + userId + ":" + hex; 10404 for an unknown userId.
// - api/person/center/push/update {"param": fcmToken} (needs a user): stores the user's FCM token.
// - api/rongyun/find {"param": userId}: that user's public info (the userInfo of the detail
//   without its tokens), or the stand-in's own system account (seed.json's systemAccount: its id,
//   the system conversation's, a name and an avatar URL); 10404 for an unknown userId.
// - api/person/center/find/coins {} (needs a user): the user's coin balance as a number text.
// - The user detail is {"token", "userInfo", "attachInfo"} with the app's field names.
package standin.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class ApiServer {

    private static final String PREFIX = "/service/";
    private static final String FILES = "/files/";
    private static final String AES_KEY = "YOUR_AES_KEY";

    /** Handles one endpoint. user is the token's user, or null; body is never null. */
    interface Handler {
        Reply handle(User user, JsonObject body);
    }

    /** What a handler answers: a code, a message and the data text (JSON text or a plain string). */
    static class Reply {
        final int code;
        final String message;
        final String data;

        Reply(int code, String message, String data) {
            this.code = code;
            this.message = message;
            this.data = data;
        }

        static Reply ok(String data) {
            return new Reply(200, "", data);
        }

        static Reply ok(JsonElement data) {
            return new Reply(200, "", data.toString());
        }

        static Reply error(int code, String message) {
            return new Reply(code, message, "");
        }
    }

    final Gson gson = new Gson();
    final Store store = new Store();
    final Map<String, Handler> handlers = new HashMap<>();
    private final HttpServer server;

    private ApiServer() throws IOException {
        handlers.put("api/auth/login", this::login);
        handlers.put("api/auth/register", this::register);
        handlers.put("api/person/center/whole", authenticated(this::personCenterWhole));
        handlers.put("api/rongyun/register", this::rongyunRegister);
        handlers.put("api/communication/real_time_message/token/get", this::rtmToken);
        handlers.put("api/person/center/push/update", authenticated(this::pushUpdate));
        handlers.put("api/rongyun/find", this::rongyunFind);
        handlers.put("api/person/center/find/coins", authenticated(this::findCoins));
        SettingApi.register(this);

        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext(PREFIX, this::exchange);
        server.createContext(FILES, this::file);
        TaskApi.register(this);
        MessageApi.register(this);
        DiscoverApi.register(this);
        PayApi.register(this);
        InteractApi.register(this);
    }

    public static ApiServer start() {
        try {
            ApiServer apiServer = new ApiServer();
            apiServer.server.start();
            return apiServer;
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the API stand-in", e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PREFIX;
    }

    /** The address of a file that GET /files/ serves. */
    public String fileUrl(String name) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + FILES + name;
    }

    public void stop() {
        server.stop(0);
    }

    // ---- endpoints ----

    private Reply login(User user, JsonObject body) {
        User found = store.byDevice(string(body, "identity"));
        if (found == null) {
            return Reply.error(10201, "not registered");
        }
        store.issueToken(found);
        return Reply.ok(store.detail(found));
    }

    private Reply register(User user, JsonObject body) {
        String deviceId = string(body, "openId");
        if (deviceId == null || deviceId.isEmpty()) {
            return Reply.error(10202, "openId required");
        }
        String gender = string(body, "gender");
        if (!"1".equals(gender) && !"2".equals(gender)) {
            return Reply.error(10202, "gender must be 1 or 2");
        }
        if (store.byDevice(deviceId) != null) {
            return Reply.error(10203, "already registered");
        }
        User created = store.register(deviceId, Integer.parseInt(gender));
        store.issueToken(created);
        return Reply.ok(store.detail(created));
    }

    private Reply personCenterWhole(User user, JsonObject body) {
        return Reply.ok(store.detail(user));
    }

    private Reply rongyunRegister(User user, JsonObject body) {
        User target = store.byId(string(body, "param"));
        if (target == null) {
            return Reply.error(10404, "user not found");
        }
        target.ryToken = "rc:" + target.userId + ":" + store.randomHex(16);
        return Reply.ok(target.ryToken);
    }

    private Reply rtmToken(User user, JsonObject body) {
        User target = store.byId(string(body, "userId"));
        if (target == null) {
            return Reply.error(10404, "user not found");
        }
        return Reply.ok("rtm:" + target.userId + ":" + store.randomHex(16));
    }

    private Reply pushUpdate(User user, JsonObject body) {
        user.fcmToken = string(body, "param");
        return Reply.ok("");
    }

    private Reply rongyunFind(User user, JsonObject body) {
        String userId = string(body, "param");
        User target = store.systemAccount.userId.equals(userId) ? store.systemAccount : store.byId(userId);
        if (target == null) {
            return Reply.error(10404, "user not found");
        }
        JsonObject info = gson.toJsonTree(target).getAsJsonObject();
        info.remove("ryToken");
        info.remove("fcmToken");
        return Reply.ok(info);
    }

    private Reply findCoins(User user, JsonObject body) {
        return Reply.ok(String.valueOf(user.attach.coins));
    }

    /** Wraps a handler so that it only runs for a known token. */
    static Handler authenticated(Handler handler) {
        return (user, body) -> user == null ? Reply.error(8501, "token invalid") : handler.handle(user, body);
    }

    /** A primitive body field as text (numbers included), or null when missing. */
    static String string(JsonObject body, String key) {
        JsonElement value = body.get(key);
        if (value == null || !value.isJsonPrimitive()) {
            return null;
        }
        return value.getAsString();
    }

    // ---- HTTP ----

    private void exchange(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring(PREFIX.length());
            Handler handler = handlers.get(path);
            if (handler == null) {
                send(exchange, 404, "not found");
                return;
            }
            if (!"POST".equals(exchange.getRequestMethod())) {
                send(exchange, 405, "POST only");
                return;
            }
            JsonObject body = parseBody(readBody(exchange.getRequestBody()));
            Reply reply;
            if (body == null) {
                reply = Reply.error(10400, "bad request");
            } else {
                synchronized (store) {
                    User user = store.byToken(exchange.getRequestHeaders().getFirst("token"));
                    reply = handler.handle(user, body);
                }
            }
            JsonObject envelope = new JsonObject();
            envelope.addProperty("code", reply.code);
            envelope.addProperty("success", reply.code == 200);
            envelope.addProperty("message", reply.message);
            envelope.addProperty("data", encrypt(reply.data));
            exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
            send(exchange, 200, gson.toJson(envelope));
        } catch (RuntimeException e) {
            send(exchange, 500, String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    /** GET /files/<name>: the file of /standin/server/files/ (downloads such as gift animations). */
    private void file(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(FILES.length());
        try (InputStream in = ApiServer.class.getResourceAsStream("/standin/server/files/" + name)) {
            if (in == null || name.contains("..")) {
                send(exchange, 404, "not found");
                return;
            }
            byte[] bytes = in.readAllBytes();
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String readBody(InputStream in) throws IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
    }

    /**
     * Plain JSON or encrypted JSON as a JsonObject; "" and an array (the product lists send [])
     * count as {}. Null if it is neither.
     */
    private static JsonObject parseBody(String text) {
        try {
            if (text.isEmpty()) {
                return new JsonObject();
            }
            String json = text.startsWith("{") ? text : decrypt(text);
            JsonElement element = JsonParser.parseString(json);
            if (element.isJsonArray()) {
                return new JsonObject();
            }
            return element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (JsonParseException | IllegalArgumentException | GeneralSecurityException e) {
            return null;
        }
    }

    // ---- AES, as the app's AesEncryptUtils does it ----

    private static SecretKeySpec aesKey() {
        return new SecretKeySpec(Arrays.copyOf(AES_KEY.getBytes(StandardCharsets.UTF_8), 16), "AES");
    }

    static String encrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, aesKey());
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    static String decrypt(String base64) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, aesKey());
        return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
    }
}
