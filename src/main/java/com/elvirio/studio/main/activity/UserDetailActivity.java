/*
 * Base for a user profile screen whose subclasses supply calling and analytics. initViews reads
 * userId and callPath from the launching intent's data URI, binds the profile views into protected
 * fields for subclasses and asks the presenter for the user's details. Taps on the call and like
 * buttons are routed through onDelayClick, and the like state travels on the like button's tag.
 */
package com.elvirio.studio.main.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvirio.studio.library.activity.BaseCallPermissionMvpActivity;
import com.elvirio.studio.library.mvp.view.IBaseView;
import com.elvirio.studio.library.utils.StringUtils;
import com.elvirio.studio.main.R;
import com.elvirio.studio.main.entitiy.LikeChooseInfo;
import com.elvirio.studio.main.presenter.MainPresenter;
import com.donkingliang.labels.LabelsView;

public abstract class UserDetailActivity extends BaseCallPermissionMvpActivity<IBaseView, MainPresenter> implements IBaseView {
    protected TextView albumCountTv;
    protected TextView videoCountTv;
    protected TextView genderCountryTv;
    protected TextView aboutMeTv;
    protected TextView perMinTv;
    protected TextView nameAgeTv;
    protected ViewGroup photosVg, videosVg;
    protected ImageView avatarIv;
    protected ImageButton likeIb;
    protected String userId;
    protected LabelsView languageLabel, interestLabel;
    protected View msgView, callView, moreView, operateView, scrollView;
    /**
     * Query value from the intent URI, replaced by a fixed default when missing or empty.
     */
    protected String callPath;


    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_user_detail);
        return true;
    }


    @Override
    protected void initViews() {
        // Requires the intent to carry a data URI; userId is taken from it as is and passed to
        // findUserDetail even when absent.
        Uri uri = super.getIntent().getData();
        userId = uri.getQueryParameter("userId");
        callPath = uri.getQueryParameter("callPath");
        if (StringUtils.isEmpty(callPath)) {
            callPath = "6";
        }

        albumCountTv = super.findViewById(R.id.activity_user_detail_private_photos_count_tv);
        videoCountTv = super.findViewById(R.id.activity_user_detail_private_video_count_tv);
        genderCountryTv = super.findViewById(R.id.activity_user_detail_gender_country_tv);
        languageLabel = super.findViewById(R.id.activity_user_detail_language_labels_view);
        interestLabel = super.findViewById(R.id.activity_user_detail_interest_labels_view);
        photosVg = super.findViewById(R.id.activity_user_detail_private_photos_layout);
        videosVg = super.findViewById(R.id.activity_user_detail_private_video_layout);
        operateView = super.findViewById(R.id.activity_user_detail_operate_layout);
        scrollView = super.findViewById(R.id.activity_user_detail_scroll_view);
        aboutMeTv = super.findViewById(R.id.activity_user_detail_about_me_tv);
        nameAgeTv = super.findViewById(R.id.activity_user_detail_name_age_tv);
        perMinTv = super.findViewById(R.id.activity_user_detail_per_min_tv);
        avatarIv = super.findViewById(R.id.activity_user_detail_avatar_iv);
        callView = super.findViewById(R.id.activity_user_detail_call_ib);
        likeIb = super.findViewById(R.id.activity_user_detail_like_ib);
        msgView = super.findViewById(R.id.activity_user_detail_msg_ib);
        moreView = super.findViewById(R.id.header_layout_right_view);
        mPresenter.findUserDetail(userId, true);
    }


    @Override
    protected void initListener() {
        // These listeners use views bound in initViews, so that method must have run first.
        callView.setOnClickListener(new ClickListener());
        moreView.setOnClickListener(new ClickListener());
        msgView.setOnClickListener(new ClickListener());
        likeIb.setOnClickListener(new ClickListener());
    }

    /**
     * Only call and like are handled here; taps on msgView and moreView reach this method but do
     * nothing unless a subclass overrides it.
     */
    @Override
    protected void onDelayClick(View v) {
        if (v.getId() == R.id.activity_user_detail_call_ib) {
            startCallUser();
        } else if (v.getId() == R.id.activity_user_detail_like_ib) {
            // Logged before the null check, so every tap is counted even when no LikeChooseInfo is
            // on the tag yet.
            operateStatisticsEvent("like");
            LikeChooseInfo likeChooseInfo = (LikeChooseInfo) v.getTag();
            if (likeChooseInfo != null) {
                // The flag is flipped before the request, so the presenter receives the new state;
                // a liked user (true) is sent as false.
                likeChooseInfo.setLikeFlag(!likeChooseInfo.isLikeFlag());
                mPresenter.likeChooseOperate(likeChooseInfo, true);
            }
        }
    }


    /**
     * Subclass decides how a call starts; userId and callPath are already read when it runs.
     */
    protected abstract void startCallUser();


    protected abstract void operateStatisticsEvent(String action);

    @Override
    public MainPresenter createPresenter() {
        return new MainPresenter();
    }
}
