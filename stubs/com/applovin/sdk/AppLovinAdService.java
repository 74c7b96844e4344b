/*
 * Stand-in for AppLovin's ad service: the bidding token is made from the SDK key the SDK was
 * initialized with.
 */
package com.applovin.sdk;

public class AppLovinAdService {
    private String sdkKey;

    void setSdkKey(String sdkKey) {
        this.sdkKey = sdkKey;
    }

    public String getBidToken() {
        return sdkKey == null ? null : "bid-token-" + sdkKey;
    }
}
