/*
 * Stand-in for the LD (LeiDian) SDK. init succeeds; silent and interactive login sign in an LD
 * user made from the app's package name; login reports are accepted. The charge page ends
 * cancelled by the user, unless a test sets paid: then it reports an LD order for the charge.
 * Answers come on the main thread; lifecycle and float-view calls are accepted and ignored.
 */
package com.ld.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ld.sdk.core.bean.LdGamePayInfo;
import com.ld.sdk.internal.LDCallback;
import com.ld.sdk.internal.LDLoginCallback;
import com.ld.sdk.internal.LDPayCallback;

import java.util.concurrent.atomic.AtomicInteger;

public class LDSdkManager {
    /** Set only by tests: charges then succeed. */
    public static volatile boolean paid = false;

    private static final LDSdkManager INSTANCE = new LDSdkManager();
    private static final AtomicInteger ORDERS = new AtomicInteger();
    private final Handler main = new Handler(Looper.getMainLooper());

    public static LDSdkManager getInstance() {
        return INSTANCE;
    }

    public void init(Activity activity, final LDCallback<Boolean> callback) {
        main.post(() -> callback.done(true, null));
    }

    public void silentLogin(Activity activity, final LDLoginCallback callback) {
        login(activity, callback);
    }

    public void showLoginView(Activity activity, final LDLoginCallback callback) {
        login(activity, callback);
    }

    private void login(Activity activity, final LDLoginCallback callback) {
        final String userId = "ld-" + Integer.toHexString(activity.getPackageName().hashCode());
        main.post(() -> callback.onSuccess(userId, userId + "-token"));
    }

    public void reportCpLogin(String userId, final LDCallback<Boolean> callback) {
        main.post(() -> callback.done(true, null));
    }

    public void showChargeView(Activity activity, final LdGamePayInfo payInfo, final LDPayCallback callback) {
        if (paid) {
            final String orderId = "stand-in-ld-order-" + ORDERS.incrementAndGet();
            main.post(() -> callback.onSuccess(payInfo.cpUserId, orderId));
        } else {
            main.post(callback::onCancel);
        }
    }

    public void showFloatView(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void unInit(Activity activity) {
    }
}
