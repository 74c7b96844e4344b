/*
 * Stand-in for AppLovin MAX's interstitial. loadAd answers onAdLoaded on the main thread with an
 * ad made from the request (its ad unit, interstitial format); showAd plays it: onAdDisplayed,
 * then onAdHidden when it is closed. Every call is kept in AppLovinSdk.received.
 */
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.sdk.AppLovinSdk;

public class MaxInterstitialAd {
    private final String adUnitId;
    private MaxAdListener listener;
    private MaxAd ad;

    /**
     * The sdk and activity arguments are ignored.
     */
    public MaxInterstitialAd(String adUnitId, AppLovinSdk sdk, Activity activity) {
        this.adUnitId = adUnitId;
        AppLovinSdk.received.add("MaxInterstitialAd created " + adUnitId);
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        AppLovinSdk.received.add("MaxInterstitialAd loadAd " + adUnitId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // A load with no listener is dropped, and a failed load is never reported.
                if (listener == null) {
                    return;
                }
                ad = MaxAd.fill(MaxAdFormat.INTERSTITIAL, adUnitId);
                AppLovinSdk.received.add("MaxInterstitialAd onAdLoaded " + ad);
                listener.onAdLoaded(ad);
            }
        });
    }

    public boolean isReady() {
        return ad != null;
    }

    /**
     * No screen is shown: onAdDisplayed and onAdHidden are posted one after the other on the main
     * thread, with no user action between them.
     */
    public void showAd() {
        final MaxAd shown = ad;
        final MaxAdListener target = listener;
        ad = null;
        AppLovinSdk.received.add("MaxInterstitialAd showAd " + adUnitId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AppLovinSdk.received.add("MaxInterstitialAd onAdDisplayed " + adUnitId);
                target.onAdDisplayed(shown);
            }
        });
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AppLovinSdk.received.add("MaxInterstitialAd onAdHidden " + adUnitId);
                target.onAdHidden(shown);
            }
        });
    }

    public void destroy() {
        AppLovinSdk.received.add("MaxInterstitialAd destroy " + adUnitId);
        listener = null;
        ad = null;
    }
}
