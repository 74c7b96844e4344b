/*
 * Stand-in for the AppCoins billing SDK: the callback that gets a billing flow's result.
 */
package com.appcoins.sdk.billing;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}
