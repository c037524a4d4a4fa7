package com.telvivo.superengine.activity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.elvirio.studio.sign.activity.splash.SplashActivity1;

@Route(path = "/app/SplashActivity")
public class SplashActivity extends SplashActivity1 {
}
