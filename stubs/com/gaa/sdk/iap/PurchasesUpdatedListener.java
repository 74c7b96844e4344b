/*
 * Stand-in for ONE store IAP: the callback that gets a purchase flow's result.
 */
package com.gaa.sdk.iap;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(IapResult result, List<PurchaseData> purchases);
}
