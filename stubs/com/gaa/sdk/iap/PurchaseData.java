/*
 * Stand-in for ONE store IAP: one purchase the stand-in store made (only when a test set
 * PurchaseClient.paid): package, product, token, state 0 (bought) and acknowledgement.
 */
package com.gaa.sdk.iap;

public class PurchaseData {
    private final String packageName;
    private final String productId;
    private final String purchaseToken;
    volatile boolean acknowledged;

    PurchaseData(String packageName, String productId, String purchaseToken) {
        this.packageName = packageName;
        this.productId = productId;
        this.purchaseToken = purchaseToken;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getProductId() {
        return productId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public int getPurchaseState() {
        return 0;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }
}
