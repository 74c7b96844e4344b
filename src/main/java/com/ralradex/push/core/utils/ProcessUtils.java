/*
 * Names the current process by finding its pid among the running app processes, and treats it as
 * the main process only when that name equals the package name, so processes with a suffixed name
 * report false.
 */
package com.ralradex.push.core.utils;

import android.app.ActivityManager;
import android.content.Context;

public class ProcessUtils {

    public static boolean isMainProcess(Context context){
        return context.getPackageName().equals(getProcessName(context));
    }

    public static String getProcessName(Context context){
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if(mActivityManager != null && mActivityManager.getRunningAppProcesses() != null){
            for(ActivityManager.RunningAppProcessInfo  appProcess : mActivityManager.getRunningAppProcesses()){
                // A null entry stops the scan early.
                if(appProcess == null){
                    break;
                }
                if(appProcess.pid == pid){
                    return appProcess.processName;
                }
            }
        }
        // An empty name never equals a package name, so an unknown process counts as not main.
        return "";
    }
}
