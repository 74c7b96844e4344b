/*
 * Stand-in for ONE store's sign-in client: the user counts as signed in to ONE store, so both
 * sign-ins succeed, answered on the main thread.
 */
package com.gaa.sdk.auth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class GaaSignInClient {
    private final Handler main = new Handler(Looper.getMainLooper());

    private GaaSignInClient() {
    }

    public static GaaSignInClient getClient(Context context) {
        return new GaaSignInClient();
    }

    public void silentSignIn(final OnAuthListener listener) {
        main.post(() -> listener.onResponse(new SignInResult(0, "signed in (stand-in)")));
    }

    public void launchSignInFlow(Activity activity, final OnAuthListener listener) {
        main.post(() -> listener.onResponse(new SignInResult(0, "signed in (stand-in)")));
    }
}
