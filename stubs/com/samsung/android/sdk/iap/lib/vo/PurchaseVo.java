/*
 * Stand-in for Samsung IAP: a purchase just made, by its purchase id.
 */
package com.samsung.android.sdk.iap.lib.vo;

public class PurchaseVo {
    private final String purchaseId;

    public PurchaseVo(String purchaseId) {
        this.purchaseId = purchaseId;
    }

    public String getPurchaseId() {
        return purchaseId;
    }
}
