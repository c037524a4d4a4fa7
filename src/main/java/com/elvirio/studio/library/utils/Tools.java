/*
 * Static helpers for the Android app, with no state of their own. They cover date text shifted to
 * Los Angeles time, string values kept in one SharedPreferences file named "biu", MD5 hex digests,
 * resource ids looked up by name, resolving content and FileProvider URIs to file paths, turning
 * HTML links into in-app web launches, deep-link and ARouter navigation, and sending analytics
 * events to several trackers. Nearly every method reaches the application through the static
 * App.mContext, so it must be set before any of them runs. The typed getters read through
 * getDataParam, so every value is stored as a string and parsed on read.
 */
package com.elvirio.studio.library.utils;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.annotation.NonNull;

import com.elvirio.studio.library.BuildConfig;
import com.elvirio.studio.library.R;
import com.elvirio.studio.library.application.App;
import com.elvirio.studio.library.entity.BasicInfo;
import com.elvirio.studio.library.entity.MediaInfo;
import com.elvirio.studio.library.entity.WebInfo;
import com.elvirio.studio.library.manager.AppUserManager;
import com.elvirio.studio.library.manager.FirebaseStatisticsManager;
import com.elvirio.studio.library.manager.FlyerStatisticsManager;
import com.elvirio.studio.library.manager.ThinkingStatisticsManager;
import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Every member is static and the class keeps no fields, so calls from any thread share only the
 * preference file and App.mContext.
 */
public class Tools {

    /**
     * Returns null for a null or empty dateStr, or when the pattern rejects the start of the text.
     * A new formatter on each call uses the device's default zone and locale and avoids sharing a
     * SimpleDateFormat, which is not thread-safe.
     */
    public static Date getDate(String dateStr, String pat) {
        if (TextUtils.isEmpty(dateStr)) {
            return null;
        }
        SimpleDateFormat sdf = new SimpleDateFormat(pat);
        Date date;
        try {
            date = sdf.parse(dateStr);
        } catch (ParseException e) {
            return null;
        }
        return date;
    }

    /**
     * @param sourceTime
     * @param pat
     * @return
     * @methods 时差转换
     */
    public static String transformTime(String sourceTime, String pat) {
        // Returns null when getDate fails. Otherwise the shifted instant is formatted again with
        // the same pattern, so the input and output text share one layout.
        TimeZone zoneSource = TimeZone.getDefault();
        Date sourceDate = getDate(sourceTime, pat);

        TimeZone zoneLA = TimeZone.getTimeZone("America/Los_Angeles");
        if (sourceDate != null) {
            // The offset gap makes the parsed wall-clock text be read as Los Angeles time. For
            // example, with the device at UTC+8 and Los Angeles at UTC-8, offsetDiff is -57,600,000
            // ms. 08:00 therefore becomes 00:00 the next day on the device clock.
            int offsetDiff = zoneLA.getOffset(sourceDate.getTime()) - zoneSource.getOffset(sourceDate.getTime());
            // Subtracting the negative gap moves the instant later. The offsets are taken at the
            // parsed instant, so daylight-saving changes in either zone are counted for that date.
            Date laDate = new Date(sourceDate.getTime() - offsetDiff);
            return getDateStr(laDate, pat);
        } else {
            return null;
        }
    }

    /**
     * @param sourceTime
     * @param pat
     * @return
     * @methods 时差转换
     */
    public static long transformLongTime(String sourceTime, String pat) {
        // Performs the same shift as transformTime but returns epoch milliseconds. A result of 0
        // stands for empty or unparseable input.
        TimeZone zoneSource = TimeZone.getDefault();
        Date sourceDate = getDate(sourceTime, pat);

        TimeZone zoneLA = TimeZone.getTimeZone("America/Los_Angeles");
        if (sourceDate != null) {
            int offsetDiff = zoneLA.getOffset(sourceDate.getTime()) - zoneSource.getOffset(sourceDate.getTime());
            return new Date(sourceDate.getTime() - offsetDiff).getTime();
        } else {
            return 0;
        }
    }

