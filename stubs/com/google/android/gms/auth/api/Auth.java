/*
 * Stand-in for Google Play services' Auth entry point: holds the sign-in API that reads the result
 * of the sign-in screen.
 */
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;

public final class Auth {
    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi();

    private Auth() {
    }
}
