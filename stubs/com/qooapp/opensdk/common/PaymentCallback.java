/*
 * Stand-in for the QooApp open SDK: the answer of a purchase.
 */
package com.qooapp.opensdk.common;

public interface PaymentCallback {
    void onComplete(String response);

    void onError(String error);

    void onCancel();
}