    /**
     * The subtraction here runs device minus Los Angeles, the reverse of transformTime, so the
     * formatted text shows the current Los Angeles wall clock. For example, at UTC+8 against UTC-8
     * the gap is 57,600,000 ms, so a device time of 08:00 prints as 16:00 on the previous day.
     */
    public static String getDateZoneStr(String pat) {
        TimeZone zoneLA = TimeZone.getTimeZone("America/Los_Angeles");
        TimeZone zoneSource = TimeZone.getDefault();
        Date now = new Date();
        int offsetDiff = zoneSource.getOffset(now.getTime()) - zoneLA.getOffset(now.getTime());
        Date laDate = new Date(now.getTime() - offsetDiff);
        return getDateStr(laDate, pat);
    }

    /**
     * Uses a fixed month-day-year, 24-hour pattern, the same one transformTime(long) writes.
     */
    public static String transformTime(String sourceTime) {
        String pat = "MM-dd-yyyy HH:mm:ss";
        return transformTime(sourceTime, pat);
    }

    /**
     * @param time
     * @return
     * @methods 时间格式转换
     */
    public static String transformTime(long time) {
        // Formats epoch milliseconds in the device zone with no Los Angeles shift.
        Date date = new Date(time);
        String pat = "MM-dd-yyyy HH:mm:ss";
        return new SimpleDateFormat(pat).format(date);
    }

    /**
     * @param date
     * @return
     * @methods 格式化时间
     */
    public static String getDateStr(Date date, String pat) {
        // Formats in the device's default zone and locale; the date argument must be non-null.
        return new SimpleDateFormat(pat).format(date);
    }

    /**
     * @param pat
     * @return
     * @methods 获取指定格式当前时间
     */
    public static String getDateStr(String pat) {
        // Formats the current moment in the device zone.
        Date date = new Date();
        return new SimpleDateFormat(pat).format(date);
    }

    /**
     * @param dip
     * @return
     * @methods 根据手机分辨率从dp转成px
     */
    public static int dip2px(float dip) {
        // Multiplies by the screen density and adds 0.5 before the int cast truncates, so positive
        // values round to nearest. For example, 10 dp at density 2.75 gives 27.5 + 0.5 = 28.
        Resources resources = App.mContext.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        return (int) (dip * dm.density + 0.5f);
    }

    /**
     * @return
     * @methods : 获取当前应用进程名
     */
    public static String getCurProcessName() {
        // Matches this process's pid against the running-process list and returns null when no
        // entry matches.
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) App.mContext
                .getSystemService(Context.ACTIVITY_SERVICE);

        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager
                .getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    /**
     * Every key-data helper below goes through this one file. The framework keeps one instance per
     * name, and MODE_MULTI_PROCESS asks it to re-check the file for changes from other processes
     * when it is opened.
     */
    public static SharedPreferences getDataSp() {
        return App.mContext.getSharedPreferences("biu", Context.MODE_MULTI_PROCESS);
    }

    /**
     * 保存关键数据
     *
     * @param key
     * @param values
     */
    public static boolean updateDataSp(String key, String values) {
        // commit() writes synchronously and returns whether the write reached storage, which
        // becomes this method's result.
        return getDataSp().edit().putString(key, values).commit();
    }


    /**
     * 保存多个关键数据
     *
     * @param hashMap
     */
    public static boolean updateDataSp(HashMap<String, String> hashMap) {
        // All entries go through one editor and one commit, so they are written together. Per the
        // Editor contract, a null value removes that key rather than storing null.
        SharedPreferences.Editor edit = getDataSp().edit();
        for (String str : hashMap.keySet()) {
            String value = hashMap.get(str);
            edit.putString(str, value);
        }
        return edit.commit();
    }

    /**
     * Values are whatever was stored; everything this class writes is a String.
     */
    public static Map<String, ?> getDataParams() {
        return getDataSp().getAll();
    }

