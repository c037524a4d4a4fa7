/*
 * Singleton that sends events to Firebase Analytics and adds the locale language, the device type
 * "Android" and a fixed version name to every event's Bundle.
 */
package com.elvirio.studio.library.manager;

import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;

import com.elvirio.studio.library.application.App;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Locale;

public class FirebaseStatisticsManager {

    private volatile static FirebaseStatisticsManager instance = null;


    public static FirebaseStatisticsManager Instance() {
        if (instance == null) {
            synchronized (FirebaseStatisticsManager.class) {
                if (instance == null) {
                    instance = new FirebaseStatisticsManager();
                }
            }
        }
        return instance;
    }

    /**
     * The caller's Bundle is changed in place, and its own language, deviceType or versionName
     * keys are overwritten. A null Bundle is replaced by an empty one.
     */
    public void statisticsEvent(String event, Bundle bundle) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = LocaleList.getDefault().get(0);
        } else {
            locale = Locale.getDefault();
        }
        String language = locale.getLanguage();
        bundle.putString("language", language);
        bundle.putString("deviceType", "Android");
        bundle.putString("versionName", "2.1.1");
        FirebaseAnalytics.getInstance(App.mContext).logEvent(event, bundle);
    }

    /**
     * Passes the id straight to Firebase Analytics for later events.
     */
    public void setUserId(String userId) {
        FirebaseAnalytics.getInstance(App.mContext).setUserId(userId);
    }
}
