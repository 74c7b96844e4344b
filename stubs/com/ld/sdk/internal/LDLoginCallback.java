/*
 * Stand-in for the LD (LeiDian) SDK: the answer of a login, and a later logout.
 */
package com.ld.sdk.internal;

public interface LDLoginCallback {
    void onSuccess(String userId, String token);

    void onError(String errorMsg);

    void onLogout();
}
