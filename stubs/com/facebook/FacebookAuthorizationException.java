/*
 * Stand-in for the Facebook SDK's FacebookAuthorizationException: a FacebookException raised when
 * the authorization itself fails.
 */
package com.facebook;

public class FacebookAuthorizationException extends FacebookException {
    public FacebookAuthorizationException(String message) {
        super(message);
    }
}
