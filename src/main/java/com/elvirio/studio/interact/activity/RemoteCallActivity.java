/*
 * Runs the incoming video call screen. It reads the caller and channel id from the launch Uri,
 * plays a ringtone, and waits for the user to decline or pick up. Picking up checks permissions
 * and asks the presenter for an RTC token; findDataCallBack then either refuses the call for lack
 * of balance or accepts the invitation and joins the video channel. Agora events drive the rest: a
 * remote join shows the remote video, opens an RTM chat channel and starts a countdown sized by
 * the allowed minutes. Cancel, failure, offline, hangup and countdown end all leave the channel
 * and finish the screen.
 */
package com.elvirio.studio.interact.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Message;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.elvirio.studio.interact.R;
import com.elvirio.studio.interact.adapter.VideoMsgAdapter;
import com.elvirio.studio.interact.agroa.RtmChannelResult;
import com.elvirio.studio.interact.entity.CallReportStatus;
import com.elvirio.studio.interact.entity.CallStatusInfo;
import com.elvirio.studio.interact.entity.CallUserInfo;
import com.elvirio.studio.interact.entity.GiftSendOut;
import com.elvirio.studio.interact.entity.MessageType;
import com.elvirio.studio.interact.entity.TranslationInfo;
import com.elvirio.studio.interact.entity.VideoMsgInfo;
import com.elvirio.studio.interact.event.ChannelMessage;
import com.elvirio.studio.interact.event.ConnectionDisconnected;
import com.elvirio.studio.interact.event.JoinChannelEvent;
import com.elvirio.studio.interact.event.RemoteInvitationCanceledEvent;
import com.elvirio.studio.interact.event.RemoteInvitationFailureEvent;
import com.elvirio.studio.interact.event.UserJoinedEvent;
import com.elvirio.studio.interact.event.UserOfflineEvent;
import com.elvirio.studio.interact.manager.AgoraEngineManager;
import com.elvirio.studio.interact.presenter.InteractPresenter;
import com.elvirio.studio.interact.service.CallReportService;
import com.elvirio.studio.interact.utils.Tools;
import com.elvirio.studio.interact.view.AppGiftsDialog;
import com.elvirio.studio.library.activity.BaseActivity;
import com.elvirio.studio.library.activity.BaseCallPermissionMvpActivity;
import com.elvirio.studio.library.application.App;
import com.elvirio.studio.library.entity.BasicInfo;
import com.elvirio.studio.library.entity.ChannelInfo;
import com.elvirio.studio.library.entity.NormalParam;
import com.elvirio.studio.library.event.RefreshCallEvent;
import com.elvirio.studio.library.listener.NoDoubleClickListener;
import com.elvirio.studio.library.manager.AppUserManager;
import com.elvirio.studio.library.mvp.view.IBaseView;
import com.elvirio.studio.library.network.OkHttpManager;
import com.elvirio.studio.library.utils.CountDownTimer;
import com.elvirio.studio.library.utils.StringUtils;
import com.elvirio.studio.library.utils.UIHelper;
import com.elvirio.studio.library.view.GoldInadequateDialog;
import com.elvirio.studio.library.view.InputMethodDialog;
import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;

import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtm.ErrorInfo;
import io.agora.rtm.RemoteInvitation;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmCallManager;
import io.agora.rtm.RtmChannel;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.wasabeef.glide.transformations.BlurTransformation;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Acts as its own IBaseView, so presenter results for the tags "findRtcToken", "getNewCallData"
 * and "commentFilter" all come back through findDataCallBack.
 */
public class RemoteCallActivity extends BaseCallPermissionMvpActivity<IBaseView, InteractPresenter> implements IBaseView {

