package standin.server;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Test code's hand on the server stand-in's endpoints: counts the requests that reach one, answered
 * as the stand-in answers them, or with what the test gives.
 */
public final class Requests {

    private Requests() {
    }

    /** Counts the requests to path; one the stand-in does not serve is answered with an empty success. */
    public static AtomicInteger count(ApiServer server, String path) {
        ApiServer.Handler served = server.handlers.get(path);
        return answerWith(server, path, served != null ? served : (user, body) -> ApiServer.Reply.ok(""));
    }

    /** Counts the requests to path and answers each with data. */
    public static AtomicInteger answer(ApiServer server, String path, String data) {
        return answerWith(server, path, (user, body) -> ApiServer.Reply.ok(data));
    }

    private static AtomicInteger answerWith(ApiServer server, String path, ApiServer.Handler handler) {
        AtomicInteger count = new AtomicInteger();
        server.handlers.put(path, (user, body) -> {
            count.incrementAndGet();
            return handler.handle(user, body);
        });
        return count;
    }
}
