/*
 * Presents a free-call invitation as a full-screen dialog built from the query parameters of the
 * launching Uri. On confirm it requests call permissions, then asks the presenter for an RTC token
 * for the current user, the invited user and callPath. findDataCallBack parses the reply into a
 * ChannelInfo and opens the call screen when call time remains. When no time remains it routes to
 * the coin flow: either a GoldInadequateDialog or startCoinsPlayActivity, depending on a cached
 * flag.
 */
package com.elvirio.studio.main.activity;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.Manifest;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.elvirio.studio.library.activity.BaseCallPermissionMvpActivity;
import com.elvirio.studio.library.application.App;
import com.elvirio.studio.library.entity.BasicInfo;
import com.elvirio.studio.library.entity.ChannelInfo;
import com.elvirio.studio.library.entity.Result;
import com.elvirio.studio.library.manager.AppUserManager;
import com.elvirio.studio.library.mvp.view.IBaseView;
import com.elvirio.studio.library.utils.StringUtils;
import com.elvirio.studio.library.utils.Tools;
import com.elvirio.studio.library.utils.UIHelper;
import com.elvirio.studio.library.view.GoldInadequateDialog;
import com.elvirio.studio.main.R;
import com.elvirio.studio.main.presenter.MainPresenter;
import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;

@Route(path = "/main/FreeCallInviteActivity")
public class FreeCallInviteActivity extends BaseCallPermissionMvpActivity<IBaseView, MainPresenter> implements IBaseView {
    private TextView ageGenderTv;
    private View callView;
    private View closeView;
    private ImageView avatarIv;
    private TextView nameTv;
    private BasicInfo basicInfo;
    /**
     * The callPath query parameter, forwarded unchanged to findRtcToken.
     */
    private String callPath;

    @Override
    protected boolean onMyCreate(Bundle saveInstanceState) {
        setContentView(R.layout.activity_free_call_invite);
        activityDialogStyle();
        return true;
    }

    private void activityDialogStyle() {
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getWindow().setGravity(Gravity.CENTER);
        // Touches outside the window do not close it, so the close button or a started call are
        // what end this screen.
        setFinishOnTouchOutside(false);
    }

    @Override
    protected void initViews() {
        Uri param = getIntent().getData();

        // All values arrive as strings from the Uri query; age is displayed as given but stored as
        // an int through getInteger, and gender is stored the same way.
        String age = param.getQueryParameter("age");
        String userId = param.getQueryParameter("userId");
        callPath = param.getQueryParameter("callPath");
        String gender = param.getQueryParameter("gender");
        String nickname = param.getQueryParameter("nickName");
        String avatar = param.getQueryParameter("avatarUrl");
        String countryName = param.getQueryParameter("countryName");
        basicInfo = new BasicInfo(userId, nickname);
        basicInfo.setAge(getInteger(age));
        basicInfo.setGender(getInteger(gender));
        basicInfo.setAvatar(avatar);
        basicInfo.setCountryName(countryName);

        ageGenderTv = findViewById(R.id.activity_free_call_invite_age_gender_tv);
        callView = findViewById(R.id.activity_free_call_invite_confirm_view);
        avatarIv = findViewById(R.id.activity_free_call_invite_avatar_iv);
        closeView = findViewById(R.id.activity_free_call_invite_close_ib);
        nameTv = findViewById(R.id.activity_free_call_invite_name_tv);
        initUserAvatar(getCropUrl(80, avatar), avatarIv);
        nameTv.setText(nickname);
        ageGenderTv.setText(age);
    }

    /**
     * Rewrites urls containing "amazonaws" to a square-thumbnail path by inserting the size before
     * the file name. For example, "host/dir/pic.jpg" with size 80 becomes
     * "host/dir/80x80/pic.jpg", because fileType keeps its leading slash. Empty urls and all other
     * urls are returned unchanged.
     */
    public String getCropUrl(int size, String url) {
        if (StringUtils.isEmpty(url)) {
            return url;
        } else if (url.contains("amazonaws")) {
            int beginIndex = url.lastIndexOf("/");
            String fileType = url.substring(beginIndex);
            String startUrl = url.substring(0, beginIndex);
            return startUrl + "/" + size + "x" + size + fileType;
        }
        return url;
    }

