/*
 * Launch screen that decides where the user goes next. If a server token is stored, it asks
 * SignPresenter for the user's basic info. A valid reply sets up the session and opens the main
 * screen, and every other case opens the splash route the subclass supplies. startAimsActivity
 * holds navigation until at least excessiveTime milliseconds after creation and carries the launch
 * intent's extras along to the target. When the screen is opened from the launcher while an app
 * task already exists and a token is stored, it passes the intent to UIHelper.notifyClick and
 * finishes at once.
 */
package com.elvirio.studio.sign.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.elvirio.studio.library.activity.BasePermissionMvpActivity;
import com.elvirio.studio.library.application.App;
import com.elvirio.studio.library.entity.Result;
import com.elvirio.studio.library.entity.UserDetailInfo;
import com.elvirio.studio.library.manager.AppUserManager;
import com.elvirio.studio.library.mvp.view.IBaseView;
import com.elvirio.studio.library.utils.StringUtils;
import com.elvirio.studio.library.utils.UIHelper;
import com.elvirio.studio.sign.R;
import com.elvirio.studio.sign.presenter.SignPresenter;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;

public abstract class LauncherActivity extends BasePermissionMvpActivity<IBaseView, SignPresenter> implements IBaseView {

    /**
     * startDateTime is set in onMyCreate. excessiveTime is the minimum time in milliseconds before
     * leaving this screen.
     */
    private long startDateTime, excessiveTime = 3000;
    private final Handler handler = new Handler();

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        startDateTime = System.currentTimeMillis();
        // A screen that is not the task root sits on top of an existing task, for example when the
        // launcher icon is tapped while the app is in the background.
        if (!super.isTaskRoot()) {
            Intent intent = getIntent();
            if (intent != null) {
                String action = intent.getAction();
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action) && !StringUtils.isEmpty(AppUserManager.Instance().getServerToken())) {
                    UIHelper.notifyClick(intent, this);
                    super.finish();
                    // Returns false straight after finishing, before any layout is set.
                    return false;
                }
            }
        }
        super.setContentView(R.layout.activity_launcher);
        return true;
    }

    @Override
    protected void initViews() {
        String token = AppUserManager.Instance().getServerToken();
        if (!StringUtils.isEmpty(token)) {
            // The answer comes back in findDataCallBack.
            mPresenter.findUserBasicInfo(token);
        } else {
            startAimsActivity(getSplashActivity());
        }
    }

    @Override
    protected void initListener() {
    }

    @Override
    public SignPresenter createPresenter() {
        return new SignPresenter();
    }

    @Override
    public void findDataCallBack(Result result, Object o) {
        boolean flag = false;
        // Success requires the success flag, code 200 and non-empty data, all three.
        if (result.isSuccess() && result.getCode() == 200 && !StringUtils.isEmpty(result.getData())) {
            UserDetailInfo userDetailInfo = AppUserManager.Instance().getUserDetailInfo(result.getData());
            if (userDetailInfo != null) {
                // o must not be null here, because toString is called on it.
                AppUserManager.Instance().setUserDetailInfo(userDetailInfo, o.toString());
                String userId = AppUserManager.Instance().getUserId();
                if (!StringUtils.isEmpty(userId)) {
                    String ryToken = AppUserManager.Instance().getRyToken();
                    ((App) App.mContext).loginRtmClient(userId);
                    ((App) App.mContext).connectRong(ryToken, userId);
                    // Both login calls run before navigation, and flag stays false unless a user
                    // id was found.
                    startAimsActivity("/app/MainActivity");
                    flag = true;
                }
            }
        }
        if (!flag) {
            startAimsActivity(getSplashActivity());
        }
    }

    protected void startAimsActivity(final String path) {
        // Example: if the reply arrives 1200 ms after creation, navigation is posted 1800 ms
        // later, landing at 3000 ms. At 3500 ms it runs immediately.
        long elapsedTime = System.currentTimeMillis() - startDateTime;
        if (elapsedTime >= excessiveTime) {
            getStartNewIntent(path);
        } else {
            // The Handler is tied to the current thread's looper, so navigation runs on the main
            // thread. A screen left before then opens nothing (see onDestroy).
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getStartNewIntent(path);
                }
            }, excessiveTime - elapsedTime);
        }
    }

    private void getStartNewIntent(String path) {
        // The launch intent's extras are copied onto the route, so data that came with the launch
        // reaches the target screen.
        Postcard build = ARouter.getInstance().build(path);
        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                build.with(extras);
            }
        }
        build.navigation();
        // Finishing removes this screen, so going back does not return to it.
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Passing null removes every pending runnable, so a delayed navigation never fires after
        // the screen is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onDelayClick(View v) {

    }

    /**
     * Returns the route path opened when no valid session exists.
     */
    protected abstract String getSplashActivity();

}
