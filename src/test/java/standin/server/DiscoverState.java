package standin.server;

import java.util.ArrayList;
import java.util.List;

/**
 * Test access to the server stand-in's state that no endpoint of the app exposes: the reports it
 * stored, and a user's SVIP-max subscription (which only a purchase, out of the stand-in's reach,
 * would give).
 */
public final class DiscoverState {

    private DiscoverState() {
    }

    /** The stored reports, oldest first, each as "reporter reported userId: violation [url]". */
    public static List<String> reports(ApiServer server) {
        List<String> reports = new ArrayList<>();
        synchronized (server.store) {
            server.store.reports.forEach(r -> reports.add(ApiServer.string(r, "reporter") + " reported "
                    + ApiServer.string(r, "userId") + ": " + ApiServer.string(r, "violation") + " [" + ApiServer.string(r, "url") + "]"));
        }
        return reports;
    }

    public static void subscribeSvipMax(ApiServer server, String userId, int coins) {
        synchronized (server.store) {
            Attach.VipRenew renew = server.store.byId(userId).attach.vipRenewInfo;
            renew.svipFlag = true;
            renew.coins = coins;
        }
    }
}
