/*
 * The game's listener for custom-style native ads (BraneLinSDK.showNativeAdFixed with a style id):
 * the SDK hands the loaded ad view to the game, which places it itself, and then reports its
 * impression, click and close with the entry and style.
 */
package com.branelin;

import android.view.View;

import com.IPublic;

public interface BranelinSDKNativeCustomAdListener extends IPublic {
    void onNativeAdLoadSuccess(String gameEntry, View adView, String adStyle);

    void onNativeAdLoadFail(String gameEntry, String errorMsg, int errorCode);

    void onNativeAdDidShown(String gameEntry, String adStyle);

    void onNativeAdClicked(String gameEntry, String adStyle);

    void onNativeAdDismissed(String gameEntry, View adView, String adStyle);
}
