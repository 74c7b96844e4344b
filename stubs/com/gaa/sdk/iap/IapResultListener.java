/*
 * Stand-in for ONE store IAP: the answer to the store app's update or install.
 */
package com.gaa.sdk.iap;

public interface IapResultListener {
    void onResponse(IapResult result);
}
