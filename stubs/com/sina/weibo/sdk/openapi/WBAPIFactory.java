/*
 * Stand-in for the Weibo SDK's WBAPIFactory and the Weibo app behind it, installed on the stand-in
 * device. Every post shared is kept in sharedMessages (with the app key it was registered under)
 * for a run to show. Weibo then answers as the real one does, through the sharing activity's
 * onActivityResult (which the host forwards to the SDK): the result intent carries the outcome,
 * success, or cancelled when code among the tests or the example sets cancel, and doResultIntent
 * hands it to the share callback. Result intents that are not Weibo's are ignored.
 */
package com.sina.weibo.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.share.WbShareCallback;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class WBAPIFactory {
    /** Set to make Weibo answer shares as cancelled by the user. */
    public static volatile boolean cancel = false;
    /** Every post shared to Weibo, oldest first. */
    public static final List<String> sharedMessages = new CopyOnWriteArrayList<>();

    private static final int REQUEST_CODE = 0x5742;
    private static final String EXTRA_RESULT = "_weibo_resp_errcode";
    private static final int RESULT_OK = 0;
    private static final int RESULT_CANCEL = 1;

    private WBAPIFactory() {
    }

    public static IWBAPI createWBAPI(Context context) {
        return new IWBAPI() {
            private String appKey;

            @Override
            public void registerApp(Context context, AuthInfo authInfo) {
                appKey = authInfo.getAppKey();
            }

            @Override
            public boolean isWBAppInstalled() {
                return true;
            }

            @Override
            public void shareMessage(final Activity activity, WeiboMultiMessage message, boolean clientOnly) {
                sharedMessages.add("appKey=" + appKey + " " + message);
                final Intent result = new Intent().putExtra(EXTRA_RESULT, cancel ? RESULT_CANCEL : RESULT_OK);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Method onResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                            onResult.setAccessible(true);
                            onResult.invoke(activity, REQUEST_CODE, Activity.RESULT_OK, result);
                        } catch (Exception e) {
                            throw new IllegalStateException("stand-in Weibo could not answer", e);
                        }
                    }
                });
            }

            @Override
            public void doResultIntent(Intent data, WbShareCallback callback) {
                if (data == null || !data.hasExtra(EXTRA_RESULT)) {
                    return;
                }
                if (data.getIntExtra(EXTRA_RESULT, RESULT_CANCEL) == RESULT_OK) {
                    callback.onComplete();
                } else {
                    callback.onCancel();
                }
            }
        };
    }
}
