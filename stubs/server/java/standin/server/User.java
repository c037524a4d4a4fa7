// Stand-in for the app's API server, which can't be had: this is not the real server's code.
// One user as the stand-in keeps it. The non-transient fields carry the exact names of the app's
// BasicInfo (with LocationInfo) and BiuUserInfo fields, so Gson turns a User straight into the
// "userInfo" JSON that the app reads. Transient fields are server-side only and never sent.
package standin.server;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.ArrayList;
import java.util.List;

class User {

    // BasicInfo
    String userId;
    String nickName;
    String avatar;
    int gender;
    int age;
    int state;
    String createdAt;
    boolean vipFlag;
    String locale;

    // LocationInfo
    String stateName;
    String cityName;
    String countryName;
    String longitude;
    String latitude;

    // BiuUserInfo
    int status;
    String aboutMe;
    String ryToken;
    String fcmToken;
    String language;
    int coinsMinutes;
    int callPath;
    boolean avatarFrameFlag;
    boolean messageFlag;
    int vipExpire;
    int faceFlag;
    int vipState;
    int anchorLevel;
    boolean chatFlag;
    boolean richUser;
    boolean newGiftFlag;
    boolean adminFlag;
    boolean likeFlag;
    String chatUrl;
    boolean isUseCallCard;
    long cardId;
    String coverUrl;

    /** Device id the user registered with; null for seeded users, who cannot log in. */
    transient String deviceId;

    /** Current server token; null until the user registers or logs in. */
    transient String token;

    transient Attach attach;

    /** Progress in the tasks, the check-in and the rewards (TaskApi); null until the first use. */
    transient TaskApi.UserTasks tasks;
    /** Users this user liked, the latest last (DiscoverApi: Contacts, likeFlag, Popular). */
    transient LinkedHashSet<String> liked = new LinkedHashSet<>();

    /** Users this user blocked (DiscoverApi: they leave each other's discover pages). */
    transient Set<String> blocked = new HashSet<>();
    /** Every change of the user's coin balance, oldest first (Store.addCoins). */
    transient List<CoinLog> coinLog = new ArrayList<>();

    /** One change of balance, with the field names of the app's CoinsLogInfo. */
    static class CoinLog {
        int coins;
        String content;
        long timestamp;

        CoinLog(int coins, String content, long timestamp) {
            this.coins = coins;
            this.content = content;
            this.timestamp = timestamp;
        }
    }
}
