/*
 * Stand-in for the TapTap SDK's TapTapLogin. loginWithScopes answers on the main thread as the
 * TapTap authorization would: with an account made from the client id the SDK was initialized with
 * and the app's package (its kid names the open id, "tap-kid-<openid>"), which becomes the current
 * account; or, when code among the tests or the example sets {@link #cancel}, with onCancel. logout
 * forgets the current account.
 */
package com.taptap.sdk.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.taptap.sdk.core.TapTapSdk;
import com.taptap.sdk.kit.internal.callback.TapTapCallback;

public class TapTapLogin {
    /** Set to make the next logins end as if the user closed the authorization. */
    public static volatile boolean cancel = false;

    private static TapTapAccount currentAccount;

    public static void loginWithScopes(Activity activity, String[] scopes, final TapTapCallback<TapTapAccount> callback) {
        final String openId = "tap" + Math.abs((activity.getPackageName() + "|" + TapTapSdk.getClientId()).hashCode());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (cancel) {
                    callback.onCancel();
                    return;
                }
                currentAccount = new TapTapAccount(openId, "TapTap User " + openId, "",
                        new AccessToken("tap-kid-" + openId, "tap-mac-" + openId));
                callback.onSuccess(currentAccount);
            }
        });
    }

    public static TapTapAccount getCurrentTapAccount() {
        return currentAccount;
    }

    public static void logout() {
        currentAccount = null;
    }
}
