package com.telvivo.superengine.application;

import com.elvirio.studio.interact.manager.AgoraEngineManager;
import com.elvirio.studio.library.application.App;
import com.elvirio.studio.library.event.ActivityFinishEvent;
import com.elvirio.studio.library.manager.AppUserManager;
import com.elvirio.studio.library.manager.EventBusManager;
import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.launcher.ARouter;
import com.elvirio.studio.main.view.DailyCheckInDialog;
import com.elvirio.studio.main.view.MaxFreeCoinsDialog;
import com.elvirio.studio.main.view.RechargeRewardDialog;
import com.telvivo.superengine.activity.SplashActivity;
import com.telvivo.superengine.manager.BiuUserManager;

import io.rong.imkit.RongIM;

/**
 * 应用程序入口
 */

public class BiuApp extends App {

    @Override
    public void onCreate() {
        // The base App setup runs before the user manager and the engine are created.
        super.onCreate();
        new BiuUserManager();
        // Calling Instance() here creates the engine at startup rather than on first use.
        AgoraEngineManager.Instance(); // init
        addDialogRoutes();
    }

    /**
     * The routes of the androidx DialogFragments that the code opens by path. arouter-compiler
     * 1.5.2 makes routes only for android.app and support-v4 fragments and refuses @Route on an
     * androidx one, so these are added here through ARouter's own route-group call.
     */
    private void addDialogRoutes() {
        ARouter.getInstance().addRouteGroup(atlas -> {
            atlas.put("/main/DailyCheckInDialog", RouteMeta.build(RouteType.FRAGMENT, DailyCheckInDialog.class,
                    "/main/DailyCheckInDialog", "main", -1, Integer.MIN_VALUE));
            atlas.put("/main/MaxFreeCoinsDialog", RouteMeta.build(RouteType.FRAGMENT, MaxFreeCoinsDialog.class,
                    "/main/MaxFreeCoinsDialog", "main", -1, Integer.MIN_VALUE));
            atlas.put("/main/RechargeRewardDialog", RouteMeta.build(RouteType.FRAGMENT, RechargeRewardDialog.class,
                    "/main/RechargeRewardDialog", "main", -1, Integer.MIN_VALUE));
        });
    }

    @Override
    public void exitAppStartSplash() {
        // The splash screen is opened before the teardown. The finish event goes out last, tagged
        // with SplashActivity's simple name.
        startSplashActivity();
        // logout
        RongIM.getInstance().logout();
        AgoraEngineManager.Instance().release();
        AppUserManager.Instance().clearUserDetailInfo();
        String tag = SplashActivity.class.getSimpleName();
        EventBusManager.Instance().post(new ActivityFinishEvent(true, tag));
    }


    @Override
    public void loginRtmClient(String uid) {
        // Login fetches a token for uid, with "Launcher" passed as the caller label.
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
