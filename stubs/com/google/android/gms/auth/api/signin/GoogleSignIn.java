/*
 * Stand-in for Google Play services' GoogleSignIn: gives a sign-in client for the options asked.
 * Code among the tests or the example sets {@link #cancel} to make the sign-in screen's answer a
 * cancel.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;

public final class GoogleSignIn {
    /** Set to make sign-in results read as cancelled by the user. */
    public static volatile boolean cancel = false;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }
}
