/*
 * Singleton that logs events to AppsFlyer with a map of shared parameters: language, platform, a
 * fixed number and, when a user is known, their id, gender and country. The caller's Bundle
 * entries are merged in last.
 */
package com.elvirio.studio.library.manager;

import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;

import com.elvirio.studio.library.application.App;
import com.elvirio.studio.library.entity.BasicInfo;
import com.elvirio.studio.library.utils.StringUtils;
import com.elvirio.studio.library.utils.UIHelper;
import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class FlyerStatisticsManager {

    private volatile static FlyerStatisticsManager instance = null;


    public static FlyerStatisticsManager Instance() {
        if (instance == null) {
            synchronized (FlyerStatisticsManager.class) {
                if (instance == null) {
                    instance = new FlyerStatisticsManager();
                }
            }
        }
        return instance;
    }

    public void statisticsEvent(String event, Bundle bundle) {
        try {
            Map<String, Object> customParam = new HashMap<>();
            Locale locale;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                locale = LocaleList.getDefault().get(0);
            } else {
                locale = Locale.getDefault();
            }
            String language = locale.getLanguage();
            customParam.put("af_param_1", language);
            customParam.put("af_param_2", "Android");
            customParam.put("af_param_3", String.valueOf(202211031));
            // Needs an AppUserManager subclass to be registered. If it is not, the
            // NullPointerException is caught below and the event is dropped.
            BasicInfo userInfo = (BasicInfo) AppUserManager.Instance().getUserInfo();
            if (userInfo != null) {
                customParam.put("af_customer_user_id", userInfo.getUserId());
                customParam.put("af_param_4", String.valueOf(userInfo.getGender()));
                // The country parameter is left out when the name is empty.
                if (!StringUtils.isEmpty(userInfo.getCountryName())) {
                    customParam.put("af_param_5", userInfo.getCountryName());
                }
            }
            // Bundle keys are copied after the shared ones, so a caller key such as af_param_1
            // replaces the shared value.
            if (bundle != null) {
                for (String key : bundle.keySet()) {
                    customParam.put(key, bundle.get(key));
                }
            }
            AppsFlyerLib.getInstance().logEvent(App.mContext, event, customParam);
        } catch (Exception e) {
            // Any exception drops the event and logs it; nothing is thrown to the caller.
            UIHelper.log("AF埋点异常.");
        }
    }
}
