/*
 * Stand-in for AppLovin MAX's paid-revenue listener.
 */
package com.applovin.mediation;

public interface MaxAdRevenueListener {
    void onAdRevenuePaid(MaxAd ad);
}
