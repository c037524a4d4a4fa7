/*
 * Static helpers that reach app resources, toasts, the soft keyboard, the status bar and services
 * through the shared App.mContext rather than a caller's context. All toast overloads share one
 * static timestamp, so they are throttled together. notifyClick reads the push extras of a launch
 * intent. It records a Click_Push statistics event through clickPushEvent or clickPushEventForUri,
 * and for some push kinds it opens the pushed URL in the given activity.
 */
package com.elvirio.studio.library.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.elvirio.studio.library.application.App;
import com.elvirio.studio.library.entity.PushEventEnum;
import com.elvirio.studio.library.entity.Result;

import pub.devrel.easypermissions.EasyPermissions;

public class UIHelper {

    // 日志输出已关闭
    public static void log(String msg) {
    }

    //最后一次弹出toast的时间
    private static long lastToastTime;

    /*
     * 弹出Toast消息
     */
    public static void showToast(Result result, String defaultContent) {
        String message;
        if (result != null)
            message = result.getMessage();
        else
            message = StringUtils.emptyFormat();
        // A null result and a result whose message StringUtils.isEmpty rejects both send the
        // caller's default text to the toast instead.
        if (!StringUtils.isEmpty(message))
            showToast(message);
        else
            showToast(defaultContent);
    }

    /*
     * 弹出Toast消息
     */
    public static void showToast(Result result, int defaultResId) {
        String message;
        if (result != null)
            message = result.getMessage();
        else
            message = StringUtils.emptyFormat();
        // Same fallback rule as the String overload, but here the default is a string resource id
        // passed straight to Toast.
        if (!StringUtils.isEmpty(message)) {
            showToast(message);
        } else {
            showToast(defaultResId);
        }
    }

    public static void showToast(String msg) {
        // Calls within 2000 ms of the last shown toast are dropped, not queued: with a toast at
        // t=0, a call at t=1500 is skipped and one at t=2100 shows. lastToastTime starts at 0, so
        // the first call always shows.
        if (System.currentTimeMillis() - lastToastTime > 2000L) {
            Toast.makeText(App.mContext, msg, Toast.LENGTH_LONG).show();
            // The timestamp moves only when a toast is actually shown, so a burst of skipped calls
            // does not push the window forward.
            lastToastTime = System.currentTimeMillis();
        }
    }

    public static void showToast(int msg) {
        // Uses the same lastToastTime as the String overload, so a resource toast and a text toast
        // also block each other.
        if (System.currentTimeMillis() - lastToastTime > 2000L) {
            Toast.makeText(App.mContext, msg, Toast.LENGTH_LONG).show();
            lastToastTime = System.currentTimeMillis();
        }
    }

    /*
     * 国际化处理
     */
    public static String getString(int resId) {
        return App.mContext.getString(resId);
    }

    public static String getString(int resId, Object... formatArgs) {
        return App.mContext.getString(resId, formatArgs);
    }

    public static String[] getStringArray(int resId) {
        return App.mContext.getResources().getStringArray(resId);
    }

    public static boolean isHasPermission(Context context, String... perms) {
        return EasyPermissions.hasPermissions(context.getApplicationContext(), perms);
    }

    public static View createStatusView(int color) {
        // Uses the system status bar height, giving a full-width colored strip the size of the
        // status bar area.
        return createStatusView(getStatusBarHeight(), color);
    }

    public static View createStatusView(int height, int color) {
        View view = new View(App.mContext);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        view.setLayoutParams(layoutParams);
        view.setBackgroundColor(color);
        return view;
    }

    //获取状态栏高度
    public static int getStatusBarHeight() {
        Resources res = App.mContext.getResources();
        // Looks up the platform's status_bar_height dimen by name; if it were not found, the id
        // would be 0 and getDimensionPixelSize would throw Resources.NotFoundException.
        int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
        return res.getDimensionPixelSize(resourceId);
    }

