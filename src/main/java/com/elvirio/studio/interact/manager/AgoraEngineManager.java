/*
 * Builds, once per process, the Agora RTC video engine, the RTM messaging client and the RTM call
 * manager, and logs RTM in with a token fetched by AgoraTokenAsyncTask. Login is a loop between
 * two methods: networkGetAgoraToken runs the fetch on the thread pool and hands the token to
 * connectAgora, which either logs in or fetches again when the token is empty. A failed login or
 * an expired token also goes back to the fetch. The call manager is taken from the RTM client, so
 * the client must be built first. As a gift cache listener, it also opens the gift play screen for
 * a finished file.
 */
package com.elvirio.studio.interact.manager;

import android.os.AsyncTask;

import com.elvirio.studio.interact.agroa.AgoraTokenAsyncTask;
import com.elvirio.studio.interact.agroa.GlobalUtils;
import com.elvirio.studio.interact.agroa.RtcClientResult;
import com.elvirio.studio.interact.agroa.RtmClientCallResult;
import com.elvirio.studio.interact.agroa.RtmClientResult;
import com.elvirio.studio.library.application.App;
import com.elvirio.studio.library.manager.AppUserManager;
import com.elvirio.studio.library.utils.AsyncGiftCache;
import com.elvirio.studio.library.utils.SDCard;
import com.elvirio.studio.library.utils.StringUtils;
import com.elvirio.studio.library.utils.UIHelper;
import com.alibaba.android.arouter.launcher.ARouter;

import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.BeautyOptions;
import io.agora.rtc.video.VideoEncoderConfiguration;
import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmCallManager;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmMessage;
import io.agora.rtm.jni.LOGIN_ERR_CODE;

import java.io.File;

/**
 * 声网视频SDK初始化
 */

public class AgoraEngineManager implements AsyncGiftCache.OnGiftCacheListener {

    /**
     * volatile makes a thread that reads a non-null instance in the unlocked check also see the
     * fully constructed manager.
     */
    private static volatile AgoraEngineManager instance;

    /**
     * Double-checked locking: the outer check skips the lock once the manager exists, and the
     * inner check stops two threads that both saw null from each building a manager, which would
     * create the Agora engines twice.
     */
    public static AgoraEngineManager Instance() {
        if (instance == null) {
            synchronized (AgoraEngineManager.class) {
                if (instance == null) {
                    instance = new AgoraEngineManager();
                }
            }
        }
        return instance;
    }

    /**
     * Each of these stays null when its setup throws, or, for the call manager, when there is no
     * RTM client, because the init methods log errors instead of rethrowing; the getters then
     * return null.
     */
    private RtcEngine mRtcEngine;
    private RtmClient mRtmClient;
    private RtmCallManager mRtmCallManager;
    private GlobalUtils globalUtils;
    // Set when a failed login has fetched a new token; a login that fails again with it, a lasting
    // failure, is not retried. A successful login clears it.
    private boolean loginRetried;

    /**
     * The order matters: initRtmCallManager reads mRtmClient, so running it before initRtmClient
     * would leave the call manager null. Nothing here logs in; that starts with
     * networkGetAgoraToken.
     */
    public AgoraEngineManager() {
        globalUtils = new GlobalUtils();
        initVideoCallRtcEngine();//RTC视频通话
        initRtmClient();//RTM一对一消息
        initRtmCallManager();//RTM呼叫管理
    }

    /**
     * Skipped entirely when the RTM client failed to build; call invitation events from the SDK go
     * to RtmClientCallResult.
     */
    private void initRtmCallManager() {
        if (mRtmClient != null) {
            mRtmCallManager = mRtmClient.getRtmCallManager();
            mRtmCallManager.setEventListener(new RtmClientCallResult());//事件回调在这里
            UIHelper.log("agora-->初始化RtmCallManager成功.");
        }
    }

    /**
     * Failures are caught and logged so the RTM setup in the constructor still runs. If create
     * succeeds but a later setting throws, mRtcEngine is kept and the remaining settings,
     * including the log file, are not applied.
     */
    private void initVideoCallRtcEngine() {
        try {
            mRtcEngine = RtcEngine.create(App.mContext, "YOUR_AGORA_APP_ID", new RtcClientResult());//设置事件回调
            mRtcEngine.enableVideo();//激活视频模式
            mRtcEngine.enableFaceDetection(true);//开启人脸识别
            mRtcEngine.adjustPlaybackSignalVolume(200);
            mRtcEngine.adjustRecordingSignalVolume(200);
            mRtcEngine.setBeautyEffectOptions(true, new BeautyOptions());
            // Encodes at 640x360 and 15 frames per second, with the orientation fixed to portrait.
            mRtcEngine.setVideoEncoderConfiguration(
                    new VideoEncoderConfiguration(
                            VideoEncoderConfiguration.VD_640x360,
                            VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15,
                            0,
                            VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT
                    )
            );
            mRtcEngine.setLogFile(SDCard.rtcLogFilePath());
            UIHelper.log("agora-->初始化视频通话RtcEngine成功.");
        } catch (Exception e) {
            UIHelper.log("agora-->初始化视频通话RtcEngine异常:" + e.getMessage());
        }
    }

