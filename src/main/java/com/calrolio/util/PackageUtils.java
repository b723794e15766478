/*
 * Finds the name of the process this code runs in by matching the current pid against the running
 * app processes. If there is no activity service, no process list or no match, it falls back to
 * the process name declared for the app, then to the package name.
 */
package com.calrolio.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.util.List;

/**
 * 进程与包名
 */
public class PackageUtils {

    /**
     * 当前进程名，从不返回 null。在运行中的进程里找不到本进程时，返回应用默认的主进程名。
     */
    public static String getProcessName(Context context) {
        int pid = Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo info : processes) {
                    // A matching entry with a null name is passed over, so the fallback below
                    // still supplies a name.
                    if (info.pid == pid && info.processName != null) {
                        return info.processName;
                    }
                }
            }
        }
        // Reached when the service or the list is missing, or when no entry matches this pid.
        String name = context.getApplicationInfo().processName;
        return name != null ? name : context.getPackageName();
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }
}
