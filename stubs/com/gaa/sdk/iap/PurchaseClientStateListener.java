/*
 * Stand-in for ONE store IAP: the connection callback.
 */
package com.gaa.sdk.iap;

public interface PurchaseClientStateListener {
    void onSetupFinished(IapResult result);

    void onServiceDisconnected();
}
