/*
 * Stand-in for Google Play Billing: the callback that gets a purchase flow's result.
 */
package com.android.billingclient.api;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, java.util.List<Purchase> purchases);
}