    /**
     * Missing, empty or unparsable values such as "12a" become 0 instead of failing the screen.
     */
    private int getInteger(String value) {
        int tempInt = 0;
        try {
            if (!StringUtils.isEmpty(value)) {
                tempInt = Integer.parseInt(value);
            }
        } catch (Exception e) {

        }
        return tempInt;
    }


    private void initUserAvatar(String imgUrl, ImageView imageView) {
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(R.mipmap.defalut_circle_woman);

        // Center-crops before circle-cropping so that non-square avatars fill the circle.
        requestOptions.transform(new CenterCrop(), new CircleCrop());
        Glide.with(App.mContext)
                .load(imgUrl)
                .apply(requestOptions)
                .into(imageView);
    }

    @Override
    protected void initListener() {
        closeView.setOnClickListener(new ClickListener());
        callView.setOnClickListener(new ClickListener());
    }

    @Override
    protected void onDelayClick(View v) {
        if (v.getId() == R.id.activity_free_call_invite_close_ib) {
            finish();
        } else if (v.getId() == R.id.activity_free_call_invite_confirm_view) {
            requestCallPermission(basicInfo);
        }
    }


    @Override
    public void requestCallPermission(Object obj) {
        super.requestCallPermission(obj);
        // Camera, microphone and storage are all required.
        String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Any missing permission only triggers the request; the token fetch runs only when all
        // three are already granted, using the current user's id as the caller.
        if (!UIHelper.isHasPermission(App.mContext, permissions)) {
            requestPermission(PERMISSION_REQUEST_CALL_CODE);
        } else {
            String userId = AppUserManager.Instance().getUserId();
            BasicInfo toUserInfo = (BasicInfo) obj;
            mPresenter.findRtcToken(userId, toUserInfo, callPath, true);
        }
    }


    @Override
    public MainPresenter createPresenter() {
        return new MainPresenter();
    }



    @Override
    public void findDataCallBack(Result result, Object obj) {
        if (result.isSuccess() && result.getCode() == 200) {
            Gson gson = new Gson();
            // result.getData() is parsed as ChannelInfo JSON; its max minutes and free seconds
            // decide whether a call can start.
            ChannelInfo channelInfo = gson.fromJson(result.getData(), ChannelInfo.class);
            long remainMillis = getRemainMillis(channelInfo);
            if (remainMillis <= 0) {
                Bundle bundle = Tools.getBundle(basicInfo, "free_call");
                // The cached goldInadequateFlag, default false, suppresses the dialog; when it is
                // set, the user goes straight to startCoinsPlayActivity with the same bundle.
                boolean noShowDialog = Tools.getBooleanData(Tools.getCacheKey("goldInadequateFlag"), false);
                if (!noShowDialog) {
                    GoldInadequateDialog goldInadequateDialog = new GoldInadequateDialog();
                    goldInadequateDialog.setArguments(bundle);
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    ft.add(goldInadequateDialog, "goldInadequateDialog");
                    // Allows the commit after state has been saved, so a late network reply does
                    // not throw.
                    ft.commitAllowingStateLoss();
                } else {
                    Tools.startCoinsPlayActivity(bundle);
                }
            } else {
                // obj is cast to BasicInfo and passed to the call screen as the remote user; this
                // activity then finishes, so going back does not return to the invite.
                BasicInfo userInfo = (BasicInfo) obj;
                ARouter.getInstance().build("/interact/LocalCallActivity")
                        .withSerializable("channelInfo", channelInfo)
                        .withParcelable("objUserInfo", userInfo)
                        .navigation();
                finish();
            }

        } else {
            UIHelper.showToast(result, R.string.network_request_failed);
        }
    }

    /**
     * Returns the total allowed time in milliseconds: the caller's max minutes plus the free
     * seconds. For example, 2 minutes and 30 free seconds give 150 s, so 150000; when both are
     * zero the result is 0 and the user is sent to the coin flow.
     */
    private long getRemainMillis(ChannelInfo channelInfo) {
        long maxMinutes = channelInfo.getCallerMaxMinutes();
        long remainSeconds = 60 * maxMinutes + channelInfo.getFreeSeconds();
        return remainSeconds * 1000;
    }
}
