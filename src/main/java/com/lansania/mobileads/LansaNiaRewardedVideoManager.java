/*
 * Loads and shows rewarded videos per ad unit. loadVideo makes the network adapter
 * (CustomEventRewardedVideo) that the unit's line item names, with the Activity the game gave
 * (updateActivity) or JDAdMasterManager's ad Activity, and starts its load; a unit whose adapter
 * class is not in the app fails with ADAPTER_NOT_FOUND. The adapters report back through the
 * static onRewardedVideo... callbacks, tagged with their class and placement, which lead back to
 * the ad unit. Each result goes to the ads log (LManager, which also keeps the ready units) and to
 * the game's listener (LansaNiaRewardedVideos), with the entry the unit was last shown for and the
 * ad info of the network's ad. A unit that is loading or has a video ready is not loaded again.
 */
package com.lansania.mobileads;

import android.app.Activity;

import com.branelin.BraneLinRewardedVideoListener;
import com.jlog.JDAdAdLineItem;
import com.jlog.JDAdMasterManager;
import com.jlog.JDThirdPartyAdInfo;
import com.jlog.LManager;
import com.lansania.common.LansaNiaReward;
import com.lansania.network.AdResponse;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Five concurrent maps and a set, all keyed by ad unit id, carry each unit's state between
 * loadVideo, showVideo and the adapter callbacks. They hold the live adapter, the response of the
 * current load, the last game entry, and membership in sLoading while a load is out. They also
 * hold a reverse index from adapter class plus placement id to the unit. Adapters report only
 * their class and placement, so each callback first resolves the unit with adUnitFor and returns
 * when none matches. A unit counts as ready only after its load has reported and while its adapter
 * still has a video.
 */
public class LansaNiaRewardedVideoManager {
    private static final String TAG = "LansaNiaRewardedVideoManager--";

    /**
     * The reference starts empty, so activity() falls back to JDAdMasterManager's ad Activity
     * until updateActivity is called, or after that Activity has been collected.
     */
    private static WeakReference<Activity> sActivity = new WeakReference<>(null);
    private static final Map<String, CustomEventRewardedVideo> sCustomEvents = new ConcurrentHashMap<>();
    private static final Map<String, AdResponse> sAdResponses = new ConcurrentHashMap<>();
    /**
     * The key is "adapter class name|placement id", and the value is the unit that key belongs to.
     */
    private static final Map<String, String> sAdUnitsByPlacement = new ConcurrentHashMap<>();
    /**
     * Holds the entry passed to showVideo for each unit. It is read when building that unit's next
     * response and as the entry sent to the game with each callback.
     */
    private static final Map<String, String> sShowEntries = new ConcurrentHashMap<>();
    /**
     * A unit is in this set from just before its adapter starts loading until the first load
     * result or a load exception.
     */
    private static final Set<String> sLoading = ConcurrentHashMap.newKeySet();

    public static void updateActivity(Activity activity) {
        sActivity = new WeakReference<>(activity);
    }

    private static Activity activity() {
        Activity activity = sActivity.get();
        return activity != null ? activity : JDAdMasterManager.getAdActivity();
    }

    /**
     * For adapter class com.x.VideoAdapter and placement 123 the key is "com.x.VideoAdapter|123".
     * The same placement under two adapter classes gives two keys, and a null placement gives
     * "com.x.VideoAdapter|null".
     */
    private static String placementKey(Class<?> clazz, String placementId) {
        return clazz.getName() + "|" + placementId;
    }

    public static void loadVideo(String adUnitId) {
        // A unit that is loading or already has a video ready is not loaded twice.
        if (sLoading.contains(adUnitId) || hasVideo(adUnitId)) {
            return;
        }
        JDAdAdLineItem item = JDAdMasterManager.getLineItem(adUnitId);
        if (item == null) {
            LManager.elog(TAG + "no line item for " + adUnitId);
            return;
        }
        // The response is built with the entry from the last showVideo, which is null before the
        // first show.
        AdResponse adResponse = JDAdMasterManager.buildAdResponse(item, sShowEntries.get(adUnitId));
        sAdResponses.put(adUnitId, adResponse);
        LManager.LansaniaStartLoadAd("reward", adUnitId, UUID.randomUUID().toString().replace("-", ""), adResponse);

        // The old adapter is taken out before the new one is created, so hasVideo reports false
        // for the unit meanwhile.
        CustomEventRewardedVideo old = sCustomEvents.remove(adUnitId);
        if (old != null) {
            old.onInvalidate();
        }
        CustomEventRewardedVideo customEvent;
        try {
            // If creation fails the unit is not in sLoading, so the next loadVideo retries it.
            customEvent = Class.forName(item.getClassName()).asSubclass(CustomEventRewardedVideo.class)
                    .getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            LManager.elog(TAG + "adapter " + item.getClassName() + " unavailable: " + e);
            failLoad(adUnitId, LansaNiaErrorCode.ADAPTER_NOT_FOUND);
            return;
        }
        // The adapter is registered and mapped before loadCustomEvent, so callbacks fired during
        // the load already resolve to this unit.
        sCustomEvents.put(adUnitId, customEvent);
        // The key uses the adapter's runtime class, so a callback resolves only when it passes
        // that same class.
        sAdUnitsByPlacement.put(placementKey(customEvent.getClass(), item.getPlacementid()), adUnitId);
        sLoading.add(adUnitId);
        // An exception from the SDK check or the load takes the unit out of sLoading and is
        // reported as INTERNAL_ERROR. The adapter stays registered, so hasVideo then depends on
        // hasVideoAvailable.
        try {
            customEvent.loadCustomEvent(activity(), new HashMap<String, Object>(), new HashMap<>(item.getExtras()));
        } catch (Exception e) {
            LManager.elog(TAG + "adapter load error " + e);
            sLoading.remove(adUnitId);
            failLoad(adUnitId, LansaNiaErrorCode.INTERNAL_ERROR);
        }
    }

