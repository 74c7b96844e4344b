/*
 * Stand-in for the AppCoins billing SDK: the answer to a consume.
 */
package com.appcoins.sdk.billing.listeners;

public interface ConsumeResponseListener {
    void onConsumeResponse(int responseCode, String purchaseToken);
}
