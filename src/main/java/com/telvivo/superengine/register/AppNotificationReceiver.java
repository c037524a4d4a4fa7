/*
 * Handles taps on push-library notifications by bringing the app forward. If the app's process is
 * running, it opens MainActivity when that activity is the root of a recent task, and
 * LauncherActivity otherwise. If no such process is running, it starts the package's launch
 * intent. Arrival of a message is only logged.
 */
package com.telvivo.superengine.register;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.elvirio.studio.library.utils.UIHelper;
import com.telvivo.superengine.activity.LauncherActivity;
import com.telvivo.superengine.activity.MainActivity;
import com.telvivo.superengine.utils.Tools;

import io.rong.push.PushType;
import io.rong.push.notification.PushMessageReceiver;
import io.rong.push.notification.PushNotificationMessage;

import java.util.List;

public class AppNotificationReceiver extends PushMessageReceiver {


    @Override
    public boolean onNotificationMessageArrived(Context context, PushType pushType, PushNotificationMessage pushNotificationMessage) {
        UIHelper.log("onNotificationMessageArrived");
        // Returning false reports the arrival as not handled here.
        return false;
    }

    @Override
    public boolean onNotificationMessageClicked(Context context, PushType pushType, PushNotificationMessage pushNotificationMessage) {
        try {
            Context mContext = context.getApplicationContext();
            if (mContext == null) {
                mContext = context;
            }
            // The package name is fixed, so the check looks for a process whose name equals it
            // exactly.
            boolean isRun = Tools.isAppRunning(mContext, "com.telvivo.superengine");
            if (isRun) {
                if (isExistMainActivity(mContext, MainActivity.class)) {
                    Intent intent = new Intent();
                    // FLAG_ACTIVITY_NEW_TASK is needed because the start comes from a non-activity
                    // context.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setClass(mContext, MainActivity.class);
                    mContext.startActivity(intent);
                } else {
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setClass(mContext, LauncherActivity.class);
                    mContext.startActivity(intent);
                }
            } else {
                Intent launchIntent = mContext.getPackageManager().getLaunchIntentForPackage("com.telvivo.superengine");
                // NEW_TASK together with RESET_TASK_IF_NEEDED starts the app the way the launcher
                // would. A null launch intent throws, and the catch below then returns false.
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                mContext.startActivity(launchIntent);
            }
            // Returning true tells the push library the click was handled, and any exception above
            // yields false.
            return true;
        } catch (Exception e) {
            return false;
        }
    }


    //判断activity是否已作为某个运行中任务的根activity启动
    private boolean isExistMainActivity(Context context, Class<?> activity) {
        Intent intent = new Intent(context, activity);
        ComponentName cmpName = intent.resolveActivity(context.getPackageManager());
        boolean flag = false;
        // The activity must first resolve through the package manager. After that, only the first
        // 10 tasks from getRunningTasks are checked for one whose base activity is that component.
        if (cmpName != null) { // 说明系统中存在这个activity
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> taskInfoList = am.getRunningTasks(10);
            for (ActivityManager.RunningTaskInfo taskInfo : taskInfoList) {
                if (taskInfo.baseActivity.equals(cmpName)) { // 说明它已经启动了
                    flag = true;
                    break;  //跳出循环，优化效率
                }
            }
        }
        return flag;
    }


}
