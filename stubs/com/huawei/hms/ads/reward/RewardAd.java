/*
 * Stand-in for Huawei's rewarded ad. loadAd answers onRewardedLoaded on the main thread; show
 * plays the loaded ad: onRewardAdOpened, onRewarded (one unit named after the ad id), then
 * onRewardAdClosed. Every call is kept in HwAds.received.
 */
package com.huawei.hms.ads.reward;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.HwAds;

public class RewardAd {
    private final String adId;
    private boolean loaded;

    public RewardAd(Context context, String adId) {
        this.adId = adId;
    }

    /**
     * Always succeeds on a later main-loop turn; onRewardAdFailedToLoad is never called and the
     * AdParam is ignored.
     */
    public void loadAd(AdParam adParam, final RewardAdLoadListener listener) {
        HwAds.received.add("RewardAd loadAd " + adId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                HwAds.received.add("RewardAd onRewardedLoaded " + adId);
                listener.onRewardedLoaded();
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * No video plays; the three callbacks follow at once.
     */
    public void show(Activity activity, final RewardAdStatusListener listener) {
        loaded = false;
        HwAds.received.add("RewardAd show " + adId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                HwAds.received.add("RewardAd onRewardAdOpened " + adId);
                listener.onRewardAdOpened();
            }
        });
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Reward reward = new Reward(adId, 1);
                HwAds.received.add("RewardAd onRewarded " + reward);
                listener.onRewarded(reward);
            }
        });
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                HwAds.received.add("RewardAd onRewardAdClosed " + adId);
                listener.onRewardAdClosed();
            }
        });
    }
}
