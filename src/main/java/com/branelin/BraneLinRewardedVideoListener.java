/*
 * The game's listener for rewarded video ads (BraneLinSDK.setRewardedVideoListener). Every call
 * names the game entry the video was loaded or shown for; failures carry a LansaNiaErrorCode's
 * number and text, the others the ad info of the video.
 */
package com.branelin;

import com.IPublic;

public interface BraneLinRewardedVideoListener extends IPublic {
    void onRewardedVideoLoadSuccess(String gameEntry, BranelinAdInfo adInfo);

    void onRewardedVideoLoadFailure(String gameEntry, int errorCode, String errorMsg);

    void onRewardedVideoStarted(String gameEntry, BranelinAdInfo adInfo);

    void onRewardedVideoPlaybackError(String gameEntry, int errorCode, String errorMsg);

    void onRewardedVideoClicked(String gameEntry, BranelinAdInfo adInfo);

    void onRewardedVideoClosed(String gameEntry, BranelinAdInfo adInfo);

    /**
     * The user watched to the end and earns the reward.
     */
    void onRewardedVideoCompleted(String gameEntry, BranelinAdInfo adInfo);
}
