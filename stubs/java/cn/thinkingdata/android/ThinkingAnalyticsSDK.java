// Stand-in for the ThinkingData Android SDK (cn.thinkingdata.android), which can't be had here:
// events are recorded in memory (the most recent MAX_EVENTS) and written to logcat when track
// logging is on; nothing is uploaded. Identity is kept in SharedPreferences: the distinct id is a
// random UUID made once per install, the device id is ANDROID_ID (or a random UUID if that is
// empty) fixed at first use, login() stores the account id, and super properties are merged into
// every event and persist across restarts. Auto-tracking covers install (once per install),
// start and end (from activity lifecycle); click and crash are accepted but not observed.
package cn.thinkingdata.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class ThinkingAnalyticsSDK {
    private static final String TAG = "ThinkingStandIn";
    private static final int MAX_EVENTS = 1000;
    private static final String DEVICE_PREFS = "com.thinkingdata.standin.device";
    private static final String KEY_DEVICE_ID = "device_id";
    private static final String KEY_DISTINCT_ID = "distinct_id";
    private static final String KEY_ACCOUNT_ID = "account_id";
    private static final String KEY_SUPER_PROPERTIES = "super_properties";
    private static final String KEY_INSTALL_TRACKED = "install_tracked";
    private static final String JS_BRIDGE_NAME = "ThinkingData_APP_JS_Bridge";

    public enum AutoTrackEventType {
        APP_INSTALL, APP_START, APP_END, APP_CLICK, APP_CRASH
    }

    private static volatile boolean trackLog;
    private static final Map<String, ThinkingAnalyticsSDK> INSTANCES = new HashMap<>();

    private final TDConfig config;
    private final Context context;
    private final SharedPreferences prefs;
    private final Deque<JSONObject> events = new ArrayDeque<>();
    private final Set<AutoTrackEventType> autoTrack = EnumSet.noneOf(AutoTrackEventType.class);
    private boolean lifecycleRegistered;

    private ThinkingAnalyticsSDK(TDConfig config) {
        this.config = config;
        this.context = config.getContext();
        this.prefs = context.getSharedPreferences("com.thinkingdata.standin." + config.getAppId(), Context.MODE_PRIVATE);
    }

    public static void enableTrackLog(boolean enable) {
        trackLog = enable;
    }

    /** One instance per app id; null for a null config. */
    public static ThinkingAnalyticsSDK sharedInstance(TDConfig config) {
        if (config == null) {
            Log.w(TAG, "sharedInstance: no config");
            return null;
        }
        synchronized (INSTANCES) {
            ThinkingAnalyticsSDK sdk = INSTANCES.get(config.getAppId());
            if (sdk == null) {
                sdk = new ThinkingAnalyticsSDK(config);
                INSTANCES.put(config.getAppId(), sdk);
            }
            return sdk;
        }
    }

    public void enableAutoTrack(List<AutoTrackEventType> eventTypes) {
        if (eventTypes == null) {
            return;
        }
        boolean wantLifecycle;
        synchronized (this) {
            autoTrack.addAll(eventTypes);
            wantLifecycle = !lifecycleRegistered
                    && (autoTrack.contains(AutoTrackEventType.APP_START) || autoTrack.contains(AutoTrackEventType.APP_END));
            if (wantLifecycle && context instanceof Application) {
                lifecycleRegistered = true;
            } else {
                wantLifecycle = false;
            }
        }
        if (eventTypes.contains(AutoTrackEventType.APP_INSTALL) && !prefs.getBoolean(KEY_INSTALL_TRACKED, false)) {
            prefs.edit().putBoolean(KEY_INSTALL_TRACKED, true).apply();
            track("ta_app_install", null);
        }
        if (wantLifecycle) {
            ((Application) context).registerActivityLifecycleCallbacks(new StartEndTracker());
        }
    }

    /** Merges the given properties into the stored super properties. */
    public void setSuperProperties(JSONObject superProperties) {
        if (superProperties == null) {
            return;
        }
        synchronized (this) {
            JSONObject merged = getSuperProperties();
            try {
                Iterator<String> keys = superProperties.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    merged.put(key, superProperties.get(key));
                }
            } catch (JSONException e) {
                Log.w(TAG, "setSuperProperties: " + e.getMessage());
                return;
            }
            prefs.edit().putString(KEY_SUPER_PROPERTIES, merged.toString()).apply();
        }
    }

    /** A copy of the super properties; changing it changes nothing until setSuperProperties. */
    public synchronized JSONObject getSuperProperties() {
        String stored = prefs.getString(KEY_SUPER_PROPERTIES, null);
        if (stored != null) {
            try {
                return new JSONObject(stored);
            } catch (JSONException e) {
                Log.w(TAG, "stored super properties unreadable: " + e.getMessage());
            }
        }
        return new JSONObject();
    }

    /** Lets pages in the WebView track events through the window.ThinkingData_APP_JS_Bridge object. */
    public void setJsBridge(WebView webView) {
        if (webView == null) {
            return;
        }
        webView.addJavascriptInterface(new JsBridge(), JS_BRIDGE_NAME);
    }

    /** A random UUID made on first use and kept for the install. */
    public String getDistinctId() {
        synchronized (prefs) {
            String id = prefs.getString(KEY_DISTINCT_ID, null);
            if (id == null || id.isEmpty()) {
                id = UUID.randomUUID().toString();
                prefs.edit().putString(KEY_DISTINCT_ID, id).commit();
            }
            return id;
        }
    }

    /**
     * This device's id: ANDROID_ID, or a random UUID if that is empty, fixed in SharedPreferences
     * at first use so it stays the same across restarts. Never empty.
     */
    public String getDeviceId() {
        SharedPreferences devicePrefs = context.getSharedPreferences(DEVICE_PREFS, Context.MODE_PRIVATE);
        synchronized (ThinkingAnalyticsSDK.class) {
            String id = devicePrefs.getString(KEY_DEVICE_ID, null);
            if (id == null || id.isEmpty()) {
                id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                if (id == null || id.trim().isEmpty()) {
                    id = UUID.randomUUID().toString();
                }
                devicePrefs.edit().putString(KEY_DEVICE_ID, id).commit();
            }
            return id;
        }
    }

    /** Stores the account id; later events carry it as #account_id. */
    public void login(String accountId) {
        if (accountId == null || accountId.isEmpty()) {
            Log.w(TAG, "login: empty account id ignored");
            return;
        }
        prefs.edit().putString(KEY_ACCOUNT_ID, accountId).apply();
    }

    /** Records the event with the super properties and the given properties (which win). */
    public void track(String eventName, JSONObject properties) {
        if (eventName == null || eventName.isEmpty()) {
            Log.w(TAG, "track: empty event name ignored");
            return;
        }
        JSONObject record = new JSONObject();
        try {
            JSONObject props = getSuperProperties();
            if (properties != null) {
                Iterator<String> keys = properties.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    props.put(key, properties.get(key));
                }
            }
            record.put("#type", "track");
            record.put("#event_name", eventName);
            record.put("#time", System.currentTimeMillis());
            record.put("#distinct_id", getDistinctId());
            String account = prefs.getString(KEY_ACCOUNT_ID, null);
            if (account != null) {
                record.put("#account_id", account);
            }
            record.put("properties", props);
        } catch (JSONException e) {
            Log.w(TAG, "track " + eventName + ": " + e.getMessage());
            return;
        }
        synchronized (events) {
            events.addLast(record);
            while (events.size() > MAX_EVENTS) {
                events.removeFirst();
            }
        }
        if (trackLog) {
            Log.i(TAG, "track (not uploaded to " + config.getServerUrl() + "): " + record);
        }
    }

    private final class JsBridge {
        /** Takes {"data":[{"#event_name":..., "properties":{...}}, ...]} and tracks each event. */
        @JavascriptInterface
        public void thinkingdata_track(String json) {
            try {
                JSONArray data = new JSONObject(json).optJSONArray("data");
                if (data == null) {
                    return;
                }
                for (int i = 0; i < data.length(); i++) {
                    JSONObject event = data.optJSONObject(i);
                    if (event != null) {
                        track(event.optString("#event_name", null), event.optJSONObject("properties"));
                    }
                }
            } catch (JSONException e) {
                Log.w(TAG, "js bridge: " + e.getMessage());
            }
        }
    }

    private final class StartEndTracker implements Application.ActivityLifecycleCallbacks {
        private int started;
        private long startedAt;

        @Override
        public void onActivityStarted(Activity activity) {
            if (started++ == 0) {
                startedAt = System.currentTimeMillis();
                if (isAutoTracked(AutoTrackEventType.APP_START)) {
                    track("ta_app_start", null);
                }
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (started > 0 && --started == 0 && isAutoTracked(AutoTrackEventType.APP_END)) {
                JSONObject props = new JSONObject();
                try {
                    props.put("#duration", (System.currentTimeMillis() - startedAt) / 1000.0);
                } catch (JSONException ignored) {
                    // a double is always accepted
                }
                track("ta_app_end", props);
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }

    private synchronized boolean isAutoTracked(AutoTrackEventType type) {
        return autoTrack.contains(type);
    }
}