    public static boolean hasVideo(String adUnitId) {
        CustomEventRewardedVideo customEvent = sCustomEvents.get(adUnitId);
        // A unit still in sLoading reads false even if its adapter claims a video, and after the
        // load succeeds the adapter decides.
        return customEvent != null && !sLoading.contains(adUnitId) && customEvent.hasVideoAvailable();
    }

    /**
     * Shows the unit's video for the entry; without a ready video the game is told at once through
     * onRewardedVideoPlaybackError with VIDEO_NOT_AVAILABLE.
     */
    public static void showVideo(String adUnitId, String gameEntry) {
        if (adUnitId != null) {
            // A null entry is stored as "" because ConcurrentHashMap rejects null values.
            sShowEntries.put(adUnitId, gameEntry == null ? "" : gameEntry);
            AdResponse adResponse = sAdResponses.get(adUnitId);
            if (adResponse != null) {
                // Updating the current response lets the start, click, completion and close logs
                // carry this entry.
                adResponse.setGameEntry(gameEntry);
            }
        }
        // A null unit id never reaches hasVideo, where ConcurrentHashMap.get(null) would throw.
        if (adUnitId == null || !hasVideo(adUnitId)) {
            LManager.elog(TAG + "no video ready for " + gameEntry + " / " + adUnitId);
            BraneLinRewardedVideoListener listener = LansaNiaRewardedVideos.getGameRewardedVideoListener();
            if (listener != null) {
                // The game receives the code's number (2) and its text, and nothing is logged with
                // LManager on this path.
                listener.onRewardedVideoPlaybackError(gameEntry, LansaNiaErrorCode.VIDEO_NOT_AVAILABLE.getIntCode(),
                        LansaNiaErrorCode.VIDEO_NOT_AVAILABLE.toString());
            }
            return;
        }
        sCustomEvents.get(adUnitId).showVideo();
    }

    private static String adUnitFor(Class<? extends CustomEventRewardedVideo> clazz, String placementId) {
        // The exact class-and-placement match is tried first.
        String adUnitId = sAdUnitsByPlacement.get(placementKey(clazz, placementId));
        if (adUnitId == null) {
            // Adapters that fail before they read their placement report a null one; the unit then
            // is the one loading with this adapter class.
            for (String unit : sLoading) {
                // When two loading units use the same adapter class, the first one the set yields
                // is returned, and the set has no defined order.
                CustomEventRewardedVideo customEvent = sCustomEvents.get(unit);
                if (customEvent != null && customEvent.getClass() == clazz) {
                    return unit;
                }
            }
        }
        // A null result makes the calling callback drop the report.
        return adUnitId;
    }

    private static String entry(String adUnitId) {
        String entry = sShowEntries.get(adUnitId);
        // The game never receives a null entry, and a unit never shown gets "".
        return entry == null ? "" : entry;
    }

    private static AdResponse response(String adUnitId, JDThirdPartyAdInfo adInfo) {
        AdResponse adResponse = sAdResponses.get(adUnitId);
        if (adResponse != null) {
            // Each callback's ad info overwrites the earlier one on the same response, so later
            // logs carry the latest network ad.
            adResponse.setThirdPartyAdInfo(adInfo);
        }
        return adResponse;
    }

    private static void failLoad(String adUnitId, LansaNiaErrorCode errorCode) {
        LManager.LansaniaFailLoadAd("reward", adUnitId, errorCode, 1);
        BraneLinRewardedVideoListener listener = LansaNiaRewardedVideos.getGameRewardedVideoListener();
        if (listener != null) {
            listener.onRewardedVideoLoadFailure(entry(adUnitId), errorCode.getIntCode(), errorCode.toString());
        }
    }

