/*
 * IntentService that takes a CallStatusInfo from the intent and posts it, as Gson JSON, to the
 * video-chat search endpoint. On a response with success true and code 200 it logs the result and
 * posts a FindCoinsEvent on EventBusManager. Every other outcome goes to onError and is only
 * logged. On API 26 and above, onCreate registers a low-importance notification channel and calls
 * startForeground before any intent is handled.
 */
package com.elvirio.studio.interact.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;

import com.elvirio.studio.interact.entity.CallStatusInfo;
import com.elvirio.studio.library.BuildConfig;
import com.elvirio.studio.library.event.FindCoinsEvent;
import com.elvirio.studio.library.manager.EventBusManager;
import com.elvirio.studio.library.network.OkHttpManager;
import com.elvirio.studio.library.utils.AesEncryptUtils;
import com.elvirio.studio.library.utils.StringUtils;
import com.elvirio.studio.library.utils.Tools;
import com.elvirio.studio.library.utils.UIHelper;
import com.google.gson.Gson;

import okhttp3.Response;

import org.json.JSONObject;

public class CallReportService extends IntentService {

    /**
     * CHANNEL_ID identifies the notification channel, and CHANNEL_NAME is the label shown for it.
     */
    public static final String CHANNEL_ID = "CallReportService";
    public static final String CHANNEL_NAME = "CallReportChannel";

    public CallReportService() {
        super("CallReportService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Below API 26 no channel is created and startForeground is not called, so the service
        // runs as an ordinary background service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);
            Notification.Builder builder = new Notification.Builder(getApplicationContext(), CHANNEL_ID);
            Notification notification = builder.build();
            startForeground(1, notification);
        }

    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The record is read from the "callStatusInfo" extra and then serialized by Gson as it is.
        CallStatusInfo callStatusInfo = intent.getParcelableExtra("callStatusInfo");

        String url = Tools.getCompleteUrl("api/user/search/video_chat");
        String json = new Gson().toJson(callStatusInfo);

        OkHttpManager httpManager = new OkHttpManager();

        // onHandleIntent runs on the IntentService worker thread, so this network call is made off
        // the main thread.
        httpManager.postSync(url, json, true, new OkHttpManager.ResultCallback() {
            @Override
            public void onError(Exception e) {
                // e can be null because onResponse itself calls onError(null) on non-success
                // replies. In that case StringUtils.emptyFormat() is logged in place of the
                // exception text.
                UIHelper.log("network request error:(call)" + (e == null ? StringUtils.emptyFormat() : e.toString())
                        + "--" + callStatusInfo.getEvent() + "--" + callStatusInfo.getChannelId());
            }

            @Override
            public void onResponse(Response response) {
                UIHelper.log("network request response:(call)" + response.message());
                if (response.isSuccessful()) {
                    try {
                        String string = response.body().string();
                        JSONObject resultJson = new JSONObject(string);
                        // optInt and optBoolean give 0 and false when a field is missing. A body
                        // without code or success is therefore treated as a failure.
                        int code = resultJson.optInt("code");
                        String data = resultJson.optString("data");
                        boolean success = resultJson.optBoolean("success");
                        // Both checks must pass. For example, {"success":true,"code":500} goes to
                        // onError(null).
                        if (success && code == 200) {
                            // data is decrypted only when BuildConfig.ALLOW_ENCRYPTION is set, and
                            // it is used only in this log line.
                            UIHelper.log("network request result:(call)" + (BuildConfig.ALLOW_ENCRYPTION ? AesEncryptUtils.aesDecrypt(data, "YOUR_AES_KEY") : data)
                                    + "--" + callStatusInfo.getEvent() + "--" + callStatusInfo.getChannelId());
                            FindCoinsEvent findCoinsEvent = new FindCoinsEvent();
                            // The event carries no data; it only signals that the report was
                            // accepted.
                            EventBusManager.Instance().post(findCoinsEvent);
                        } else {
                            onError(null);
                        }
                    } catch (Exception e) {
                        // Failures while reading the body, parsing the JSON or decrypting all end
                        // up in this single log path.
                        onError(e);
                    }
                } else {
                    onError(null);
                }
            }

        });
    }
}
