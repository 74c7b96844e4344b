/*
 * Base of a network's interstitial adapter. LansaNiaInterstitial creates one from the class its
 * ad unit's line item names, asks it to load with the line item's server extras, shows it once it
 * reported loaded, and invalidates it when done. The adapter reports through the
 * CustomEventInterstitialListener it was given, with the ad info of the network's ad.
 */
package com.lansania.mobileads;

import android.content.Context;

import com.jlog.JDThirdPartyAdInfo;

import java.util.Map;

public abstract class CustomEventInterstitial {

    public interface CustomEventInterstitialListener {
        void onInterstitialLoaded(JDThirdPartyAdInfo adInfo);

        void onInterstitialFailed(LansaNiaErrorCode errorCode);

        void onInterstitialShown(JDThirdPartyAdInfo adInfo);

        void onInterstitialClicked(JDThirdPartyAdInfo adInfo);

        void onInterstitialDismissed(JDThirdPartyAdInfo adInfo);
    }

    protected abstract void loadInterstitial(Context context,
                                             CustomEventInterstitialListener listener,
                                             Map<String, Object> localExtras,
                                             Map<String, String> serverExtras);

    protected abstract void showInterstitial();

    protected abstract void onInvalidate();
}