    public static void showKeyBoard(final View editText) {
        editText.requestFocus();
        // new Handler() binds to the calling thread's looper, so this must be called from a thread
        // that has one, normally the main thread. After 300 ms the work is posted again to the
        // view's own queue before the input method is asked to show the keyboard.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                editText.post(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager inputManager = (InputMethodManager) App.mContext
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.showSoftInput(editText, 0);
                    }
                });
            }
        }, 300);
    }

    /**
     * 隐藏键盘
     *
     * @param editText
     */
    public static void hideKeyBoard(final View editText) {
        editText.requestFocus();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                editText.post(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager inputManager = (InputMethodManager) App.mContext
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        // Hiding needs the view's window token; if the view is detached by the
                        // time this runs, the token is null and the keyboard is not hidden.
                        inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                    }
                });
            }
        }, 300);
    }

    public static int getDimensionPixelOffset(int resId) {
        return App.mContext.getResources().getDimensionPixelOffset(resId);
    }

    /**
     * 解析点击事件URL里面的“callPath”参数并记录点击推送事件
     *
     * @param url
     */
    public static void clickPushEventForUri(String url) {
        try {
            Uri uri = Uri.parse(url);
            // callPath is optional. When it is present it must parse as an int, because a
            // NumberFormatException lands in the empty catch and then no event is recorded. When
            // isEmpty rejects it, the event still goes out, just without an entrance entry.
            String entranceId = uri.getQueryParameter("callPath");
            Bundle params = new Bundle();
            if (!StringUtils.isEmpty(entranceId)) {
                params.putString("entrance", Tools.getEntrance(Integer.parseInt(entranceId)));
            }
            params.putString("callPath", entranceId);
            Tools.statisticsEvent("Click_Push", params);
        } catch (Exception e) {
        }
    }

    /**
     * 记录点击通知的事件
     *
     * @param pushKey
     */
    public static void clickPushEvent(String pushKey) {
        Bundle params = new Bundle();
        // The key goes under "entrance", the same bundle key that clickPushEventForUri fills from
        // Tools.getEntrance, so both methods report the same Click_Push event shape.
        params.putString("entrance", pushKey);
        Tools.statisticsEvent("Click_Push", params);
    }

    public static void notifyClick(Intent intent, Activity activity) {
        if (null == intent)
            return;
        try {
            // Expects a push_key string extra and an optional push_url; without a key nothing is
            // recorded or opened.
            String pushKey = intent.getStringExtra("push_key");
            String pushUrl = intent.getStringExtra("push_url");
            if (StringUtils.isEmpty(pushKey))
                return;
            // When keyOf returns null, the intent is ignored: nothing is recorded and nothing is
            // opened.
            PushEventEnum pushEventEnum = PushEventEnum.keyOf(pushKey);
            if (pushEventEnum != null) {
                switch (pushEventEnum) {
                    // For these kinds the URL is opened only if one is present, and the event is
                    // recorded from the URL's callPath parameter; without a URL nothing is
                    // recorded either.
                    case VEST_CALL:
                    case Live_Video_Push_Call:
                    case Auto_Call:
                    case Quality_Fake_Call:
                    case Sufficient_balance:
                        if (!StringUtils.isEmpty(pushUrl)) {
                            Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse(pushUrl));
                            UIHelper.clickPushEventForUri(pushUrl);
                            activity.startActivity(intent2);
                        }
                        break;
                    // Same opening rule as above, but the event records the push key itself as the
                    // entrance.
                    case Back_Recommend:
                    case You_Like_Anchor:
                    case Consume_With_Anchor:
                    case Big_R_To_Anchor:
                    case Big_R_Online:
                    case Web:
                        if (!StringUtils.isEmpty(pushUrl)) {
                            Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse(pushUrl));
                            UIHelper.clickPushEvent(pushKey);
                            activity.startActivity(intent2);
                        }
                        break;
                    //自定义推送
                    case Custom_PUSH:
                        // Custom pushes open nothing; they record the groupName extra instead of
                        // the key, and only when that extra is present.
                        String pushIntermediateId = intent.getStringExtra("groupName");
                        if (!StringUtils.isEmpty(pushIntermediateId))
                            UIHelper.clickPushEvent(pushIntermediateId);
                        break;
                    // Any other recognised kind is recorded under its key without opening
                    // anything.
                    default:
                        UIHelper.clickPushEvent(pushKey);
                        break;
                }
            }
        } catch (Exception e) {
            // Failures such as startActivity finding no app for the URL end up here; log discards
            // the message.
            log("推送通知事件失败了:" + e.getMessage());
        }
    }

    public static void startService(Intent intent) {
        // From API 26 on, starting a service while the app is in the background is restricted, so
        // such starts go through startForegroundService; the platform then expects the service to
        // call startForeground promptly.
        if (Tools.isAppOnForeground(App.mContext) || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            App.mContext.startService(intent);
        } else {
            App.mContext.startForegroundService(intent);
        }
    }

}
