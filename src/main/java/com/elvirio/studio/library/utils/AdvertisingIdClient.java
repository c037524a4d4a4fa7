/*
 * Asks Play services for the advertising id and copies the id and the limit-tracking flag into an
 * immutable AdInfo. Any exception from the lookup is logged and turned into a null return, so
 * callers must check for null before reading either value.
 */
package com.elvirio.studio.library.utils;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient.Info;

/**
 * 广告ID: reads the Google advertising id through Play services; null when they can't answer.
 * Call it off the main thread.
 */
public class AdvertisingIdClient {

    public static AdInfo getAdvertisingIdInfo(Context context) {
        try {
            Info info = com.google.android.gms.ads.identifier.AdvertisingIdClient.getAdvertisingIdInfo(context);
            return new AdInfo(info.getId(), info.isLimitAdTrackingEnabled());
        } catch (Exception e) {
            UIHelper.log("advertising id unavailable: " + e);
            return null;
        }
    }

    public static final class AdInfo {
        private final String advertisingId;
        private final boolean limitAdTrackingEnabled;

        AdInfo(String advertisingId, boolean limitAdTrackingEnabled) {
            this.advertisingId = advertisingId;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return advertisingId;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }
    }
}
