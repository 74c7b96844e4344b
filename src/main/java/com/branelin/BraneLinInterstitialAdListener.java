/*
 * The game's listener for interstitial ads (BraneLinSDK.setInterstitialListener). The entry is the
 * one the interstitial was last asked to show for; failures carry a LansaNiaErrorCode's number and
 * text.
 */
package com.branelin;

import com.IPublic;

public interface BraneLinInterstitialAdListener extends IPublic {
    void onInterstitialLoaded(String gameEntry, BranelinAdInfo adInfo);

    void onInterstitialFailed(String gameEntry, int errorCode, String errorMsg);

    void onInterstitialShown(String gameEntry, BranelinAdInfo adInfo);

    void onInterstitialClicked(String gameEntry, BranelinAdInfo adInfo);

    void onInterstitialDismissed(String gameEntry, BranelinAdInfo adInfo);
}
