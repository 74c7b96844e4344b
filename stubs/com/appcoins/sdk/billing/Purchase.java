/*
 * Stand-in for the AppCoins billing SDK: one purchase the stand-in wallet made (only when a test
 * set AppcoinsBillingClient.paid).
 */
package com.appcoins.sdk.billing;

public class Purchase {
    private final String orderId;
    private final String packageName;
    private final String sku;
    private final String developerPayload;
    private final String token;
    private final long purchaseTime = System.currentTimeMillis();

    Purchase(String orderId, String packageName, String sku, String developerPayload, String token) {
        this.orderId = orderId;
        this.packageName = packageName;
        this.sku = sku;
        this.developerPayload = developerPayload;
        this.token = token;
    }

    public String getItemType() {
        return "inapp";
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getSku() {
        return sku;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public int getPurchaseState() {
        return 0;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getToken() {
        return token;
    }

    public String getOriginalJson() {
        return "{\"orderId\":\"" + orderId + "\",\"productId\":\"" + sku + "\",\"purchaseToken\":\"" + token + "\"}";
    }

    public byte[] getSignature() {
        return "stand-in-signature".getBytes();
    }

    public boolean isAutoRenewing() {
        return false;
    }
}
