/*
 * Stand-in for ONE store IAP: the answer to a consume.
 */
package com.gaa.sdk.iap;

public interface ConsumeListener {
    void onConsumeResponse(IapResult result, PurchaseData purchaseData);
}
