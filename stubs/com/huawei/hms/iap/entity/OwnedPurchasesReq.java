/*
 * Stand-in for HMS IAP: an owned-purchases query for one price type (0 consumable, 2 subscription).
 */
package com.huawei.hms.iap.entity;

public class OwnedPurchasesReq {
    private int priceType;

    public void setPriceType(int priceType) {
        this.priceType = priceType;
    }

    public int getPriceType() {
        return priceType;
    }
}
