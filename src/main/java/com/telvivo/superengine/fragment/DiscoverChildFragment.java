/*
 * Discover tab child list that supplies its own grid adapter and handles two kinds of presenter
 * results by tag. A findRtcToken result either starts a call screen, when the returned channel
 * allows any call time, or sends the user to buy coins. Any other result is treated as a page of
 * BiuUserInfo for the refreshable grid. Calls begin with startCallUser, which checks permissions
 * and then asks the presenter for a token; the user object travels with the request and comes back
 * in the callback.
 */
package com.telvivo.superengine.fragment;

import android.Manifest.permission;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.elvirio.studio.library.adapter.GeneralRecyclerAdapter;
import com.elvirio.studio.library.application.App;
import com.elvirio.studio.library.entity.BasicInfo;
import com.elvirio.studio.library.entity.ChannelInfo;
import com.elvirio.studio.library.entity.PageDates;
import com.elvirio.studio.library.entity.Result;
import com.elvirio.studio.library.manager.AppUserManager;
import com.elvirio.studio.library.utils.Tools;
import com.elvirio.studio.library.utils.UIHelper;
import com.elvirio.studio.library.view.GoldInadequateDialog;
import com.elvirio.studio.search.entity.DiscoverTabType;
import com.alibaba.android.arouter.launcher.ARouter;
import com.telvivo.superengine.R;
import com.telvivo.superengine.adapter.DiscoverGridAdapter;
import com.telvivo.superengine.entity.BiuUserInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class DiscoverChildFragment extends com.elvirio.studio.search.fragment.DiscoverChildFragment {

    @Override
    protected GeneralRecyclerAdapter getDiscoverAdapter(Context context, DiscoverTabType tabType) {
        return new DiscoverGridAdapter(context, this, tabType);
    }

    /**
     * 数据回调
     */
    @Override
    public void findDataCallBack(Result result, Object object) {
        // object is the user passed to findRtcToken in requestCallPermission.
        if ("findRtcToken".equals(result.getTag())) {
            if (result.isSuccess() && result.getCode() == 200) {
                ChannelInfo channelInfo = new Gson().fromJson(result.getData(), ChannelInfo.class);
                long remainTime = getRemainCount(channelInfo);
                // No call time left: show the low-gold dialog unless the cached flag says it was
                // already shown, in which case go straight to the coin purchase screen.
                if (remainTime <= 0) {
                    Bundle bundle = Tools.getBundle((BasicInfo) object, "discover_list_call");
                    boolean isShow = Tools.getBooleanData(Tools.getCacheKey("goldInadequateFlag"), false);
                    if (!isShow) {
                        GoldInadequateDialog goldInadequateDialog = new GoldInadequateDialog();
                        goldInadequateDialog.setArguments(bundle);

                        FragmentManager supportFragmentManager = super.getChildFragmentManager();
                        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
                        transaction.add(goldInadequateDialog, "goldInadequateDialog");
                        // Allowing state loss keeps a callback that arrives after the fragment's
                        // state is saved from throwing.
                        transaction.commitAllowingStateLoss();
                    } else {
                        Tools.startCoinsPlayActivity(bundle);
                    }
                } else {
                    BasicInfo basicInfo = (BasicInfo) object;
                    ARouter.getInstance().build("/interact/LocalCallActivity")
                            .withSerializable("channelInfo", channelInfo).withParcelable("objUserInfo", basicInfo)
                            .navigation();
                }
            } else {
                UIHelper.showToast(result, R.string.network_request_failed);
            }
        } else {
            // Every non-token result is assumed to be a grid page; refreshComplete runs even on
            // failure so the refresh indicator stops.
            generalGridRefreshView.refreshComplete(result);
            if (result.isSuccess() && result.getCode() == 200) {
                Type type = new TypeToken<PageDates<BiuUserInfo>>() {
                }.getType();
                PageDates<BiuUserInfo> userInfoPageDates = new Gson().fromJson(result.getData(), type);
                generalGridRefreshView.setRecyclerData(userInfoPageDates);
            }
        }
    }

    /**
     * Total call time in milliseconds: for example 2 caller minutes and 30 free seconds give (2 *
     * 60 + 30) * 1000 = 150000; zero or below means no time.
     */
    private long getRemainCount(ChannelInfo channelInfo) {
        return (channelInfo.getCallerMaxMinutes() * 60L + channelInfo.getFreeSeconds()) * 1000L;
    }

    public void startCallUser(BiuUserInfo userInfo) {
        requestCallPermission(userInfo);
    }

    @Override
    public void requestCallPermission(Object obj) {
        // The superclass handling runs first, then this override does its own permission check.
        super.requestCallPermission(obj);

        String[] permissions = {permission.CAMERA, permission.RECORD_AUDIO, permission.WRITE_EXTERNAL_STORAGE};
        boolean hasPermission = UIHelper.isHasPermission(App.mContext, permissions);
        // With any of camera, microphone or storage permission missing, permissions are requested
        // and no token is fetched.
        if (!hasPermission) {
            super.requestPermission(PERMISSION_REQUEST_CALL_CODE);
        } else {
            String userId = AppUserManager.Instance().getUserId();
            BiuUserInfo userInfo = (BiuUserInfo) obj;
            // The result returns through findDataCallBack under the findRtcToken tag.
            mPresenter.findRtcToken(userId, userInfo, "12", true);
        }
    }

}
