/*
 * Application entry point that sets up the user manager and the Agora engine at start, and tears
 * down the session when the app exits back to the splash screen. exitAppStartSplash routes to the
 * splash page first. It then logs out of RongIM, releases the engine, clears the stored user
 * details and posts an ActivityFinishEvent.
 */
package com.telvivo.superengine.application;

import com.elvirio.studio.interact.manager.AgoraEngineManager;
import com.elvirio.studio.library.application.App;
import com.elvirio.studio.library.event.ActivityFinishEvent;
import com.elvirio.studio.library.manager.AppUserManager;
import com.elvirio.studio.library.manager.EventBusManager;
import com.alibaba.android.arouter.launcher.ARouter;
import com.telvivo.superengine.activity.SplashActivity;
import com.telvivo.superengine.manager.BiuUserManager;

import io.rong.imkit.RongIM;

/**
 * 应用程序入口
 */

public class BiuApp extends App {

    @Override
    public void onCreate() {
        super.onCreate();
        // The instance is discarded; only its constructor's effects matter here.
        new BiuUserManager();
        // Calling Instance here creates the singleton before any screen needs it.
        AgoraEngineManager.Instance(); // init
    }

    @Override
    public void exitAppStartSplash() {
        startSplashActivity();
        // logout
        RongIM.getInstance().logout();
        AgoraEngineManager.Instance().release();
        AppUserManager.Instance().clearUserDetailInfo();
        // The event carries true and SplashActivity's simple name as its tag.
        String tag = SplashActivity.class.getSimpleName();
        EventBusManager.Instance().post(new ActivityFinishEvent(true, tag));
    }


    @Override
    public void loginRtmClient(String uid) {
        // RTM login is started by requesting an Agora token for uid rather than by logging in
        // directly here.
        AgoraEngineManager.Instance()
                .networkGetAgoraToken(uid, "Launcher");
    }

    /**
     * 启动页面
     */
    private void startSplashActivity() {
        ARouter.getInstance().build("/app/SplashActivity").navigation();
    }

}