    /**
     * The client is kept only if createInstance returns; a throw leaves mRtmClient null, which
     * later turns the call manager setup, login and logout into no-ops.
     */
    private void initRtmClient() {
        try {
            mRtmClient = RtmClient.createInstance(App.mContext, "YOUR_AGORA_APP_ID", new RtmClientResult() {
                // An expired token starts a fresh fetch for the current user, passing the reason
                // text to the task; with an empty user id nothing is fetched. This path neither
                // reads nor changes loginRetried.
                @Override
                public void onTokenExpired() {
                    UIHelper.log("agora-->Token已过期.");
                    String uId = AppUserManager.Instance().getUserId();
                    if (!StringUtils.isEmpty(uId)) {
                        networkGetAgoraToken(uId, "Token已过期");
                    }
                }

                // Only logs: states 1 to 5 each get a message plus the reason text, other states
                // log nothing, and no reconnect is started here.
                @Override
                public void onConnectionStateChanged(int state, int reason) {
                    if (state == 1) {
                        UIHelper.log("agora-->SDK未连接到RTM系统,开始重新连接." + getAgoraStateChangeReason(reason));
                    } else if (state == 2) {
                        UIHelper.log("agora-->正在登陆声网RTM系统." + getAgoraStateChangeReason(reason));
                    } else if (state == 3) {
                        UIHelper.log("agora-->成功登陆声网RTM系统." + getAgoraStateChangeReason(reason));
                    } else if (state == 4) {
                        UIHelper.log("agora-->网络中断,正在尝试自动重连RTM系统." + getAgoraStateChangeReason(reason));
                    } else if (state == 5) {
                        UIHelper.log("agora-->停止登录RTM系统." + getAgoraStateChangeReason(reason));
                    }
                }

                // Only the message text is logged; peerId is not used.
                @Override
                public void onMessageReceived(final RtmMessage message, final String peerId) {
                    UIHelper.log("agora-->Rtm-->onMessageReceived-->" + message.getText());
                    //接收到消息都是在这里
                }

                // Maps reason codes 1 to 6 to text; any other code returns the
                // StringUtils.emptyFormat() value unchanged.
                private String getAgoraStateChangeReason(int reasonCode) {
                    String reason = StringUtils.emptyFormat();
                    switch (reasonCode) {
                        case 1:
                            reason = "正在登录RTM系统.";
                            break;
                        case 2:
                            reason = "登录RTM系统成功.";
                            break;
                        case 3:
                            reason = "登录RTM系统失败.";
                            break;
                        case 4:
                            reason = "登录RTM系统超过6秒,停止登录.";
                            break;
                        case 5:
                            reason = "与RTM系统的连接被中断.";
                            break;
                        case 6:
                            reason = "用户已调用logout()方法登出RTM系统.";
                            break;
                    }
                    return reason;
                }
            });
            mRtmClient.setLogFile(SDCard.rtmLogFilePath());
            UIHelper.log("agora-->初始化RtmClient成功.");
        } catch (Exception e) {
            UIHelper.log("agora-->初始化RtmClient异常:" + e.getMessage());
        }
    }

