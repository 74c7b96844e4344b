/*
 * Stand-in for the Twitter kit's TwitterAuthException: a TwitterException from the authorization.
 */
package com.twitter.sdk.android.core;

public class TwitterAuthException extends TwitterException {
    public TwitterAuthException(String message) {
        super(message);
    }
}
