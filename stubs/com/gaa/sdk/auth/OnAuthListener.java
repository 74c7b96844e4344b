/*
 * Stand-in for ONE store's sign-in: the callback of a sign-in.
 */
package com.gaa.sdk.auth;

public interface OnAuthListener {
    void onResponse(SignInResult signInResult);
}