    /**
     * The other party of the call, parsed from the "userJson" query parameter. It is the caller in
     * status reports and the source of every statistics bundle.
     */
    private CallUserInfo objUserInfo;
    /**
     * Chat channel opened by initMsgList once the remote user joins. It stays null before that, so
     * sending chat messages assumes the call has started.
     */
    private RtmChannel mRtmChannel;
    private MediaPlayer mediaPlayer;
    private View pickUpView, outDeclineView, turnDeclineView, callingView, connectingView;
    private View switchCameraView, sendGiftView, reportView;
    private FrameLayout mLocalContainer, mRemoteContainer;
    private ImageView objMediumAvatarIv, objBigAvatarIv;
    private ImageView objSmallAvatarIv, meAvatarIv;
    private TextView downTimeTv, objNameAgeTv1, objNameAgeTv2, objCountryTv;
    private VideoMsgAdapter videoMsgAdapter;
    /**
     * Starts out holding only the channel id from the Uri. After a successful findRtcToken it is
     * replaced by the server's data, which carries the token, uid, locale and answerMaxMinutes.
     */
    private ChannelInfo channelInfo;
    private CheckBox translationCb;
    private ImageButton sendMsgIb;
    private TextView coinsTv;
    /**
     * Non-null only between callDownTime and the next releaseDownTimer, so a null value means no
     * paid call time is running.
     */
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake for the whole ringing and calling period.
        super.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_remote_call);
        return true;
    }

    @Override
    protected void initViews() {
        // The screen is launched with a Uri whose query holds "userJson" (a CallUserInfo as JSON)
        // and "channelId". A launch without data would fail here.
        Uri dataUri = super.getIntent().getData();
        String objUserJson = dataUri.getQueryParameter("userJson");
        String channelId = dataUri.getQueryParameter("channelId");

        // Marks a call as in progress in the shared engine state. onDestroy and the onFinish path
        // clear it again, and leaveChannel resets the same state.
        AgoraEngineManager.Instance().getGlobalUtils().setCalling(true);

        Gson gson = new Gson();
        objUserInfo = gson.fromJson(objUserJson, CallUserInfo.class);

        objMediumAvatarIv = super.findViewById(R.id.activity_remote_call_obj_medium_avatar_iv);
        objSmallAvatarIv = super.findViewById(R.id.activity_remote_call_obj_small_avatar_iv);
        switchCameraView = super.findViewById(R.id.activity_remote_call_switch_camera_view);
        mRemoteContainer = super.findViewById(R.id.activity_remote_call_remote_frame_view);
        objBigAvatarIv = super.findViewById(R.id.activity_remote_call_obj_big_avatar_iv);
        connectingView = super.findViewById(R.id.activity_remote_call_connecting_group);
        mLocalContainer = super.findViewById(R.id.activity_remote_call_me_frame_view);
        objNameAgeTv1 = super.findViewById(R.id.activity_remote_call_obj_name_age_tv1);
        objNameAgeTv2 = super.findViewById(R.id.activity_remote_call_obj_name_age_tv2);
        sendGiftView = super.findViewById(R.id.activity_remote_call_send_gifts_view);
        objCountryTv = super.findViewById(R.id.activity_remote_call_obj_country_tv);
        turnDeclineView = super.findViewById(R.id.activity_remote_call_hangup_view);
        outDeclineView = super.findViewById(R.id.activity_remote_call_decline_bt);
        pickUpView = super.findViewById(R.id.activity_remote_call_pick_up_bt);
        reportView = super.findViewById(R.id.activity_remote_call_report_view);
        meAvatarIv = super.findViewById(R.id.activity_remote_call_me_avatar_iv);
        downTimeTv = super.findViewById(R.id.activity_remote_call_down_time_tv);
        callingView = super.findViewById(R.id.activity_remote_calling_group);
        coinsTv = super.findViewById(R.id.activity_remote_call_coins_tv);

        // Logs the "Incoming_Call" statistics event as soon as the caller is known, before any
        // user action.
        clickIncomingCallEvent(objUserInfo.getCallPath());

        channelInfo = new ChannelInfo(channelId);

        ViewGroup mViewGroup = super.findViewById(R.id.header_content_layout);
        if (mViewGroup != null) {
            mViewGroup.addView(UIHelper.createStatusView(Color.TRANSPARENT), 0);
        }

        // Reads the current coin balance once for display. Later updates arrive through the
        // "getNewCallData" result.
        int coins = AppUserManager.Instance().getCoins();
        objCountryTv.setText(objUserInfo.getCountryName());
        BasicInfo basicInfo = (BasicInfo) AppUserManager.Instance().getUserInfo();
        // The caller's avatar is drawn three times, blurred full size as the backdrop plus medium
        // and round small copies. The user's own avatar goes unblurred into meAvatarIv.
        initBigUserAvatar(objUserInfo.getAvatar(), objUserInfo.getGender(), true, objBigAvatarIv);
        initMediumUserAvatar(objUserInfo.getAvatar(), objUserInfo.getGender(), objMediumAvatarIv);
        initSmallUserAvatar(objUserInfo.getAvatar(), objUserInfo.getGender(), objSmallAvatarIv);
        initBigUserAvatar(basicInfo.getAvatar(), basicInfo.getGender(), false, meAvatarIv);
        objNameAgeTv1.setText(getNameAge(objUserInfo.getNickName(), objUserInfo.getAge()));
        objNameAgeTv2.setText(getNameAge(objUserInfo.getNickName(), objUserInfo.getAge()));
        coinsTv.setText(String.valueOf(coins));

        // The camera preview starts while the phone is still ringing, before the user has
        // answered.
        setupLocalVideo();
        playCallAudio();
    }

    private void setupLocalVideo() {
        // Render local video.
        SurfaceView surfaceView = RtcEngine.CreateRendererView(super.getBaseContext());
        // The local surface is set as a media overlay and the remote one later is not. This keeps
        // the small local preview drawn above the full remote video.
        surfaceView.setZOrderMediaOverlay(true);
        mLocalContainer.addView(surfaceView);
        // Uid 0 binds this canvas to the local user's own stream.
        VideoCanvas localVideoCanvas = new VideoCanvas(surfaceView, VideoCanvas.RENDER_MODE_HIDDEN, 0);
        AgoraEngineManager.Instance().getmRtcEngine().setupLocalVideo(localVideoCanvas);
    }

    private String getNameAge(String name, int age) {
        // Joins name and age, e.g. "Ana" with 25 gives "Ana, 25". An age of 0 or less gives just
        // "Ana", and a null name with 25 gives ", 25".
        StringBuffer nameAge = new StringBuffer(name == null ? "" : name);
        if (age > 0) {
            nameAge.append(", " + age);
        }
        return nameAge.toString();
    }

    private void initMediumUserAvatar(String avatarUrl, int gender, ImageView avatarIv) {
        List<Transformation> transformations = new ArrayList<>();
        transformations.add(new CenterCrop());
        // Gender value 2 picks the *_man placeholder and any other value picks the *_woman one.
        // The same rule is used for all three avatar sizes.
        int placeholder = gender == 2 ? R.mipmap.defalut_medium_man : R.mipmap.defalut_medium_woman;
        RequestOptions options = new RequestOptions().placeholder(placeholder)
                .transform(transformations.toArray(new Transformation[]{}));
        Glide.with(App.mContext)
                .load(avatarUrl)
                .apply(options)
                .into(avatarIv);
    }

    private void initBigUserAvatar(String avatarUrl, int gender, boolean isBlur, ImageView avatarIv) {
        List<Transformation> transformations = new ArrayList<>();
        transformations.add(new CenterCrop());
        if (isBlur) {
            // Blur radius 25 with sampling 2, applied after the center crop. It is only used for
            // the other user's backdrop.
            transformations.add(new BlurTransformation(25, 2));
        }
        int placeholder = gender == 2 ? R.mipmap.defalut_big_man : R.mipmap.defalut_big_woman;
        RequestOptions options = new RequestOptions().placeholder(placeholder)
                .transform(transformations.toArray(new Transformation[]{}));
        Glide.with(App.mContext)
                .load(avatarUrl)
                .apply(options)
                .into(avatarIv);
    }

    private void initSmallUserAvatar(String avatarUrl, int gender, ImageView avatarIv) {
        List<Transformation> transformations = new ArrayList<>();
        transformations.add(new CenterCrop());
        // The circle crop runs after the center crop, so the result is a round thumbnail of the
        // cropped image.
        transformations.add(new CircleCrop());
        int placeholder = gender == 2 ? R.mipmap.defalut_circle_man : R.mipmap.defalut_circle_woman;
        RequestOptions options = new RequestOptions().placeholder(placeholder)
                .transform(transformations.toArray(new Transformation[]{}));
        Glide.with(App.mContext)
                .load(avatarUrl)
                .apply(options)
                .into(avatarIv);
    }

    private void playCallAudio() {
        // The ringtone loops on the music stream until releaseMediaPlayer runs on pick-up, join,
        // decline or any end path.
        mediaPlayer = MediaPlayer.create(this, R.raw.incoming_call);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setLooping(true);
        mediaPlayer.start();
    }

    private void releaseMediaPlayer() {
        // Does nothing once the field is null, so the many end paths can each call it in turn.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void releaseRtmChannel() {
        // Leaves and frees the chat channel of initMsgList; the field is nulled so later calls do
        // nothing.
        if (mRtmChannel != null) {
            mRtmChannel.leave(null);
            mRtmChannel.release();
            mRtmChannel = null;
        }
    }

    private void releaseDownTimer() {
        // Cancels and drops the reference. sendGiftSuccess and the "getNewCallData" result then
        // skip restarting the countdown.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    protected void initListener() {
        // Every button shares the base class listener, which routes clicks to onDelayClick.
        switchCameraView.setOnClickListener(new BaseActivity.ClickListener());
        turnDeclineView.setOnClickListener(new BaseActivity.ClickListener());
        outDeclineView.setOnClickListener(new BaseActivity.ClickListener());
        sendGiftView.setOnClickListener(new BaseActivity.ClickListener());
        pickUpView.setOnClickListener(new BaseActivity.ClickListener());
        reportView.setOnClickListener(new BaseActivity.ClickListener());
        coinsTv.setOnClickListener(new BaseActivity.ClickListener());
    }

    @Override
    protected void onDelayClick(View view) {
        long seconds;
        if (view.getId() == R.id.activity_remote_call_decline_bt) {
            // Decline order: the "no answer" status is reported while channelInfo still holds the
            // id, then the invitation is refused. After that the harassment counter is bumped,
            // ringing and timer are stopped, and the channel is left and the screen finished.
            callStatusReport(channelInfo.getChannelId(), CallReportStatus.No_call_answer_HangUp.getStatus());
            clickCallIncomingEvent("Reject", objUserInfo.getCallPath());
            refuseRemoteInvitation();
            addHarassNumber();
            outDeclineClick();
            leaveChannel(true);
        } else if (view.getId() == R.id.activity_remote_call_pick_up_bt) {
            clickCallIncomingEvent("pick_up", objUserInfo.getCallPath());
            // Picking up only starts the permission and token chain. The actual accept happens in
            // findDataCallBack once the token arrives.
            requestCallPermission(null);
            releaseMediaPlayer();
            // Answering resets the decline counter that addHarassNumber keeps, so only consecutive
            // declines add up.
            clearHarassNumber();
            releaseDownTimer();
        } else if (view.getId() == R.id.activity_remote_call_switch_camera_view) {
            // Only VIP users may flip the camera; others are sent to the VIP screen with
            // "switch_camera" as the entry point.
            if (AppUserManager.Instance().vipFlag()) {
                RtcEngine mRtcEngine = AgoraEngineManager.Instance().getmRtcEngine();
                if (mRtcEngine != null) {
                    mRtcEngine.switchCamera();
                }
            } else {
                Tools.startPlayVipActivity(0, objUserInfo, "switch_camera");
            }
        } else if (view.getId() == R.id.activity_remote_call_hangup_view) {
            // The tag is the elapsed call seconds set in onTick. It is null before the call
            // starts, which gives 0 here.
            seconds = downTimeTv.getTag() == null ? 0 : Long.parseLong(downTimeTv.getTag().toString());
            clickCallInteractiveEvent("call_end", seconds, "user_quit");
            callStatusReport(channelInfo.getChannelId(), CallReportStatus.Calling_answer_HangUp.getStatus());
            releaseMediaPlayer();
            releaseDownTimer();
            leaveChannel(true);
        } else if (view.getId() == R.id.activity_remote_call_send_gifts_view) {
            AppGiftsDialog dialog = new AppGiftsDialog();
            Bundle data = new Bundle();
            data.putInt("type", 2);
            data.putParcelable("objUser", objUserInfo);
            data.putString("channelId", channelInfo.getChannelId());
            dialog.setArguments(data);
            // A successful gift logs "send_gift" and, through sendGiftSuccess, extends the
            // countdown by the seconds the server grants.
            dialog.setOnSendGiftListener(new AppGiftsDialog.OnSendGiftListener() {
                @Override
                public void sendGift(GiftSendOut giftSendOut) {
                    clickCallInteractiveEvent("send_gift", 0, null);
                    sendGiftSuccess(giftSendOut);
                }
            });
            FragmentManager mFragmentManager = super.getSupportFragmentManager();
            FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
            mFragmentTransaction.add(dialog, "appGiftsDialog");
            // commitAllowingStateLoss lets the dialog be added even after the activity state is
            // saved. The dialog is then lost on restore rather than throwing.
            mFragmentTransaction.commitAllowingStateLoss();
        } else if (view.getId() == R.id.activity_remote_call_report_view) {
            ARouter.getInstance()
                    .build("/main/ReportActivity")
                    .withParcelable("basicInfo", objUserInfo)
                    .navigation();
        } else if (view.getId() == R.id.activity_remote_call_coins_tv) {
            clickCallInteractiveEvent("home_coins", 0, null);
            // The dialog is created through an ARouter route and cast to DialogFragment. The route
            // must resolve to a DialogFragment or the cast fails.
            DialogFragment coinsDoingDialog = (DialogFragment) ARouter.getInstance().build("/pay/CoinsDoingDialog").navigation();
            Bundle bundle = new Bundle();
            bundle.putBundle("bundle", Tools.getBundle(objUserInfo, "right_coins_call"));
            FragmentManager manager = super.getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = manager.beginTransaction();
            coinsDoingDialog.setArguments(bundle);
            fragmentTransaction.add(coinsDoingDialog, "coinsDoingDialog");
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    private void sendGiftSuccess(GiftSendOut giftSendOut) {
        // Only acts during a running call. The new total comes from the gift result, e.g. 120
        // seconds restarts the timer with 120000 ms, and the balance is then refetched.
        if (channelInfo != null && countDownTimer != null) {
            long seconds = giftSendOut.getCanChatSeconds();
            countDownTimer.refreshStart(seconds * 1000L);
            mPresenter.getNewCallData(channelInfo.getChannelId(), false);
        }
    }

    @Override
    public void requestCallPermission(Object o) {
        // The base class is called first. If camera, microphone or storage permission is missing,
        // a request is made and the token fetch is left to the permission result. Otherwise the
        // token is requested for caller, self and channel right away.
        super.requestCallPermission(null);
        String[] perms = new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (!UIHelper.isHasPermission(App.mContext, perms)) {
            super.requestPermission(PERMISSION_REQUEST_CALL_CODE);
        } else {
            String mUserId = AppUserManager.Instance().getUserId();
            mPresenter.findRtcToken(objUserInfo.getUserId(), mUserId, channelInfo.getChannelId(), true);
        }
    }

    private boolean isObjectAnchor() {
        // Decline counting only applies when the caller's state is 4 or 5.
        return objUserInfo.getState() == 4 || objUserInfo.getState() == 5;
    }

    private void addHarassNumber() {
        if (isObjectAnchor()) {
            String dataKey = Tools.getCacheKey("HarassmentControl");
            // The count lives in shared preferences under a per-user cache key, so it survives
            // across calls. If the stored count is 2, the increment gives 3, which clears the
            // count and calls anchorCallLimit; a stored 1 just saves 2.
            int harassCount = Tools.getIntData(dataKey);
            if (++harassCount >= 3) {
                clearHarassNumber();
                mPresenter.anchorCallLimit();
            } else {
                Tools.updateDataSp(dataKey, String.valueOf(harassCount));
            }
        }
    }

    private void clearHarassNumber() {
        if (isObjectAnchor()) {
            String dataKey = Tools.getCacheKey("HarassmentControl");
            // Writing null removes the stored count, so the next decline starts counting afresh.
            Tools.updateDataSp(dataKey, null);
        }
    }

    /**
     * The caller cancelled before the call was answered. The user is told the call ended, and
     * everything is torn down. finish only schedules the close, so the releases after leaveChannel
     * still run.
     */
    public void onEventMainThread(RemoteInvitationCanceledEvent event) {
        UIHelper.showToast(UIHelper.getString(R.string.lab_video_call_ended, objUserInfo.getNickName()));
        AgoraEngineManager.Instance().getGlobalUtils().reSet();
        leaveChannel(true);
        releaseMediaPlayer();
        releaseDownTimer();
    }

    /**
     * Same teardown as a cancel but without a toast.
     */
    public void onEventMainThread(RemoteInvitationFailureEvent event) {
        AgoraEngineManager.Instance().getGlobalUtils().reSet();
        leaveChannel(true);
        releaseMediaPlayer();
        releaseDownTimer();
    }

    /**
     * Sent after a recharge. It refetches the remaining seconds and balance for this channel and
     * logs "recharge_success".
     */
    public void onEventMainThread(RefreshCallEvent event) {
        if (channelInfo != null) {
            mPresenter.getNewCallData(channelInfo.getChannelId(), false);
            clickCallInteractiveEvent("recharge_success", 0, null);
        }
    }

    /**
     * Shared call state is reset and the chat channel left even when the engine is null. Passing
     * true also finishes the activity.
     */
    private void leaveChannel(boolean isFinish) {
        // The engine is read before the shared state is reset, and the RTM chat channel is
        // released before the RTC channel is left.
        RtcEngine mRtcEngine = AgoraEngineManager.Instance().getmRtcEngine();
        AgoraEngineManager.Instance().getGlobalUtils().reSet();
        releaseRtmChannel();
        if (mRtcEngine != null) {
            mRtcEngine.leaveChannel();
        }
        if (isFinish) {
            super.finish();
        }
    }

    private void outDeclineClick() {
        AgoraEngineManager.Instance().getGlobalUtils().reSet();
        releaseMediaPlayer();
        releaseDownTimer();
    }

    /**
     * Refuses whatever invitation the shared state holds. Both decline and the low-balance branch
     * depend on it still being stored there.
     */
    private void refuseRemoteInvitation() {
        RtmCallManager mRtmCallManager = AgoraEngineManager.Instance().getmRtmCallManager();
        RemoteInvitation remoteInvitation = AgoraEngineManager.Instance().getGlobalUtils().getmRemoteInvitation();
        mRtmCallManager.refuseRemoteInvitation(remoteInvitation, null);
    }

    @Override
    public InteractPresenter createPresenter() {
        return new InteractPresenter();
    }

    @Override
    public void findDataCallBack(com.elvirio.studio.library.entity.Result mResult, Object o) {
        if ("findRtcToken".equals(mResult.getTag())) {
            if (mResult.isSuccess() && mResult.getCode() == 200) {
                Gson gson = new Gson();
                // From here channelInfo holds the server's channel data, with token, answer uid
                // and allowed minutes, in place of the bare id from the Uri.
                channelInfo = gson.fromJson(mResult.getData(), ChannelInfo.class);
                // Zero or negative allowed minutes means the balance cannot pay for any call time.
                // The call is refused and reported as insufficient balance before any channel is
                // joined.
                if (channelInfo.getAnswerMaxMinutes() <= 0) {
                    refuseRemoteInvitation();
                    callStatusReport(channelInfo.getChannelId(), CallReportStatus.No_call_Answer_Insufficient_Balance.getStatus());
                    Bundle bundle = Tools.getBundle(objUserInfo, "answer_call");
                    String dataKey = Tools.getCacheKey("goldInadequateFlag");
                    // The stored "goldInadequateFlag" decides the path. When it is unset (default
                    // false), a non-cancelable dialog is shown whose only action ends the call.
                    // When it is set, the coin purchase screen opens directly and the call ends at
                    // once.
                    boolean flag = Tools.getBooleanData(dataKey, false);
                    if (!flag) {
                        GoldInadequateDialog dialog = new GoldInadequateDialog();
                        dialog.setOnOperateListener(new GoldInadequateDialog.OnOperateListener() {
                            @Override
                            public void onClick(boolean isConfirm) {
                                outDeclineClick();
                                leaveChannel(true);
                            }
                        });
                        dialog.setArguments(bundle);
                        dialog.setCancelable(false);
                        FragmentManager mFragmentManager = super.getSupportFragmentManager();
                        FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
                        mFragmentTransaction.add(dialog, "goldInadequateDialog");
                        mFragmentTransaction.commitAllowingStateLoss();
                    } else {
                        Tools.startCoinsPlayActivity(bundle);
                        outDeclineClick();
                        leaveChannel(true);
                    }
                } else {
                    // Accept first, then report CONNECT, then join the RTC channel.
                    // JoinChannelEvent and UserJoinedEvent follow from the join.
                    acceptCallInvitation();
                    callStatusReport(channelInfo.getChannelId(), CallReportStatus.CONNECT.getStatus());
                    joinVideoChannel(channelInfo);
                }
            } else {
                UIHelper.showToast(mResult, R.string.network_request_failed);
            }
        } else if ("getNewCallData".equals(mResult.getTag())) {
            if (mResult.isSuccess() && mResult.getCode() == 200) {
                Gson gson = new Gson();
                // The result carries the remaining seconds and the balance. Both the countdown and
                // the shown coins are updated from it.
                RefreshCallEvent event = gson.fromJson(mResult.getData(), RefreshCallEvent.class);
                if (event != null) {
                    long seconds = event.getCanChatSeconds();
                    // The call may not have started yet or may already be over.
                    if (countDownTimer != null) {
                        countDownTimer.refreshStart(seconds * 1000L);
                    }
                    coinsTv.setText(String.valueOf(event.getBalance()));
                    // The balance is also pushed to the shared user manager, so other screens see
                    // the new coin count.
                    AppUserManager.Instance().refreshCoins(String.valueOf(event.getBalance()));
                }
            }
        } else if ("commentFilter".equals(mResult.getTag())) {
            if (mResult.isSuccess() && mResult.getCode() == 200) {
                // The text filtered by the server, not the raw input, goes on to translation and
                // sending.
                googleTranslationApi(mResult.getData());
            }
        }
    }

    private void joinVideoChannel(ChannelInfo channelInfo) {
        RtcEngine mRtcEngine = AgoraEngineManager.Instance().getmRtcEngine();
        // Joins with the answer-side token and uid from the server.
        int code = mRtcEngine.joinChannel(channelInfo.getAnswerToken(), channelInfo.getChannelId(), null, channelInfo.getAnswerUid());
        // -5: join refused; leave the previous channel and retry
        if (code == -5 && mRtcEngine.leaveChannel() == 0) {
            joinVideoChannel(channelInfo);
        }
    }

    /**
     * Our own join succeeded. The calling layout is shown and ringing stops, but video and the
     * countdown wait for the remote user.
     */
    public void onEventMainThread(JoinChannelEvent event) {
        connectingView.setVisibility(View.GONE);
        callingView.setVisibility(View.VISIBLE);
        releaseMediaPlayer();
        releaseDownTimer();
    }

    public void onEventMainThread(UserJoinedEvent event) {
        connectingView.setVisibility(View.GONE);
        callingView.setVisibility(View.VISIBLE);
        releaseMediaPlayer();
        releaseDownTimer();
        // startCalling runs before the remote view is added. On the first join the container is
        // still empty, so any old timer is dropped before callDownTime makes a new one.
        startCalling();
        initMsgList();

        SurfaceView mRemoteView = RtcEngine.CreateRendererView(super.getBaseContext());
        mRemoteView.setZOrderMediaOverlay(false);
        mRemoteContainer.addView(mRemoteView);
        // The remote canvas is bound to the uid reported by the join event.
        VideoCanvas videoCanvas = new VideoCanvas(mRemoteView, VideoCanvas.RENDER_MODE_HIDDEN, event.getuId());
        AgoraEngineManager.Instance().getmRtcEngine().setupRemoteVideo(videoCanvas);
        // The countdown starts only once both sides are in the channel.
        callDownTime();
    }

    public void onEventMainThread(UserOfflineEvent event) {
        // The remote user left mid-call. This is reported as a client-offline hangup, and the call
        // is torn down like a hangup.
        callStatusReport(channelInfo.getChannelId(), CallReportStatus.Calling_Client_OFFLINE_HangUp.getStatus());
        UIHelper.showToast(UIHelper.getString(R.string.lab_video_call_ended, objUserInfo.getNickName()));
        releaseMediaPlayer();
        releaseDownTimer();
        leaveChannel(true);
    }

    private void startCalling() {
        connectingView.setVisibility(View.GONE);
        callingView.setVisibility(View.VISIBLE);
        releaseMediaPlayer();
        if (mRemoteContainer.getChildCount() == 0) {
            releaseDownTimer();
        }
    }

    private void callDownTime() {
        // E.g. 3 allowed minutes gives 180 seconds, so a 180000 ms timer ticking every 1000 ms.
        long maxSeconds = channelInfo.getAnswerMaxMinutes() * 60;
        countDownTimer = new CountDownTimer(maxSeconds * 1000, 1000) {
            private long oldConsumeTime = -1;

            @Override
            public void onTick(long millisUntilFinished, long totalTimeMillis) {
                super.onTick(millisUntilFinished, totalTimeMillis);
                // Elapsed whole seconds from the timer's current total. After refreshStart the
                // total changes, so consumeTime and leftTimes follow the new total.
                long consumeTime = (totalTimeMillis - millisUntilFinished) / 1000L;
                // Skips ticks that fall in the same whole second, so the text, tag and the checks
                // below run once per second.
                if (oldConsumeTime == consumeTime) {
                    return;
                }
                if (oldConsumeTime != consumeTime) {
                    oldConsumeTime = consumeTime;
                }
                String time = Tools.formatDateTime(consumeTime);
                downTimeTv.setText(time);
                // The tag carries the elapsed seconds for hangup, onFinish, callStatusReport and
                // statistics.
                downTimeTv.setTag(consumeTime);

                long maxSeconds = (totalTimeMillis / 1000L);
                long leftTimes = maxSeconds - consumeTime;
                // Exactly 35 seconds before the end, e.g. second 145 of 180, a non-cancelable
                // recharge dialog opens. It fires once per pass through that second.
                if (leftTimes == 35) {
                    clickCallInteractiveEvent("Insufficient_balance_popup", 0, null);
                    DialogFragment coinsPlayDialog = (DialogFragment) ARouter.getInstance().build("/pay/CoinsPlayDialog").navigation();
                    Bundle bundle = new Bundle();
                    bundle.putBundle("bundle", Tools.getBundle(objUserInfo, "downtime_call"));
                    FragmentManager manager = getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = manager.beginTransaction();
                    coinsPlayDialog.setArguments(bundle);
                    fragmentTransaction.add(coinsPlayDialog, "coinsPlayDialog");
                    coinsPlayDialog.setCancelable(false);
                    fragmentTransaction.commitAllowingStateLoss();
                }

                // Refetches remaining time and balance at second 1 and every 55th second (0, 55,
                // 110 ...). Server-side changes, such as a recharge, can then reset the countdown.
                if (consumeTime == 1 || ((consumeTime % 55) == 0)) {
                    mPresenter.getNewCallData(channelInfo.getChannelId(), false);
                }
            }

            @Override
            public void onFinish() {
                // Time ran out. The call is logged with its length and reported as an
                // insufficient-balance end, the calling flag is cleared, and the coin purchase
                // screen opens while this screen leaves the channel and finishes.
                long seconds = downTimeTv.getTag() == null ? 0 : Long.parseLong(downTimeTv.getTag().toString());
                clickCallInteractiveEvent("call_end", seconds, "Insufficient_balance");
                if (channelInfo != null) {
                    callStatusReport(channelInfo.getChannelId(), CallReportStatus.Calling_Answer_Insufficient_Balance.getStatus());
                }
                Bundle bundle = Tools.getBundle(objUserInfo, "pay_call_Insufficient_balance");
                AgoraEngineManager.Instance().getGlobalUtils().setCalling(false);
                Tools.startCoinsPlayActivity(bundle);
                countDownTimer.cancel();
                releaseMediaPlayer();
                releaseDownTimer();
                leaveChannel(true);
            }
        };
        countDownTimer.start();
    }

    private void acceptCallInvitation() {
        try {
            Locale mLocale;
            // LocaleList gives the user's first preferred locale from Android N onward; older
            // versions fall back to Locale.getDefault.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                mLocale = LocaleList.getDefault().get(0);
            } else {
                mLocale = Locale.getDefault();
            }
            RtmCallManager mRtmCallManager = AgoraEngineManager.Instance().getmRtmCallManager();
            RemoteInvitation remoteInvitation = AgoraEngineManager.Instance().getGlobalUtils().getmRemoteInvitation();
            // The accept response carries the device language code, e.g. "en".
            remoteInvitation.setResponse(mLocale.getLanguage());
            mRtmCallManager.acceptRemoteInvitation(remoteInvitation, null);
        } catch (Exception e) {
            UIHelper.log("接受呼叫邀请失败。");
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the calling flag set in initViews and stops the ringtone, whichever path closed the
        // screen.
        AgoraEngineManager.Instance().getGlobalUtils().setCalling(false);
        releaseMediaPlayer();
        releaseDownTimer();
        super.onDestroy();
    }

    private void callStatusReport(String channelId, int event) {
        // Nothing is reported without a channel id. The report runs in CallReportService, with the
        // other user as caller and this user as answer.
        if (!StringUtils.isEmpty(channelId)) {
            String answer = AppUserManager.Instance().getUserId();
            CallStatusInfo info = new CallStatusInfo();
            String caller = objUserInfo.getUserId();
            info.setChannelId(channelId);
            info.setCaller(caller);
            info.setAnswer(answer);
            info.setEvent(event);

            // Seconds are only attached once the call has counted at least one second.
            long seconds = downTimeTv.getTag() == null ? 0 : Long.parseLong(downTimeTv.getTag().toString());
            if (seconds > 0) {
                info.setSeconds(seconds);
            }

            Intent intent = new Intent(this, CallReportService.class);
            intent.putExtra("callStatusInfo", info);
            UIHelper.startService(intent);
        }
    }

    private void initMsgList() {
        RtmClient mRtmClient = AgoraEngineManager.Instance().getmRtmClient();
        RtmChannelResult mRtmResult = new RtmChannelResult();
        String channelId = channelInfo.getChannelId();
        // Any previous chat channel is released first, so a repeated remote join does not leave an
        // old channel joined.
        releaseRtmChannel();
        mRtmChannel = mRtmClient.createChannel(channelId, mRtmResult);
        // The join result is only logged; sending later uses mRtmChannel whether the join
        // succeeded or not.
        mRtmChannel.join(new ResultCallback<Void>() {

            @Override
            public void onSuccess(Void aVoid) {
                UIHelper.log("agora-->RTM加入房间成功.");
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                UIHelper.log("agora-->RTM加入房间失败.");
            }
        });

        // The other user's language comes from their profile, or from the channel data when the
        // profile has none.
        String objLocale = objUserInfo.getLocale();
        if (StringUtils.isEmpty(objLocale)) {
            objLocale = channelInfo.getLocale();
        }

        Locale mLocale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mLocale = LocaleList.getDefault().get(0);
        } else {
            mLocale = Locale.getDefault();
        }

        // True when the other language is unknown or matches ours; the translation box is then
        // disabled. E.g. other "es" and ours "en" gives false, which enables translation.
        boolean enabledFlag = StringUtils.isEmpty(objLocale) || objLocale.equals(mLocale.getLanguage());

        TextView msgContentTv = super.findViewById(R.id.activity_remote_call_msg_content_tv);
        translationCb = super.findViewById(R.id.activity_remote_call_translation_cb);
        sendMsgIb = super.findViewById(R.id.activity_remote_call_send_msg_ib);
        // The list starts with one system notice before any chat messages.
        videoMsgAdapter = new VideoMsgAdapter(this, getSystemMsgs());
        ListView msgListView = super.findViewById(R.id.activity_remote_call_msg_list);
        translationCb.setEnabled(!enabledFlag);
        msgListView.setAdapter(videoMsgAdapter);

        msgContentTv.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                InputMethodDialog dialog = new InputMethodDialog();
                Bundle data = new Bundle();
                // The input dialog gets the same enabled state and the current check state. On
                // send, it writes back text and check state and triggers the send button.
                data.putBoolean("enableFlag", !enabledFlag);
                data.putBoolean("checkFlag", translationCb.isChecked());
                dialog.setArguments(data);
                dialog.setOnSendListener(new InputMethodDialog.OnSendListener() {
                    @Override
                    public void onSend(String messageText, boolean isTranslation) {
                        msgContentTv.setText(messageText);
                        translationCb.setChecked(isTranslation);
                        sendMsgIb.performClick();
                    }
                });
                FragmentManager mFragmentManager = RemoteCallActivity.this.getSupportFragmentManager();
                FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
                mFragmentTransaction.add(dialog, "inputMethodDialog");
                mFragmentTransaction.commitAllowingStateLoss();
            }
        });

        sendMsgIb.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                String content = msgContentTv.getText().toString();
                // Empty input is ignored. Other text first goes through the presenter's
                // "commentFilter" call, whose result reaches googleTranslationApi.
                if (!StringUtils.isEmpty(content)) {
                    String channelId = channelInfo.getChannelId();
                    String uid = objUserInfo.getUserId();
                    mPresenter.commentFilter(channelId, content, uid, true);
                }
            }
        });
    }

    private void googleTranslationApi(String content) {
        String objLocale = objUserInfo.getLocale();
        if (StringUtils.isEmpty(objLocale)) {
            objLocale = channelInfo.getLocale();
        }

        Locale mLocale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mLocale = LocaleList.getDefault().get(0);
        } else {
            mLocale = Locale.getDefault();
        }

        // Without translation the text is sent as is with a null translation.
        if (!translationCb.isEnabled() || !translationCb.isChecked()) {
            sendVideoMsg(content, null);
        } else {
            new AsyncTask<String, Void, String[]>() {
                @Override
                protected void onPreExecute() {
                    // The send button stays disabled while the request runs, so a second send
                    // cannot start in parallel.
                    UIHelper.showToast(R.string.lab_translating_wait);
                    sendMsgIb.setEnabled(false);
                    super.onPreExecute();
                }

                @Override
                protected String[] doInBackground(String... params) {
                    // Params arrive as {content, other user's language, own language}. Target is
                    // the other language and source is ours, so the message is translated into the
                    // other user's language.
                    String content = params[0];
                    String source = params[2];
                    String target = params[1];

                    String url = "https://translation.googleapis.com/language/translate/v2";

                    List<NormalParam> postParams = new ArrayList<>();
                    postParams.add(new NormalParam("source", source));
                    postParams.add(new NormalParam("target", target));
                    postParams.add(new NormalParam("format", "text"));
                    // The Cloud Translation v2 request is a form POST, with the API key read from
                    // a string resource.
                    postParams.add(new NormalParam("key", UIHelper.getString(R.string.google_general_key)));
                    postParams.add(new NormalParam("model", "base"));
                    postParams.add(new NormalParam("q", content));

                    OkHttpManager okHttpManager = new OkHttpManager();
                    try {
                        Call call = okHttpManager.postSync(url, postParams);
                        if (call != null) {
                            Response response = call.execute();
                            if (response.isSuccessful()) {
                                String json = response.body().string();
                                if (!StringUtils.isEmpty(json)) {
                                    Gson gson = new Gson();
                                    TranslationInfo info = gson.fromJson(json, TranslationInfo.class);
                                    if (info != null) {
                                        TranslationInfo.TranslationResult result = info.getData();
                                        if (result != null) {
                                            List<TranslationInfo.TranslationData> translations = result.getTranslations();
                                            if (translations != null && translations.size() > 0) {
                                                // Only the first translation is used.
                                                String translationText = translations.get(0).getTranslatedText();
                                                return new String[]{content, translationText};
                                            }
                                        }
                                    }
                                }
                            }
                            response.close();
                        }
                    } catch (Exception ex) {
                        // Any failure, as well as every path that finds no translation, still
                        // returns the original text with a null translation. The message is then
                        // sent untranslated.
                        return new String[]{content, null};
                    }
                    return new String[]{content, null};
                }

                @Override
                protected void onPostExecute(String[] strings) {
                    super.onPostExecute(strings);
                    sendMsgIb.setEnabled(true);
                    // Runs on the UI thread, so the button is re-enabled before the message is
                    // sent.
                    sendVideoMsg(strings[0], strings[1]);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{content, objLocale, mLocale.getLanguage()});
        }
    }

    private void sendVideoMsg(String requestText, String responseText) {
        BasicInfo userInfo = (BasicInfo) AppUserManager.Instance().getUserInfo();
        // Own messages carry the sender's basic info, the original text and the optional
        // translation.
        VideoMsgInfo msgInfo = new VideoMsgInfo(channelInfo.getChannelId(), userInfo, MessageType.Message, requestText, responseText);
        rtmChannelSendMessage(msgInfo, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // The RTM callbacks hand results to mHandler rather than touching views. Code 100
                // carries the sent message and 101 marks a failure.
                Message msg = mHandler.obtainMessage();
                msg.what = 100;
                msg.obj = msgInfo;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                mHandler.sendEmptyMessage(101);
            }
        });
    }

    private void rtmChannelSendMessage(VideoMsgInfo msgInfo, ResultCallback<Void> resultCallback) {
        RtmClient mRtmClient = AgoraEngineManager.Instance().getmRtmClient();
        RtmMessage message = mRtmClient.createMessage();
        Gson gson = new Gson();
        message.setText(gson.toJson(msgInfo));
        // Relies on initMsgList having created mRtmChannel. The message body is the VideoMsgInfo
        // serialized to JSON.
        mRtmChannel.sendMessage(message, resultCallback);
    }

    /**
     * Created with the looper of the constructing thread, which for an activity is the main
     * thread. RTM send results therefore reach the views here.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 100) {
                // After a successful send the input is cleared, and the user's own message is
                // added to the list locally.
                TextView msgContentTv = RemoteCallActivity.this.findViewById(R.id.activity_remote_call_msg_content_tv);
                if (msgContentTv != null) {
                    msgContentTv.setText(null);
                }
                videoMsgAdapter.onRefresh((VideoMsgInfo) msg.obj);
            } else if (msg.what == 101) {
                UIHelper.showToast(R.string.network_request_failed);
            }
            super.handleMessage(msg);
        }
    };

    public void onEventMainThread(ChannelMessage event) {
        String json = event.getContentJson();
        Gson gson = new Gson();
        VideoMsgInfo messageInfo = gson.fromJson(json, VideoMsgInfo.class);
        // Messages from other channels are dropped, and only this call's chat is shown.
        if (channelInfo.getChannelId().equals(messageInfo.getChannelId())) {
            videoMsgAdapter.onRefresh(messageInfo);
        }
    }

    /**
     * Only warns the user; the call is not ended here.
     */
    public void onEventMainThread(ConnectionDisconnected event) {
        UIHelper.showToast(R.string.lab_network_call_problem);
    }

    @Override
    public void onBackPressed() {
        //阻止返回主界面
    }

    private List<VideoMsgInfo> getSystemMsgs() {
        List<VideoMsgInfo> msgs = new ArrayList<>();
        msgs.add(new VideoMsgInfo(true, UIHelper.getString(R.string.lab_it_is_forbidden)));
        return msgs;
    }

    private void clickIncomingCallEvent(int callPath) {
        // The call path is mapped to an entry-point name for the statistics bundle.
        String entrance = Tools.getEntrance(callPath);
        Bundle bundle = Tools.getBundle(objUserInfo, entrance);
        Tools.statisticsEvent("Incoming_Call", bundle);
    }

    private void clickCallIncomingEvent(String action, int callPath) {
        String entrance = Tools.getEntrance(callPath);
        Bundle bundle = Tools.getBundle(objUserInfo, entrance);
        bundle.putString("action", action);
        Tools.statisticsEvent("Incoming_Call_Page_Interactive", bundle);
    }

    private void clickCallInteractiveEvent(String action, long seconds, String end_reason) {
        Bundle bundle = Tools.getBundle(objUserInfo, null);
        bundle.putString("action", action);
        // The room id is added only when a channel id is known. Duration is added only when
        // positive and the end reason only when non-empty.
        if (channelInfo != null && !StringUtils.isEmpty(channelInfo.getChannelId())) {
            bundle.putString("room_id", channelInfo.getChannelId());
        }
        if (seconds > 0) {
            bundle.putLong("call_duration", seconds);
        }
        if (!StringUtils.isEmpty(end_reason)) {
            bundle.putString("end_reason", end_reason);
        }
        Tools.statisticsEvent("Calling_Interactive", bundle);
    }
}
