/*
 * Extends the shared Tools class with a check for whether a process named after a given package is
 * running.
 */
package com.telvivo.superengine.utils;

import android.app.ActivityManager;
import android.content.Context;

import com.elvirio.studio.library.utils.StringUtils;

import java.util.List;

public class Tools extends com.elvirio.studio.library.utils.Tools {

    public static boolean isAppRunning(Context context,String packageName) {
        boolean isRunning = false;
        // An empty name, a missing ActivityManager or a null process list all give false.
        if (StringUtils.isEmpty(packageName)) {
            return false;
        }
        //获取activity控制类
        ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        if(activityManager==null){
            return isRunning;
        }
        //获取当前运行的进程列表
        List<ActivityManager.RunningAppProcessInfo> procList = activityManager.getRunningAppProcesses();
        if(procList==null){
            return isRunning;
        }
        // 比对进程列表上的包名存在则返回true表示为开启了应用程序
        for (ActivityManager.RunningAppProcessInfo procInfo : procList) {
            // Match is exact on the process name, so for package "a.b" a process named "a.b:push"
            // does not count.
            if (procInfo.processName.equals(packageName)) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

}
