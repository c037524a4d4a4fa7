/*
 * Singleton around the ThinkingData SDK. The constructor sets it up from a server URL string
 * resource and an app id. It turns on auto-tracking of install, start, end, click and crash
 * events, and sets the super properties attribution and anchor_country. setLoginUserId logs the
 * user in and merges user fields into those super properties. statisticsEvent sends custom events
 * built from a Bundle.
 */
package com.elvirio.studio.library.manager;

import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.webkit.WebView;

import cn.thinkingdata.android.TDConfig;
import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import com.elvirio.studio.library.R;
import com.elvirio.studio.library.application.App;
import com.elvirio.studio.library.entity.BasicInfo;
import com.elvirio.studio.library.utils.Tools;
import com.elvirio.studio.library.utils.UIHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ThinkingStatisticsManager {

    private volatile static ThinkingStatisticsManager instance = null;

    private ThinkingAnalyticsSDK thinkingAnalyticsSDK;


    public static ThinkingStatisticsManager Instance() {
        if (instance == null) {
            synchronized (ThinkingStatisticsManager.class) {
                if (instance == null) {
                    instance = new ThinkingStatisticsManager();
                }
            }
        }
        return instance;
    }

    /**
     * Package-private; the SDK's own logging is turned off before the config is created.
     */
    ThinkingStatisticsManager() {
        String url = UIHelper.getString(R.string.thinking_server_url);
        ThinkingAnalyticsSDK.enableTrackLog(false);
        TDConfig config = TDConfig.getInstance(App.mContext, "YOUR_THINKING_APP_ID", url);
        thinkingAnalyticsSDK = ThinkingAnalyticsSDK.sharedInstance(config);

        List<ThinkingAnalyticsSDK.AutoTrackEventType> eventTypeList = new ArrayList<>();
        eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_INSTALL);
        eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_START);
        eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_END);
        eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_CLICK);
        eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_CRASH);
        thinkingAnalyticsSDK.enableAutoTrack(eventTypeList);

        try {
            JSONObject properties = new JSONObject();
            Locale locale;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                locale = LocaleList.getDefault().get(0);
            } else {
                locale = Locale.getDefault();
            }
            properties.put("attribution", "biu");
            // Uses the region of the current locale, which can be an empty string when the locale
            // has no country.
            properties.put("anchor_country", locale.getCountry());
            thinkingAnalyticsSDK.setSuperProperties(properties);
        } catch (Exception e) {
            UIHelper.log("设置公共埋点属性." + e.getMessage());
        }
    }

    public void setJsBridge(WebView webView) {
        thinkingAnalyticsSDK.setJsBridge(webView);
    }

    public String getDistinctId() {
        return thinkingAnalyticsSDK.getDistinctId();
    }

    public String getDeviceId() {
        return thinkingAnalyticsSDK.getDeviceId();
    }

    /**
     * Requires a registered AppUserManager with non-null user info and createdAt; otherwise it
     * throws, because only JSONException is caught. The user counts as new when createdAt contains
     * today's date formatted as MM-dd-yyyy. VIP users are tagged "vip", all others "ordinary".
     */
    public void setLoginUserId(String userId) {
        thinkingAnalyticsSDK.login(userId);
        String dateStr = Tools.getDateStr("MM-dd-yyyy");
        BasicInfo userInfo = (BasicInfo) AppUserManager.Instance().getUserInfo();
        boolean isNewUser = userInfo.getCreatedAt().contains(dateStr);
        String userRights = "ordinary";
        if (userInfo.isVipFlag()) {
            userRights = "vip";
        }
        try {
            // Reads the current super properties and adds to them, so attribution and
            // anchor_country from the constructor are kept.
            JSONObject properties = thinkingAnalyticsSDK.getSuperProperties();
            properties.put("identity", "normal_user");
            properties.put("id", userInfo.getUserId());
            properties.put("user_rights", userRights);
            properties.put("new_user", isNewUser);
            thinkingAnalyticsSDK.setSuperProperties(properties);
        } catch (JSONException e) {
            UIHelper.log("设置公共埋点属性." + e.getMessage());
        }
    }

    /**
     * Bundle values are copied as they are. A JSONException logs a message and the event is not
     * tracked.
     */
    public void statisticsEvent(String event, Bundle bundle) {
        try {
            JSONObject jsonObject = new JSONObject();
            if (bundle != null) {
                for (String key : bundle.keySet()) {
                    jsonObject.put(key, bundle.get(key));
                }
            }
            thinkingAnalyticsSDK.track(event, jsonObject);
        } catch (JSONException e) {
            UIHelper.log("设置常规埋点属性." + e.getMessage());
        }
    }
}
