/*
 * The game's listener for native ads shown in the SDK's floating window
 * (BraneLinSDK.showNativeAdFixed with a type and style). Each call names the game entry.
 */
package com.branelin;

import com.IPublic;

public interface BranelinSDKNativeAdListener extends IPublic {
    void onNativeAdDidShown(String gameEntry);

    void onNativeAdDismissed(String gameEntry);

    void onNativeAdClicked(String gameEntry);
}
