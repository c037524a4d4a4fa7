/*
 * Shows a full-screen incoming-call page for an anchor described by the launching Uri's query
 * parameters, and rings in a loop until the user declines or picks up. initViews builds a
 * CallUserInfo from the Uri, marks the global call state as calling, fills in the avatars, name
 * and coin count, logs exposure and starts the ringtone. Declining may first show a lottery dialog
 * and then runs closePage, which resets the call state, stops the ringtone, reports the fake call
 * and finishes. Picking up checks permissions and asks the presenter for an RTC token, and
 * findDataCallBack then either opens LocalCallActivity or sends the user to buy coins.
 */
package com.elvirio.studio.interact.activity;

import android.Manifest;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.elvirio.studio.interact.R;
import com.elvirio.studio.interact.entity.CallUserInfo;
import com.elvirio.studio.interact.manager.AgoraEngineManager;
import com.elvirio.studio.interact.presenter.InteractPresenter;
import com.elvirio.studio.interact.service.FakeCallReportService;
import com.elvirio.studio.interact.utils.Tools;
import com.elvirio.studio.library.activity.BaseCallPermissionMvpActivity;
import com.elvirio.studio.library.application.App;
import com.elvirio.studio.library.entity.BasicInfo;
import com.elvirio.studio.library.entity.ChannelInfo;
import com.elvirio.studio.library.entity.Result;
import com.elvirio.studio.library.entity.TurntableOwnerInfo;
import com.elvirio.studio.library.listener.IDialogEventListener;
import com.elvirio.studio.library.listener.IDialogHandler;
import com.elvirio.studio.library.manager.AppUserManager;
import com.elvirio.studio.library.mvp.view.IBaseView;
import com.elvirio.studio.library.utils.StringUtils;
import com.elvirio.studio.library.utils.UIHelper;
import com.elvirio.studio.library.view.GoldInadequateDialog;
import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.BlurTransformation;

public class FakeCallActivity extends BaseCallPermissionMvpActivity<IBaseView, InteractPresenter> implements IBaseView {


