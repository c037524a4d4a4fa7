/*
 * IntentService that posts the anchorUserId extra, wrapped as {"param": anchorUserId}, to the
 * auto-call reject report endpoint. It uses a synchronous request with no callback, so the
 * response is ignored. On API 26 and above it runs in the foreground on a low-importance channel
 * named after the app.
 */
package com.elvirio.studio.interact.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;

import com.elvirio.studio.interact.R;
import com.elvirio.studio.library.BuildConfig;
import com.elvirio.studio.library.network.OkHttpManager;
import com.elvirio.studio.library.utils.Tools;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class FakeCallReportService extends IntentService {

    public static final String CHANNEL_ID_STRING = "FakeCallReportService";

    public FakeCallReportService() {
        super("FakeCallReportService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(
                    CHANNEL_ID_STRING, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(notificationChannel);
            Notification.Builder builder = new Notification.Builder(getApplicationContext(),
                    CHANNEL_ID_STRING);
            Notification notification = builder.build();
            startForeground(1, notification);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // The extra is read without a check, so its value, even if absent, is posted under "param"
        // as is.
        String anchorUserId = intent.getStringExtra("anchorUserId");
        String url = Tools.getCompleteUrl("api/auto_call/reject/report");

        OkHttpManager httpManager = new OkHttpManager();

        Map<String, Object> map = new HashMap<>();
        map.put("param", anchorUserId);
        // The encryption flag follows BuildConfig.ALLOW_ENCRYPTION, and the null callback means
        // neither the response nor any error is examined.
        httpManager.postSync(url, new Gson().toJson(map), BuildConfig.ALLOW_ENCRYPTION, null);
    }


}
