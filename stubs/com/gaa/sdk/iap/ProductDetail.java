/*
 * Stand-in for ONE store IAP: one product the store lists.
 */
package com.gaa.sdk.iap;

public class ProductDetail {
    private final String productId;

    ProductDetail(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }
}
