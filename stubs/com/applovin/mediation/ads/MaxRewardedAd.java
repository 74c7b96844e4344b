/*
 * Stand-in for AppLovin MAX's rewarded ad, one instance per ad unit. loadAd answers onAdLoaded on
 * the main thread with an ad made from the request (its ad unit, rewarded format); showAd plays
 * it: onAdDisplayed, onUserRewarded (one "reward"), then onAdHidden when it is closed. Every call
 * is kept in AppLovinSdk.received.
 */
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd {
    private static final Map<String, MaxRewardedAd> instances = new HashMap<>();

    private final String adUnitId;
    private MaxRewardedAdListener listener;
    private MaxAd ad;

    private MaxRewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static synchronized MaxRewardedAd getInstance(String adUnitId) {
        MaxRewardedAd rewardedAd = instances.get(adUnitId);
        if (rewardedAd == null) {
            rewardedAd = new MaxRewardedAd(adUnitId);
            instances.put(adUnitId, rewardedAd);
        }
        return rewardedAd;
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        AppLovinSdk.received.add("MaxRewardedAd loadAd " + adUnitId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // A load with no listener is dropped, and a failed load is never reported.
                if (listener == null) {
                    return;
                }
                ad = MaxAd.fill(MaxAdFormat.REWARDED, adUnitId);
                AppLovinSdk.received.add("MaxRewardedAd onAdLoaded " + ad);
                listener.onAdLoaded(ad);
            }
        });
    }

    public boolean isReady() {
        return ad != null;
    }

    /**
     * No screen is shown: displayed, rewarded and hidden are posted in that order with no user
     * action, and the reward is always one "reward" whatever the ad unit.
     */
    public void showAd() {
        final MaxAd shown = ad;
        final MaxRewardedAdListener target = listener;
        ad = null;
        AppLovinSdk.received.add("MaxRewardedAd showAd " + adUnitId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AppLovinSdk.received.add("MaxRewardedAd onAdDisplayed " + adUnitId);
                target.onAdDisplayed(shown);
            }
        });
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                MaxReward reward = new MaxReward("reward", 1);
                AppLovinSdk.received.add("MaxRewardedAd onUserRewarded " + adUnitId + " " + reward);
                target.onUserRewarded(shown, reward);
            }
        });
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AppLovinSdk.received.add("MaxRewardedAd onAdHidden " + adUnitId);
                target.onAdHidden(shown);
            }
        });
    }

    public void destroy() {
        AppLovinSdk.received.add("MaxRewardedAd destroy " + adUnitId);
        synchronized (MaxRewardedAd.class) {
            instances.remove(adUnitId);
        }
        listener = null;
        ad = null;
    }
}
