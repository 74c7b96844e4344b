/*
 * Stand-in for the Twitter kit's TwitterException: an unchecked error with a message.
 */
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {
    public TwitterException(String message) {
        super(message);
    }
}
