/*
 * Stand-in for Google Play Billing: one purchase the stand-in store made (only when a test set
 * BillingClient.paid), with its JSON, a fixed signature, state and acknowledgement.
 */
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public final class Purchase {
    private final String productId;
    private final String purchaseToken;
    private final String accountId;
    volatile boolean acknowledged;

    Purchase(String productId, String purchaseToken, String accountId) {
        this.productId = productId;
        this.purchaseToken = purchaseToken;
        this.accountId = accountId;
    }

    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public String getOriginalJson() {
        return "{\"productId\":\"" + productId + "\",\"purchaseToken\":\"" + purchaseToken
                + "\",\"obfuscatedAccountId\":\"" + accountId + "\",\"purchaseState\":0}";
    }

    public String getSignature() {
        return "stand-in-signature";
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + getOriginalJson();
    }

    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;

        private PurchaseState() {
        }
    }
}
