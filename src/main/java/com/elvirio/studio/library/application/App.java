/*
 * Sets up the app's process-wide services when the Application is created: statistics, location,
 * the local data manager, AppsFlyer attribution, ARouter, Rong IM with its push settings, message
 * types and extension modules, and Amplify's Cognito and S3 plugins. It then reads the advertising
 * id on a background thread. It also creates, on demand, one shared video cache proxy per
 * application. connectRong drives the chat login: without a token it asks the server for one
 * through registerRongYunUserInfo, which calls back into connectRong; with a token it tags the
 * analytics libraries with the user id and connects. Concrete subclasses supply splash restart and
 * RTM login.
 */
package com.elvirio.studio.library.application;

import android.content.Context;
import android.os.AsyncTask;

import androidx.multidex.MultiDexApplication;

import com.elvirio.studio.library.R;
import com.elvirio.studio.library.entity.Result;
import com.elvirio.studio.library.event.RongUserEvent;
import com.elvirio.studio.library.listener.OnReceiveMessageWrapperListener;
import com.elvirio.studio.library.manager.AppDataManager;
import com.elvirio.studio.library.manager.AppLocationManager;
import com.elvirio.studio.library.manager.AppUserManager;
import com.elvirio.studio.library.manager.EventBusManager;
import com.elvirio.studio.library.manager.ThinkingStatisticsManager;
import com.elvirio.studio.library.network.OkHttpManager;
import com.elvirio.studio.library.rong.AppExtensionModule;
import com.elvirio.studio.library.rong.CustomizeMessage;
import com.elvirio.studio.library.rong.CustomizeMessageItemProvider;
import com.elvirio.studio.library.rong.ImageMessageItemProvider;
import com.elvirio.studio.library.rong.SightExtensionModule;
import com.elvirio.studio.library.utils.AdvertisingIdClient;
import com.elvirio.studio.library.utils.StringUtils;
import com.elvirio.studio.library.utils.Tools;
import com.elvirio.studio.library.utils.UIHelper;
import com.alibaba.android.arouter.launcher.ARouter;
import com.amplifyframework.AmplifyException;
import com.amplifyframework.auth.cognito.AWSCognitoAuthPlugin;
import com.amplifyframework.core.Amplify;
import com.amplifyframework.storage.s3.AWSS3StoragePlugin;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerProperties;
import com.danikula.videocache.HttpProxyCacheServer;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;

import io.rong.imkit.DefaultExtensionModule;
import io.rong.imkit.IExtensionModule;
import io.rong.imkit.RongExtensionManager;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus;
import io.rong.imlib.model.UserInfo;
import io.rong.push.RongPushClient;
import io.rong.push.pushconfig.PushConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 自定义APP
 *
 */
public abstract class App extends MultiDexApplication {
    /**
     * Written from the background thread started by findGaId, so it is null until that lookup
     * finishes and stays null when no ad info comes back.
     */
    public static String gaId;

    /**
     * Set at the start of onCreate so that static callers can reach the application context once
     * the app exists.
     */
    public static Context mContext;
    /**
     * Built on the first getProxy call rather than in onCreate.
     */
    private HttpProxyCacheServer proxy;

    // 初始化
    @Override
    public void onCreate() {
        super.onCreate();
        mContext = super.getApplicationContext();

        // 初始化配置
        ThinkingStatisticsManager.Instance();   // think
        AppLocationManager.Instance().startLocation();
        AppDataManager.Instance().getReadableDatabase();
        initAppsFlyer(); // 初始化AppsFlyer
        initARouter();   // 路由
        initRongIM();    // 初始化融云IM
        initAwsS3();    // 初始化 Amazon AWS3
        // Runs last; onCreate does not wait for it, so gaId may still be null afterwards.
        findGaId();
    }

    private void findGaId() {
        // The lookup runs on its own thread, keeping it off the main thread during startup.
        new Thread(new Runnable() {
            @Override
            public void run() {
                AdvertisingIdClient.AdInfo advertisingIdInfo = AdvertisingIdClient
                        .getAdvertisingIdInfo(App.this.getApplicationContext());
                if (advertisingIdInfo != null) {
                    gaId = advertisingIdInfo.getId();
                }
            }
        }).start();
    }

    /**
     * The context must belong to this App, since its application context is cast to App. The first
     * call builds the proxy, and later calls return the same instance.
     */
    public static HttpProxyCacheServer getProxy(Context context) {
        App app = (App) context.getApplicationContext();
        return app.proxy == null ? (app.proxy = app.newProxy()) : app.proxy;
    }

    private HttpProxyCacheServer newProxy() {
        return new HttpProxyCacheServer.Builder(this)
                .maxCacheSize(1024 * 1024 * 1024)       // 1Gb for cache
                .build();
    }

    public abstract void exitAppStartSplash();

