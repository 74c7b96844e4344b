/*
 * Whether the SDK's debug data collection is on: the debug_info_enable setting in sdkinfo.res
 * (false when missing). While it is on, analytics uploads go out uncompressed so they can be read.
 */
package com.valderia.core.utils.app;

import android.content.Context;

import com.valderia.core.config.SDKConfigManager;

public class DebugInfoUtil {

    public static boolean isBebugEnable(Context context) {
        if (context == null) {
            return false;
        }
        return SDKConfigManager.getInstance().getBooleanConfig("debug_info_enable", false, context);
    }
}
