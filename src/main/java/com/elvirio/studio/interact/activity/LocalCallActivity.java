/*
 * Runs the caller's side of a one-to-one paid video call with the user passed in "objUserInfo".
 * initViews joins the Agora RTC channel and starts the local preview. The JoinChannelEvent handler
 * then rings, starts a connecting countdown and sends the chat-SDK invitation. UserJoinedEvent
 * swaps that for a billing countdown, attaches remote video and opens a chat channel whose
 * messages can be run through Google Translate before sending. Every ending path stops the
 * ringtone and timer, reports a status through CallReportService, leaves both channels and
 * finishes. The countdown timer, media player and chat channel are fields shared by these handlers
 * and are nulled when released.
 */
package com.elvirio.studio.interact.activity;

import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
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
import com.elvirio.studio.interact.event.LocalInvitationAcceptedEvent;
import com.elvirio.studio.interact.event.RemoveCallEvent;
import com.elvirio.studio.interact.event.UserJoinedEvent;
import com.elvirio.studio.interact.event.UserOfflineEvent;
import com.elvirio.studio.interact.manager.AgoraEngineManager;
import com.elvirio.studio.interact.presenter.InteractPresenter;
import com.elvirio.studio.interact.service.CallReportService;
import com.elvirio.studio.interact.view.AppGiftsDialog;
import com.elvirio.studio.library.activity.BaseMvpActivity;
import com.elvirio.studio.library.application.App;
import com.elvirio.studio.library.entity.AttachInfo;
import com.elvirio.studio.library.entity.BasicInfo;
import com.elvirio.studio.library.entity.ChannelInfo;
import com.elvirio.studio.library.entity.NormalParam;
import com.elvirio.studio.library.entity.Result;
import com.elvirio.studio.library.event.RefreshCallEvent;
import com.elvirio.studio.library.listener.NoDoubleClickListener;
import com.elvirio.studio.library.manager.AppUserManager;
import com.elvirio.studio.library.mvp.view.IBaseView;
import com.elvirio.studio.library.network.OkHttpManager;
import com.elvirio.studio.library.utils.CountDownTimer;
import com.elvirio.studio.library.utils.StringUtils;
import com.elvirio.studio.library.utils.Tools;
import com.elvirio.studio.library.utils.UIHelper;
import com.elvirio.studio.library.view.CircleProgressBar;
import com.elvirio.studio.library.view.InputMethodDialog;
import com.alibaba.android.arouter.facade.annotation.Route;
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
import io.agora.rtm.LocalInvitation;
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

@Route(path = "/interact/LocalCallActivity")
public class LocalCallActivity extends BaseMvpActivity<IBaseView, InteractPresenter> implements IBaseView {

    /**
     * The called user, from the "objUserInfo" parcelable extra. Its id is the invitation target
     * and the "answer" in status reports, and its state drives objAnchorFlag.
     */
    private BasicInfo objUserInfo;
    /**
     * Call data from the "channelInfo" serializable extra: channel id, caller token and uid,
     * minute and free-second allowances, call path and fallback locale.
     */
    private ChannelInfo channelInfo;

    private FrameLayout mLocalContainer;
    private FrameLayout mRemoteContainer;

