/*
 * Stand-in for the Twitter kit's TwitterAuthClient. authorize answers on the main thread as the
 * authorization screen would: with a session for a user made from the consumer key the kit was
 * initialized with and the app's package (the token names its user id, "tw-token-<id>"), which also
 * becomes the active session; or, when code among the tests or the example sets {@link #cancel},
 * with a TwitterAuthException. The answer comes directly, so onActivityResult has nothing to do.
 */
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthException;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {
    /** Set to make the next authorizations end as if the user closed the screen. */
    public static volatile boolean cancel = false;

    public void authorize(Activity activity, final Callback<TwitterSession> callback) {
        String consumerKey = Twitter.getConfig() == null ? "" : Twitter.getConfig().getAuthConfig().getConsumerKey();
        final long userId = 1200000000L + Math.abs((activity.getPackageName() + "|" + consumerKey).hashCode() % 100000000);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (cancel) {
                    callback.failure(new TwitterAuthException("Authorization failed, request was canceled."));
                    return;
                }
                TwitterSession session = new TwitterSession(
                        new TwitterAuthToken("tw-token-" + userId, "tw-secret-" + userId), userId, "tw_user_" + userId);
                TwitterCore.getInstance().getSessionManager().setActiveSession(session);
                callback.success(new Result<>(session));
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
