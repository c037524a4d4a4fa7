package com.elvirio.studio.main.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.elvirio.studio.library.activity.BaseMvpActivity;
import com.alibaba.android.arouter.launcher.ARouter;
import com.elvirio.studio.library.adapter.BasePagerAdapter;
import com.elvirio.studio.library.entity.BasicInfo;
import com.elvirio.studio.library.entity.Result;
import com.elvirio.studio.library.entity.GiftInfo;
import com.elvirio.studio.library.manager.GiftsManager;
import com.elvirio.studio.main.entitiy.DownLoadInfo;
import com.elvirio.studio.main.utils.CacheDataService;
import com.google.gson.reflect.TypeToken;
import com.elvirio.studio.library.event.FindCoinsEvent;
import com.elvirio.studio.library.event.RefreshCoinsEvent;
import com.elvirio.studio.library.event.RongUserEvent;
import com.elvirio.studio.library.manager.AppUserManager;
import com.elvirio.studio.library.manager.EventBusManager;
import com.elvirio.studio.library.mvp.view.IBaseView;
import com.elvirio.studio.library.utils.RouteConstants;
import com.elvirio.studio.library.utils.StringUtils;
import com.elvirio.studio.library.utils.Tools;
import com.elvirio.studio.library.utils.UIHelper;
import com.elvirio.studio.main.R;
import com.elvirio.studio.main.entitiy.AppActiveInfo;
import com.elvirio.studio.main.entitiy.DaySignInfo;
import com.elvirio.studio.main.event.FcmTokenEvent;
import com.elvirio.studio.main.presenter.MainPresenter;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import java.util.List;

import io.rong.imkit.RongIM;

/**
 * 主页: the tabs that the subclass gives, each a page of the pager under the tab bar. It also
 * does the app-wide work that the events ask for: a new FCM token is uploaded, a user that the IM
 * kit asks for is fetched and handed to it, and the coin balance is refreshed. While today's
 * check-in is open, the daily check-in popup is shown over it.
 */
public abstract class MainActivity extends BaseMvpActivity<IBaseView, MainPresenter> implements IBaseView {

