/*
 * Stand-in for the QooApp open SDK. initialize and logout succeed; login signs in a QooApp user
 * made from the app's package name ({"data":{"user_id","name","avatar"}}), or fails with "user
 * cancelled login" when code among the tests or the example sets cancel. A purchase ends
 * cancelled by the user, unless a test sets paid: then it completes with status "success".
 * Answers come on the main thread.
 */
package com.qooapp.opensdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qooapp.opensdk.common.PaymentCallback;
import com.qooapp.opensdk.common.QooAppCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class QooAppOpenSDK {
    /** Set to make the next logins end as if the user closed the QooApp login (an error). */
    public static volatile boolean cancel = false;
    /** Set only by tests: purchases then succeed. */
    public static volatile boolean paid = false;

    private static final QooAppOpenSDK INSTANCE = new QooAppOpenSDK();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static QooAppOpenSDK getInstance() {
        return INSTANCE;
    }

    public static void initialize(final QooAppCallback callback, Activity activity) {
        MAIN.post(() -> callback.onSuccess("{\"code\":200,\"message\":\"init success (stand-in)\"}"));
    }

    public static void logout(final QooAppCallback callback, Context context) {
        MAIN.post(() -> callback.onSuccess("{\"code\":200,\"message\":\"logout success (stand-in)\"}"));
    }

    public void login(final QooAppCallback callback, Activity activity) {
        if (cancel) {
            MAIN.post(() -> callback.onError("user cancelled login"));
            return;
        }
        final String response;
        try {
            String userId = "qoo-" + Integer.toHexString(activity.getPackageName().hashCode());
            response = new JSONObject().put("code", 200).put("data", new JSONObject()
                    .put("user_id", userId).put("name", "QooApp " + userId).put("avatar", "")).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        MAIN.post(() -> callback.onSuccess(response));
    }

    public void purchase(final PaymentCallback callback, Activity activity, String productId, String cpOrderId, String developerPayload) {
        if (!paid) {
            MAIN.post(callback::onCancel);
            return;
        }
        final String response;
        try {
            response = new JSONObject().put("code", 200).put("data", new JSONObject().put("status", "success")
                    .put("product_id", productId).put("cp_order_id", cpOrderId).put("developer_payload", developerPayload)).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        MAIN.post(() -> callback.onComplete(response));
    }
}
