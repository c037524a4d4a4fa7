/*
 * Shows the user's "me" page, keeps the fragment on the app event bus while its view exists, and
 * refreshes the stored user profile on request. A RefreshUserInfoEvent sends a basic-info request
 * through the presenter, but only when a server token is present. The reply comes back through
 * findDataCallBack, which stores the parsed profile in AppUserManager and then posts
 * RefreshUserInfoSuccessEvent for other listeners. A RefreshVipEvent toggles the VIP badge beside
 * the name. The protected view fields are read by initListener and the event handlers, so they
 * must be bound before those run.
 */
package com.elvirio.studio.main.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvirio.studio.library.entity.Result;
import com.elvirio.studio.library.entity.UserDetailInfo;
import com.elvirio.studio.library.event.RefreshUserInfoEvent;
import com.elvirio.studio.library.event.RefreshUserInfoSuccessEvent;
import com.elvirio.studio.library.event.RefreshVipEvent;
import com.elvirio.studio.library.fragment.BaseMvpFragment;
import com.elvirio.studio.library.fragment.NormalBaseFragment;
import com.elvirio.studio.library.manager.AppUserManager;
import com.elvirio.studio.library.manager.EventBusManager;
import com.elvirio.studio.library.mvp.view.IBaseView;
import com.elvirio.studio.library.utils.StringUtils;
import com.elvirio.studio.main.R;
import com.elvirio.studio.main.presenter.MainPresenter;

public abstract class MeFragment extends BaseMvpFragment<IBaseView, MainPresenter> implements IBaseView {
    /**
     * initListener gives each of these four views a click listener, so all four must be non-null
     * by the time it is called.
     */
    protected View coinsView, vipView, taskCenter, settingView;
    protected TextView nameAgeTv, idTv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        View view = inflater.inflate(R.layout.fragment_me, container, false);
        // This registration is paired with the unregister in onDestroyView, so events are
        // delivered only while the view exists.
        EventBusManager.Instance().register(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Unregistering before the superclass teardown means no event handler runs against views
        // of a destroyed layout.
        EventBusManager.Instance().unregister(this);
        super.onDestroyView();
    }

    public void onEventMainThread(RefreshVipEvent event) {
        boolean isVipFlag = event.isVipFlag();
        // A resource id of 0 clears the end drawable, so a non-VIP event removes a badge that was
        // shown earlier.
        final int vipIconId = isVipFlag ? R.mipmap.icon_me_vip : 0;
        this.nameAgeTv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, vipIconId, 0);
    }

    public void onEventMainThread(RefreshUserInfoEvent event) {
        getUserInfo();
    }

    private void getUserInfo() {
        String token = AppUserManager.Instance().getServerToken();
        // Without a token no request is sent, so the event is dropped and no success event
        // follows.
        if (StringUtils.isEmpty(token)) {
            return;
        }
        this.mPresenter.findUserBasicInfo(token);
    }

    @Override
    protected void initListener() {
        this.settingView.setOnClickListener(new NormalBaseFragment.ClickListener());
        this.coinsView.setOnClickListener(new NormalBaseFragment.ClickListener());
        this.vipView.setOnClickListener(new NormalBaseFragment.ClickListener());
        this.taskCenter.setOnClickListener(new NormalBaseFragment.ClickListener());
    }

    @Override
    public MainPresenter createPresenter() {
        return new MainPresenter();
    }

    @Override
    public void findDataCallBack(Result result, Object param) {
        // The tag separates this reply from other presenter results that arrive through the same
        // callback. All three checks must pass, otherwise the result is ignored.
        if ("findUserBasicInfo".equals(result.getTag()) && result.isSuccess() && result.getCode() == 200) {
            if (StringUtils.isEmpty(result.getData())) {
                return;
            }
            // Both empty data and a null parse end the method before anything is stored or posted.
            UserDetailInfo userDetailInfo = AppUserManager.Instance().getUserDetailInfo(result.getData());
            if (userDetailInfo == null) {
                return;
            }
            // param is the value the request was issued with; the model's findUserBasicInfo passes
            // the token back here. It must be non-null, or toString throws.
            AppUserManager.Instance().setUserDetailInfo(userDetailInfo, param.toString());
            // The event is posted only after the new info is stored, so listeners that read
            // AppUserManager see the updated profile.
            EventBusManager.Instance().post(new RefreshUserInfoSuccessEvent());
        }
    }
}
