/*
 * Stand-in for the Twitter kit's AccountService: verifyCredentials answers with the session's own
 * user (id, screen name, and an email when asked for), on the main thread.
 */
package com.twitter.sdk.android.core.services;

import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.models.User;

public class AccountService {
    private final TwitterSession session;

    public AccountService(TwitterSession session) {
        this.session = session;
    }

    public Call verifyCredentials(Boolean includeEntities, Boolean skipStatus, final Boolean includeEmail) {
        return new Call() {
            @Override
            public void enqueue(final Callback<User> callback) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        String id = String.valueOf(session.getUserId());
                        String email = Boolean.TRUE.equals(includeEmail) ? "tw" + id + "@example.com" : null;
                        callback.success(new Result<>(new User(id, session.getUserName(), email)));
                    }
                });
            }
        };
    }

    /** A call that has not been sent yet. */
    public interface Call {
        void enqueue(Callback<User> callback);
    }
}
