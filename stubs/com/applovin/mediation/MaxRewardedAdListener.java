/*
 * Stand-in for AppLovin MAX's rewarded ad listener: the full-screen events plus the reward.
 */
package com.applovin.mediation;

public interface MaxRewardedAdListener extends MaxAdListener {
    void onUserRewarded(MaxAd ad, MaxReward reward);
}
