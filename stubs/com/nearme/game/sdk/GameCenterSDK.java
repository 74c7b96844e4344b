/*
 * Stand-in for the OPPO game-center SDK. doLogin answers on the main thread as the OPPO login
 * would: success for a user made from the app's package, or, when code among the tests or the
 * example sets {@link #cancel}, failure with "user cancelled" (code 1004). doGetTokenAndSsoid then
 * answers with that user's token and ssoid as JSON ({"token":"oppo-token-<ssoid>","ssoid":...}),
 * or fails when nobody is logged in. doPay (stores) answers unpaid: the pay page is left by the
 * user (code 1004), unless a test sets {@link #paid}.
 */
package com.nearme.game.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.nearme.game.sdk.callback.ApiCallback;
import com.nearme.game.sdk.common.model.ApiResult;
import com.nearme.game.sdk.common.model.biz.PayInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class GameCenterSDK {
    /** Set to make the next logins end as if the user closed the OPPO login. */
    public static volatile boolean cancel = false;

    /** Set only by tests: payments then succeed. */
    public static volatile boolean paid = false;

    private static final GameCenterSDK instance = new GameCenterSDK();

    private String ssoid;

    public static GameCenterSDK getInstance() {
        return instance;
    }

    public void doLogin(Context context, final ApiCallback callback) {
        final String user = String.valueOf(Math.abs(context.getPackageName().hashCode()));
        post(new Runnable() {
            @Override
            public void run() {
                if (cancel) {
                    callback.onFailure("user cancelled", 1004);
                    return;
                }
                ssoid = user;
                callback.onSuccess("login success");
            }
        });
    }

    public void doGetTokenAndSsoid(final ApiCallback callback) {
        post(new Runnable() {
            @Override
            public void run() {
                if (ssoid == null) {
                    callback.onFailure("not logged in", 1003);
                    return;
                }
                try {
                    callback.onSuccess(new JSONObject().put("token", "oppo-token-" + ssoid).put("ssoid", ssoid).toString());
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }

    public void doPay(Context context, PayInfo payInfo, final ApiCallback callback) {
        post(new Runnable() {
            @Override
            public void run() {
                if (paid) {
                    callback.onSuccess("pay success");
                } else {
                    callback.onFailure("user cancelled", ApiResult.RESULT_CODE_PAY_CANCEL);
                }
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