    public abstract void loginRtmClient(String rtmToken);

    /**
     * 初始化AppsFlyer
     */
    private void initAppsFlyer() {
        // 初始化 AppsFlyer
        String devKey = super.getString(R.string.appsflyer_key);
        // init has to come before start; the null argument registers no conversion data listener.
        AppsFlyerLib.getInstance().init(devKey, null, getApplicationContext());
        AppsFlyerLib.getInstance().start(this);
        AppsFlyerLib.getInstance().setDebugLog(false);
    }

    /**
     * 初始化Amazon AWS3
     */
    private void initAwsS3() {
        // Both plugins are added before configure. Any AmplifyException is only logged, so startup
        // continues without auth or storage.
        try {
            // Add these lines to add the AWSCognitoAuthPlugin and AWSS3StoragePlugin plugins
            Amplify.addPlugin(new AWSCognitoAuthPlugin());
            Amplify.addPlugin(new AWSS3StoragePlugin());
            Amplify.configure(super.getApplicationContext());

            UIHelper.log("Initialized Amplify");
        } catch (AmplifyException error) {
            UIHelper.log("Could not initialize Amplify:" + error);
        }
    }

    private void initRongIM() {
        // The push config is set before RongIM.init, so FCM delivery is in place when the client
        // starts.
        RongPushClient.setPushConfig(new PushConfig.Builder()
                .enableFCM(true)
                .build());

        // init comes before the message type, provider and template registrations below, which all
        // act on the initialised kit.
        RongIM.init(this, "YOUR_RONG_APP_KEY");

        // 注册自定义消息格式
        RongIM.registerMessageType(CustomizeMessage.class);

        // The provider below returns null and posts an event instead. true asks the kit to cache
        // user info it receives later.
        RongIM.setUserInfoProvider(new UserInfoProvider(), true);

        RongIM.getInstance();
        // These item providers tell the chat UI how to render image messages and the custom
        // message type registered above.
        RongIM.registerMessageTemplate(new ImageMessageItemProvider());

        RongIM.getInstance();
        RongIM.registerMessageTemplate(new CustomizeMessageItemProvider());
        // 注册自定义消息格式 END

        // 融云自定义：小视频插件
        RongExtensionManager.getInstance().registerExtensionModule(new SightExtensionModule());

        // Called after the sight module is added; only the default module is swapped out, so the
        // sight module stays registered.
        registerExtensionPlugin();
    }

    /**
     * 融云，移除默认的扩展功能
     */
    private void registerExtensionPlugin() {
        // Finds the first DefaultExtensionModule and replaces it with AppExtensionModule. If the
        // list is null or holds no default module, nothing is unregistered or added.
        List<IExtensionModule> moduleList = RongExtensionManager.getInstance().getExtensionModules();
        IExtensionModule defaultModule = null;
        if (moduleList != null) {
            for (IExtensionModule module : moduleList) {
                if (module instanceof DefaultExtensionModule) {
                    defaultModule = module;
                    break;
                }
            }
            if (defaultModule != null) {
                RongExtensionManager.getInstance().unregisterExtensionModule(defaultModule);
                RongExtensionManager.getInstance().registerExtensionModule(new AppExtensionModule());
            }
        }
    }

    /**
     * Answers Rong's user info lookups by posting a RongUserEvent for the id. It always returns
     * null, so the kit gets no info from the return value itself.
     */
    private class UserInfoProvider implements RongIM.UserInfoProvider {

        @Override
        public UserInfo getUserInfo(String userId) {
            // 获取融云UserInfo
            EventBusManager.Instance().post(new RongUserEvent(userId));
            return null;
        }

    }

