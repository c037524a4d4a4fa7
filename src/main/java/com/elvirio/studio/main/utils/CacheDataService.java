/*
 * Downloads one file per received intent into a folder under the app cache directory and skips any
 * file that already exists. onCreate runs first; on Android 8.0 and later it places the service in
 * the foreground on a low-importance channel. onHandleIntent then reads a DownLoadInfo extra,
 * builds the path with getTargetFile and copies the HTTP body into it. As an IntentService,
 * intents are handled one at a time on a worker thread.
 */
package com.elvirio.studio.main.utils;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.elvirio.studio.library.application.App;
import com.elvirio.studio.library.utils.UIHelper;
import com.elvirio.studio.main.R;
import com.elvirio.studio.main.entitiy.DownLoadInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class CacheDataService extends IntentService {

    /**
     * Used both as the worker thread name passed to super and as the notification channel id.
     */
    public static final String CHANNEL_ID_STRING = "CacheDataService";

    public CacheDataService() {
        super(CHANNEL_ID_STRING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        String channelName = getString(R.string.app_name);
        // Channels and this startForeground call apply only from API 26. Below that, the service
        // runs without a foreground notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID_STRING, channelName, importance);
            notificationManager.createNotificationChannel(notificationChannel);
            Notification notification = new Notification.Builder(getApplicationContext(), CHANNEL_ID_STRING).build();
            startForeground(1, notification);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The extra must be present. A missing one leaves downLoadInfo null, and the next line
        // throws.
        DownLoadInfo downLoadInfo = intent.getParcelableExtra("downLoadInfo");
        File localFile = getTargetFile(downLoadInfo.getTargetUrl(), downLoadInfo.getFileName(), downLoadInfo.getCacheName());
        // Presence alone counts as cached. An existing file is never downloaded again or checked
        // for size.
        if (localFile.exists()) return;
        UIHelper.log("Cache_开始下载文件:" + downLoadInfo.getTargetName());

        InputStream is = null;
        OutputStream os = null;
        HttpURLConnection conn = null;
        try {
            URL url = new URL(downLoadInfo.getTargetUrl());
            conn = (HttpURLConnection) url.openConnection();
            // Any status other than 200 logs and returns before the output file is opened. No file
            // is created, so a later intent tries again.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                is = conn.getInputStream();
                os = new FileOutputStream(localFile);
                int len;
                byte[] buf = new byte[4096];
                while ((len = is.read(buf)) != -1) {
                    os.write(buf, 0, len);
                }
            } else {
                UIHelper.log("Cache_读取文件错误:" + downLoadInfo.getTargetName());
                return;
            }
        } catch (Exception e) {
            UIHelper.log("Cache_缓存文件异常:" + e.getMessage());
            // a copy cut short would pass the existence check above for good
            localFile.delete();
            return;
        } finally {
            try {
                if (is != null) is.close();
                if (os != null) os.close();
                if (conn != null) conn.disconnect();
            } catch (Exception e) {
                UIHelper.log("Cache_关闭数据流异常:" + e.getMessage());
                // a failed close ends the download without reporting success
                return;
            }
        }
        UIHelper.log("Cache_缓存文件成功:" + downLoadInfo.getTargetName());
    }

    private File getTargetFile(String url, String dirName, String cacheName) {
        // The suffix runs from the URL's last dot, dot included. For example, a URL ending
        // "/clip.mp4" with cacheName "intro" gives "intro.mp4". A URL with no dot makes
        // lastIndexOf return -1, and substring throws.
        String suffix = url.substring(url.lastIndexOf("."));
        String filePath = App.mContext.getCacheDir().getAbsolutePath();
        // The folder is created on demand under getCacheDir()/dirName; the surrounding slashes do
        // not change the resolved path.
        File dir = new File(filePath, "/" + dirName + "/");
        if (!dir.exists()) dir.mkdirs();
        return new File(dir, cacheName + suffix);
    }
}
