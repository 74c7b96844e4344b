/*
 * Stand-in for the QQ open SDK's Tencent entry object, with QQ installed on the stand-in device.
 * Every share sent (to a QQ chat or to QZone) is kept in sharedRequests for a run to show, its
 * parameters and target; QQ then answers the listener on the main thread with onComplete, or with
 * onCancel when code among the tests or the example sets cancel.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Tencent {
    /** Set to make QQ answer shares as cancelled by the user. */
    public static volatile boolean cancel = false;
    /** Every share sent to QQ, oldest first, as "qq {params}" or "qzone {params}". */
    public static final List<String> sharedRequests = new CopyOnWriteArrayList<>();

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static void setIsPermissionGranted(boolean granted, String model) {
    }

    public static Tencent createInstance(String appId, Context context, String authorities) {
        return new Tencent(appId);
    }

    public boolean isQQInstalled(Context context) {
        return true;
    }

    public int shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        return share("qq", params, listener);
    }

    public int shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        return share("qzone", params, listener);
    }

    private int share(String target, Bundle params, final IUiListener listener) {
        StringBuilder text = new StringBuilder(target).append(" appId=").append(appId).append(" {");
        for (String key : params.keySet()) {
            text.append(key).append('=').append(params.get(key)).append(", ");
        }
        sharedRequests.add(text.append('}').toString());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (cancel) {
                    listener.onCancel();
                } else {
                    listener.onComplete(new JSONObject());
                }
            }
        });
        return 0;
    }
}
