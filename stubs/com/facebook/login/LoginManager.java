/*
 * Stand-in for the Facebook SDK's LoginManager. logInWithReadPermissions answers the registered
 * callback on the main thread as the login screen would: with an access token for a user made from
 * the app's package name (the token names its user id, "fb-token-<id>"), which also becomes the
 * current token; or, when code among the tests or the example sets {@link #cancel}, with onCancel.
 * logOut clears the current token.
 */
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {
    /** Set to make the next logins end as if the user closed the login screen. */
    public static volatile boolean cancel = false;

    private static final LoginManager instance = new LoginManager();

    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final FacebookCallback<LoginResult> target = callback;
        final String userId = "10" + Math.abs(activity.getPackageName().hashCode() % 100000000);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (target == null) {
                    return;
                }
                if (cancel) {
                    target.onCancel();
                    return;
                }
                AccessToken token = new AccessToken("fb-token-" + userId, userId);
                AccessToken.setCurrentAccessToken(token);
                target.onSuccess(new LoginResult(token));
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
