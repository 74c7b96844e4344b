/*
 * Stand-in for Huawei's rewarded ad load listener; each event does nothing unless overridden.
 */
package com.huawei.hms.ads.reward;

public class RewardAdLoadListener {
    public void onRewardedLoaded() {
    }

    public void onRewardAdFailedToLoad(int errorCode) {
    }
}
