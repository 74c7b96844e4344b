/*
 * The ad master: fetches this game's ad settings and line items from the ads gateway and picks the
 * suitable line item whenever the SDK is asked whether it has an ad for a game entry.
 *
 * requestAdsConfig posts the game key, puid, user ids, app version, the A/B values the game gave,
 * the settings version last received and the test flag to ads_host + "ads/config" (BraneLinSDK's
 * host, read at request time). Its answer holds the line items, the forbidden entries, the smart
 * ad types, the in-game online parameters (the A/B settings the game reads through
 * BraneLinSDK.getInGameOnlineParams), the interact loading and retry pages and the network
 * adapters with their settings. applyConfig stores all of it, tells the in-game parameter
 * listener, and starts the ad SDK (LansaNia.initializeSdk); once that has finished
 * (LManager.LansaniaInitSucc) loadAllAds loads every rewarded, interstitial and fixed native ad
 * unit. Only the answer to the latest request counts (after a host change the new gateway's
 * answer wins over a late one from before). When the gateway cannot be reached,
 * DEFAULT_SERVER_STRING, if set, stands in for its answer.
 *
 * Which ad units are loaded is learned from LManager's load events (setAdLoaded). The suitable
 * line item for an entry and type is the highest-priced one that may show at that entry and, for
 * network ads, has an ad loaded; forbidden entries are checked by the callers. Interact ads need
 * no load: their line items are sorted by price and those past their daily cap at the entry are
 * left out. Plays, image and video rotation and the settings version are kept in the
 * "jd_ad_master" preferences.
 */
