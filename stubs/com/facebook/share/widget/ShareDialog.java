/*
 * Stand-in for the Facebook SDK's ShareDialog, with the Facebook app on the stand-in device. Every
 * content shown is kept in sharedContents for a run to show; the user then "posts" it and the
 * registered callback hears, on the main thread, onSuccess with a post id made from the count of
 * shares, or onCancel when code among the tests or the example sets cancel.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhotoContent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ShareDialog {
    /** Set to make the user cancel the share dialog. */
    public static volatile boolean cancel = false;
    /** Every content shown in a share dialog, oldest first. */
    public static final List<SharePhotoContent> sharedContents = new CopyOnWriteArrayList<>();

    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public void show(SharePhotoContent content) {
        sharedContents.add(content);
        final String postId = "post-" + sharedContents.size();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (cancel) {
                    callback.onCancel();
                } else {
                    callback.onSuccess(new Sharer.Result(postId));
                }
            }
        });
    }
}