    /**
     * 获取关键数据
     *
     * @param key
     * @return
     */
    public static String getDataParam(String key) {
        // Returns null when the key is absent.
        return getDataSp().getString(key, null);
    }

    /**
     * Returns def only when the key is absent; a stored empty string is returned as is.
     */
    public static String getDataParam(String key, String def) {
        return getDataSp().getString(key, def);
    }

    /**
     * 清除所有存储的数据
     */
    public static boolean clearDataSp() {
        // Wipes every key in the "biu" file, including the domainName override read by
        // getCompleteUrl.
        return getDataSp().edit().clear().commit();
    }

    /**
     * 清除关键数据
     *
     * @param key
     */
    public static boolean removeDataSp(String key) {
        // Removing a key that is absent still commits and normally returns true.
        return getDataSp().edit().remove(key).commit();
    }

    /**
     * 获取long类型的关键数据
     *
     * @param key
     * @return
     */
    public static long getLongData(String key) {
        // Parses the stored text as a decimal long. A missing or empty value gives 0, and
        // non-numeric text throws NumberFormatException out of this method.
        String value = getDataParam(key);
        if (!StringUtils.isEmpty(value)) {
            return Long.parseLong(value);
        } else {
            return 0;
        }
    }

    /**
     * 获取int类型的关键数据
     *
     * @param key
     * @return
     */
    public static int getIntData(String key) {
        // Same rules as getLongData, and a stored number outside the int range also throws
        // NumberFormatException.
        String value = getDataParam(key);
        if (!StringUtils.isEmpty(value)) {
            return Integer.parseInt(value);
        } else {
            return 0;
        }
    }

    /**
     * 获取boolean类型的关键数据
     *
     * @param key
     * @return
     */
    public static boolean getBooleanData(String key) {
        // Boolean.parseBoolean is true only for "true", ignoring case, so a missing key or any
        // other text gives false.
        String value = getDataParam(key, "false");
        return Boolean.parseBoolean(value);
    }


    /**
     * 获取boolean类型的关键数据
     *
     * @param key
     * @return
     */
    public static boolean getBooleanData(String key, boolean def) {
        // The default is stored as text only for the absent-key case. Stored text other than
        // "true" still gives false, so def=true with "yes" stored returns false.
        String value = getDataParam(key, String.valueOf(def));
        return Boolean.parseBoolean(value);
    }


    /**
     * 返回字符串的MD5加密字符串
     *
     * @param source
     * @return
     */
    public static String md5(String source) {
        // A null source returns null. getBytes() uses the platform default charset, which is UTF-8
        // on Android.
        String signStr = null;
        if (source != null) {
            MessageDigest digest;

            try {
                digest = MessageDigest.getInstance("MD5");
                digest.update(source.getBytes());
                // Signum 1 reads the 16 digest bytes as a positive number, so a first byte of 0x80
                // or more does not add a minus sign.
                signStr = new BigInteger(1, digest.digest()).toString(16);
                // BigInteger.toString(16) drops leading zero digits; they are put back up to 32
                // characters.
                while (signStr.length() < 32) {
                    signStr = "0" + signStr;
                }
            } catch (NoSuchAlgorithmException e) {
                return null;
            }
        }
        return signStr;
    }

    /**
     * 根据FileProvider解析路径
     *
     * @param uri
     * @return
     */
    private static String getFPUriToPath(Uri uri) {
        // Drops the first path segment, the provider's path name, URL-decodes the rest and roots
        // it at "/". For example, "/root/storage/emulated/0/a%20b.jpg" becomes
        // "/storage/emulated/0/a b.jpg". With no second slash, indexOf gives -1 and the whole path
        // is kept.
        String encodedPath = uri.getEncodedPath();
        String fileName = encodedPath.substring(encodedPath.indexOf('/', 1) + 1);
        String decodedPath = Uri.decode(fileName);
        File rootFile = new File(File.separator, decodedPath);
        return rootFile.getAbsolutePath();
    }


