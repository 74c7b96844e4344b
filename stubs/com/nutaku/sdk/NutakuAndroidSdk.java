/*
 * Stand-in for the Nutaku SDK's NutakuAndroidSdk: initialize keeps the application; the user the
 * stand-in device has (NutakuCurrentUser) is always signed in, so callAutoLoginApiIfNeeded has
 * nothing to do and openApkLoginPageInBrowser hands the login page URL to the open-URL listener.
 * Intents coming back from the browser are taken as a login return when they carry a
 * "nutaku_user" extra or query parameter; a payment return is recorded as cancelled (unpaid).
 */
package com.nutaku.sdk;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class NutakuAndroidSdk {
    public static final List<String> received = new CopyOnWriteArrayList<>();

    private static Application application;
    private static OnOpenUrlListener openUrlListener;

    public interface OnOpenUrlListener {
        void onOpen(String url);
    }

    private NutakuAndroidSdk() {
    }

    public static void initialize(Application app) {
        application = app;
        received.add("initialize " + app.getPackageName());
    }

    public static void setOpenUrlListener(OnOpenUrlListener listener) {
        openUrlListener = listener;
    }

    public static void callAutoLoginApiIfNeeded() {
        received.add("callAutoLoginApiIfNeeded");
    }

    public static void openApkLoginPageInBrowser() {
        String url = "https://nutaku.stand-in/login?app=" + (application == null ? "" : application.getPackageName());
        received.add("openApkLoginPageInBrowser " + url);
        if (openUrlListener != null) {
            openUrlListener.onOpen(url);
        }
    }

    public static boolean tryGrabUserInfoFromIntent(Intent intent) {
        if (intent == null) {
            return false;
        }
        Uri data = intent.getData();
        return intent.hasExtra("nutaku_user") || (data != null && data.getQueryParameter("nutaku_user") != null);
    }

    public static void tryGrabNutakuPaymentOutcomeFromIntent(Intent intent) {
        Uri data = intent == null ? null : intent.getData();
        String paymentId = data == null ? null : data.getQueryParameter("payment_id");
        received.add("payment outcome " + paymentId + " cancelled");
        if (paymentId != null) {
            NutakuPaymentEvents.cancelled(paymentId);
        }
    }
}
