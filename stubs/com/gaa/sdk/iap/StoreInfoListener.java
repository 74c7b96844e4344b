/*
 * Stand-in for ONE store IAP: the answer with the user's store code.
 */
package com.gaa.sdk.iap;

public interface StoreInfoListener {
    void onStoreInfoResponse(IapResult result, String storeCode);
}
