/*
 * Profile ("Me") tab that fills its header from the cached BiuUserInfo: ID, name with age, gender
 * icon, country, and a circular avatar with a gender-based placeholder. It shows or hides the VIP
 * purchase entry and VIP badge from the user manager's VIP flag, both in loadData and when a
 * RefreshUserInfoSuccessEvent arrives. Click handling opens settings, the task centre, or the VIP
 * and coin purchase screens. The fragment registers with the event bus in onCreateView and
 * unregisters in onDestroyView, so events are received only while its view exists.
 */
package com.telvivo.superengine.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvirio.studio.library.application.App;
import com.elvirio.studio.library.event.RefreshUserInfoSuccessEvent;
import com.elvirio.studio.library.manager.AppUserManager;
import com.elvirio.studio.library.manager.EventBusManager;
import com.elvirio.studio.library.utils.Tools;
import com.elvirio.studio.library.utils.UIHelper;
import com.elvirio.studio.main.activity.SettingActivity;
import com.alibaba.android.arouter.launcher.ARouter;
import com.telvivo.superengine.R;
import com.telvivo.superengine.entity.BiuUserInfo;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class MeFragment extends com.elvirio.studio.main.fragment.MeFragment {


    @Override
    protected void loadData() {
        // VIP users have the purchase entry hidden (INVISIBLE, so it still takes layout space) and
        // get the VIP badge at the end of the name.
        boolean vipFlag = AppUserManager.Instance().vipFlag();
        vipView.setVisibility(vipFlag ? View.INVISIBLE : View.VISIBLE);
        int drawableId = (vipFlag ? R.mipmap.icon_me_vip : 0);
        nameAgeTv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, drawableId, 0);
    }

    @Override
    protected void initViews(View view) {
        TextView genderCountryTv = view.findViewById(R.id.fragment_me_gender_country_tv);
        // These fields are used later by loadData, onDelayClick and the event handler, so they
        // must be assigned here before those run.
        idTv = view.findViewById(R.id.fragment_me_id_tv);

        BiuUserInfo biuUserInfo = (BiuUserInfo) AppUserManager.Instance().getUserInfo();

        coinsView = view.findViewById(R.id.fragment_me_recharge_coins_view);
        vipView = view.findViewById(R.id.fragment_me_recharge_vip_view);
        taskCenter = view.findViewById(R.id.fragment_me_task_center_bt);
        TextView contentTv = view.findViewById(R.id.header_layout_content_tv);
        ImageView avatarIv = view.findViewById(R.id.fragment_me_avatar_iv);
        settingView = view.findViewById(R.id.fragment_me_setting_bt);
        nameAgeTv = view.findViewById(R.id.fragment_me_name_age_tv);

        // With no cached user the header text and avatar stay at their layout defaults.
        if (biuUserInfo != null) {
            idTv.setText("ID:" + biuUserInfo.getCardId());
            int drawableId = (biuUserInfo.isVipFlag() ? R.mipmap.icon_me_vip : 0);
            String nickName = getNameAge(biuUserInfo.getNickName(), biuUserInfo.getAge());
            nameAgeTv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, drawableId, 0);
            // Gender 2 selects the man icon and placeholder; any other value selects the woman
            // ones.
            genderCountryTv.setCompoundDrawablesRelativeWithIntrinsicBounds((biuUserInfo.getGender() == 2 ? R.mipmap.icon_man_center : R.mipmap.icon_woman_center), 0, 0, 0);
            int placeholderId = (biuUserInfo.getGender() == 2 ? R.mipmap.defalut_circle_man : R.mipmap.defalut_circle_woman);
            RequestOptions options = new RequestOptions().placeholder(placeholderId).centerCrop().circleCrop();
            Glide.with(App.mContext).load(biuUserInfo.getAvatar()).apply(options).into(avatarIv);
            genderCountryTv.setText(biuUserInfo.getCountryName());
            nameAgeTv.setText(nickName);
        }

        addHeaderStatusView(view);
        contentTv.setText(R.string.lab_me);

        // Runs after the views are found, since the listeners refer to them.
        initListener();
    }

    @Override
    protected void onDelayClick(View clickView) {
        // The settings and purchase views are matched by resource id, the task centre by the id of
        // the stored view.
        if (clickView.getId() == R.id.fragment_me_setting_bt) {
            super.startActivity(new Intent(App.mContext, SettingActivity.class));
        } else if (clickView.getId() == taskCenter.getId()) {
            ARouter.getInstance().build("/main/TaskCenterActivity").navigation();
        } else if (clickView.getId() == R.id.fragment_me_recharge_vip_view) {
            Tools.startPlayVipActivity(0, null, "me_vip");
        } else if (clickView.getId() == R.id.fragment_me_recharge_coins_view) {
            Tools.startCoinsPlayActivity(Tools.getBundle(null, "me_coins"));
        }
    }

    /**
     * Joins name and age, for example "Anna" and 25 give "Anna, 25"; an age of 0 or less gives
     * only the name.
     */
    private String getNameAge(String nickName, int age) {
        StringBuffer stringBuffer = new StringBuffer(nickName);
        if (age > 0) {
            stringBuffer.append(", " + age);
        }
        return stringBuffer.toString();
    }

    private void addHeaderStatusView(View view) {
        ViewGroup contentLayout = view.findViewById(R.id.header_content_layout);
        if (contentLayout != null) {
            View statusView = UIHelper.createStatusView(0);
            // Inserted at index 0 so the status bar spacer sits above the header content.
            contentLayout.addView(statusView, 0);
        }
    }

    public void onEventMainThread(RefreshUserInfoSuccessEvent event) {
        boolean vipFlag = AppUserManager.Instance().vipFlag();
        // On refresh the purchase entry is GONE rather than INVISIBLE, so it stops taking layout
        // space.
        vipView.setVisibility(vipFlag ? View.GONE : View.VISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registered here so events are delivered only while the view exists; onDestroyView
        // unregisters.
        EventBusManager.Instance().register(this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        EventBusManager.Instance().unregister(this);
        super.onDestroyView();
    }
}
