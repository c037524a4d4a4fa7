/*
 * Chooses app-specific storage directories, preferring external storage and falling back to
 * internal storage, and builds media file names from the current time. Every method reads
 * App.mContext, so it must be set before any call. The log paths build on getFilePath and follow
 * the same choice.
 */
package com.elvirio.studio.library.utils;

import android.os.Environment;

import com.elvirio.studio.library.application.App;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SDCard {

    /**
     * True when external media is mounted, or when primary external storage is built in rather
     * than removable. In the latter case the external getters may still return null, which the
     * callers handle by falling back.
     */
    private static boolean SDCardExist() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())//外卡存在
                || !Environment.isExternalStorageRemovable();//内卡
    }

    public static String getCachePath() {
        if (SDCardExist()) {
            // May be null when external storage is unavailable, as in getFilePath.
            File externalCacheDir = App.mContext.getExternalCacheDir();
            if (externalCacheDir != null)
                return externalCacheDir.getAbsolutePath();
        }
        return App.mContext.getCacheDir().getAbsolutePath();//data/data/包名/cache
    }

    public static String getFilePath() {
        if (SDCardExist()) {
            File externalFilesDir = App.mContext.getExternalFilesDir(null);
            if (externalFilesDir != null)
                return externalFilesDir.getAbsolutePath();//sdcard/android/data/包名/files
        }
        return App.mContext.getFilesDir().getAbsolutePath();//data/data/包名/files
    }

    public static String getImageName() {
        // The name is the MD5 of the time to the second. Two calls in the same second give the
        // same name, and an image and a video from that second differ only in extension. The fixed
        // Locale.CHINA keeps the formatted digits, and so the hash, independent of device locale.
        String date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.CHINA).format(new Date());
        return Tools.md5(date) + ".jpg";
    }

    public static String getVideoName() {
        String date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.CHINA).format(new Date());
        return Tools.md5(date) + ".mp4";
    }

    public static String rtcLogFilePath() {
        // Both log files go in the files directory rather than the cache directory.
        return new File(getFilePath(), "agora-rtc.log").getAbsolutePath();
    }

    public static String rtmLogFilePath() {
        return new File(getFilePath(), "agora-rtm.log").getAbsolutePath();
    }
}
