/*
 * Stand-in for the Xiaohongshu share SDK's XhsShareSdk and the Xiaohongshu app behind it, installed
 * on the stand-in device. Registration succeeds for any app key, answered on the main thread as the
 * real SDK does. Every note shared is kept in sharedNotes (with the app key) for a run to show;
 * Xiaohongshu then answers the share callback set last, on the main thread: onSuccess, or onError2
 * (cancelled) when code among the tests or the example sets cancel.
 */
package com.xingin.xhssharesdk.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.xingin.xhssharesdk.callback.XhsShareCallback;
import com.xingin.xhssharesdk.callback.XhsShareRegisterCallback;
import com.xingin.xhssharesdk.model.config.XhsShareGlobalConfig;
import com.xingin.xhssharesdk.model.sharedata.XhsNote;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class XhsShareSdk {
    /** Set to make Xiaohongshu answer shares as cancelled by the user. */
    public static volatile boolean cancel = false;
    /** Every note shared to Xiaohongshu, oldest first. */
    public static final List<String> sharedNotes = new CopyOnWriteArrayList<>();

    private static final Handler main = new Handler(Looper.getMainLooper());
    private static volatile String appKey;
    private static volatile XhsShareCallback shareCallback;

    private XhsShareSdk() {
    }

    public static void registerApp(Context context, final String key, XhsShareGlobalConfig config,
                                   final XhsShareRegisterCallback callback) {
        main.post(new Runnable() {
            @Override
            public void run() {
                appKey = key;
                callback.onSuccess();
            }
        });
    }

    public static void setShareCallback(XhsShareCallback callback) {
        shareCallback = callback;
    }

    public static void shareNote(Context context, XhsNote note) {
        sharedNotes.add("appKey=" + appKey + " " + note);
        main.post(new Runnable() {
            @Override
            public void run() {
                XhsShareCallback callback = shareCallback;
                if (callback == null) {
                    return;
                }
                if (cancel) {
                    callback.onError2("cancel", 2, -1, "user cancelled", null);
                } else {
                    callback.onSuccess("success");
                }
            }
        });
    }
}
