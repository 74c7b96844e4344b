/*
 * Stand-in for AppLovin MAX's banner (ad view) listener: the full-screen events plus expand and
 * collapse.
 */
package com.applovin.mediation;

public interface MaxAdViewAdListener extends MaxAdListener {
    void onAdExpanded(MaxAd ad);

    void onAdCollapsed(MaxAd ad);
}
