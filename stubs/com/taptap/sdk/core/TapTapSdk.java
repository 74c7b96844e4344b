/*
 * Stand-in for the TapTap SDK's entry point: keeps the client id the app initialized it with,
 * which the stand-in login makes its accounts from.
 */
package com.taptap.sdk.core;

import android.content.Context;

public class TapTapSdk {
    private static String clientId;

    public static void init(Context context, TapTapSdkOptions options) {
        clientId = options.clientId;
    }

    public static String getClientId() {
        return clientId;
    }
}
