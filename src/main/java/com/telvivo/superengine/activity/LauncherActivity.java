/*
 * Points the shared launcher at this app's splash screen route.
 */
package com.telvivo.superengine.activity;

public class LauncherActivity extends com.elvirio.studio.sign.activity.LauncherActivity {

    @Override
    protected String getSplashActivity() {
        return "/app/SplashActivity";
    }

}