    private View switchCameraView;
    /**
     * Shown while ringing; startCalling hides it and shows callingView instead.
     */
    private View connectingView;
    private TextView downTimeTv;
    private View turnDeclineView;
    private View outDeclineView;
    private ImageView objBigAvatarIv;
    private ImageView objSmallAvatarIv;
    private TextView connectingTv;
    private CircleProgressBar circleProgressBar;
    private TextView progressTv;
    private TextView objCountryTv;
    private TextView objNameAgeTv;
    private ImageView meAvatarIv;
    private View sendGiftView;
    private View reportView;
    private TextView paidDescTv;
    private TextView coinsTv;
    private View callingView;

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        // Returning true lets the base activity go on with its setup.
        setContentView(R.layout.activity_local_call);
        return true;
    }

    @Override
    protected void initViews() {
        // Marks a call as in progress in the shared global utils; onDestroy and the balance-out
        // path set it back to false.
        AgoraEngineManager.Instance().getGlobalUtils().setCalling(true);

        Intent intent = getIntent();
        channelInfo = (ChannelInfo) intent.getSerializableExtra("channelInfo");

        objSmallAvatarIv = findViewById(R.id.activity_local_call_obj_small_avatar_iv);
        switchCameraView = findViewById(R.id.activity_local_call_switch_camera_view);
        mRemoteContainer = findViewById(R.id.activity_local_call_remote_frame_view);
        objBigAvatarIv = findViewById(R.id.activity_local_call_obj_big_avatar_iv);
        connectingView = findViewById(R.id.activity_local_call_connecting_group);
        circleProgressBar = findViewById(R.id.activity_local_call_progress_bar);
        mLocalContainer = findViewById(R.id.activity_local_call_me_frame_view);
        objNameAgeTv = findViewById(R.id.activity_local_call_obj_name_age_tv);
        sendGiftView = findViewById(R.id.activity_local_call_send_gifts_view);
        objCountryTv = findViewById(R.id.activity_local_call_obj_country_tv);
        turnDeclineView = findViewById(R.id.activity_local_call_hangup_view);
        connectingTv = findViewById(R.id.activity_local_call_connecting_tv);
        outDeclineView = findViewById(R.id.activity_local_call_decline_bt);
        reportView = findViewById(R.id.activity_local_call_report_view);
        objUserInfo = getIntent().getParcelableExtra("objUserInfo");
        meAvatarIv = findViewById(R.id.activity_remote_call_me_avatar_iv);
        downTimeTv = findViewById(R.id.activity_local_call_down_time_tv);
        paidDescTv = findViewById(R.id.activity_local_call_paid_desc_tv);
        progressTv = findViewById(R.id.activity_local_call_progress_tv);
        callingView = findViewById(R.id.activity_local_calling_group);
        coinsTv = findViewById(R.id.activity_local_call_coins_tv);

        // The header gets a transparent status-bar view at index 0, but only if the layout has
        // one.
        ViewGroup header_content_layout = findViewById(R.id.header_content_layout);
        if (header_content_layout != null) {
            View statusView = UIHelper.createStatusView(Color.TRANSPARENT);
            header_content_layout.addView(statusView, 0);
        }

        // Balance read once here for coinsTv; findDataCallBack later overwrites the text with the
        // server balance.
        int coins = AppUserManager.Instance().getCoins();

        objCountryTv.setText(objUserInfo.getCountryName());
        // Length of the connecting countdown in seconds; startDownTime multiplies it by 1000.
        maxProgress = AppUserManager.Instance().getBreakPeriodTime();

        BasicInfo userInfo = (BasicInfo) AppUserManager.Instance().getUserInfo();
        // Only the callee's large avatar is blurred (isBlur true), because it serves as the
        // background while connecting.
        initBigUserAvatar(objUserInfo.getAvatar(), objUserInfo.getGender(), true, objBigAvatarIv);
        initSmallUserAvatar(objUserInfo.getAvatar(), objUserInfo.getGender(), objSmallAvatarIv);
        initBigUserAvatar(userInfo.getAvatar(), userInfo.getGender(), false, meAvatarIv);
        objNameAgeTv.setText(getNameAge(objUserInfo.getNickName(), objUserInfo.getAge()));
        // The caller's price per minute from channelInfo is formatted into the paid notice.
        paidDescTv.setText(UIHelper.getString(R.string.lab_local_call_paid_desc, channelInfo.getCallerCoinsMinutes()));
        coinsTv.setText(String.valueOf(coins));

        // The channel is joined before the local preview is set up. The rest of the flow waits for
        // the JoinChannelEvent handler.
        joinChannel(channelInfo);
        setupLocalVideo();
    }

    /**
     * Appends ", age" only for a positive age. For example ("Mia", 25) gives "Mia, 25", and
     * ("Mia", 0) gives "Mia".
     */
    private String getNameAge(String nickName, int age) {
        StringBuffer sb = new StringBuffer(nickName);
        if (age > 0) {
            sb.append(", " + age);
        }
        return sb.toString();
    }

    /**
     * Gender 2 selects the *_man placeholder and any other value the *_woman one. With isBlur set, a
     * BlurTransformation(25, 2) runs after the center crop.
     */
    private void initBigUserAvatar(String avatar, int gender, boolean isBlur, ImageView imageView) {
        List<Transformation> transformations = new ArrayList<>();
        transformations.add(new CenterCrop());
        if (isBlur) {
            transformations.add(new BlurTransformation(25, 2));
        }
        int resource = gender == 2 ? R.mipmap.defalut_big_man : R.mipmap.defalut_big_woman;
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(resource)
                .transform(transformations.toArray(new Transformation[0]));
        Glide.with(App.mContext).load(avatar).apply(requestOptions).into(imageView);
    }

    /**
     * Circular avatar: a center crop, then a circle crop, with round gender placeholders chosen as
     * in initBigUserAvatar.
     */
    private void initSmallUserAvatar(String avatar, int gender, ImageView imageView) {
        List<Transformation> transformations = new ArrayList<>();
        transformations.add(new CenterCrop());
        transformations.add(new CircleCrop());
        int resource = gender == 2 ? R.mipmap.defalut_circle_man : R.mipmap.defalut_circle_woman;
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(resource)
                .transform(transformations.toArray(new Transformation[0]));
        Glide.with(App.mContext).load(avatar).apply(requestOptions).into(imageView);
    }

    /**
     * Puts the camera preview into mLocalContainer. Media overlay z-order keeps it drawn above the
     * remote surface, which is added later with overlay off. Uid 0 marks the canvas as the local
     * user.
     */
    private void setupLocalVideo() {
        SurfaceView localSurfaceView = RtcEngine.CreateRendererView(getBaseContext());
        localSurfaceView.setZOrderMediaOverlay(true);
        mLocalContainer.addView(localSurfaceView);
        VideoCanvas localVideoCanvas = new VideoCanvas(localSurfaceView, VideoCanvas.RENDER_MODE_HIDDEN, 0);
        AgoraEngineManager.Instance().getmRtcEngine().setupLocalVideo(localVideoCanvas);
    }

    /**
     * Joins with the caller token and caller uid from channelInfo; the optional info argument is
     * passed as null.
     */
    private void joinChannel(ChannelInfo channelInfo) {
        RtcEngine mRtcEngine = AgoraEngineManager.Instance().getmRtcEngine();
        mRtcEngine.joinChannel(channelInfo.getCallerToken(), channelInfo.getChannelId(), null, channelInfo.getCallerUid());
    }

    /**
     * Language code the callee sent back in the invitation response. When it is empty, initMsgList
     * and googleTranslationApi fall back to channelInfo's locale.
     */
    private String objLocale;

    /**
     * The callee accepted. Their language decides whether translation can be turned on, and then
     * the view switches to the calling layout.
     */
    public void onEventMainThread(LocalInvitationAcceptedEvent localInvitationAcceptedEvent) {
        LocalInvitation localInvitation = localInvitationAcceptedEvent.getLocalInvitation();
        objLocale = localInvitation.getResponse();

        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = LocaleList.getDefault().get(0);
        } else {
            locale = Locale.getDefault();
        }
        // Translation is disabled when the callee sent no language or the same one as this device.
        // For example "es" against a device in "en" enables the checkbox, and "en" against "en"
        // disables it.
        boolean disableFlag = StringUtils.isEmpty(objLocale) || objLocale.equals(locale.getLanguage());

        CheckBox translation_cb = findViewById(R.id.activity_local_call_translation_cb);
        translation_cb.setEnabled(!disableFlag);

        startCalling();
    }

    /**
     * The call was removed remotely. Everything is torn down without sending a status report,
     * unlike the other ending paths.
     */
    public void onEventMainThread(RemoveCallEvent removeCall) {
        UIHelper.showToast(UIHelper.getString(R.string.lab_video_call_ended, objUserInfo.getNickName()));
        releaseMediaPlayer();
        releaseDownTimer();
        leaveChannel();
        finish();
    }

    /**
     * Only after the RTC join succeeds does the ringing start and the invitation go out for the
     * joined channel id. START_CONNECT is then reported for channelInfo's channel.
     */
    public void onEventMainThread(JoinChannelEvent joinChannelEvent) {
        startDownTime();

        String channelId = joinChannelEvent.getChannelId();
        callInvitation(channelId);

        callStatusReport(channelInfo.getChannelId(), CallReportStatus.START_CONNECT.getStatus());
    }

    /**
     * A lost connection only shows a toast; the call and timers keep running.
     */
    public void onEventMainThread(ConnectionDisconnected connectionDisconnected) {
        UIHelper.showToast(R.string.lab_network_call_problem);
    }

    /**
     * The callee left. The report below reads its seconds from downTimeTv's tag, which
     * leaveChannel does not touch, so reporting after teardown still carries the call length.
     */
    public void onEventMainThread(UserOfflineEvent userOfflineEvent) {
        leaveChannel();
        releaseDownTimer();
        releaseMediaPlayer();
        UIHelper.showToast(UIHelper.getString(R.string.lab_video_call_ended, objUserInfo.getNickName()));
        callStatusReport(channelInfo.getChannelId(), CallReportStatus.Calling_Client_OFFLINE_HangUp.getStatus());
        finish();
    }

    /**
     * The callee's video has arrived. The order matters: startCalling runs while mRemoteContainer
     * is still empty, so it cancels the connecting countdown before callDownTime replaces it with
     * the billing timer.
     */
    public void onEventMainThread(UserJoinedEvent userJoinedEvent) {
        startCalling();

        initMsgList();

        SurfaceView remoteSurfaceView = RtcEngine.CreateRendererView(getBaseContext());
        // Overlay z-order is off so this full-size surface stays beneath the local preview.
        remoteSurfaceView.setZOrderMediaOverlay(false);
        mRemoteContainer.addView(remoteSurfaceView);
        // The remote canvas is bound to the joined user's uid from the event.
        VideoCanvas remoteVideoCanvas = new VideoCanvas(remoteSurfaceView, VideoCanvas.RENDER_MODE_HIDDEN, userJoinedEvent.getuId());
        AgoraEngineManager.Instance().getmRtcEngine().setupRemoteVideo(remoteVideoCanvas);

        callDownTime();
    }

    /**
     * After a recharge, the server is asked for fresh call data, which updates the balance and
     * remaining time in findDataCallBack. The event is ignored when there is no channelInfo.
     */
    public void onEventMainThread(RefreshCallEvent refreshCallEvent) {
        if (channelInfo != null) {
            mPresenter.getNewCallData(channelInfo.getChannelId(), false);

            clickCallInteractiveEvent("recharge_success", 0, null);
        }
    }

    /**
     * Switches to the in-call layout and stops the ringtone. It may run twice, from the acceptance
     * and from the join.
     */
    private void startCalling() {
        connectingView.setVisibility(View.GONE);
        callingView.setVisibility(View.VISIBLE);
        releaseMediaPlayer();

        // An empty remote container means no video has been attached yet, so any running timer is
        // the connecting countdown and is cancelled. Once remote video exists, the billing timer
        // is kept.
        if (mRemoteContainer.getChildCount() == 0) {
            releaseDownTimer();
        }
    }

    private int maxProgress;
    private CountDownTimer countDownTimer;

    /**
     * True when the callee's state is 4 or 5; only then does startDownTime make its abnormalListen
     * call.
     */
    private boolean objAnchorFlag() {
        int objState = objUserInfo.getState();
        return objState == 4 || objState == 5;
    }

    /**
     * Rings in a loop and runs the connecting countdown. It ticks every 50 ms to animate the
     * progress ring, and when it finishes unanswered it cancels the invitation.
     */
    private void startDownTime() {
        playCallAudio();
        boolean objAnchorFlag = objAnchorFlag();

        // For example, a break period of 30 gives totalTime 30000 ms, which is also the ring's
        // maximum.
        long totalTime = maxProgress * 1000;
        circleProgressBar.setMax((int) totalTime);
        AttachInfo attachInfo = AppUserManager.Instance().getAttachInfo();
        // A missing attach info gives 0, which turns the abnormal-listen check off.
        int anchorLimitSeconds = attachInfo == null ? 0 : attachInfo.getAnchorLimitSeconds();
        countDownTimer = new CountDownTimer(totalTime, 50) {

            // The whole-second check below holds for about twenty 50 ms ticks; the report goes once.
            private boolean abnormalListened;

            @Override
            public void onTick(long millisUntilFinished, long finishedTime) {
                super.onTick(millisUntilFinished, finishedTime);
                // The dots cycle by the current label length: 13 characters gives one dot, 12
                // gives three and any other length gives two. So each update changes the label
                // length and moves to the next step.
                int number = connectingTv.getText().toString().length();
                String point = number == 13 ? "." : ((number == 12) ? "..." : "..");

                // Whole seconds left, rounded down. For example 12950 ms left shows "12".
                int seconds = (int) Math.floor(millisUntilFinished / 1000f);
                // Elapsed milliseconds. With totalTime 30000 and 12950 ms left, the progress is
                // 17050.
                int progress = (int) (totalTime - millisUntilFinished);

                setConnectingValue(progress, point);

                progressTv.setText(String.valueOf(seconds));
                circleProgressBar.setProgress(progress);

                // Fires once, when the whole-second value of totalTime minus (finishedTime minus
                // the remaining time) equals the configured limit. When finishedTime equals
                // totalTime, that value is just the seconds remaining.
                if (objAnchorFlag && anchorLimitSeconds != 0 && !abnormalListened && (totalTime - (finishedTime - millisUntilFinished)) / 1000L == anchorLimitSeconds) {
                    abnormalListened = true;
                    mPresenter.abnormalListen(objUserInfo.getUserId(), channelInfo.getChannelId(), false);
                }
            }

            // Changes the label only when a new 500 ms step begins, so it updates twice a second
            // rather than on every 50 ms tick. For example progress 1250 gives step 2, which
            // updates the label if the stored tag is 1.
            private void setConnectingValue(int progress, String point) {
                int proTag = getProTag();
                int time = (int) (progress / 500f);
                if (time > proTag) {
                    connectingTv.setText(UIHelper.getString(R.string.lab_connecting, point));
                    connectingTv.setTag(time);
                }
            }

            // The last step number is kept in the view's tag, and a missing tag counts as 0.
            private int getProTag() {
                Object tag = connectingTv.getTag();
                return tag == null ? 0 : Integer.parseInt(tag.toString());
            }

            // No answer in time. The invitation is cancelled and reported with the auto-break
            // status, then the activity tears down and finishes.
            @Override
            public void onFinish() {
                UIHelper.log("agora-->呼叫倒计时结束.");
                progressTv.setText("0");

                // This must come before leaveChannel, which resets the shared global utils that
                // cancelLocalInvitation reads the invitation from.
                cancelLocalInvitation(CallReportStatus.Waiting_Time_Auto_Break.getStatus());
                releaseMediaPlayer();
                releaseDownTimer();
                leaveChannel();
                LocalCallActivity.this.finish();
            }
        };
        countDownTimer.start();
    }

    /**
     * Billing countdown at one-second ticks. It writes the elapsed seconds to downTimeTv and its
     * tag, offers a top-up near the end and resyncs the remaining time with the server.
     */
    private void callDownTime() {
        // Total time is the paid minutes plus the free seconds. For example 5 minutes and 30 free
        // seconds give 330 s, or 330000 ms.
        long totalSeconds = channelInfo.getCallerMaxMinutes() * 60L + channelInfo.getFreeSeconds();

        countDownTimer = new CountDownTimer(totalSeconds * 1000L, 1000L) {

            // Starts at -1 so the first tick always renders, even at 0 elapsed seconds.
            private long oldConsumeTime = -1L;

            @Override
            public void onTick(long restMillisecond, long totalMillisecond) {
                super.onTick(restMillisecond, totalMillisecond);

                // Elapsed whole seconds. Ticks that land in the same second as the last one return
                // early, so the UI and server calls run once per second.
                long consumeTime = (totalMillisecond - restMillisecond) / 1000;
                if (oldConsumeTime == consumeTime) {
                    return;
                }
                if (oldConsumeTime != consumeTime) {
                    oldConsumeTime = consumeTime;
                }
                String dateTime = Tools.formatDateTime(consumeTime);
                downTimeTv.setText(dateTime);
                downTimeTv.setTag(consumeTime);

                // Seconds left on the timer's total. For example, with a 330 s total the top-up
                // dialog opens when 295 s have elapsed and 35 remain.
                long restTime = totalMillisecond / 1000L - consumeTime;
                if (restTime == 35L) {
                    clickCallInteractiveEvent("Insufficient_balance_popup", 0, null);

                    Bundle bundle = Tools.getBundle(objUserInfo, "downtime_call");
                    // The purchase dialog is fetched by route and is not cancelable. It is
                    // committed allowing state loss so a tick while the activity is stopped does
                    // not throw.
                    DialogFragment coinsPlayDialog = (DialogFragment) ARouter.getInstance()
                            .build("/pay/CoinsPlayDialog")
                            .navigation();
                    Bundle arguments = new Bundle();
                    arguments.putBundle("bundle", bundle);

                    FragmentManager supportFragmentManager = getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
                    coinsPlayDialog.setArguments(arguments);
                    fragmentTransaction.add(coinsPlayDialog, "coinsPlayDialog");
                    coinsPlayDialog.setCancelable(false);
                    fragmentTransaction.commitAllowingStateLoss();
                }
                // Fresh call data is fetched at 1 s elapsed and at every multiple of 55 s,
                // including 0 if a tick reports it. The reply can restart this timer with the
                // server's remaining time.
                if (consumeTime == 1L || consumeTime % 55L == 0) {
                    mPresenter.getNewCallData(channelInfo.getChannelId(), false);
                }
            }

            // Time ran out. The elapsed seconds come from the tag the ticks wrote, and the call
            // ends with the insufficient-balance status. The coins purchase screen opens before
            // this activity finishes.
            @Override
            public void onFinish() {
                Object tag = downTimeTv.getTag();
                long consumeTime = tag == null ? 0L : Long.parseLong(tag.toString());
                clickCallInteractiveEvent("call_end", consumeTime, "Insufficient_balance");

                if (channelInfo != null) {
                    callStatusReport(channelInfo.getChannelId(), CallReportStatus.Calling_Caller_Insufficient_Balance.getStatus());
                }

                Bundle bundle = Tools.getBundle(objUserInfo, "pay_call_Insufficient_balance");
                AgoraEngineManager.Instance().getGlobalUtils().setCalling(false);
                Tools.startCoinsPlayActivity(bundle);
                countDownTimer.cancel();
                leaveChannel();
                LocalCallActivity.this.finish();
            }
        };
        countDownTimer.start();
    }

    /**
     * Reports the given status first, then cancels the invitation held in the shared global utils.
     * Callers run it before leaveChannel resets that state.
     */
    private void cancelLocalInvitation(int event) {
        callStatusReport(channelInfo.getChannelId(), event);

        RtmCallManager mRtmCallManager = AgoraEngineManager.Instance().getmRtmCallManager();
        LocalInvitation mLocalInvitation = AgoraEngineManager.Instance().getGlobalUtils().getmLocalInvitation();
        mRtmCallManager.cancelLocalInvitation(mLocalInvitation, null);
    }

    /**
     * Clears the shared call state and leaves the chat channel before leaving the RTC channel. A
     * null engine still gets the reset.
     */
    private void leaveChannel() {
        RtcEngine mRtcEngine = AgoraEngineManager.Instance().getmRtcEngine();
        AgoraEngineManager.Instance().getGlobalUtils().reSet();
        releaseRtmChannel();

        if (mRtcEngine != null) {
            mRtcEngine.leaveChannel();
        }
    }

    /**
     * Sends the call invitation to the callee for this channel. Its JSON content is the caller's
     * profile plus channelInfo's call path and the device's first language code. Nothing is sent
     * when the call manager is null.
     */
    private void callInvitation(String channelId) {
        RtmCallManager mRtmCallManager = AgoraEngineManager.Instance().getmRtmCallManager();
        if (mRtmCallManager != null) {
            int callPath = channelInfo.getCallPath();
            Locale locale;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                locale = LocaleList.getDefault().get(0);
            } else {
                locale = Locale.getDefault();
            }

            LocalInvitation mLocalInvitation = mRtmCallManager.createLocalInvitation(objUserInfo.getUserId());
            BasicInfo userInfo = (BasicInfo) AppUserManager.Instance().getUserInfo();
            CallUserInfo callUserInfo = new CallUserInfo(userInfo);
            callUserInfo.setCallPath(callPath);
            callUserInfo.setLocale(locale.getLanguage());
            // Gson turns the CallUserInfo into the JSON text the callee receives as the invitation
            // content.
            String json = new Gson().toJson(callUserInfo);
            mLocalInvitation.setChannelId(channelId);
            mLocalInvitation.setContent(json);
            mRtmCallManager.sendLocalInvitation(mLocalInvitation, null);
        }
    }

    /**
     * Loops the ringtone on the music stream until releaseMediaPlayer stops it.
     */
    private void playCallAudio() {
        mediaPlayer = MediaPlayer.create(this, R.raw.call);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setLooping(true);
        mediaPlayer.start();
    }

    /**
     * Acts only while the player is playing. It is then released and nulled, so repeated calls
     * from different ending paths do nothing.
     */
    private void releaseMediaPlayer() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Leaves and frees the chat channel of initMsgList; the field is nulled so later calls do
     * nothing.
     */
    private void releaseRtmChannel() {
        if (mRtmChannel != null) {
            mRtmChannel.leave(null);
            mRtmChannel.release();
            mRtmChannel = null;
        }
    }

    /**
     * Cancels and drops whichever countdown the field holds, connecting or billing, so the next
     * one starts from a null field.
     */
    private void releaseDownTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * 初始化监听
     */
    @Override
    protected void initListener() {
        switchCameraView.setOnClickListener(new ClickListener());
        turnDeclineView.setOnClickListener(new ClickListener());
        outDeclineView.setOnClickListener(new ClickListener());
        sendGiftView.setOnClickListener(new ClickListener());
        reportView.setOnClickListener(new ClickListener());
        coinsTv.setOnClickListener(new ClickListener());
    }

    /**
     * 具体的点击事件方法
     */
    @Override
    protected void onDelayClick(View v) {
        // Decline while still ringing: the invitation is cancelled with the
        // caller-hang-up-before-answer status, then everything is torn down.
        if (v.getId() == R.id.activity_local_call_decline_bt) {
            cancelLocalInvitation(CallReportStatus.No_call_caller_HangUp.getStatus());
            releaseMediaPlayer();
            releaseDownTimer();
            leaveChannel();
            finish();
        } else if (v.getId() == R.id.activity_local_call_switch_camera_view) {
            // Camera switching needs VIP status. Others are sent to the VIP purchase screen with
            // source "switch_camera".
            boolean vipFlag = AppUserManager.Instance().vipFlag();
            if (vipFlag) {
                RtcEngine mRtcEngine = AgoraEngineManager.Instance().getmRtcEngine();
                if (mRtcEngine != null) {
                    mRtcEngine.switchCamera();
                }
            } else {
                Tools.startPlayVipActivity(0, objUserInfo, "switch_camera");
            }
        } else if (v.getId() == R.id.activity_local_call_hangup_view) {
            // Hang up during the call. Elapsed seconds come from the billing timer's tag, or 0 if
            // no tick has run, and are logged before the caller-hang-up status is reported.
            Object tag = downTimeTv.getTag();
            long consumeTime = tag == null ? 0L : Long.parseLong(tag.toString());
            clickCallInteractiveEvent("call_end", consumeTime, "user_quit");

            callStatusReport(channelInfo.getChannelId(), CallReportStatus.Calling_caller_HangUp.getStatus());
            releaseMediaPlayer();
            releaseDownTimer();
            leaveChannel();
            super.finish();
        } else if (v.getId() == R.id.activity_local_call_send_gifts_view) {
            // Gift dialog of type 2 for the callee in this channel. A successful send logs the
            // event and extends the call time in sendGiftSuccess.
            AppGiftsDialog dialog = new AppGiftsDialog();
            Bundle bundle = new Bundle();
            bundle.putInt("type", 2);
            bundle.putParcelable("objUser", objUserInfo);
            bundle.putString("channelId", channelInfo.getChannelId());
            dialog.setArguments(bundle);
            dialog.setOnSendGiftListener(new AppGiftsDialog.OnSendGiftListener() {
                @Override
                public void sendGift(GiftSendOut giftSendOut) {
                    clickCallInteractiveEvent("send_gift", 0, null);
                    sendGiftSuccess(giftSendOut);
                }
            });
            FragmentManager supportFragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
            fragmentTransaction.add(dialog, "appGiftsDialog");
            fragmentTransaction.commitAllowingStateLoss();
        } else if (v.getId() == R.id.activity_local_call_report_view) {
            // Opens the report screen for the callee by route.
            ARouter.getInstance()
                    .build("/main/ReportActivity")
                    .withParcelable("basicInfo", objUserInfo)
                    .navigation();
        } else if (v.getId() == R.id.activity_local_call_coins_tv) {
            // Tapping the balance logs the tap and opens the coins dialog with source
            // "right_coins_call".
            clickCallInteractiveEvent("home_coins", 0, null);

            DialogFragment coinsDoingDialog = (DialogFragment) ARouter.getInstance()
                    .build("/pay/CoinsDoingDialog")
                    .navigation();
            Bundle arguments = new Bundle();
            arguments.putBundle("bundle", Tools.getBundle(objUserInfo, "right_coins_call"));
            FragmentManager supportFragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
            coinsDoingDialog.setArguments(arguments);
            fragmentTransaction.add(coinsDoingDialog, "coinsDoingDialog");
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * A gift restarts the running countdown with the gift's allowed chat seconds and asks the
     * server for fresh data. Nothing happens when there is no channel or no timer.
     */
    private void sendGiftSuccess(GiftSendOut giftSendOut) {
        if (channelInfo != null && countDownTimer != null) {
            long seconds = giftSendOut.getCanChatSeconds();
            countDownTimer.refreshStart(seconds * 1000L);
            mPresenter.getNewCallData(channelInfo.getChannelId(), false);
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the calling flag and stops the ringtone and whichever timer is still running.
        AgoraEngineManager.Instance().getGlobalUtils().setCalling(false);
        releaseMediaPlayer();
        releaseDownTimer();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on for the whole call.
        super.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public InteractPresenter createPresenter() {
        return new InteractPresenter();
    }

    @Override
    public void findDataCallBack(Result myResult, Object object) {
        // Replies from the presenter are routed by tag and handled only on success with code 200.
        // A filtered chat text goes on to translation and sending, and call data updates the timer
        // and balance.
        if ("commentFilter".equals(myResult.getTag())) {
            if (myResult.isSuccess() && myResult.getCode() == 200) {
                googleTranslationApi(myResult.getData());
            }
        } else if ("getNewCallData".equals(myResult.getTag())) {
            if (myResult.isSuccess() && myResult.getCode() == 200) {
                Gson gson = new Gson();
                // The call-data payload is read into the same RefreshCallEvent type the event bus
                // uses.
                RefreshCallEvent refreshCallEvent = gson.fromJson(myResult.getData(), RefreshCallEvent.class);

                if (refreshCallEvent != null) {
                    long seconds = refreshCallEvent.getCanChatSeconds();
                    // The server's remaining seconds replace the local countdown, if one is held.
                    // Example: 120 restarts it at 120000 ms.
                    if (countDownTimer != null) {
                        countDownTimer.refreshStart(seconds * 1000L);
                    }
                    // The server balance updates both the on-screen coins and the stored user
                    // coins.
                    coinsTv.setText(String.valueOf(refreshCallEvent.getBalance()));
                    AppUserManager.Instance().refreshCoins(String.valueOf(refreshCallEvent.getBalance()));
                }
            }
        }
    }

    /**
     * Back is swallowed, so the call ends only through the buttons, the timers or the call events.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Queues a status report for CallReportService. Nothing is sent for an empty channel id.
     * Caller is this user and answer is the callee.
     */
    private void callStatusReport(String channelId, int status) {
        if (!StringUtils.isEmpty(channelId)) {
            String caller = AppUserManager.Instance().getUserId();
            CallStatusInfo callStatusInfo = new CallStatusInfo();
            String answer = objUserInfo.getUserId();
            callStatusInfo.setChannelId(channelId);
            callStatusInfo.setCaller(caller);
            callStatusInfo.setAnswer(answer);
            callStatusInfo.setEvent(status);

            // Seconds come from the billing timer's tag and are set only when positive, so a call
            // that never started billing reports no seconds.
            Object tag = downTimeTv.getTag();
            long seconds = tag == null ? 0L : Long.parseLong(tag.toString());
            if (seconds > 0L) {
                callStatusInfo.setSeconds(seconds);
            }

            Intent callReportIntent = new Intent(this, CallReportService.class);
            callReportIntent.putExtra("callStatusInfo", callStatusInfo);
            UIHelper.startService(callReportIntent);
        }
    }


    /**
     * Chat channel created by initMsgList and used by rtmChannelSendMessage; releaseRtmChannel
     * leaves it and nulls it.
     */
    private RtmChannel mRtmChannel;
    private VideoMsgAdapter videoMsgAdapter;
    private CheckBox translationCb;
    private ImageButton sendMsgIb;
    /**
     * Ringtone player; it stays null until playCallAudio and again after releaseMediaPlayer.
     */
    private MediaPlayer mediaPlayer;

    /**
     * Opens the in-call chat once the callee's video arrives. It replaces any earlier chat
     * channel, joins the new one with results only logged, sets up the message list and
     * translation checkbox, and wires the input and send controls.
     */
    private void initMsgList() {
        RtmClient mRtmClient = AgoraEngineManager.Instance().getmRtmClient();
        // Releasing first keeps a second UserJoinedEvent from leaving an older channel joined.
        releaseRtmChannel();
        mRtmChannel = mRtmClient.createChannel(channelInfo.getChannelId(), new RtmChannelResult());

        mRtmChannel.join(new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void responseInfo) {
                UIHelper.log("agora-->RTM加入房间成功.");
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                UIHelper.log("agora-->RTM加入房间失败.");
            }
        });

        // The callee's language comes from the invitation response if there is one, otherwise from
        // channelInfo. It is then compared with the device language as in the acceptance handler.
        String objLocale = this.objLocale;
        if (StringUtils.isEmpty(objLocale)) {
            objLocale = channelInfo.getLocale();
        }
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = LocaleList.getDefault().get(0);
        } else {
            locale = Locale.getDefault();
        }
        boolean disableFlag = StringUtils.isEmpty(objLocale) || objLocale.equals(locale.getLanguage());

        TextView msgContentTv = findViewById(R.id.activity_local_call_msg_content_tv);
        translationCb = findViewById(R.id.activity_local_call_translation_cb);
        sendMsgIb = findViewById(R.id.activity_local_call_send_msg_ib);
        // The list starts with the single system notice from getSystemMsgs.
        videoMsgAdapter = new VideoMsgAdapter(this, getSystemMsgs());
        ListView msgListView = findViewById(R.id.activity_local_call_msg_list);
        translationCb.setEnabled(!disableFlag);

        msgListView.setAdapter(videoMsgAdapter);

        msgContentTv.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                InputMethodDialog inputMethodDialog = new InputMethodDialog();
                Bundle arguments = new Bundle();
                // The dialog gets a disableFlag value fixed when this method ran and the
                // checkbox's current state.
                arguments.putBoolean("enableFlag", !disableFlag);
                arguments.putBoolean("checkFlag", translationCb.isChecked());
                inputMethodDialog.setArguments(arguments);
                inputMethodDialog.setOnSendListener(new InputMethodDialog.OnSendListener() {
                    @Override
                    public void onSend(String msgContent, boolean checkFlag) {
                        msgContentTv.setText(msgContent);
                        translationCb.setChecked(checkFlag);
                        // Copies the typed text and checkbox choice back, then sends through the
                        // send button, so both inputs take the same path.
                        sendMsgIb.performClick();
                    }
                });
                FragmentManager supportFragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
                fragmentTransaction.add(inputMethodDialog, "inputMethodDialog");
                fragmentTransaction.commitAllowingStateLoss();
            }
        });

        // Non-empty text goes to the presenter's comment filter. Its "commentFilter" reply in
        // findDataCallBack continues to googleTranslationApi with the filtered text.
        sendMsgIb.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                String msg = msgContentTv.getText().toString();
                if (!StringUtils.isEmpty(msg)) {
                    mPresenter.commentFilter(channelInfo.getChannelId(), msg, objUserInfo.getUserId(), true);
                }
            }
        });
    }

    /**
     * Sends the text as is, or translated first when the translation checkbox is both enabled and
     * checked. The target is the callee's language and the source is the device's.
     */
    private void googleTranslationApi(String content) {
        String objLocale = this.objLocale;
        if (StringUtils.isEmpty(objLocale)) {
            objLocale = channelInfo.getLocale();
        }
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = LocaleList.getDefault().get(0);
        } else {
            locale = Locale.getDefault();
        }
        if (translationCb.isEnabled() && translationCb.isChecked()) {
            // The task is run on the thread pool. Its arguments are, in order, the text, the
            // target language and the source language, which is the order doInBackground reads
            // them in.
            new AsyncTask<String, Void, String[]>() {

                @Override
                protected void onPreExecute() {
                    UIHelper.showToast(R.string.lab_translating_wait);
                    sendMsgIb.setEnabled(false);
                    super.onPreExecute();
                }

                @Override
                protected String[] doInBackground(String... strings) {
                    // Runs off the main thread and blocks on the HTTP call. It posts the text with
                    // source, target, plain-text format, the key resource and the base model.
                    String sourceString = strings[0];
                    String target = strings[1];
                    String source = strings[2];
                    String url = "https://translation.googleapis.com/language/translate/v2";
                    List<NormalParam> paramList = new ArrayList<>();
                    paramList.add(new NormalParam("source", source));
                    paramList.add(new NormalParam("target", target));
                    paramList.add(new NormalParam("format", "text"));
                    paramList.add(new NormalParam("key", UIHelper.getString(R.string.google_general_key)));
                    paramList.add(new NormalParam("model", "base"));
                    paramList.add(new NormalParam("q", sourceString));
                    OkHttpManager okHttpManager = new OkHttpManager();
                    try {
                        Call call = okHttpManager.postSync(url, paramList);
                        if (call == null) {
                            // Every failure, including a null call, an HTTP error, an empty body,
                            // a missing data or translation list, or any exception, returns the
                            // original text with a null translation, so the message is still sent
                            // untranslated.
                            return new String[]{sourceString, null};
                        }
                        Response response = call.execute();
                        if (!response.isSuccessful()) {
                            response.close();
                            return new String[]{sourceString, null};
                        }
                        String data = response.body().string();
                        if (StringUtils.isEmpty(data)) {
                            return new String[]{sourceString, null};
                        }

                        Gson gson = new Gson();
                        TranslationInfo translationInfo = gson.fromJson(data, TranslationInfo.class);
                        if (translationInfo == null) {
                            return new String[]{sourceString, null};
                        }
                        TranslationInfo.TranslationResult result = translationInfo.getData();
                        if (result == null) {
                            return new String[]{sourceString, null};
                        }
                        List<TranslationInfo.TranslationData> translationDataList = result.getTranslations();
                        if (translationDataList == null || translationDataList.size() <= 0) {
                            return new String[]{sourceString, null};
                        }
                        TranslationInfo.TranslationData translationData = translationDataList.get(0);
                        return new String[]{sourceString, translationData.getTranslatedText()};
                    } catch (Exception e) {
                        return new String[]{sourceString, null};
                    }
                }

                @Override
                protected void onPostExecute(String[] strings) {
                    super.onPostExecute(strings);
                    sendMsgIb.setEnabled(true);
                    // The send button is re-enabled, and the message goes out with the first
                    // translation or null.
                    sendVideoMsg(strings[0], strings[1]);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, content, objLocale, locale.getLanguage());
        } else {
            sendVideoMsg(content, null);
        }
    }

    /**
     * Wraps the text, optional translation and this user's profile as a chat message for this
     * channel. On success the handler clears the input and adds the message locally. On failure it
     * shows a toast.
     */
    private void sendVideoMsg(String content, String translatedContent) {
        BasicInfo basicInfo = (BasicInfo) AppUserManager.Instance().getUserInfo();
        VideoMsgInfo videoMsgInfo = new VideoMsgInfo(channelInfo.getChannelId(), basicInfo, MessageType.Message, content, translatedContent);
        rtmChannelSendMessage(videoMsgInfo, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // The chat SDK callback may not run on the main thread, so the UI update is handed
                // to mHandler with code 100 and the message itself.
                Message message = mHandler.obtainMessage();
                message.what = 100;
                message.obj = videoMsgInfo;
                mHandler.sendMessage(message);
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                mHandler.sendEmptyMessage(101);
            }
        });
    }

    /**
     * Serializes the message to JSON as the chat text. It uses the channel from initMsgList, so it
     * must not run before the callee has joined.
     */
    private void rtmChannelSendMessage(VideoMsgInfo videoMsgInfo, ResultCallback<Void> resultCallback) {
        RtmClient rtmClient = AgoraEngineManager.Instance().getmRtmClient();
        RtmMessage message = rtmClient.createMessage();
        Gson gson = new Gson();
        String jsonText = gson.toJson(videoMsgInfo);
        message.setText(jsonText);
        mRtmChannel.sendMessage(message, resultCallback);
    }

    /**
     * Incoming chat messages are parsed from JSON and added to the list only when their channel id
     * matches this call's channel.
     */
    public void onEventMainThread(ChannelMessage message) {
        String contentJson = message.getContentJson();
        Gson gson = new Gson();
        VideoMsgInfo videoMsgInfo = gson.fromJson(contentJson, VideoMsgInfo.class);
        if (channelInfo.getChannelId().equals(videoMsgInfo.getChannelId())) {
            videoMsgAdapter.onRefresh(videoMsgInfo);
        }
    }

    /**
     * A handler created with the activity on the main thread, so its updates run on the UI thread.
     * Code 100 clears the input and adds the sent message; code 101 shows a send-failure toast.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 100) {
                TextView msgContentTv = findViewById(R.id.activity_local_call_msg_content_tv);
                if (msgContentTv != null) {
                    msgContentTv.setText(null);
                }
                videoMsgAdapter.onRefresh((VideoMsgInfo) msg.obj);
            } else if (msg.what == 101) {
                // 发送消息失败
                UIHelper.showToast(R.string.network_request_failed);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Seeds the chat list with one system entry built from the lab_it_is_forbidden string.
     */
    private List<VideoMsgInfo> getSystemMsgs() {
        List<VideoMsgInfo> videoMsgInfoList = new ArrayList<>();
        videoMsgInfoList.add(new VideoMsgInfo(true, UIHelper.getString(R.string.lab_it_is_forbidden)));
        return videoMsgInfoList;
    }

    /**
     * Logs a "Calling_Interactive" analytics event with the callee bundle and action. room_id is
     * added only for a non-empty channel id, call_duration only when positive and end_reason only
     * when non-empty.
     */
    private void clickCallInteractiveEvent(String action, long callDuration, String reason) {
        Bundle bundle = Tools.getBundle(objUserInfo, null);
        bundle.putString("action", action);

        if (channelInfo != null && !StringUtils.isEmpty(channelInfo.getChannelId())) {
            bundle.putString("room_id", channelInfo.getChannelId());
        }
        if (callDuration > 0) {
            bundle.putLong("call_duration", callDuration);
        }
        if (!StringUtils.isEmpty(reason)) {
            bundle.putString("end_reason", reason);
        }

        com.elvirio.studio.interact.utils.Tools.statisticsEvent("Calling_Interactive", bundle);
    }
}
