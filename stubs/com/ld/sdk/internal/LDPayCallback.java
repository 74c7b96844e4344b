/*
 * Stand-in for the LD (LeiDian) SDK: the answer of its charge page.
 */
package com.ld.sdk.internal;

public interface LDPayCallback {
    void onSuccess(String userId, String orderId);

    void onError(LDException e);

    void onCancel();
}
