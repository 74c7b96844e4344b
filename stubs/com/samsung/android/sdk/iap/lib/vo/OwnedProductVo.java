/*
 * Stand-in for Samsung IAP: an owned, unconsumed item, by its purchase id.
 */
package com.samsung.android.sdk.iap.lib.vo;

public class OwnedProductVo {
    private final String purchaseId;

    public OwnedProductVo(String purchaseId) {
        this.purchaseId = purchaseId;
    }

    public String getPurchaseId() {
        return purchaseId;
    }
}
