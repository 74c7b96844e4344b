/*
 * Stand-in for the market group SDK's logger: writes to logcat.
 */
package com.ralradex.market_group_sdk.utils;

import android.util.Log;

public final class LogUtils {
    private LogUtils() {
    }

    public static void d(String msg) {
        Log.d("MarketGroupSDK", msg);
    }
}
