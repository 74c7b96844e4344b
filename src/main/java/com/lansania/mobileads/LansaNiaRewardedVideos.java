/*
 * The rewarded video front that BraneLinSDK and the engine bridges use. It keeps the game's
 * rewarded video listener, and for a game entry finds the suitable rewarded ad unit
 * (JDAdMasterManager; forbidden entries have none) and asks LansaNiaRewardedVideoManager whether
 * its video is ready or to show it. Showing with nothing ready ends in the listener's
 * onRewardedVideoPlaybackError. LansaNia starts the module by reflection
 * (initializeRewardedVideo) with the game's Activity.
 */
package com.lansania.mobileads;

import android.app.Activity;

import com.branelin.BraneLinRewardedVideoListener;
import com.jlog.JDAdMasterManager;
import com.jlog.LManager;
import com.lansania.common.SdkConfiguration;

public class LansaNiaRewardedVideos {
    private static volatile BraneLinRewardedVideoListener sGameListener;

    public static void setGameRewardedVideoListener(BraneLinRewardedVideoListener listener) {
        sGameListener = listener;
    }

    static BraneLinRewardedVideoListener getGameRewardedVideoListener() {
        return sGameListener;
    }

    public static void initializeRewardedVideo(Activity activity, SdkConfiguration sdkConfiguration) {
        LansaNiaRewardedVideoManager.updateActivity(activity);
    }

    public static void loadRewardedVideo(String adUnitId) {
        LansaNiaRewardedVideoManager.loadVideo(adUnitId);
    }

    private static String adUnitFor(String gameEntry) {
        if (JDAdMasterManager.entrysForbid.contains(gameEntry)) {
            LManager.elog("LansaNiaRewardedVideos--" + gameEntry + " is in entrysForbid");
            return "";
        }
        return JDAdMasterManager.getSuitableToReturn(gameEntry, "reward");
    }

    public static boolean hasRewardedVideo(String gameEntry) {
        String adUnitId = adUnitFor(gameEntry);
        return !adUnitId.isEmpty() && LansaNiaRewardedVideoManager.hasVideo(adUnitId);
    }

    public static void showRewardedVideo(String gameEntry) {
        String adUnitId = adUnitFor(gameEntry);
        LansaNiaRewardedVideoManager.showVideo(adUnitId.isEmpty() ? null : adUnitId, gameEntry);
    }
}
