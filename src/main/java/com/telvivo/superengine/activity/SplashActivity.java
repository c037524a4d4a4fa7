/*
 * Registers the shared splash screen under this app's route path.
 */
package com.telvivo.superengine.activity;

import com.alibaba.android.arouter.facade.annotation.Route;

@Route(path = "/app/SplashActivity")
public class SplashActivity extends com.elvirio.studio.sign.activity.splash.SplashActivity {
}
