/*
 * The SDK's log helper: i, d and e write to android.util.Log, under the SDK tag or a tag the
 * caller gives. Debug lines are written only while debug logging is on; it starts on for debuggable
 * apps and can be switched with setDebug. Info and error lines are always written.
 */
package com.valderia.core.utils;

import android.util.Log;

import com.valderia.core.config.GlobalContextHolder;
import com.valderia.core.utils.app.AppUtils;

public class LogUtil {
    private static final String TAG = "BranelinSDK";
    private static Boolean debug;

    private static boolean isDebug() {
        if (debug == null) {
            if (GlobalContextHolder.get() == null) {
                return true;
            }
            debug = AppUtils.isDebugApp(GlobalContextHolder.get());
        }
        return debug;
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (isDebug()) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String msg, Throwable t) {
        Log.e(TAG, String.valueOf(msg), t);
    }

    public static void e(Throwable t) {
        Log.e(TAG, String.valueOf(t), t);
    }
}