    public static void onRewardedVideoLoadSuccess(Class<? extends CustomEventRewardedVideo> clazz, String placementId,
                                                  JDThirdPartyAdInfo adInfo) {
        String adUnitId = adUnitFor(clazz, placementId);
        if (adUnitId == null) {
            return;
        }
        // Leaving sLoading is what lets hasVideo turn true.
        sLoading.remove(adUnitId);
        AdResponse adResponse = response(adUnitId, adInfo);
        LManager.LansaniaSuccLoadAd("reward", adUnitId, adResponse);
        BraneLinRewardedVideoListener listener = LansaNiaRewardedVideos.getGameRewardedVideoListener();
        if (listener != null) {
            // The game receives LManager.getAdInfo's result for the response, not the response
            // itself.
            listener.onRewardedVideoLoadSuccess(entry(adUnitId), LManager.getAdInfo(adResponse));
        }
    }

    public static void onRewardedVideoLoadFailure(Class<? extends CustomEventRewardedVideo> clazz, String placementId,
                                                  LansaNiaErrorCode errorCode) {
        String adUnitId = adUnitFor(clazz, placementId);
        if (adUnitId == null) {
            return;
        }
        // The failure ends the loading state, so a later loadVideo can retry.
        sLoading.remove(adUnitId);
        failLoad(adUnitId, errorCode);
    }

    public static void onRewardedVideoStarted(Class<? extends CustomEventRewardedVideo> clazz, String placementId,
                                              JDThirdPartyAdInfo adInfo) {
        String adUnitId = adUnitFor(clazz, placementId);
        if (adUnitId == null) {
            return;
        }
        AdResponse adResponse = response(adUnitId, adInfo);
        LManager.ilog(TAG + "started " + adInfo);
        LManager.LansaniaStartPlayAd("reward", adUnitId, entry(adUnitId), adResponse);
        BraneLinRewardedVideoListener listener = LansaNiaRewardedVideos.getGameRewardedVideoListener();
        if (listener != null) {
            listener.onRewardedVideoStarted(entry(adUnitId), LManager.getAdInfo(adResponse));
        }
    }

    public static void onRewardedVideoPlaybackError(Class<? extends CustomEventRewardedVideo> clazz, String placementId,
                                                    LansaNiaErrorCode errorCode) {
        String adUnitId = adUnitFor(clazz, placementId);
        if (adUnitId == null) {
            return;
        }
        // Playback errors are logged through LManager's load failure call with count 1, and
        // sLoading is left untouched.
        LManager.LansaniaFailLoadAd("reward", adUnitId, errorCode, 1);
        BraneLinRewardedVideoListener listener = LansaNiaRewardedVideos.getGameRewardedVideoListener();
        if (listener != null) {
            listener.onRewardedVideoPlaybackError(entry(adUnitId), errorCode.getIntCode(), errorCode.toString());
        }
    }

    public static void onRewardedVideoClicked(Class<? extends CustomEventRewardedVideo> clazz, String placementId,
                                              JDThirdPartyAdInfo adInfo) {
        String adUnitId = adUnitFor(clazz, placementId);
        if (adUnitId == null) {
            return;
        }
        AdResponse adResponse = response(adUnitId, adInfo);
        LManager.LansaNiaClickAd("reward", adUnitId, entry(adUnitId), adResponse);
        BraneLinRewardedVideoListener listener = LansaNiaRewardedVideos.getGameRewardedVideoListener();
        if (listener != null) {
            listener.onRewardedVideoClicked(entry(adUnitId), LManager.getAdInfo(adResponse));
        }
    }

    public static void onRewardedVideoCompleted(Class<? extends CustomEventRewardedVideo> clazz, String placementId,
                                                LansaNiaReward reward, JDThirdPartyAdInfo adInfo) {
        String adUnitId = adUnitFor(clazz, placementId);
        if (adUnitId == null) {
            return;
        }
        AdResponse adResponse = response(adUnitId, adInfo);
        LManager.ilog(TAG + "reward " + reward + " for " + entry(adUnitId));
        // The reward itself only goes to the log, and the game's completion callback carries the
        // entry and ad info.
        LManager.LansaNiaFinishPlayAd("reward", adUnitId, entry(adUnitId), adResponse);
        BraneLinRewardedVideoListener listener = LansaNiaRewardedVideos.getGameRewardedVideoListener();
        if (listener != null) {
            listener.onRewardedVideoCompleted(entry(adUnitId), LManager.getAdInfo(adResponse));
        }
    }

    /**
     * The game is told first, then the closed unit loads its next video.
     */
    public static void onRewardedVideoClosed(Class<? extends CustomEventRewardedVideo> clazz, String placementId,
                                             JDThirdPartyAdInfo adInfo) {
        String adUnitId = adUnitFor(clazz, placementId);
        if (adUnitId == null) {
            return;
        }
        AdResponse adResponse = response(adUnitId, adInfo);
        BraneLinRewardedVideoListener listener = LansaNiaRewardedVideos.getGameRewardedVideoListener();
        if (listener != null) {
            // The game is told before LManager logs the close, using the response updated with the
            // closing ad's info.
            listener.onRewardedVideoClosed(entry(adUnitId), LManager.getAdInfo(adResponse));
        }
        LManager.closePlayAd("reward", adUnitId, entry(adUnitId), adResponse);
    }
}
