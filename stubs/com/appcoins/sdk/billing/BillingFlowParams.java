/*
 * Stand-in for the AppCoins billing SDK: what a billing flow buys.
 */
package com.appcoins.sdk.billing;

public class BillingFlowParams {
    final String sku;
    final String skuType;
    final String developerPayload;

    public BillingFlowParams(String sku, String skuType, String orderReference, String developerPayload, String origin) {
        this.sku = sku;
        this.skuType = skuType;
        this.developerPayload = developerPayload;
    }
}
