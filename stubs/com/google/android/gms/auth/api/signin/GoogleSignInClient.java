/*
 * Stand-in for Google Play services' GoogleSignInClient. getSignInIntent is the intent for the
 * sign-in screen: it carries the app's package, the client id the ID token is asked for and whether
 * the email was asked for, from which the stand-in GoogleSignInApi makes the account. signOut
 * completes at once.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    static final String EXTRA_APP = "app";
    static final String EXTRA_CLIENT_ID = "client_id";
    static final String EXTRA_EMAIL = "email";

    private final Activity activity;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Activity activity, GoogleSignInOptions options) {
        this.activity = activity;
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN)
                .putExtra(EXTRA_APP, activity.getPackageName())
                .putExtra(EXTRA_CLIENT_ID, options.idTokenClientId)
                .putExtra(EXTRA_EMAIL, options.email);
    }

    public Task<Void> signOut() {
        return new Task<Void>();
    }
}