    /**
     * 去连接声网,没有Token时先向服务器获取
     */
    private void connectAgora(final String userId, String token) {
        // With no RTM client the call does nothing: no fetch, no login and no log.
        if (mRtmClient != null) {
            // An empty token goes back to the fetch instead of logging in, and login waits for
            // that fetch's callback; this path does not touch loginRetried.
            if (StringUtils.isEmpty(token)) {
                networkGetAgoraToken(userId, "没有获取到声网Token");
                return;
            }
            mRtmClient.login(token, userId, new ResultCallback() {
                @Override
                public void onSuccess(Object result) {
                    loginRetried = false;
                    UIHelper.log("agora-->声网RTM连接成功.");
                }

                @Override
                public void onFailure(ErrorInfo errorInfo) {
                    String error = getErrorValue(errorInfo.getErrorCode());
                    // Any failure code other than OK or already-logged-in fetches a new token and
                    // logs in again, once: if that login fails too, no further round starts.
                    if (errorInfo.getErrorCode() != LOGIN_ERR_CODE.LOGIN_ERR_OK.swigValue() && errorInfo.getErrorCode() != LOGIN_ERR_CODE.LOGIN_ERR_ALREADY_LOGGED_IN.swigValue() && !loginRetried) {
                        loginRetried = true;
                        networkGetAgoraToken(userId, error);
                    }
                    UIHelper.log("agora-->声网RTM连接失败." + error);
                }

                // Compares against each LOGIN_ERR_CODE value in turn; an unlisted code yields the
                // StringUtils.emptyFormat() value, and that text is what the retry passes to the
                // token task.
                private String getErrorValue(int errorCode) {
                    String error = StringUtils.emptyFormat();
                    if (errorCode == LOGIN_ERR_CODE.LOGIN_ERR_OK.swigValue()) {
                        error = "登录成功.";
                    } else if (errorCode == LOGIN_ERR_CODE.LOGIN_ERR_REJECTED.swigValue()) {
                        error = "登录被服务器拒绝.";
                    } else if (errorCode == LOGIN_ERR_CODE.LOGIN_ERR_INVALID_ARGUMENT.swigValue()) {
                        error = "无效的登录参数.";
                    } else if (errorCode == LOGIN_ERR_CODE.LOGIN_ERR_INVALID_APP_ID.swigValue()) {
                        error = "App ID 无效.";
                    } else if (errorCode == LOGIN_ERR_CODE.LOGIN_ERR_INVALID_TOKEN.swigValue()) {
                        error = "Token 无效.";
                    } else if (errorCode == LOGIN_ERR_CODE.LOGIN_ERR_TOKEN_EXPIRED.swigValue()) {
                        error = "Token 已过期，登录被拒绝.";
                    } else if (errorCode == LOGIN_ERR_CODE.LOGIN_ERR_NOT_AUTHORIZED.swigValue()) {
                        error = "Token 验证失败.";
                    } else if (errorCode == LOGIN_ERR_CODE.LOGIN_ERR_ALREADY_LOGGED_IN.swigValue()) {
                        error = "用户已登录，或已正在登录 Agora RTM 系统.";
                    } else if (errorCode == LOGIN_ERR_CODE.LOGIN_ERR_TIMEOUT.swigValue()) {
                        error = "登录超时。目前的超时设置为 6 秒。你需要再次登录.";
                    } else if (errorCode == LOGIN_ERR_CODE.LOGIN_ERR_TOO_OFTEN.swigValue()) {
                        error = "登录或登出过于频繁.";
                    } else if (errorCode == LOGIN_ERR_CODE.LOGIN_ERR_NOT_INITIALIZED.swigValue()) {
                        error = "SDK 未完成初始化.";
                    }
                    return error;
                }
            });
        }
    }

    /**
     * 服务器获取声网Token
     */
    public void networkGetAgoraToken(String uId, String error) {
        // Public entry point to the login loop: uId and error are the task's two parameters, and
        // the listener feeds the token straight into connectAgora. THREAD_POOL_EXECUTOR lets the
        // fetch run beside other AsyncTasks instead of waiting in the default serial queue.
        UIHelper.log("agora-->服务器获取声网Token.");
        new AgoraTokenAsyncTask(new AgoraTokenAsyncTask.AgoraTokenListener() {
            @Override
            public void getAgoraToken(String token) {
                UIHelper.log("agora-->获取到声网token.");
                connectAgora(uId, token);
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, uId, error);
    }

    public RtcEngine getmRtcEngine() {
        return mRtcEngine;
    }

    public RtmClient getmRtmClient() {
        return mRtmClient;
    }

    public RtmCallManager getmRtmCallManager() {
        return mRtmCallManager;
    }

    /**
     * Only logs out of RTM, with no callback for the result; the RTC engine, the call manager, the
     * singleton and loginRetried are left as they are.
     */
    public void release() {
        if (mRtmClient != null) {
            mRtmClient.logout(null);
        }
    }

    public GlobalUtils getGlobalUtils() {
        return globalUtils;
    }

    /**
     * Gift cache callback: a null or missing file does nothing; otherwise the file name minus its
     * last extension is passed to the gift play screen as svgaName.
     */
    @Override
    public void onPostExecute(File file) {
        if (file != null && file.exists()) {
            String name = file.getName();
            // For example, rose.svga gives rose and gift.v2.svga gives gift.v2, since only the
            // text from the last dot on is cut.
            String svgaName = name.substring(0, name.lastIndexOf("."));
            ARouter.getInstance().build("/interact/GiftPlayActivity")
                    .withString("svgaName", svgaName)
                    .navigation();
        }
    }
}
