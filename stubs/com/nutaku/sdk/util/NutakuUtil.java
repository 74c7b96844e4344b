/*
 * Stand-in for the Nutaku SDK's NutakuUtil. logoutAndExit asks the app to show Nutaku's logout
 * page through the logout listener (the stand-in page is about:blank); the device's Nutaku session
 * stays, as the game only leaves it.
 */
package com.nutaku.sdk.util;

import android.content.Context;

public final class NutakuUtil {
    public interface OnLogoutListener {
        void onLogout(String url);
    }

    private static OnLogoutListener logoutListener;

    private NutakuUtil() {
    }

    public static void setLogoutListener(OnLogoutListener listener) {
        logoutListener = listener;
    }

    public static void logoutAndExit(Context context) {
        if (logoutListener != null) {
            logoutListener.onLogout("about:blank");
        }
    }

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
