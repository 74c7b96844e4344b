/*
 * Stand-in for the AppCoins billing SDK's factory: builds the stand-in client (the public key is
 * only kept by the real SDK for checking purchases).
 */
package com.appcoins.sdk.billing.helpers;

import android.content.Context;

import com.appcoins.sdk.billing.AppcoinsBillingClient;
import com.appcoins.sdk.billing.PurchasesUpdatedListener;

public final class CatapultBillingAppCoinsFactory {
    private CatapultBillingAppCoinsFactory() {
    }

    public static AppcoinsBillingClient BuildAppcoinsBilling(Context context, String base64EncodedPublicKey, PurchasesUpdatedListener listener) {
        return new AppcoinsBillingClient(context, listener);
    }
}