    private ViewPager viewPager;
    private boolean freshStart;

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_main);
        freshStart = savedInstanceState == null;
        return true;
    }

    @Override
    protected void initViews() {
        viewPager = super.findViewById(R.id.activity_main_pager_view);
        TabLayout tabLayout = super.findViewById(R.id.activity_main_tab_view);
        List<Fragment> fragments = getTabFragments(0);
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setAdapter(new BasePagerAdapter(getSupportFragmentManager(), fragments));
        tabLayout.setupWithViewPager(viewPager);
        int[] iconResIds = getTabIconResIds();
        int[] labResIds = getTabLabResIds();
        for (int i = 0; i < fragments.size(); i++) {
            tabLayout.getTabAt(i).setIcon(iconResIds[i]).setText(labResIds[i]);
        }
        checkFireBaseToken();
        // A tapped push notification starts the app with the push's extras, which the launcher
        // hands on to this screen: open the page that the push names. A screen recreated from
        // saved state has handed its start intent on already.
        if (freshStart) {
            UIHelper.notifyClick(getIntent(), this);
            startIncomingCall(super.getIntent());
        }
        // Answered under "findTaskWall": the daily check-in popup opens while today's check-in is open.
        mPresenter.findTaskWall(false);
        // Answered under "findMeCoins": the coin labels show the balance from the start. The pages
        // that listen for it are made on the first layout, so it is asked for after that.
        viewPager.post(() -> mPresenter.findMeCoins());
        // Answered under "findGifts": the gift animations are cached before any gift is sent.
        mPresenter.findGifts();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        startIncomingCall(intent);
    }

    /**
     * The background incoming-call notification opens this screen with the invitation's callerId,
     * userJson and channelId: they go on to the answer screen through its RemoteInvitation link.
     */
    private void startIncomingCall(Intent intent) {
        String channelId = intent.getStringExtra("channelId");
        if (StringUtils.isEmpty(channelId)) {
            return;
        }
        Uri uri = Uri.parse("biu://" + getApplicationInfo().processName).buildUpon()
                .appendPath("RemoteInvitation")
                .appendPath("params")
                .appendQueryParameter("callerId", intent.getStringExtra("callerId"))
                .appendQueryParameter("userJson", intent.getStringExtra("userJson"))
                .appendQueryParameter("channelId", channelId)
                .build();
        super.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    /**
     * Each shown gift's animation goes to cache/svga/<md5 of its url>, where the gift player
     * (AsyncGiftCache, GiftPlayActivity) looks for it.
     */
    private void cacheGiftAnimations() {
        for (GiftInfo giftInfo : GiftsManager.Instance().getGiftInfos()) {
            String svgUrl = giftInfo.getSvgUrl();
            if (!StringUtils.isEmpty(svgUrl)) {
                DownLoadInfo downLoadInfo = new DownLoadInfo(giftInfo.getName(), svgUrl, "svga", Tools.md5(svgUrl));
                UIHelper.startService(new Intent(this, CacheDataService.class).putExtra("downLoadInfo", downLoadInfo));
            }
        }
    }

    public void switchTab(int index) {
        viewPager.setCurrentItem(index, false);
    }

    public void onEventMainThread(FcmTokenEvent event) {
        mPresenter.uploadFcmToken(event.getToken());
    }

    public void onEventMainThread(RongUserEvent event) {
        mPresenter.findRongUser(event.getUserId(), false);
    }

    public void onEventMainThread(FindCoinsEvent event) {
        mPresenter.findMeCoins();
    }

    @Override
    public void findDataCallBack(Result result, Object data) {
        if (!result.requestSuccess()) {
            return;
        }
        if ("uploadFcmToken".equals(result.getTag())) {
            AppUserManager.Instance().refreshFcmToken((String) data);
        } else if ("findRongUser".equals(result.getTag())) {
            BasicInfo basicInfo = new Gson().fromJson(result.getData(), BasicInfo.class);
            RongIM.getInstance().refreshUserInfoCache(Tools.getCacheRongUser(basicInfo));
        } else if ("findMeCoins".equals(result.getTag())) {
            AppUserManager.Instance().refreshCoins(result.getData());
            EventBusManager.Instance().post(new RefreshCoinsEvent(result.getData()));
        } else if ("findGifts".equals(result.getTag())) {
            List<GiftInfo> giftInfos = new Gson().fromJson(result.getData(), new TypeToken<List<GiftInfo>>() {
            }.getType());
            GiftsManager.Instance().setGiftInfos(giftInfos);
            cacheGiftAnimations();
        } else if ("findTaskWall".equals(result.getTag())) {
            AppActiveInfo activeInfo = new Gson().fromJson(result.getData(), AppActiveInfo.class);
            if (activeInfo.getSignInfo() != null && activeInfo.getSignInfo().isEnable()
                    && activeInfo.getSignInfo().getDaySignInfoList() != null) {
                for (DaySignInfo day : activeInfo.getSignInfo().getDaySignInfoList()) {
                    // signFlag 2 marks the day that can be claimed today.
                    if (day.getSignFlag() == 2) {
                        showDailyCheckInDialog();
                        break;
                    }
                }
            }
        }
    }

    private void showDailyCheckInDialog() {
        DialogFragment dialog = (DialogFragment) ARouter.getInstance().build(RouteConstants.DailyCheckInDialog).navigation();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(dialog, "dailyCheckInDialog");
        transaction.commitAllowingStateLoss();
    }

    @Override
    public MainPresenter createPresenter() {
        return new MainPresenter();
    }

    /**
     * Uploads the FCM token (through onEventMainThread(FcmTokenEvent)) when it differs from the
     * stored one.
     */
    protected abstract void checkFireBaseToken();

    /**
     * The tabs' pages, the first one shown at position.
     */
    protected abstract List<Fragment> getTabFragments(int position);

    protected abstract int[] getTabIconResIds();

    protected abstract int[] getTabLabResIds();
}
