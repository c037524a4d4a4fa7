// Stand-in for the Xiaomi GetApps install-referrer SDK, which no registry serves here. AppsFlyer
// (served) implements this listener and checks for the SDK's client class by name before it
// uses it; the JVM, unlike Android, needs the listener type to load AppsFlyer at all. The client
// itself is left out, so AppsFlyer finds no GetApps store, as on a device without one.
package com.miui.referrer.api;

public interface GetAppsReferrerStateListener {

    void onGetAppsReferrerSetupFinished(int responseCode);

    void onGetAppsServiceDisconnected();
}
