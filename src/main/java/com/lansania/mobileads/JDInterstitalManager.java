/*
 * Keeps one LansaNiaInterstitial per interstitial ad unit. LoadInterstitial creates the unit's
 * interstitial on first use and loads it; showTargetAdunit shows the unit's ad for a game entry,
 * which ends in the game listener's onInterstitialFailed when nothing is loaded.
 */
package com.lansania.mobileads;

import android.app.Activity;

import com.jlog.LManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class JDInterstitalManager {
    private static final Map<String, LansaNiaInterstitial> sInterstitials = new ConcurrentHashMap<>();

    private static LansaNiaInterstitial interstitial(String adUnitId, Activity activity) {
        LansaNiaInterstitial interstitial = sInterstitials.get(adUnitId);
        if (interstitial == null) {
            interstitial = new LansaNiaInterstitial(activity, adUnitId);
            sInterstitials.put(adUnitId, interstitial);
        } else {
            interstitial.setActivity(activity);
        }
        return interstitial;
    }

    public static void LoadInterstitial(String adUnitId, Activity activity) {
        if (adUnitId == null) {
            return;
        }
        interstitial(adUnitId, activity).load();
        LManager.ilog("JDInterstitalManager---LoadInterstitial " + adUnitId);
    }

    public static void showTargetAdunit(String gameEntry, String adUnitId) {
        LansaNiaInterstitial interstitial = interstitial(adUnitId, null);
        interstitial.setCurrentTryToShowGameEntry(gameEntry);
        interstitial.show();
    }
}
