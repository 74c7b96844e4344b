/*
 * Stand-in for the vivo union SDK. login answers the registered account callback on the main
 * thread as the vivo login would: with a user made from the app's package (nickname, open id, and
 * an auth token naming the open id, "vivo-token-<openid>"), or, when code among the tests or the
 * example sets {@link #cancel}, with onVivoAccountLoginCancel. pay answers unpaid: the payment
 * callback hears "not paid" for the order's transaction number.
 */
package com.vivo.unionsdk.open;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class VivoUnionSDK {
    /** Set to make the next logins end as if the user closed the vivo login. */
    public static volatile boolean cancel = false;

    private static VivoAccountCallback accountCallback;

    public static void registerAccountCallback(Activity activity, VivoAccountCallback callback) {
        accountCallback = callback;
    }

    public static void login(Activity activity) {
        final VivoAccountCallback callback = accountCallback;
        final String openId = "vivo" + Math.abs(activity.getPackageName().hashCode());
        post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (cancel) {
                    callback.onVivoAccountLoginCancel();
                } else {
                    callback.onVivoAccountLogin("vivo user " + openId, openId, "vivo-token-" + openId);
                }
            }
        });
    }

    public static void pay(Activity activity, final VivoPayInfo payInfo, final VivoPayCallback callback) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onVivoPayResult(payInfo.getTransNo(), false, "not paid");
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
