/*
 * The game's listener for the splash ad (BraneLinSDK.setSplashListener): initSplash loads it,
 * showSplash puts it into the game's container until it is skipped, tapped or its time runs out.
 */
package com.branelin;

import com.IPublic;

public interface BraneLinSplashAdListener extends IPublic {
    void onSplashAdLoaded(BranelinAdInfo adInfo);

    void onSplashAdLoadFailed(int errorCode, String errorMsg);

    void onSplashAdShown(BranelinAdInfo adInfo);

    void onSplashAdClicked(BranelinAdInfo adInfo);

    void onSplashAdDismissed(BranelinAdInfo adInfo);
}