package com.jlog;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Size;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.branelin.BraneLinSDK;
import com.lansania.common.LansaNia;
import com.lansania.common.SdkConfiguration;
import com.lansania.common.logging.LansaNiaLog;
import com.lansania.interact.JDPreLoadWebViewManager;
import com.lansania.mobileads.JDInterstitalManager;
import com.lansania.mobileads.LansaNiaRewardedVideos;
import com.lansania.nativeads.JDNativeManager;
import com.lansania.network.AdResponse;
import com.lansania.network.ImpressionData;
import com.lansania.network.Networking;
import com.valderia.core.config.GlobalContextHolder;
import com.valderia.core.network.HeaderManager;
import com.valderia.core.plugin.LifeCycleBridge;
import com.valderia.core.utils.text.StringUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class JDAdMasterManager {
    private static final String TAG = "JDAdMasterManager--";
    private static final String PREFERENCES_NAME = "jd_ad_master";
    private static final String KEY_MODEL_VER = "ads_model_ver";

    /**
     * A gateway answer ("data" object as JSON text) used when the gateway cannot be reached;
     * BraneLinSDK.RP replaces it. Blank means there is none.
     */
    public static String DEFAULT_SERVER_STRING = "";

    /**
     * Entries at which no ad may show, from the gateway.
     */
    public static final Set<String> entrysForbid = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

    /**
     * The interact ads' web loading page and retry page, from the gateway; null until it answers.
     */
    public static volatile String interactLoadURL;
    public static volatile String interactReloadURL;

    /**
     * Passed with the next video of a video interact to PreloadManager.
     */
    public static volatile int interactVideoPosition = 1;

    private static volatile List<JDAdAdLineItem> lineItems = Collections.emptyList();
    private static volatile List<String> smartAdsTypes = Collections.emptyList();
    private static volatile Map<String, String> ingameMap;
    private static final Set<String> loadedAds = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

    private static volatile boolean isTestHost;
    private static final AtomicInteger requestSequence = new AtomicInteger();
    private static volatile String lastGameKey;
    private static volatile String lastPuid;
    private static volatile Map<String, String> lastAbValues;

    /**
     * Asks the ads gateway for the game's settings and line items; the answer arrives on the main
     * thread and is applied there.
     */
    public static void requestAdsConfig(final Context context, String gameKey, String puid, Map<String, String> abValues) {
        final int sequence = requestSequence.incrementAndGet();
        lastGameKey = gameKey;
        lastPuid = puid;
        lastAbValues = abValues;
        String host = BraneLinSDK.getAds_host();
        if (!host.endsWith("/")) {
            host = host + "/";
        }
        final String url = host + "ads/config";
        JSONObject body = new JSONObject();
        try {
            body.put("game", gameKey);
            body.put("puid", puid);
            body.put("uid", LManager.currentUid);
            body.put("user_id", LManager.getUserId());
            body.put("app_version", LManager.appVersionName);
            body.put("model_ver", lineItems.isEmpty() ? "0" : getStringFromSharedPreferences(KEY_MODEL_VER, "0"));
            body.put("test", isTestHost);
            body.put("ab", new JSONObject(abValues == null ? new HashMap<String, String>() : abValues));
        } catch (Exception e) {
            LManager.elog(TAG + "request body error " + e);
        }
        LManager.ilog(TAG + "requestAdsConfig " + url + " " + body);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (sequence != requestSequence.get()) {
                            LManager.ilog(TAG + "answer to an older settings request ignored");
                            return;
                        }
                        JSONObject state = response.optJSONObject("state");
                        JSONObject data = response.optJSONObject("data");
                        if (state != null && state.optInt("code", -1) == 0 && data != null) {
                            applyConfig(context, data);
                        } else {
                            onConfigFailed(context, "gateway answered " + state);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (sequence != requestSequence.get()) {
                            return;
                        }
                        onConfigFailed(context, url + " " + error);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                return new HashMap<>(HeaderManager.getInstance().getHeadersMap());
            }
        };
        // Each request asks for the current settings, so no answer is taken from the cache.
        request.setShouldCache(false);
        Networking.getRequestQueue(context).add(request);
    }

    private static void onConfigFailed(Context context, String reason) {
        LManager.elog(TAG + "ads config request failed: " + reason);
        if (!StringUtil.isBlank(DEFAULT_SERVER_STRING)) {
            try {
                applyConfig(context, new JSONObject(DEFAULT_SERVER_STRING));
            } catch (Exception e) {
                LManager.elog(TAG + "DEFAULT_SERVER_STRING is not a JSON object " + e);
            }
        }
    }

    /**
     * Stores a gateway answer and starts the ad SDK with the adapters it names.
     */
    static void applyConfig(Context context, JSONObject data) {
        List<JDAdAdLineItem> items = new ArrayList<>();
        JSONArray array = data.optJSONArray("line_items");
        Set<String> keys = new LinkedHashSet<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.optJSONObject(i);
                if (json != null) {
                    JDAdAdLineItem item = JDAdAdLineItem.fromJson(json);
                    items.add(item);
                    keys.add(loadKey(item.getAdType(), item.getAdunitId()));
                }
            }
        }
        lineItems = Collections.unmodifiableList(items);
        loadedAds.retainAll(keys);

        entrysForbid.clear();
        JSONArray forbid = data.optJSONArray("forbid_entries");
        if (forbid != null) {
            for (int i = 0; i < forbid.length(); i++) {
                entrysForbid.add(forbid.optString(i));
            }
        }

        List<String> types = new ArrayList<>();
        JSONArray smart = data.optJSONArray("smart_ad_types");
        if (smart != null) {
            for (int i = 0; i < smart.length(); i++) {
                types.add(smart.optString(i));
            }
        }
        smartAdsTypes = Collections.unmodifiableList(types);

        interactLoadURL = StringUtil.isBlank(data.optString("interact_load_url")) ? null : data.optString("interact_load_url");
        interactReloadURL = StringUtil.isBlank(data.optString("interact_reload_url")) ? null : data.optString("interact_reload_url");
        interactVideoPosition = data.optInt("interact_video_position", interactVideoPosition);

        if (data.has("model_ver")) {
            saveToSharedPreferences(KEY_MODEL_VER, data.optString("model_ver"));
        }
        LManager.ilog(TAG + "line items: " + lineItems + " forbid: " + entrysForbid + " smart: " + smartAdsTypes);

        JSONObject params = data.optJSONObject("ingame_params");
        if (params != null) {
            Map<String, String> map = new HashMap<>();
            Iterator<String> it = params.keys();
            while (it.hasNext()) {
                String key = it.next();
                map.put(key, params.optString(key));
            }
            ingameMap = Collections.unmodifiableMap(map);
            LansaNia.InGameOnlineParamsListener listener = LansaNia.getInGameOnlineParamsListener();
            if (listener != null) {
                listener.onlineParamsUpdate(ingameMap);
            }
        }

        if (interactLoadURL != null) {
            JDPreLoadWebViewManager.getInstance().addPreloadWebViewUrl(interactLoadURL);
        }
        if (interactReloadURL != null) {
            JDPreLoadWebViewManager.getInstance().addPreloadWebViewUrl(interactReloadURL);
        }
        JDPreLoadWebViewManager.getInstance().setPreload(true);

        String firstAdUnit = items.isEmpty() ? "" : items.get(0).getAdunitId();
        SdkConfiguration.Builder builder = new SdkConfiguration.Builder(firstAdUnit)
                .withLogLevel(LansaNiaLog.LogLevel.DEBUG);
        JSONObject adapters = data.optJSONObject("adapters");
        if (adapters != null) {
            Iterator<String> it = adapters.keys();
            while (it.hasNext()) {
                String className = it.next();
                Map<String, String> settings = new HashMap<>();
                JSONObject json = adapters.optJSONObject(className);
                if (json != null) {
                    Iterator<String> names = json.keys();
                    while (names.hasNext()) {
                        String name = names.next();
                        settings.put(name, json.optString(name));
                    }
                }
                builder.withMediatedNetworkConfiguration(className, settings);
            }
        }
        Context sdkContext = getAdActivity() != null ? getAdActivity() : context;
        if (sdkContext != null) {
            LansaNia.initializeSdk(sdkContext, builder.build(), null);
        }
    }

    /**
     * Loads every rewarded, interstitial and fixed native ad unit; called once the ad SDK has
     * started.
     */
    public static void loadAllAds() {
        Activity activity = getAdActivity();
        for (JDAdAdLineItem item : lineItems) {
            String unit = item.getAdunitId();
            switch (item.getAdType()) {
                case "reward":
                    LansaNiaRewardedVideos.loadRewardedVideo(unit);
                    break;
                case "interstitial":
                    JDInterstitalManager.LoadInterstitial(unit, activity);
                    break;
                case "native":
                    if (StringUtil.isBlank(item.getStyle())) {
                        JDNativeManager.LoadNative(unit, activity);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * A shown ad was closed: rewarded, interstitial and fixed native units load their next ad.
     */
    public static void onAdClosed(String adType, String adUnitId) {
        JDAdAdLineItem item = getLineItem(adUnitId);
        if (item == null || !item.getAdType().equals(adType)) {
            return;
        }
        switch (adType) {
            case "reward":
                LansaNiaRewardedVideos.loadRewardedVideo(adUnitId);
                break;
            case "interstitial":
                JDInterstitalManager.LoadInterstitial(adUnitId, getAdActivity());
                break;
            case "native":
                if (StringUtil.isBlank(item.getStyle())) {
                    JDNativeManager.LoadNative(adUnitId, getAdActivity());
                }
                break;
            default:
                break;
        }
    }

    /**
     * The Activity network ads load and show with: the game's Activity, else the context the ads
     * were set up with when it is an Activity, else the engine bridge's Activity.
     */
    public static Activity getAdActivity() {
        if (GlobalContextHolder.getGameActivity() != null) {
            return GlobalContextHolder.getGameActivity();
        }
        Context context = LManager.mContextRef == null ? null : LManager.mContextRef.get();
        if (context instanceof Activity) {
            return (Activity) context;
        }
        return LifeCycleBridge.mActivity;
    }

    private static String loadKey(String adType, String adUnitId) {
        return adType + "|" + adUnitId;
    }

    public static void setAdLoaded(String adType, String adUnitId, boolean loaded) {
        if (adType == null || adUnitId == null) {
            return;
        }
        if (loaded) {
            loadedAds.add(loadKey(adType, adUnitId));
        } else {
            loadedAds.remove(loadKey(adType, adUnitId));
        }
    }

    public static boolean isAdLoaded(String adType, String adUnitId) {
        return loadedAds.contains(loadKey(adType, adUnitId));
    }

    /**
     * The ad unit of the highest-priced line item of adType that may show at the entry and has an
     * ad loaded; fixed native units only (no style). "" when there is none.
     */
    public static String getSuitableToReturn(String gameEntry, String adType) {
        JDAdAdLineItem best = null;
        for (JDAdAdLineItem item : lineItems) {
            if (!item.getAdType().equals(adType) || !item.isForEntry(gameEntry)) {
                continue;
            }
            if ("native".equals(adType) && !StringUtil.isBlank(item.getStyle())) {
                continue;
            }
            if (!isAdLoaded(adType, item.getAdunitId())) {
                continue;
            }
            if (best == null || item.getPrice() > best.getPrice()) {
                best = item;
            }
        }
        return best == null ? "" : best.getAdunitId();
    }

    /**
     * The ad unit of the highest-priced line item of adType with this style that may show at the
     * entry; custom-style native ads load when shown, so no loaded ad is needed. "" when there is
     * none.
     */
    public static String getSuitableToReturn(String gameEntry, String adType, String style) {
        JDAdAdLineItem best = null;
        for (JDAdAdLineItem item : lineItems) {
            if (item.getAdType().equals(adType) && item.isForEntry(gameEntry)
                    && item.getStyle().equals(style)
                    && (best == null || item.getPrice() > best.getPrice())) {
                best = item;
            }
        }
        return best == null ? "" : best.getAdunitId();
    }

    public static JDAdAdLineItem getLineItem(String adUnitId) {
        for (JDAdAdLineItem item : lineItems) {
            if (item.getAdunitId().equals(adUnitId)) {
                return item;
            }
        }
        return null;
    }

    /**
     * The highest-priced line item of adType whatever the entry, or null; banner and splash ads
     * use it.
     */
    public static JDAdAdLineItem getTopLineItem(String adType) {
        JDAdAdLineItem best = null;
        for (JDAdAdLineItem item : lineItems) {
            if (item.getAdType().equals(adType) && (best == null || item.getPrice() > best.getPrice())) {
                best = item;
            }
        }
        return best;
    }

    /**
     * An AdResponse for one line item: network, custom event class, server extras, trackers, URLs,
     * size and impression data.
     */
    public static AdResponse buildAdResponse(JDAdAdLineItem item, String gameEntry) {
        AdResponse.Builder builder = new AdResponse.Builder()
                .setAdType(item.getAdType())
                .setNetworkType(item.getNetwork())
                .setAdUnitId(item.getAdunitId())
                .setCustomEventClassName(item.getClassName())
                .setWebUrl(item.getUrl())
                .setImageUrls(item.getImage_urls())
                .setVideoUrls(item.getVideo_urls())
                .setGameEntry(gameEntry)
                .setServerExtras(item.getExtras())
                .setImpressionTrackingUrls(item.getImpressionTrackers())
                .setClickTrackingUrl(item.getClickTracker())
                .setImpressionData(new ImpressionData(item.getAdunitId(), item.getNetwork(),
                        item.getPlacementid(), item.getPrice()));
        if (item.getSize() != null) {
            builder.setDimensions(item.getSize().getWidth(), item.getSize().getHeight());
        }
        return builder.build();
    }

    /**
     * Line items of an interact type that may show at the entry, highest price first; a size, when
     * given, must match the line item's image size.
     */
    public static List<JDAdAdLineItem> getAllSortInteractAdLineItems(String gameEntry, String adType, Size size) {
        List<JDAdAdLineItem> items = new ArrayList<>();
        for (JDAdAdLineItem item : lineItems) {
            if (item.getAdType().equals(adType) && item.isForEntry(gameEntry)
                    && (size == null || size.equals(item.getSize()))) {
                items.add(item);
            }
        }
        Collections.sort(items, new Comparator<JDAdAdLineItem>() {
            @Override
            public int compare(JDAdAdLineItem a, JDAdAdLineItem b) {
                return Double.compare(b.getPrice(), a.getPrice());
            }
        });
        return items;
    }

    /**
     * The given line items without those whose daily cap at this entry is used up, in their order.
     */
    public static ArrayList<JDAdAdLineItem> getSuitableInteractLineItemsToReturn(String gameEntry, List<JDAdAdLineItem> items) {
        ArrayList<JDAdAdLineItem> suitable = new ArrayList<>();
        if (items == null) {
            return suitable;
        }
        for (JDAdAdLineItem item : items) {
            if (item.getDailyCap() <= 0 || getPlayedInteractToday(gameEntry, item.getPlacementid()) < item.getDailyCap()) {
                suitable.add(item);
            }
        }
        return suitable;
    }

    private static String playedKey(String gameEntry, String placementId) {
        String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        return "interact_played_" + day + "_" + gameEntry + "_" + placementId;
    }

    private static int getPlayedInteractToday(String gameEntry, String placementId) {
        SharedPreferences preferences = preferences();
        return preferences == null ? 0 : preferences.getInt(playedKey(gameEntry, placementId), 0);
    }

    /**
     * Counts one play of the interact placement at the entry for today.
     */
    public static void setPlayedInteractInSharedPreferences(String gameEntry, String placementId) {
        SharedPreferences preferences = preferences();
        if (preferences == null) {
            return;
        }
        String key = playedKey(gameEntry, placementId);
        preferences.edit().putInt(key, preferences.getInt(key, 0) + 1).apply();
    }

    public static ArrayList<String> getSmartAdsType() {
        return new ArrayList<>(smartAdsTypes);
    }

    /**
     * For each smart ad type, the highest price among its line items; types without line items are
     * left out.
     */
    public static HashMap<String, Double> getHighestPriceAd() {
        HashMap<String, Double> prices = new HashMap<>();
        for (String type : smartAdsTypes) {
            JDAdAdLineItem item = getTopLineItem(type);
            if (item != null) {
                prices.put(type, item.getPrice());
            }
        }
        return prices;
    }

    /**
     * The entries, comma-separated in line item order, at which some ad can show now: a loaded
     * rewarded, interstitial or fixed native ad, or an interact ad within its cap. Forbidden entries
     * are left out.
     */
    public static String getAvailableEntry() {
        Set<String> entries = new LinkedHashSet<>();
        for (JDAdAdLineItem item : lineItems) {
            entries.addAll(item.getEntries());
        }
        StringBuilder available = new StringBuilder();
        for (String entry : entries) {
            if (entrysForbid.contains(entry)) {
                continue;
            }
            boolean has = !getSuitableToReturn(entry, "reward").isEmpty()
                    || !getSuitableToReturn(entry, "interstitial").isEmpty()
                    || !getSuitableToReturn(entry, "native").isEmpty();
            for (String type : new String[]{"interact", "imageInteract", "videoInteract"}) {
                has = has || !getSuitableInteractLineItemsToReturn(entry, getAllSortInteractAdLineItems(entry, type, null)).isEmpty();
            }
            if (has) {
                if (available.length() > 0) {
                    available.append(",");
                }
                available.append(entry);
            }
        }
        return available.toString();
    }

    /**
     * One map with "adStyle" and "adUnitId" per custom-style native line item.
     */
    public static ArrayList<Map<String, String>> getNativeAdUnitIdAndStyle() {
        ArrayList<Map<String, String>> list = new ArrayList<>();
        for (JDAdAdLineItem item : lineItems) {
            if ("native".equals(item.getAdType()) && !StringUtil.isBlank(item.getStyle())) {
                Map<String, String> map = new HashMap<>();
                map.put("adStyle", item.getStyle());
                map.put("adUnitId", item.getAdunitId());
                list.add(map);
            }
        }
        return list;
    }

    /**
     * The in-game online parameters of the last gateway answer, null before the first.
     */
    public static Map<String, String> getIngameMap() {
        return ingameMap;
    }

    /**
     * Makes the next settings request ask for the whole settings again, as if none were held.
     */
    public static void reSetAdsModelVer() {
        SharedPreferences preferences = preferences();
        if (preferences != null) {
            preferences.edit().remove(KEY_MODEL_VER).apply();
        }
    }

    /**
     * The ads host was changed (BraneLinSDK.resetAdsHost): later requests say whether it is the
     * test gateway, and when the settings were already requested they are requested again from the
     * new host.
     */
    public static void reSetHost(boolean isTest) {
        isTestHost = isTest;
        Context context = GlobalContextHolder.get();
        if (lastGameKey != null && context != null) {
            requestAdsConfig(context, lastGameKey, lastPuid, lastAbValues);
        }
    }

    private static SharedPreferences preferences() {
        Context context = GlobalContextHolder.get();
        return context == null ? null : context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static String getStringFromSharedPreferences(String key, String defaultValue) {
        SharedPreferences preferences = preferences();
        return preferences == null ? defaultValue : preferences.getString(key, defaultValue);
    }

    public static void saveToSharedPreferences(String key, String value) {
        SharedPreferences preferences = preferences();
        if (preferences != null) {
            preferences.edit().putString(key, value).apply();
        }
    }
}
