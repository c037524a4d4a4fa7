// Stand-in for the RongCloud IM SDK (not obtainable here): RongPushClient keeps the push
// configuration and the push token the push service last received.
package io.rong.push;

import io.rong.push.pushconfig.PushConfig;

public class RongPushClient {

    private static volatile PushConfig pushConfig = new PushConfig.Builder().build();
    private static volatile PushType tokenType;
    private static volatile String token;

    private RongPushClient() {
    }

    public static void setPushConfig(PushConfig config) {
        pushConfig = config == null ? new PushConfig.Builder().build() : config;
    }

    public static PushConfig getPushConfig() {
        return pushConfig;
    }

    /** Called by a push service when its channel hands out a new token. */
    public static void onTokenReceived(PushType type, String newToken) {
        tokenType = type;
        token = newToken;
    }

    public static String getPushToken() {
        return token;
    }

    public static PushType getPushTokenType() {
        return tokenType;
    }
}