    /**
     * 自定义标签处理html并让其可被点击
     */
    public static CharSequence getClickableHtml(String html, final boolean clickAble) {
        // Returns null for null or empty html. Otherwise the result keeps every span Html.fromHtml
        // produced (bold, colour and so on), and only link spans are replaced or removed.
        if (StringUtils.isEmpty(html)) {
            return null;
        }
        Spanned spannedText = Html.fromHtml(html);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(spannedText);
        int length = spannedText.length();
        URLSpan[] urlSpans = spannableStringBuilder.getSpans(0, length, URLSpan.class);
        // Each link gets its own ClickableSpan, and the anonymous class captures that link's
        // urlSpan, so taps open the matching URL.
        for (final URLSpan urlSpan : urlSpans) {
            int start = spannableStringBuilder.getSpanStart(urlSpan);
            int end = spannableStringBuilder.getSpanEnd(urlSpan);
            int flags = spannableStringBuilder.getSpanFlags(urlSpan);
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    WebInfo webInfo = new WebInfo(UIHelper.getString(R.string.lab_detail), urlSpan.getURL());
                    Uri uri = Uri.parse("biu://" + App.mContext.getApplicationInfo().processName).buildUpon()
                            .appendPath("NetWeb")
                            .appendPath("params".toLowerCase(Locale.US))
                            .appendQueryParameter("webInfoJson", new Gson().toJson(webInfo))
                            .build();
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    // The activity starts from the application context rather than an Activity,
                    // and Android requires FLAG_ACTIVITY_NEW_TASK for that.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    App.mContext.startActivity(intent);
                }
            };
            if (!clickAble) {
                clickableSpan = null;
            }
            // The ClickableSpan takes the URLSpan's place with the same range and flags, so a tap
            // opens the in-app web screen; when not clickable, the link is left as plain text.
            spannableStringBuilder.removeSpan(urlSpan);
            if (clickableSpan != null) {
                spannableStringBuilder.setSpan(clickableSpan, start, end, flags);
            }
        }
        return spannableStringBuilder;
    }


    /**
     * Checks the text after the last dot, ignoring case, with startsWith. "photo.GIF" and
     * "a.gif?x=1" are true. A path with no dot, or whose last dot sits in a directory name such as
     * "/dir.v2/file", is false.
     */
    public static boolean isGif(String filePath) {
        if (!StringUtils.isEmpty(filePath)) {
            int startIndex = filePath.lastIndexOf(".");
            if (startIndex != -1) {
                String format = filePath.substring(startIndex + 1).toLowerCase();
                return format.startsWith("gif");
            }
        }
        return false;
    }

    /**
     * On API 26 and later, java.time counts completed years. A birthday in the future gives zero
     * or a negative number on that path. A parse failure there is only logged, and control falls
     * through to the Calendar path below.
     */
    public static int getAgeByBirth(String birthday) {
        // 按年、月、日计算周岁 MM-dd-yyyy

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                DateTimeFormatter formatter = DateTimeFormatter.ofPattern("MM-dd-yyyy");
                LocalDate birthDate = LocalDate.from(formatter.parse(birthday));
                LocalDate now = LocalDate.now();
                Period period = Period.between(birthDate, now);
                return period.getYears();
            }
        } catch (Exception e) {
            UIHelper.log("日期生日转换失败:" + e.getMessage());
        }


        // Reached below API 26 or after the java.time parse threw. A null or unparseable birthday
        // lands in the catch and returns 0.
        int age = 0;
        SimpleDateFormat birthDateFormat = new SimpleDateFormat("MM-dd-yyyy");
        try {
            Date birthdayDate = birthDateFormat.parse(birthday);
            Calendar cal = Calendar.getInstance();

            // 出生日期晚于当前时间，无法计算
            Date nowDate = new Date();
            cal.setTime(nowDate);
            Calendar birthCalendar = Calendar.getInstance();
            birthCalendar.setTime(birthdayDate);
            if (birthCalendar.after(cal)) {
                return 0;
            }

            // The calendar-year difference, less one while this year's birthday is still to come,
            // as the java.time path counts completed years.
            age = cal.get(Calendar.YEAR) - birthCalendar.get(Calendar.YEAR);
            // Worked example: today 2024-03-10 and birth 03-15-2000 give 2024 - 2000 = 24. The
            // month is equal and day 10 < 15, so the result is 23.
            if (cal.get(Calendar.MONTH) < birthCalendar.get(Calendar.MONTH) || (cal.get(Calendar.MONTH) == birthCalendar.get(Calendar.MONTH)
                    && cal.get(Calendar.DAY_OF_MONTH) < birthCalendar.get(Calendar.DAY_OF_MONTH))) {
                age--;
            }
        } catch (Exception e) {
            return 0;
        }
        return age;
    }

    /**
     * @param second
     * @return
     * @methods 格式化通话时间
     */
    @SuppressLint("DefaultLocale")
    public static String formatDateTime(long second) {
        // Splits seconds into parts and folds whole days into hours, so days are never shown. For
        // example, 90061 gives "25:01:01", 3725 gives "01:02:05", 65 gives "01:05" and 7 gives
        // "00:07".
        long sec = second % 60;
        long min = (second % 3600) / 60;
        long hour = (second % 86400) / 3600;
        long day = second / 86400;
        String result;
        if (day > 0) {
            hour += day * 24;
            // Hours are zero-padded only below 10; values such as 25 or 100 print in full.
            result = (hour < 10 ? "0" + hour : hour) + ":"
                    + (min < 10 ? "0" + min : min) + ":"
                    + (sec < 10 ? "0" + sec : sec);
        } else if (hour > 0) {
            result = (hour < 10 ? "0" + hour : hour) + ":"
                    + (min < 10 ? "0" + min : min) + ":"
                    + (sec < 10 ? "0" + sec : sec);
        } else if (min > 0) {
            result = (min < 10 ? "0" + min : min) + ":"
                    + (sec < 10 ? "0" + sec : sec);
        } else {
            // A minutes field is always shown, even under one minute, so the output has at least
            // two fields.
            result = "00:" + (sec < 10 ? "0" + sec : sec);

        }
        return result;
    }

    /**
     * 根据名字获取对应mipmap图片的ID
     */
    public static int getResourceMipmapIDByName(String name) {
        // getIdentifier returns 0 for an unknown name, and the catch also turns any thrown
        // exception into 0.
        String packageName = App.mContext.getPackageName();
        int id = 0;
        try {
            id = App.mContext.getResources().getIdentifier(name, "mipmap", packageName);
        } catch (Exception ignored) {

        }
        return id;
    }

    /**
     * 根据名字获取对应drawable图片的ID
     */
    public static int getResourceDrawableIDByName(String name) {
        // Returns 0 for an unknown name. There is no catch here, unlike the mipmap and id lookups.
        String packageName = App.mContext.getPackageName();
        return App.mContext.getResources().getIdentifier(name, "drawable", packageName);
    }

    /**
     * 根据名字获取对应ID
     */
    public static int getResourceIdIDByName(String name) {
        // Looks up an id from the "id" resource type, with the same 0-on-failure rule as the
        // mipmap lookup.
        String packageName = App.mContext.getPackageName();
        int id = 0;
        try {
            id = App.mContext.getResources().getIdentifier(name, "id", packageName);
        } catch (Exception ignored) {

        }
        return id;
    }

    /**
     * 根据名字获取对应颜色ID
     */
    public static int getResourceColorIDByName(String name) {
        // Returns the color resource id, or 0 when the name is unknown, not the color value
        // itself.
        String packageName = App.mContext.getPackageName();
        return App.mContext.getResources().getIdentifier(name, "color", packageName);
    }

    /**
     * 拼接完整请求地址
     */
    public static String getCompleteUrl(String url) {
        String mainUrl = Tools.getDataParam("domainName");
        if (StringUtils.isEmpty(mainUrl)) {
            mainUrl = "https://www.api.example/service/";
        }
        return mainUrl + url;
    }


    /**
     * 获取缓存Key,添加了用户id (有些缓存跟用户有关，所以需要加上用户标识)
     */
    public static String getCacheKey(String key) {
        // Scopes a key per user: "gifts" with user "123" becomes "gifts_123". With no user id the
        // bare key is shared.
        String userId = AppUserManager.Instance().getUserId();
        if (StringUtils.isEmpty(userId)) {
            return key;
        } else {
            return key + "_" + userId;
        }
    }


    /**
     * Tries three sources in order: this app's own FileProvider URIs are decoded directly, other
     * URIs are queried through the ContentResolver, and FileUtils is the fallback when that query
     * yields nothing.
     */
    public static String getPathForUri(Uri uri) {
        String realPath;
        String packName = App.mContext.getPackageName();
        String authority = packName + ".FileProvider";
        // A URI with no authority gives null here, and equals treats that as a mismatch.
        if (authority.equals(uri.getAuthority())) {
            // 本应用FileProvider生成的uri
            realPath = getFPUriToPath(uri);
        } else {
            ContentResolver contentResolver = App.mContext.getContentResolver();
            realPath = getPath(contentResolver, uri);
            if (TextUtils.isEmpty(realPath)) {
                MediaInfo filePathResult = FileUtils.getFilePath(App.mContext, uri);
                if (filePathResult != null) {
                    realPath = filePathResult.getFilePath();
                }
            }
        }
        return realPath;
    }

    /**
     * A null URI gives null. Non-content schemes such as file return the URI path directly with no
     * query.
     */
    public static String getPath(ContentResolver contentResolver, Uri imageUri) {
        if (imageUri == null) {
            return null;
        }

        String path = null;
        if ("content".equals(imageUri.getScheme())) {
            Cursor cursor = null;
            try {
                // Reads only the first row's media DATA column. The finally block closes the
                // cursor even when the query or read throws.
                cursor = contentResolver.query(imageUri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    path = cursor.getString(column_index);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else {
            path = imageUri.getPath();
        }
        return path;
    }

    /**
     * Builds a RongIM UserInfo with a null portrait Uri when there is no avatar, and carries the
     * whole BasicInfo as JSON in the extra field. info must be non-null.
     */
    public static UserInfo getCacheRongUser(BasicInfo info) {
        String img = info.getAvatar();
        Uri uri = null;
        if (!StringUtils.isEmpty(img)) {
            uri = Uri.parse(img);
        }

        Gson gson = new Gson();
        String json = gson.toJson(info);

        UserInfo user = new UserInfo(info.getUserId(), info.getNickName(), uri);
        user.setExtra(json);
        return user;
    }


    /**
     * 删除与指定用户的私聊会话
     */
    public static void removeConversation(String userId) {
        // The removal runs asynchronously. Success and failure are only logged, and nothing
        // reaches the caller.
        RongIM.getInstance().removeConversation(Conversation.ConversationType.PRIVATE, userId,
                new RongIMClient.ResultCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean aBoolean) {
                        UIHelper.log("删除会话列表操作." + aBoolean.toString());

                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        UIHelper.log("删除会话列表失败." + errorCode);
                    }
                });
    }

    /**
     * 通过context判断当前app是不是在前台
     *
     * @param mContext
     * @return
     */
    public static boolean isAppOnForeground(Context mContext) {
        // A null context, or a null process list, returns false.
        if (mContext == null) {
            return false;
        }

        // Returns a list of application processes that are running on the device
        ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();

        if (appProcesses == null) {
            return false;
        }

        String packageName = mContext.getPackageName();
        // Only a process named exactly as the package counts, so secondary processes named
        // "package:suffix" never report foreground.
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (TextUtils.equals(packageName, appProcess.processName) && appProcess.importance
                    == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }

        return false;
    }


    /**
     * Opens a private chat with no extra query parameters.
     */
    public static void startChatActivity(String id, String img, String nickName) {
        startChatActivity(id, img, nickName, null);
    }

    /**
     * 私聊用户
     */
    public static void startChatActivity(String id, String img, String nickName, HashMap<String, String> params) {
        // Puts the name and avatar into RongIM's user cache before the chat screen opens. A null
        // Uri is used when img is empty.
        Uri uri = null;
        if (!StringUtils.isEmpty(img)) {
            uri = Uri.parse(img);
        }
        RongIM.getInstance().refreshUserInfoCache(new UserInfo(id, nickName, uri));
        startChatActivity(Conversation.ConversationType.PRIVATE, nickName, id, params);
    }

    /**
     * 启动聊天界面
     */
    public static void startChatActivity(Conversation.ConversationType type, String title, String targetId,
                                         HashMap<String, String> params) {
        Uri.Builder builder = Uri.parse("rong://" + App.mContext.getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation")
                .appendPath(type.getName().toLowerCase(Locale.US))
                .appendQueryParameter("title", title)
                .appendQueryParameter("targetId", targetId);

        if (params != null && params.size() > 0) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }

        Uri uri = builder.build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // App.mContext is not an Activity, so the new-task flag is required to start the screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        App.mContext.startActivity(intent);
    }


    /**
     * 跳转网页运营
     *
     * @param context
     * @param info
     */
    public static void startWebActivity(Context context, WebInfo info) {
        // Starts the activity with the caller's context and no FLAG_ACTIVITY_NEW_TASK, so the
        // context must be an Activity. The host of the URI is the app's process name.
        String json = new Gson().toJson(info);
        Uri.Builder builder = Uri.parse("biu://" + App.mContext.getApplicationInfo().processName).buildUpon()
                .appendPath("NetWeb")
                .appendPath("params".toLowerCase(Locale.US))
                .appendQueryParameter("webInfoJson", json);

        Uri uri = builder.build();

        context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }


    /**
     * Turns numeric entrance codes into analytics labels. The order of the cases does not matter,
     * and any unlisted code, such as 10 or 0, gives "Unknown".
     */
    public static String getEntrance(int from) {
        switch (from) {
            case 1:
                return "Random";
            case 2:
                return "Discover";
            case 3:
                return "Miss";
            case 4:
                return "Online";
            case 5:
                return "Video_Call";
            case 6:
                return "Card_Detail";
            case 8:
                return "Message";
            case 7:
                return "Push";
            case 9:
                return "Recommend_Anchor";
            case 11:
                return "New_Random";
            case 12:
                return "New_Discover";
            case 13:
                return "Live_Video";
            case 14:
                return "Free_Chat_Then_Charge";
            case 101:
                return "You_Like_Anchor";
            case 102:
                return "Back_Recommend";
            case 109:
                return "Anhor_Fake_Push";
            case 103:
                return "Consume_With_Anchor";
            case 104:
                return "Big_R_To_Anchor";
            case 105:
                return "Live_Video_Push_Call";
            case 106:
                return "Live_Video_Like_Anchor";
            case 107:
                return "Quality_Group";
            case 108:
                return "Free_Chat_On_Trial";
            case 33:
                return "New_Auto_Call";
            case 201:
                return "New_Auto_Call_Unlock";
            case 202:
                return "New_Auto_Call_Unanswered";
            case 203:
                return "New_Auto_Call_First_Recharge";
            case 204:
                return "New_Auto_Call_No_Call";
            case 205:
                return "New_Auto_Call_Not_Connected";
            case 206:
                return "New_Auto_Call_Repurchase";
            default:
                return "Unknown";
        }
    }

    /**
     * @param obj  用户信息
     * @param from 入口 例如:随机入口
     * @return
     */
    public static Bundle getBundle(BasicInfo obj, String from) {
        // "entrance" is set only for a non-empty from, and the object keys only for a non-null
        // obj. States 4 and 5 map to "anchor", state 1 to "sockpuppet", and any other state to
        // "normal_user".
        Bundle bundle = new Bundle();
        if (!StringUtils.isEmpty(from)) {
            bundle.putString("entrance", from);
        }

        if (obj != null) {
            boolean isAnchor;
            switch (obj.getState()) {
                case 4:
                case 5:
                    isAnchor = true;
                    break;
                default:
                    isAnchor = false;
                    break;
            }

            bundle.putString("object_identity", isAnchor ? "anchor" : ((obj.getState() == 1) ? "sockpuppet" : "normal_user"));
            bundle.putString("object_id", obj.getUserId());
            bundle.putString("object_name", obj.getNickName());
        }
        return bundle;
    }


    /**
     * 跳转到金币玩法界面
     *
     * @param bundle
     */
    public static void startCoinsPlayActivity(@NonNull Bundle bundle) {
        // The whole bundle is nested under the extra key "bundle", not spread into the route's
        // extras.
        ARouter.getInstance().build("/pay/CoinsPlayActivity")
                .withBundle("bundle", bundle)
                .navigation();
    }

    /**
     * 会员试用弹框
     *
     * @param bundle
     */
    public static void startVipTrialDialog(Bundle bundle) {
        // Unlike the other routes, with(bundle) passes the bundle itself as the route's extras, so
        // the target reads its keys directly.
        ARouter.getInstance().build("/pay/SVipTrialDialog")
                .with(bundle).navigation();
    }


    /**
     * 跳转到会员界面
     *
     * @param position 位置
     * @param userInfo
     */
    public static void startPlayVipActivity(int position, BasicInfo userInfo, String from) {
        // Adds "position" to the getBundle result and nests the whole bundle under the key
        // "bundle", as startCoinsPlayActivity does.
        Bundle bundle = getBundle(userInfo, from);
        bundle.putInt("position", position);
        ARouter.getInstance().build("/pay/GooglePayActivity")
                .withBundle("bundle", bundle).navigation();
    }

    /**
     * 转盘活动H5地址（调用统计参数,需要传个入口参数）
     *
     * @param webInfo 活动信息
     * @param from    入口标识
     */
    public static void startTurntableWebView(WebInfo webInfo, String from) {
        // Uses the same deep-link form as startWebActivity but with the TurntableWeb path. The
        // entrance travels as an intent extra, not in the URI.
        Gson gson = new Gson();
        String json = gson.toJson(webInfo);
        Uri.Builder builder = Uri.parse("biu://" + App.mContext.getApplicationInfo().processName).buildUpon()
                .appendPath("TurntableWeb")
                .appendPath("params".toLowerCase(Locale.US))
                .appendQueryParameter("webInfoJson", json);

        Uri uri = builder.build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("entrance", from);
        App.mContext.startActivity(intent);
    }

    /**
     * AF购买统计
     *
     * @param bundle 统计参数
     */
    public static void statisticsAFPurchaseEvent(Bundle bundle) {
        // AppsFlyer receives the purchase only when the ALLOW_APPSFLYER build flag is true.
        if (BuildConfig.ALLOW_APPSFLYER) {
            FlyerStatisticsManager.Instance().statisticsEvent("af_purchase", bundle);
        }
    }


    /**
     * FB购买统计
     *
     * @param bundle 订单金额(金额直接放bundle)
     */
    public static void statisticsFBPurchaseEvent(Bundle bundle) {
        // Sent to Firebase with no build-flag check; the amount must already be in the bundle.
        FirebaseStatisticsManager.Instance().statisticsEvent("purchase", bundle);
    }

    /**
     * AppsFlyer、Firebase和Thinking事件统计
     */
    public static void statisticsEvent(String eventName, Bundle bundle) {
        // The same name and bundle go to up to three trackers. AppsFlyer is gated by the build
        // flag, while Firebase and Thinking always receive the event, in that order.
        if (BuildConfig.ALLOW_APPSFLYER) {
            FlyerStatisticsManager.Instance().statisticsEvent(eventName, bundle);
        }
        FirebaseStatisticsManager.Instance().statisticsEvent(eventName, bundle);
        ThinkingStatisticsManager.Instance().statisticsEvent(eventName, bundle);
    }
}