    /**
     * Asks the server for a new Rong token for userId and connects with it if one arrives. The
     * request runs on the thread pool in doInBackground, and connectRong is called from
     * onPostExecute on the main thread.
     */
    private void registerRongYunUserInfo(final String userId) {
        UIHelper.log("重新向服务端注册融云信息.");

        new AsyncTask<Void, Integer, String>() {

            @Override
            protected String doInBackground(Void... params) {

                String url = Tools.getCompleteUrl("api/rongyun/register");

                Map<String, Object> map = new HashMap<>();
                map.put("param", userId);
                // The request body is the JSON object {"param": userId}.
                String content = new Gson().toJson(map);
                Result result = new OkHttpManager().postSync(url, content, true);

                // The token is kept only when the call succeeded and the code is 200; otherwise
                // null is returned, and onPostExecute ignores it.
                if (result.isSuccess() && result.getCode() == 200) {
                    return result.getData();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String rongToken) {
                // An empty token stops here, because passing it on would make connectRong call
                // this method again.
                if (!StringUtils.isEmpty(rongToken)) {
                    connectRong(rongToken, userId);
                }
                super.onPostExecute(rongToken);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 初始化ARouter
     */
    private void initARouter() {
        ARouter.init(this);
    }

    @Override
    public void onTerminate() {
        // 程序终止的时候执行
        super.onTerminate();
        // Android calls onTerminate only in emulated processes, so on real devices this router
        // cleanup does not run.
        ARouter.getInstance().destroy();//销毁路由
    }

    /**
     * 连接融云
     *
     * @param token
     */
    public void connectRong(String token, final String userId) {
        // Does nothing without a user id. It also skips the connect when Rong is already connected
        // or connecting; for example, status CONNECTING returns with no change.
        if (StringUtils.isEmpty(userId)) {
            return;
        }
        ConnectionStatus status = RongIMClient.getInstance().getCurrentConnectionStatus();
        if (!(status == ConnectionStatus.CONNECTED || status == ConnectionStatus.CONNECTING)) {
            // Without a token, it fetches one from the server, and registerRongYunUserInfo calls
            // back here with the result.
            if (StringUtils.isEmpty(token)) {
                registerRongYunUserInfo(userId);
            } else {
                // The Firebase user id is set only when AppsFlyer has no AppUserId stored.
                if (StringUtils.isEmpty(AppsFlyerProperties.getInstance()
                        .getString("AppUserId"))) {
                    // 使用 Firebase 报告事件，作为分析使用
                    FirebaseAnalytics.getInstance(this)
                            .setUserId(userId);
                }

                ThinkingStatisticsManager.Instance()
                        .setLoginUserId(userId);

                AppsFlyerLib.getInstance()
                        .setCustomerUserId(userId);
                // AppsFlyer's additional data carries the statistics distinct id and the user id
                // under ta_distinct_id and ta_account_id.
                String thinkDistinctId = ThinkingStatisticsManager.Instance()
                        .getDistinctId();
                Map<String, Object> data = new HashMap<>();
                data.put("ta_distinct_id", thinkDistinctId);
                data.put("ta_account_id", userId);
                AppsFlyerLib.getInstance()
                        .setAdditionalData(data);

                // Connects only in the process whose name equals the package name. Other processes
                // still set the analytics ids above but skip the connect.
                if (getApplicationInfo().packageName.equals(Tools.getCurProcessName())) {
                    RongIM.connect(token, new RongIMClient.ConnectCallback() {

                        /**
                         * 连接融云成功
                         * @param userID 当前 token 对应的用户 id
                         */
                        @Override
                        public void onSuccess(String userID) {
                            // Push content display, the unread and new-message icons and the
                            // receive listener are applied on every successful connect, so a
                            // reconnect reapplies them.
                            setPushContentShowStatus();
                            RongIM.getInstance().enableUnreadMessageIcon(true);
                            RongIM.getInstance().enableNewComingMessageIcon(true);
                            RongIM.setOnReceiveMessageListener(new OnReceiveMessageWrapperListener());
                            UIHelper.log("连接融云成功：userId " + "当前 token 对应的用户 id = " + userID);
                        }

                        /**
                         * 连接融云失败
                         * @param errorCode 错误码，可到官网 查看错误码对应的注释
                         */
                        @Override
                        public void onError(RongIMClient.ConnectionErrorCode errorCode) {
                            // An incorrect-token error re-registers only when the rejected token
                            // equals the one AppUserManager has stored. Other errors are only
                            // logged, with no retry.
                            if (errorCode.equals(RongIMClient.ConnectionErrorCode.RC_CONN_TOKEN_INCORRECT)) {
                                String storedToken = AppUserManager.Instance()
                                        .getRyToken();
                                if (token.equals(storedToken)) {
                                    registerRongYunUserInfo(userId);
                                }
                            } else {
                                UIHelper.log("连接融云失败：errorCode 错误码，可到官网 查看错误码对应的注释。" + errorCode.getValue());
                            }
                        }

                        /**
                         * 连接消息数据库打开状态
                         * @param databaseOpenStatus 数据库打开状态.
                         */
                        @Override
                        public void onDatabaseOpened(RongIMClient.DatabaseOpenStatus databaseOpenStatus) {
                            // Statuses other than success and error are ignored.
                            if (databaseOpenStatus == RongIMClient.DatabaseOpenStatus.DATABASE_OPEN_SUCCESS) {
                                UIHelper.log("消息数据库打开成功.");
                            } else if (databaseOpenStatus == RongIMClient.DatabaseOpenStatus.DATABASE_OPEN_ERROR) {
                                UIHelper.log("消息数据库打开失败.");
                            }
                        }

                        private void setPushContentShowStatus() {
                            // true turns on showing message content in push notifications; null
                            // passes no result callback.
                            RongIMClient.getInstance().setPushContentShowStatus(true, null);
                        }
                    });
                }

            }

        }
    }

}
