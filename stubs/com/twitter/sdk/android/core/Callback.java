/*
 * Stand-in for the Twitter kit's Callback: the outcome of an authorization or API call, success
 * with its result or failure with its exception.
 */
package com.twitter.sdk.android.core;

public abstract class Callback<T> {
    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}
