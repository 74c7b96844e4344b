/*
 * Stand-in for ONE store IAP: the answer to a query of owned purchases.
 */
package com.gaa.sdk.iap;

import java.util.List;

public interface QueryPurchasesListener {
    void onPurchasesResponse(IapResult result, List<PurchaseData> purchases);
}
