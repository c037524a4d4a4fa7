// Stand-in for the ThinkingData Android SDK (cn.thinkingdata.android), which can't be had here:
// the configuration of one project (app id + receiver URL), one instance per app id. The URL is
// only kept: the stand-in uploads nothing.
package cn.thinkingdata.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class TDConfig {
    private static final Map<String, TDConfig> INSTANCES = new HashMap<>();

    private final Context context;
    private final String appId;
    private final String serverUrl;

    private TDConfig(Context context, String appId, String serverUrl) {
        this.context = context;
        this.appId = appId;
        this.serverUrl = serverUrl;
    }

    /** Returns null for a null context or an empty app id. */
    public static TDConfig getInstance(Context context, String appId, String serverUrl) {
        if (context == null || appId == null || appId.trim().isEmpty()) {
            return null;
        }
        String id = appId.trim();
        synchronized (INSTANCES) {
            TDConfig config = INSTANCES.get(id);
            if (config == null) {
                Context app = context.getApplicationContext();
                config = new TDConfig(app != null ? app : context, id, serverUrl);
                INSTANCES.put(id, config);
            }
            return config;
        }
    }

    Context getContext() {
        return context;
    }

    String getAppId() {
        return appId;
    }

    String getServerUrl() {
        return serverUrl;
    }
}
