/*
 * The ad SDK's log and its link to the ads gateway. It keeps who is playing (the puid, which a
 * game can inject, the user ids and the app version) and the context the ads were set up with.
 * setUpLogger asks JDAdMasterManager for the game's line items and A/B settings;
 * LansaniaInitSucc, told when the ad SDK has started, has every ad loaded.
 *
 * Every ad event (start of a load, loaded, failed, shown, finished, clicked, closed, and the
 * interact pages' events) goes to the ads log as a JMData event named after it, with the ad's
 * type, unit, network, placement, price and game entry and the player's ids. The load events also
 * tell JDAdMasterManager which ad units have an ad ready: loaded marks a unit, a failed load
 * unmarks it, showing a rewarded, interstitial or splash ad uses it up, and a closed ad has its
 * unit load the next one.
 */
package com.jlog;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Log;

import com.branelin.BranelinAdInfo;
import com.lansania.interact.WebViewEvent;
import com.lansania.mobileads.LansaNiaErrorCode;
import com.lansania.nativeads.NativeErrorCode;
import com.lansania.network.AdResponse;
import com.valderia.core.config.GlobalContextHolder;
import com.valderia.core.func.analysis.JMData;
import com.valderia.core.utils.device.Puid;
import com.valderia.core.utils.text.StringUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class LManager {
    private static final String TAG = "LManager";

    /**
     * The context the ads were set up with; weak, so an Activity is not kept alive by it.
     */
    public static WeakReference<Context> mContextRef;
    public static String appVersionName;
    /**
     * The game's account id (BraneLinSDK.setUserID).
     */
    public static String currentUid;

    private static volatile String injectedPuid;
    private static volatile String userId;
    private static volatile String gameKey;

    public static void ilog(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void elog(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    /**
     * A puid the game chose (BraneLinSDK.initSDK with a puid) replaces the device's puid in the ad
     * requests and logs.
     */
    public static void injectPuid(String puid) {
        injectedPuid = puid;
    }

    public static String getPuid(Context context) {
        if (!StringUtil.isBlank(injectedPuid)) {
            return injectedPuid;
        }
        return Puid.getPuid(context);
    }

    /**
     * The id the game gives for A/B grouping (BraneLinSDK.setUserId), sent as "user_id".
     */
    public static void setUserId(String id) {
        userId = id;
    }

    public static String getUserId() {
        return userId;
    }

    /**
     * Keeps the context and game key and asks the ads gateway for the line items and A/B settings.
     */
    public static void setUpLogger(Context context, String puid, String gameEntry, Map<String, String> abValues) {
        if (context != null) {
            mContextRef = new WeakReference<>(context);
            if (appVersionName == null) {
                try {
                    PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    appVersionName = packageInfo.versionName;
                } catch (Exception e) {
                    elog("setUpLogger get appVersionName error " + e);
                }
            }
        }
        gameKey = gameEntry;
        ilog("setUpLogger game:" + gameEntry + " puid:" + puid + " ab:" + abValues);
        JDAdMasterManager.requestAdsConfig(context, gameEntry, puid, abValues);
    }

    public static void LansaniaInit() {
        logEvent("LansaniaInit", new HashMap<String, Object>());
    }

    public static void LansaniaInitSucc() {
        logEvent("LansaniaInitSucc", new HashMap<String, Object>());
        JDAdMasterManager.loadAllAds();
    }

    /**
     * The game-facing description of an ad: the network that served it (the mediated sub-network
     * when one was reported), its placement and the SDK's ad unit. Null for a null response.
     */
    public static BranelinAdInfo getAdInfo(AdResponse adResponse) {
        if (adResponse == null) {
            return null;
        }
        String network = StringUtil.isBlank(adResponse.getSubNetworkType())
                ? adResponse.getNetworkType() : adResponse.getSubNetworkType();
        String placement = StringUtil.isBlank(adResponse.getSubPlacementId())
                ? getPlacementId(adResponse) : adResponse.getSubPlacementId();
        return new BranelinAdInfo(network, placement, adResponse.getAdUnitId());
    }

    /**
     * The network placement of an ad: the "placement_id" server extra of network ads, else the
     * placement an interact ad carries as its custom event class name.
     */
    public static String getPlacementId(AdResponse adResponse) {
        if (adResponse == null) {
            return null;
        }
        String placementId = adResponse.getServerExtras().get("placement_id");
        return StringUtil.isBlank(placementId) ? adResponse.getCustomEventClassName() : placementId;
    }

    public static void LansaniaStartLoadAd(String adType, String adUnitId, String requestId, AdResponse adResponse) {
        Map<String, Object> params = adParams(adType, adUnitId, null, adResponse);
        params.put("request_id", requestId);
        logEvent("StartLoadAd", params);
    }

    public static void LansaniaSuccLoadAd(String adType, String adUnitId, AdResponse adResponse) {
        JDAdMasterManager.setAdLoaded(adType, adUnitId, true);
        logEvent("SuccLoadAd", adParams(adType, adUnitId, null, adResponse));
    }

    public static void LansaniaFailLoadAd(String adType, String adUnitId, NativeErrorCode errorCode, int requestCount) {
        failLoad(adType, adUnitId, errorCode == null ? -1 : errorCode.getIntCode(), String.valueOf(errorCode), requestCount);
    }

    public static void LansaniaFailLoadAd(String adType, String adUnitId, LansaNiaErrorCode errorCode, int requestCount) {
        failLoad(adType, adUnitId, errorCode == null ? -1 : errorCode.getIntCode(), String.valueOf(errorCode), requestCount);
    }

    private static void failLoad(String adType, String adUnitId, int code, String message, int requestCount) {
        JDAdMasterManager.setAdLoaded(adType, adUnitId, false);
        Map<String, Object> params = adParams(adType, adUnitId, null, null);
        params.put("error_code", code);
        params.put("error_msg", message);
        params.put("request_count", requestCount);
        logEvent("FailLoadAd", params);
    }

    /**
     * A rewarded, interstitial or splash ad is used up once shown; a native ad stays until its unit
     * loads the next one.
     */
    public static void LansaniaStartPlayAd(String adType, String adUnitId, String gameEntry, AdResponse adResponse) {
        if ("reward".equals(adType) || "interstitial".equals(adType) || "splash".equals(adType)) {
            JDAdMasterManager.setAdLoaded(adType, adUnitId, false);
        }
        logEvent("StartPlayAd", adParams(adType, adUnitId, gameEntry, adResponse));
    }

    public static void LansaNiaFinishPlayAd(String adType, String adUnitId, String gameEntry, AdResponse adResponse) {
        logEvent("FinishPlayAd", adParams(adType, adUnitId, gameEntry, adResponse));
    }

    public static void LansaNiaClickAd(String adType, String adUnitId, String gameEntry, AdResponse adResponse) {
        logEvent("ClickAd", adParams(adType, adUnitId, gameEntry, adResponse));
    }

    public static void closePlayAd(String adType, String adUnitId, String gameEntry, AdResponse adResponse) {
        logEvent("ClosePlayAd", adParams(adType, adUnitId, gameEntry, adResponse));
        JDAdMasterManager.onAdClosed(adType, adUnitId);
    }

    /**
     * One event of an interact ad's pages, with the page's load data.
     */
    public static void interactAdWebViewSendEvent(AdResponse adResponse, WebViewEvent event, String eventName) {
        Map<String, Object> params = adParams(null, null, null, adResponse);
        if (event != null) {
            params.put("page_url", event.getUrl());
            params.put("navigation_url", event.getNavigationURL());
            params.put("navigation_type", event.getNavigationType());
            params.put("nav_duration", event.getNavDuration());
            params.put("loading_time", event.getLoadingTime());
            params.put("http_code", event.getHttpCode());
            params.put("nav_session", event.getNavSession());
            params.put("error_msg", event.getErrorMsg());
            params.put("finish_url", event.getFinishUrl());
        }
        logEvent(eventName, params);
    }

    public static void interactFailLoadAd(AdResponse adResponse, String errorMsg) {
        Map<String, Object> params = adParams(null, null, null, adResponse);
        params.put("error_msg", errorMsg);
        logEvent("FailLoadAd", params);
    }

    public static void interactAdapterError(AdResponse adResponse, String errorMsg, int errorCode) {
        Map<String, Object> params = adParams(null, null, null, adResponse);
        params.put("error_code", errorCode);
        params.put("error_msg", errorMsg);
        logEvent("AdapterError", params);
    }

    private static Map<String, Object> adParams(String adType, String adUnitId, String gameEntry, AdResponse adResponse) {
        Map<String, Object> params = new HashMap<>();
        params.put("ad_type", adType != null || adResponse == null ? adType : adResponse.getAdType());
        params.put("adunit_id", adUnitId != null || adResponse == null ? adUnitId : adResponse.getAdUnitId());
        params.put("game_entry", gameEntry != null || adResponse == null ? gameEntry : adResponse.getGameEntry());
        if (adResponse != null) {
            params.put("network", adResponse.getNetworkType());
            params.put("placement_id", getPlacementId(adResponse));
            params.put("sub_network", adResponse.getSubNetworkType());
            params.put("sub_placement_id", adResponse.getSubPlacementId());
            params.put("mediation_adunit_id", adResponse.getmAdUnitId());
            params.put("price", adResponse.getPlacementPrice() != null ? adResponse.getPlacementPrice()
                    : adResponse.getImpressionData() == null ? null : String.valueOf(adResponse.getImpressionData().getPrice()));
            params.put("url", adResponse.getUrl());
            params.put("picture_url", adResponse.getPictureUrl());
            params.put("video_url", adResponse.getVideoUrl());
        }
        return params;
    }

    /**
     * Sends one event to the ads log with the player's ids added. Logging never stops an ad, so a
     * failure of the log client is only written to logcat.
     */
    public static void logEvent(String eventName, Map<String, Object> params) {
        Map<String, Object> event = new HashMap<>();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (entry.getValue() != null) {
                event.put(entry.getKey(), entry.getValue());
            }
        }
        Context context = mContextRef != null && mContextRef.get() != null ? mContextRef.get() : GlobalContextHolder.get();
        try {
            if (context != null) {
                event.put("puid", getPuid(context));
            }
        } catch (Exception e) {
            elog("logEvent puid error " + e);
        }
        if (currentUid != null) {
            event.put("uid", currentUid);
        }
        if (userId != null) {
            event.put("user_id", userId);
        }
        if (appVersionName != null) {
            event.put("app_version", appVersionName);
        }
        if (gameKey != null) {
            event.put("game", gameKey);
        }
        ilog("event " + eventName + " " + event);
        try {
            JMData.onEvent(eventName, event);
        } catch (Exception e) {
            elog("logEvent " + eventName + " failed: " + e);
        }
    }
}
