/*
 * Stand-in for Google Play services' GoogleSignInApi: turns the data the sign-in screen returned
 * into a GoogleSignInResult. The returned data is the sign-in intent itself (the stand-in screen
 * hands back what it was given); the account is made from the client id and app package it names.
 * No data, or {@link GoogleSignIn#cancel} set, gives the "sign in cancelled" status 12501.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null || GoogleSignIn.cancel) {
            return new GoogleSignInResult(null, new Status(12501, "Sign in cancelled"));
        }
        String clientId = data.getStringExtra(GoogleSignInClient.EXTRA_CLIENT_ID);
        String app = data.getStringExtra(GoogleSignInClient.EXTRA_APP);
        String id = "11" + Math.abs((app + "|" + clientId).hashCode() % 1000000000);
        GoogleSignInAccount account = new GoogleSignInAccount(id, "g-id-token-" + id, "Google User " + id,
                data.getBooleanExtra(GoogleSignInClient.EXTRA_EMAIL, false) ? "g" + id + "@example.com" : null);
        return new GoogleSignInResult(account, new Status(0, null));
    }
}
