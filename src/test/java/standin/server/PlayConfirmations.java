package standin.server;

import java.util.function.BiPredicate;

/**
 * Test code's hand on the server stand-in's question to Google Play, "is this purchase token of
 * this product paid?", which it otherwise answers no (Store.playConfirms).
 */
public final class PlayConfirmations {

    private PlayConfirmations() {
    }

    public static void answerWith(ApiServer server, BiPredicate<String, String> play) {
        server.store.playConfirms = play;
    }
}
