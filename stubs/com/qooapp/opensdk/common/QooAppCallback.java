/*
 * Stand-in for the QooApp open SDK: the answer of init, login or logout.
 */
package com.qooapp.opensdk.common;

public interface QooAppCallback {
    void onSuccess(String response);

    void onError(String error);
}