    /**
     * Built in initViews from the launching Uri; the click handlers, fakeCallReport and the
     * statistics helpers all read it.
     */
    private CallUserInfo objUserInfo; // 主播信息
    private ImageView objMediumAvatarIv; // 主播中等头像Iv
    private ImageView objBigAvatarIv; // 主播放大头像Iv
    private TextView objNameAgeTv2; // 主播名字年龄Tv
    private View outDeclineView;// 拒绝View
    private View pickUpView;// 接听View
    private TextView coinsTv; // 金币Tv
    /**
     * Created in playCallAudio and set back to null by releaseMediaPlayer, which closePage, the
     * pick-up branch and onDestroy all call.
     */
    private MediaPlayer mediaPlayer; // 播放来电铃声

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_remote_call);
        activityDialogStyle();
        return true;
    }

    /**
     * Stretches the window to fill the screen and turns off finishing on an outside touch, so with
     * the empty onBackPressed the page can only leave through its buttons or the call flow.
     */
    private void activityDialogStyle() {
        super.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        super.getWindow().setGravity(Gravity.CENTER);
        setFinishOnTouchOutside(false);
    }

    /**
     * Copies the anchor fields from the Uri query; age and gender go through getInteger, so a
     * missing or non-numeric value becomes 0, while the string fields stay null when absent.
     */
    private BasicInfo getBasicInfo(Uri uri) {
        String age = uri.getQueryParameter("age");
        String userId = uri.getQueryParameter("userId");
        String gender = uri.getQueryParameter("gender");
        String nickName = uri.getQueryParameter("nickName");
        String avatarUrl = uri.getQueryParameter("avatarUrl");
        String countryName = uri.getQueryParameter("countryName");
        BasicInfo basicInfo = new BasicInfo();
        basicInfo.setAge(getInteger(age));
        basicInfo.setUserId(userId);
        basicInfo.setGender(getInteger(gender));
        basicInfo.setNickName(nickName);
        basicInfo.setAvatar(avatarUrl);
        basicInfo.setCountryName(countryName);
        return basicInfo;
    }

    /**
     * Returns 0 for empty or unparsable input, since any parse exception is caught; for example
     * "25" gives 25 and "abc" gives 0.
     */
    private int getInteger(String value) {
        int intValue = 0;
        try {
            if (!StringUtils.isEmpty(value)) {
                intValue = Integer.parseInt(value);
            }
        } catch (Exception e) {
            intValue = 0;
        }
        return intValue;
    }

    @Override
    protected void initViews() {
        // The activity needs a data Uri; the callPath from its query selects the statistics
        // entrance and is passed on to the token request.
        Uri uri = super.getIntent().getData();
        String callPath = uri.getQueryParameter("callPath");
        objUserInfo = new CallUserInfo(getBasicInfo(uri));
        objUserInfo.setCallPath(getInteger(callPath));
        // Marks a call as in progress; closePage calls reSet on the same object and onDestroy
        // clears the flag again.
        AgoraEngineManager.Instance().getGlobalUtils().setCalling(true);
        objMediumAvatarIv = super.findViewById(R.id.activity_remote_call_obj_medium_avatar_iv);
        objBigAvatarIv = super.findViewById(R.id.activity_remote_call_obj_big_avatar_iv);
        objNameAgeTv2 = super.findViewById(R.id.activity_remote_call_obj_name_age_tv2);
        outDeclineView = super.findViewById(R.id.activity_remote_call_decline_bt);
        pickUpView = super.findViewById(R.id.activity_remote_call_pick_up_bt);
        coinsTv = super.findViewById(R.id.activity_remote_call_coins_tv);
        int coins = AppUserManager.Instance().getCoins();
        // Two statistics events fire on open: Incoming_Call, then Incoming_Call_Page_Interactive
        // with the action page_exposure.
        clickIncomingCallEvent(objUserInfo.getCallPath());
        clickCallIncomingEvent("page_exposure", objUserInfo.getCallPath());
        initBigUserAvatar(objUserInfo.getAvatar(), objUserInfo.getGender(), true, objBigAvatarIv);
        initMediumUserAvatar(objUserInfo.getAvatar(), objUserInfo.getGender(), objMediumAvatarIv);
        objNameAgeTv2.setText(getNameAge(objUserInfo.getNickName(), objUserInfo.getAge()));
        coinsTv.setText(String.valueOf(coins));
        // Ringing starts last, after the views are filled.
        playCallAudio();
    }

    /**
     * Appends the age only when it is positive, so nickname "nick" with age 25 gives "nick, 25",
     * age 0 from a missing parameter gives just "nick", and a null nickname starts from an empty
     * string.
     */
    private String getNameAge(String nickName, int age) {
        StringBuffer stringBuffer = new StringBuffer(nickName == null ? "" : nickName);
        if (age > 0) {
            stringBuffer.append(", " + age);
        }
        return stringBuffer.toString();
    }

    // 初始化视频通话时的头像
    private void initMediumUserAvatar(String avatar, int gender, ImageView target) {
        List<Transformation> objTransForms = new ArrayList<>();
        objTransForms.add(new CenterCrop());

        // Gender 2 picks the defalut_medium_man placeholder and any other value, including 0 from
        // a missing parameter, picks the woman one; the placeholder shows while Glide loads the
        // center-cropped avatar.
        int defaultRes = (gender == 2 ? R.mipmap.defalut_medium_man : R.mipmap.defalut_medium_woman);
        RequestOptions options = new RequestOptions().placeholder(defaultRes).transform(objTransForms.toArray(new Transformation[0]));
        Glide.with(App.mContext).load(avatar).apply(options).into(target);
    }

    // 初始化视频通话时的头像
    private void initBigUserAvatar(String avatar, int gender, boolean isBlur, ImageView target) {
        List<Transformation> objTransForms = new ArrayList<>();
        objTransForms.add(new CenterCrop());
        if (isBlur) {
            // A blur with radius 25 on an image downsampled by 2 is added after the center crop,
            // so the background avatar is cropped first and then blurred.
            objTransForms.add(new BlurTransformation(25, 2));
        }
        int defaultRes = (gender == 2 ? R.mipmap.defalut_big_man : R.mipmap.defalut_big_woman);
        RequestOptions options = new RequestOptions().placeholder(defaultRes).transform(objTransForms.toArray(new Transformation[0]));
        Glide.with(App.mContext).load(avatar).apply(options).into(target);
    }

    /**
     * Loops the bundled incoming_call sound on the music stream until releaseMediaPlayer stops it.
     */
    private void playCallAudio() {
        mediaPlayer = MediaPlayer.create(this, R.raw.incoming_call);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setLooping(true);
        mediaPlayer.start();
    }

    /**
     * Stops and frees the player while it is playing and clears the reference, so a later call
     * from onDestroy after closePage or pick-up finds null and does nothing.
     */
    private void releaseMediaPlayer() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Back presses are swallowed, so the incoming-call page stays up until the user declines or
     * picks up.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void initListener() {
        outDeclineView.setOnClickListener(new ClickListener());
        pickUpView.setOnClickListener(new ClickListener());
        coinsTv.setOnClickListener(new ClickListener());
    }

    /**
     * On decline, a user with remaining lottery draws sees a non-cancelable lottery dialog and the
     * page closes from that dialog's callback; with no owner info or zero draws the page closes at
     * once.
     */
    private void showLotteryDialog() {
        TurntableOwnerInfo turntableOwnerInfo = AppUserManager.Instance().getTurntableOwnerInfo();
        if (turntableOwnerInfo != null && turntableOwnerInfo.getLotteryNum() > 0) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("ownerInfo", turntableOwnerInfo);
            bundle.putString("entrance", "Biu_pushcall_reject_window");
            // The dialog comes from the router path /biu/LotteryDialog and gets the owner info and
            // the entrance tag through its arguments.
            DialogFragment objDialogFragment = (DialogFragment) ARouter.getInstance().build("/biu/LotteryDialog").navigation();
            if (objDialogFragment instanceof IDialogHandler) {
                ((IDialogHandler) objDialogFragment).setEventCallback(new IDialogEventListener() {
                    @Override
                    public void callback(DialogFragment objDialogFragment, Object... argv) {
                        closePage();
                    }
                });
            }
            objDialogFragment.setArguments(bundle);
            objDialogFragment.setCancelable(false);
            FragmentTransaction objFt = super.getSupportFragmentManager().beginTransaction();
            objFt.add(objDialogFragment, "lotteryDialog");
            // commitAllowingStateLoss lets the dialog be added even after the activity state has
            // been saved, at the cost of it not being restored later.
            objFt.commitAllowingStateLoss();
        } else {
            closePage();
        }
    }

    /**
     * The global call state is reset and the ringtone stopped before the report service starts and
     * the activity finishes; onDestroy later clears the calling flag.
     */
    private void closePage() {
        AgoraEngineManager.Instance().getGlobalUtils().reSet();
        releaseMediaPlayer();
        fakeCallReport();
        super.finish();
    }

    @Override
    protected void onDelayClick(View v) {
        // Each button logs an Incoming_Call_Page_Interactive action before it acts.
        if (v.getId() == R.id.activity_remote_call_decline_bt) {
            clickCallIncomingEvent("Reject", objUserInfo.getCallPath());
            showLotteryDialog();
        } else if (v.getId() == R.id.activity_remote_call_pick_up_bt) {
            clickCallIncomingEvent("pick_up", objUserInfo.getCallPath());
            // Pick-up starts the permission and token flow and silences the ringtone, but the page
            // stays open until findDataCallBack moves on.
            requestCallPermission(objUserInfo);
            releaseMediaPlayer();
        } else if (v.getId() == R.id.activity_remote_call_coins_tv) {
            // The coin counter opens the coin dialog from /pay/CoinsDoingDialog, with the anchor
            // bundle for entrance right_coins_call nested under the key bundle.
            DialogFragment objFragment = (DialogFragment) ARouter.getInstance().build("/pay/CoinsDoingDialog").navigation();
            Bundle objBundle = new Bundle();
            objBundle.putBundle("bundle", Tools.getBundle(objUserInfo, "right_coins_call"));
            FragmentTransaction objFt = super.getSupportFragmentManager().beginTransaction();
            objFragment.setArguments(objBundle);
            objFt.add(objFragment, "coinsDoingDialog");
            objFt.commitAllowingStateLoss();
        }
    }

    // fake call report event
    private void fakeCallReport() {
        // Passes the anchor's user id to FakeCallReportService under anchorUserId; as a started
        // service it runs apart from this finishing activity.
        Intent serviceIntent = new Intent(this, FakeCallReportService.class);
        serviceIntent.putExtra("anchorUserId", objUserInfo.getUserId());
        super.startService(serviceIntent);
    }

    /**
     * Requests camera, audio and storage permissions with the base class request code when any is
     * missing; only when all are granted does it ask for an RTC token for the current user, with
     * the call path as text.
     */
    @Override
    public void requestCallPermission(Object objParamBean) {
        super.requestCallPermission(objParamBean);
        String[] objPermissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        boolean permissionFlag = UIHelper.isHasPermission(App.mContext, objPermissions);
        if (!permissionFlag) {
            super.requestPermission(PERMISSION_REQUEST_CALL_CODE);
        } else {
            CallUserInfo objUserInfo = (CallUserInfo) objParamBean;
            String userId = AppUserManager.Instance().getUserId();
            String callPath = String.valueOf(objUserInfo.getCallPath());
            mPresenter.findRtcToken(userId, objUserInfo, callPath, true);
        }
    }

    @Override
    public InteractPresenter createPresenter() {
        return new InteractPresenter();
    }

    @Override
    public void findDataCallBack(Result objResult, Object objParamBean) {
        // Only a successful result with code 200 and the tag findRtcToken is acted on; any other
        // failure shows a network error toast.
        if (objResult.isSuccess() && objResult.getCode() == 200) {
            if ("findRtcToken".equals(objResult.getTag())) {
                BasicInfo objUserInfo = ((BasicInfo) objParamBean);
                String channelJson = objResult.getData();
                ChannelInfo channelInfo = new Gson().fromJson(channelJson, ChannelInfo.class);
                // A channel with no free seconds and no paid minutes gives 0 here, which sends the
                // user to buy coins instead of opening the call.
                long remainCount = getRemainCount(channelInfo);
                if (remainCount <= 0) {
                    Bundle objBundle = Tools.getBundle(objUserInfo, "push_call");
                    // While the goldInadequateFlag cache entry is false or absent, the
                    // GoldInadequateDialog is shown; once it is true, the coins play screen opens
                    // directly.
                    if (!Tools.getBooleanData(Tools.getCacheKey("goldInadequateFlag"), false)) {
                        GoldInadequateDialog objFragment = new GoldInadequateDialog();
                        objFragment.setArguments(objBundle);
                        FragmentTransaction objFt = super.getSupportFragmentManager().beginTransaction();
                        objFt.add(objFragment, "goldInadequateDialog");
                        objFt.commitAllowingStateLoss();
                    } else {
                        Tools.startCoinsPlayActivity(objBundle);
                    }
                } else {
                    // With time left, the channel info and the anchor go to LocalCallActivity and
                    // this page finishes without closePage, so this path sends no fake call
                    // report.
                    ARouter.getInstance().build("/interact/LocalCallActivity").withSerializable("channelInfo", channelInfo).withParcelable("objUserInfo", objUserInfo).navigation();
                    super.finish();
                }
            }
        } else {
            UIHelper.showToast(objResult, R.string.network_request_failed);
        }
    }

    // 获取剩余时间
    private long getRemainCount(ChannelInfo channelInfo) {
        long freeSeconds = channelInfo.getFreeSeconds();
        long callerMaxMinutes = channelInfo.getCallerMaxMinutes();
        // Converts the allowed talk time to milliseconds: 30 free seconds and 2 caller minutes
        // give (30 + 120) * 1000 = 150000.
        return (freeSeconds + callerMaxMinutes * 60) * 1000;
    }

    @Override
    protected void onDestroy() {
        // Clears the calling flag set in initViews on every exit, including the LocalCallActivity
        // path that skips closePage.
        AgoraEngineManager.Instance().getGlobalUtils().setCalling(false);
        releaseMediaPlayer();
        super.onDestroy();
    }

    /**
     * Both statistics helpers map callPath to an entrance string through Tools.getEntrance and
     * attach it with the anchor data; the second one also adds the action.
     */
    private void clickIncomingCallEvent(int callPath) {
        String entrance = Tools.getEntrance(callPath);
        Tools.statisticsEvent("Incoming_Call", Tools.getBundle(objUserInfo, entrance));
    }

    private void clickCallIncomingEvent(String action, int callPath) {
        String entrance = Tools.getEntrance(callPath);
        Bundle bundle = Tools.getBundle(objUserInfo, entrance);
        bundle.putString("action", action);
        Tools.statisticsEvent("Incoming_Call_Page_Interactive", bundle);
    }
}
