/*
 * Stand-in for ONE store IAP: the answer to an acknowledge.
 */
package com.gaa.sdk.iap;

public interface AcknowledgeListener {
    void onAcknowledgeResponse(IapResult result, PurchaseData purchaseData);
}
