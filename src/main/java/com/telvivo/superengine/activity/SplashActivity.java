package com.telvivo.superengine.activity;

import com.elvirio.studio.sign.activity.splash.SplashActivity1;

public class SplashActivity extends SplashActivity1 {
}
