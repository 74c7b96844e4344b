/*
 * Provides a static front for a game engine plugin (Unity or Cocos) or native code to start the
 * ad, logging and A/B-setting services, then check, show and listen to rewarded video,
 * interstitial, native, banner, interact and splash ads. Setup runs in this order: initSDK, then
 * initAdsLog, which sets request headers and the log client and calls initAds, which installs
 * engine callbacks and requests A/B settings. Show calls record the caller's Activity and
 * ViewGroup in weak-reference maps keyed by entry and ad type, then hand off to the ad managers on
 * the main thread. hasSmartAd must run before showSmartAd, because it fills the loadAdSuccess list
 * that showSmartAd ranks by price. The static useUpltv flag gates the rewarded, interstitial and
 * lifecycle calls.
 */
package com.branelin;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.util.Size;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.IPublic;
import com.lansania.common.LansaNia;
import com.lansania.interact.JDInteractManager;
import com.lansania.mobileads.LansaNiaErrorCode;
import com.lansania.mobileads.LansaNiaInterstitial;
import com.lansania.mobileads.LansaNiaRewardedVideos;
import com.lansania.mobileads.JDBannerManager;
import com.lansania.nativeads.LansaNiaNative;
import com.lansania.nativeads.JDNativeManager;
import com.lansania.splashads.JDSplashManager;
import com.jlog.JDAdMasterManager;
import com.jlog.LManager;
import com.valderia.core.config.GlobalContextHolder;
import com.valderia.core.config.SDKConfigManager;
import com.valderia.core.func.analysis.JMConfiguration;
import com.valderia.core.func.analysis.JMData;
import com.valderia.core.func.open_params.OnlineParams;
import com.valderia.core.network.HeaderManager;
import com.valderia.core.plugin.LifeCycleBridge;
import com.valderia.core.utils.app.AppUtils;
import com.valderia.core.utils.app.ThreadUtil;
import com.valderia.core.utils.device.FingerInfo;
import com.valderia.core.utils.device.Puid;
import com.valderia.core.utils.text.StringUtil;
import com.branelin.interact.BraneLinImageInteractAdListener;
import com.branelin.interact.BraneLinInteractAdListener;
import com.branelin.interact.BraneLinVideoInteractListener;
import com.unity3d.player.UnityPlayer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BraneLinSDK implements IPublic {

    /**
     * GameObject name passed as the first argument of every UnityPlayer.UnitySendMessage call in
     * setUnityAdsCallBack. A Unity scene must contain an object with this name for the messages to
     * arrive.
     */
    public static final String UNITY_CLASS = "MopubManager";
    /**
     * Base host for ad requests. It starts from the "ads_host" config value, or the test gateway
     * when that value is blank, and can later be replaced by setAdsHost or resetAdsHost.
     */
    private static String ads_host;

    static{
        // Runs once when the class loads, so GlobalContextHolder must already hold a context the
        // first time this class is touched.
        ads_host = SDKConfigManager.getInstance().getStringConfig("ads_host", GlobalContextHolder.get());
        if (StringUtil.isBlank(ads_host)) {
        	ads_host = getTestAdsHost();
        }
    }

    public static String getAds_host() {
        return ads_host;
    }

    /**
     * The test gateway: the "ads_test_host" config value, or the fixed test address when that value
     * is blank.
     */
    private static String getTestAdsHost() {
        String testHost = SDKConfigManager.getInstance().getStringConfig("ads_test_host", GlobalContextHolder.get());
        return StringUtil.isBlank(testHost) ? "https://ads-gateway-test.example" : testHost;
    }

    /**
     * The ads log collector: the "ads_log_host" config value, or the fixed collector address when
     * that value is blank.
     */
    private static String getAdsLogHost(Context context) {
        String logHost = SDKConfigManager.getInstance().getStringConfig("ads_log_host", context);
        return StringUtil.isBlank(logHost) ? "https://log-collector.example/" : logHost;
    }

    /**
     * Overwrites the host with no blank check, unlike the static initializer and resetAdsHost.
     */
    public static void setAdsHost(String jdAdsHost) {
        BraneLinSDK.ads_host = jdAdsHost;
    }



    /**
     * @param isTest true 使用测试环境地址，false 使用配置中的地址（未配置时保持不变）
     */
    public static void resetAdsHost(boolean isTest) {
        // When isTest is false and the config value is blank, ads_host keeps whatever it held,
        // including a value set through setAdsHost. JDAdMasterManager receives the same flag in
        // both branches.
        if (isTest) {
            ads_host = getTestAdsHost();
        } else if (!StringUtil.isBlank(SDKConfigManager.getInstance().getStringConfig("ads_host", GlobalContextHolder.get()))) {
            ads_host = SDKConfigManager.getInstance().getStringConfig("ads_host", GlobalContextHolder.get());
        }
        JDAdMasterManager.reSetHost(isTest);
    }

    /**
     * Turns the "taichi" array inside the online "open_params" object into a list of one-entry
     * maps, one per array element, in array order. For example,
     * [{"key":"a","value":"1"},{"key":"b","value":"2"}] gives [{a=1},{b=2}]. A missing open_params
     * or taichi gives an empty list.
     */
    public static List<Map<String, String>> getTaichiList() {
        List<Map<String, String>> taichiList = new ArrayList<>();
        JSONObject rootJson = OnlineParams.getInstance().getRootJson();
        if (rootJson.has("open_params")) {
            JSONObject openParams = new JSONObject();
            // If open_params is not an object, the exception leaves openParams as an empty object,
            // so the has("taichi") check fails and the list stays empty.
            try {
                JSONObject jObj = rootJson.getJSONObject("open_params");
                openParams = jObj;
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
            if (openParams.has("taichi")) {
                JSONArray taichis = openParams.optJSONArray("taichi");
                if (taichis != null) {
                    for (int i = 0; i < taichis.length(); i++) {
                        JSONObject taichi = new JSONObject();
                        // A non-object element leaves taichi as an empty object, so optString
                        // returns "" for both fields and the list gets an entry mapping "" to ""
                        // instead of skipping it.
                        try {
                            JSONObject jObj = taichis.getJSONObject(i);
                            taichi = jObj;
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        String key = taichi.optString("key");
                        String value = taichi.optString("value");
                        // Each element gets its own map, so elements that share a key all stay in
                        // the list as separate items.
                        taichiList.add(new HashMap<String, String>() {
                            {
                                put(key, value);
                            }
                        });
                    }
                }

            }
        }
        return taichiList;
    }

    /**
     * Plain static holder that this class never reads except through getDistributor. It is null
     * until setDistributor runs.
     */
    private static String distributor;

    public static String getDistributor() {
        return distributor;
    }

    public static void setDistributor(String distributor) {
        BraneLinSDK.distributor = distributor;
    }

    /**
     * Both maps are keyed by gameEntry + "_" + adType and hold weak references, so a recorded
     * Activity or ViewGroup can still be collected. A later show for the same key replaces the
     * earlier value.
     */
    private static HashMap<String, WeakReference<Activity>> mapAdsActivityContainer   = new HashMap<>();
    private static HashMap<String, WeakReference<ViewGroup>> mapAdsViewGroupContainer = new HashMap<>();

    /**
     * A null activity is stored as a null value instead of removing the key, so the key stays
     * present but lookups return null.
     */
    private static void addShowEntryActivity(String gameEntry, String adType, Activity mActivity) {
        String mapKey = getAdMapKeyString(gameEntry, adType);
        if (mActivity != null) {
            Log.e("LManager", "addShowEntryActivity---mActivity: " + mActivity.getLocalClassName());
            WeakReference<Activity> activity = new WeakReference<>(mActivity);
            if(mapAdsActivityContainer != null)
                mapAdsActivityContainer.put(mapKey, activity);
        } else {
            Log.e("LManager", "addShowEntryActivity---mActivity is null ");
            if(mapAdsActivityContainer != null)
                mapAdsActivityContainer.put(mapKey, null);
        }
    }

    /**
     * Returns null when nothing was recorded for the key, when null was recorded, or when the
     * Activity has been collected. For example, after showVideoAd("level1", act),
     * getShowEntryActivity("level1", "reward") returns act for as long as act is still alive.
     */
    public static Activity getShowEntryActivity(String gameEntry, String adType) {
        try {
            String mapKey = getAdMapKeyString(gameEntry, adType);
            if (mapAdsActivityContainer != null && mapAdsActivityContainer.size() != 0) {
                if (mapAdsActivityContainer.containsKey(mapKey)) {
                    if (mapAdsActivityContainer.get(mapKey) != null) {
                        return mapAdsActivityContainer.get(mapKey).get();
                    }
                }
            }
        } catch (Exception e) {
            Log.e("LManager" , "getShowEntryActivity--error");
            e.printStackTrace();
        }

        return null;
    }

    private static void addShowEntryViewGroup(String gameEntry, String adType, ViewGroup mViewGroup) {
        String mapKey = getAdMapKeyString(gameEntry, adType);
        if (mViewGroup != null) {
            WeakReference<ViewGroup> viewGroup = new WeakReference<>(mViewGroup);
            if(mapAdsViewGroupContainer != null) {
                mapAdsViewGroupContainer.put(mapKey, viewGroup);
            }

        } else {
            Log.e("LManager", "addShowEntryViewGroup---mViewGroup is null ");
            if(mapAdsViewGroupContainer != null)
                mapAdsViewGroupContainer.put(mapKey, null);
        }
    }

    /**
     * Unlike getShowEntryActivity, this does not check for a null value. A key recorded with a
     * null ViewGroup throws on .get(), and the empty catch turns that into a null return.
     */
    public static ViewGroup getShowEntryViewGroup(String gameEntry, String adType) {
        try {
            String mapKey = getAdMapKeyString(gameEntry, adType);
            if (mapAdsViewGroupContainer != null && mapAdsViewGroupContainer.size() != 0) {
                if (mapAdsViewGroupContainer.containsKey(mapKey)) {
                    return mapAdsViewGroupContainer.get(mapKey).get();
                }
            }
        } catch (Exception e) {

        }

        return null;
    }

    /**
     * Builds the key that both maps share, logging each one; for example, ("level1",
     * "interstitial") gives "level1_interstitial".
     */
    private static String getAdMapKeyString(String gameEntry, String adType) {
        String key = gameEntry + "_" + adType;
        Log.i("LManager", "getAdMapKeyString:" + key);
        return key;
    }

    /**
     * @param context
     * @param cpid    数据平台cpid
     * @param gameId  对应的gameid数字
     */
    public static void initSDK(Context context, String cpid, String gameId) {
        // Reads the device puid and hands it to initAdsLog, which reaches initAds; initAds
        // requests A/B settings because this puid matches the device puid. It then requests A/B
        // settings again, keyed "cpid_gameId", with the puid reported by LManager.
        String puid = Puid.getPuid(context);
        Log.e("LManager", "puid from com.jdtech.jmdata.id.Puid.getPuid:" + puid);
        BraneLinSDK.initAdsLog(context, cpid, gameId, puid);
        String puidFromIt = LManager.getPuid(context);
        LansaNia.getAbSettingFromServer(cpid + "_" + gameId, puidFromIt, context, null);
    }

    /**
     * @param context
     * @param cpid    数据平台cpid
     * @param gameId  对应的gameid数字
     * @param puid    用于ab_test的字符串
     */
    public static void initSDK(Context context, String cpid, String gameId, String puid) {
        // Injects the caller's puid first so that LManager reports it. initAds only acts when the
        // puid equals Puid.getPuid(context), so with a custom puid it skips the engine callback
        // setup, and the A/B request below is the one that carries this puid.
        LManager.injectPuid(puid);
        BraneLinSDK.initAdsLog(context, cpid, gameId, puid);
        LansaNia.getAbSettingFromServer(cpid + "_" + gameId, puid, context, null);
    }

    /**
     * Sets the shared network headers, starts fingerprint collection and the JMData log client,
     * then calls initAds with the combined "cpid_gameId" key and no A/B params.
     */
    private static void initAdsLog(final Context context, String cpid, String gameId, String puid) {
        Log.i("LManager", "JinitAdsLog--cpid:" + cpid + "---gameid:" + gameId);
        HeaderManager.getInstance().init(context, cpid + "_" + gameId);
        HeaderManager.getInstance().putHeader("cp_content_version", "1");
        HeaderManager.getInstance().putHeader("device-id", puid);
        // The fingerprint finishes through a callback, so the idfa header may be added after this
        // method returns. It is skipped when the value is absent or is the literal "NULL".
        FingerInfo.getFinger(context).complete(context, new FingerInfo.CompleteListener<FingerInfo>() {
            @Override
            public void onFinish(FingerInfo object) {
                if (object != null && object.getIdfa() != null && !object.getIdfa().equals("NULL")) {
                    HeaderManager.getInstance().putHeader("idfa", object.getIdfa());

                }
            }
        });

        // Configures the log client with the same cpid, gameId and puid that the headers use.
        JMData.init(context, JMConfiguration.init(cpid, gameId)
                .setPostUrl(getAdsLogHost(context) + "clientlog/light_client_log")
                .setTimeUrl(getAdsLogHost(context) + "time")
                .setPostMaskKey("YOUR_POST_MASK_KEY")
                .setPUID(puid)
        );

        Log.i("LManager", "JinitAdsLog--cpid:" + cpid + "---gameid:" + gameId);
        BraneLinSDK.initAds(context, cpid + "_" + gameId, puid, null);
        Log.i("LManager", "JMData init success");

    }

    /**
     * Installs the engine-specific ad callbacks and requests A/B settings, but only when puid
     * matches the device puid from Puid.getPuid. Otherwise it does nothing.
     */
    public static void initAds(final Context context, final String cpidgameid, final String puid, final Map<String, String> abParams) {
        String adsKey = cpidgameid;
        // A fixed ads key replaces cpidgameid when AppUtils.isWDGooglePackage reports true for
        // this context.
        if (AppUtils.isWDGooglePackage(context)) {
            adsKey = "youlan_peabattle";
        }

        if (StringUtil.isEquals(puid, Puid.getPuid(context))) {
            // Only the COCOS and UNITY plugin types get bridge listeners. Any other plugin type
            // installs none here.
            switch (LifeCycleBridge.pluginType) {
                case COCOS:
                    setCocosAdsCallBack();
                    break;
                case UNITY:
                    setUnityAdsCallBack();
            }

            LManager.injectPuid(puid);
            LansaNia.getAbSettingFromServer(adsKey, puid, context, abParams);
        }
    }

    /**
     * Public and mutable. getUPltvGameEntry reports "unkonw" while this is null or empty.
     */
    public static String upltvShowingEntry = "";

    public static String getUPltvGameEntry () {
        if (upltvShowingEntry == null || upltvShowingEntry.length() == 0) {
            return "unkonw";
        }
        return upltvShowingEntry;
    }

    /**
     * When true, hasRewardedVideo and hasInterstitial return false, the posted show runnables do
     * nothing, and the lifecycle calls are not forwarded. Native, interact and splash calls ignore
     * this flag.
     */
    public static boolean useUpltv = false;
    public static void showUpltvDebugView(Context context) {
    }

    /**
     * Target for Cocos events. The Cocos callbacks read it when each event fires, so it can be set
     * before or after initAds.
     */
    private static OnPluginResultListener listener;
    public static void setCocosPluginListener(OnPluginResultListener l) {
        listener = l;
    }
    public static OnPluginResultListener getCocosPluginListener() {
        return listener;
    }

    public static void resetAdsModelVer() {
        JDAdMasterManager.reSetAdsModelVer();
    }

    /**
     * Replaces the default server string held by JDAdMasterManager.
     */
    public static void RP(String defaultServerString) {
        JDAdMasterManager.DEFAULT_SERVER_STRING = defaultServerString;
    }

    public static void setActivity(Activity activity) {
    }

    /**
     * A null or empty uid is logged and ignored, so the previous currentUid stays.
     */
    public static void setUserID(String uid) {
        if (uid!=null && uid.length() > 0) {
            Log.i("LManager" , "set uid:"+uid);
            LManager.currentUid = uid;
        }
        else {
            Log.e("LManager" , "setUserID params is null");
        }
    }


    /**
     * Maps "A" to "branelin" and "B" to "upltv", returns "isNull" for null or empty input, and
     * passes any other key through unchanged; for example, "C" gives "C".
     */
    public static String getABMedia(String abKey) {
       if (abKey == null || abKey.length() == 0) {
           return "isNull";
       }
       if (abKey.equals("A")) {
           return "branelin";
       }
       else if (abKey.equals("B")) {
           return "upltv";
       }
       else {
           return abKey;
       }
   }

    /**
     * Unlike setUserID, this forwards the value to LManager.setUserId without checking it.
     */
    public static void setUserId(String ab) {
        LManager.setUserId(ab);
    }


    /**
     * Any exception from the ad SDK is swallowed and reported as false.
     */
    public static boolean hasRewardedVideo(String gameEntry) {
        if (useUpltv) {
            return false;
        }
        boolean canShow = false;
        try {
            canShow = LansaNiaRewardedVideos.hasRewardedVideo(gameEntry);
        } catch (Exception e) {
        }

        return canShow;
    }

    /**
     * With no Activity, this records null for the reward key, replacing any Activity stored
     * earlier for the same entry.
     */
    public static void showVideoAd(String gemeEntry) {
        showVideoAd(gemeEntry, null);

    }

    public static void showVideoAd(final String gemeEntry, Activity mActivity) {
        // Records the Activity on the calling thread before posting, so it is already in the map
        // when the posted show runs. useUpltv is read inside the Runnable, when it runs, not at
        // call time.
        addShowEntryActivity(gemeEntry, "reward", mActivity);
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (!useUpltv) {
                    LansaNiaRewardedVideos.showRewardedVideo(gemeEntry);
                }
            }
        });

    }


    /**
     * Records both the Activity and the ViewGroup under the interstitial key before the show is
     * posted to the main thread. Null values overwrite earlier ones for the same entry.
     */
    public static void showInterstitialAd(final String gemeEntry, Activity mActivity, ViewGroup mViewGroup) {
        addShowEntryActivity(gemeEntry, "interstitial", mActivity);
        addShowEntryViewGroup(gemeEntry, "interstitial", mViewGroup);
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (!useUpltv) {
                    LansaNiaInterstitial.ShowInterstitial(gemeEntry);
                }
            }
        });

    }

    public static void showInterstitialAd(String gameEntry) {
        showInterstitialAd(gameEntry, null, null);
    }

    public static boolean hasInterstitial(String gameEntry) {
        if (useUpltv) {
            return false;
        }
        boolean canShow = false;
        try {
            canShow = LansaNiaInterstitial.hasInterstitial(gameEntry);
        } catch (Exception e) {
        }

        return canShow;
    }

    /**
     * Rebuilds loadAdSuccess from scratch on every call, listing each smart ad type that currently
     * has fill, in the order JDAdMasterManager returns them, and returns true if any does. Types
     * other than the four known names are ignored. For example, types [reward, native] with only
     * native filled give [native] and true.
     */
    public static boolean hasSmartAd(String gameEntry) {
        ArrayList<String> smartAdsType = JDAdMasterManager.getSmartAdsType();
        loadAdSuccess = new ArrayList<String>();
        LManager.ilog("BraneLinSDK--hasSmartAd--smartAdType--" + smartAdsType);
        if (smartAdsType.isEmpty()) {
            return false;
        } else {

            boolean canShow = false;

            for (String adType : smartAdsType) {
                if (adType.equals("reward")) {
                    if (hasRewardedVideo(gameEntry)) {
                        LManager.ilog("BraneLinSDK--hasSmartAd--adtype-reward");
                        canShow = true;
                        loadAdSuccess.add(adType);
                    }

                } else if (adType.equals("interstitial")) {
                    if (hasInterstitial(gameEntry)) {
                        LManager.ilog("BraneLinSDK--hasSmartAd--adtype-interstitial");
                        canShow = true;
                        loadAdSuccess.add(adType);
                    }

                } else if (adType.equals("native")) {
                    if (hasNativeAd(gameEntry)) {
                        LManager.ilog("BraneLinSDK--hasSmartAd--adtype-native");
                        canShow = true;
                        loadAdSuccess.add(adType);
                    }

                } else if (adType.equals("interact")) {
                    if (hasInteractAd(gameEntry)) {
                        LManager.ilog("BraneLinSDK--hasSmartAd--adtype-interact");
                        canShow = true;
                        loadAdSuccess.add(adType);
                    }

                }

            }
            return canShow;

        }

    }


    public static void showSmartAd(String gameEntry) {
        // Picks the highest-priced type among those that hasSmartAd last found filled, re-checks
        // fill for it and shows it. For example, prices {reward=1.5, interstitial=2.0, native=2.0}
        // with loadAdSuccess [reward, native] narrow to {reward=1.5, native=2.0}. The top price is
        // 2.0, so native is shown if hasNativeAd still holds.
        HashMap<String, Double> highPriceAdType = JDAdMasterManager.getHighestPriceAd();
        HashMap<String, Double> highPriceAdName = new HashMap<String, Double>();
        LManager.ilog("BraneLinSDK--showSmartAd--highPriceAdType--" + highPriceAdType);
        if (highPriceAdType.isEmpty()) {
            LManager.elog("BraneLinSDK--showSmartAd--highPrice is empty");
            return;
        }
        // Depends on hasSmartAd having run first. Without it, loadAdSuccess is empty,
        // highPriceAdName stays empty and the switch falls to the error log.
        for (String adType : loadAdSuccess) {
            if (highPriceAdType.containsKey(adType)) {
                highPriceAdName.put(adType, highPriceAdType.get(adType));
            }
        }

        // Starting at -1 lets any non-negative price win. If no type remains, highPrice stays -1
        // and no entry matches.
        double highPrice = -1;
        for (HashMap.Entry<String, Double> entry : highPriceAdName.entrySet()) {
            LManager.ilog("BraneLinSDK--showSmartAd--adType--" + entry.getKey() + "--price--" + entry.getValue());
            if (entry.getValue() > highPrice) {
                highPrice = entry.getValue();
            }
        }
        String showAdType = "";
        // Types tied at the top price are tried in HashMap iteration order, which is unspecified.
        // The first one that still has fill is chosen; if none has fill, showAdType stays empty.
        for (Map.Entry<String, Double> stringDoubleEntry : highPriceAdName.entrySet()) {
            // Unboxes the Double for an exact comparison, which matches because highPrice was
            // copied from one of these same values.
            if (stringDoubleEntry.getValue() == highPrice) {

                if (((Map.Entry) stringDoubleEntry).getKey().equals("reward") && hasRewardedVideo(gameEntry)) {
                    showAdType = ((Map.Entry) stringDoubleEntry).getKey().toString();
                    break;
                } else if (((Map.Entry) stringDoubleEntry).getKey().equals("interstitial") && hasInterstitial(gameEntry)) {
                    showAdType = ((Map.Entry) stringDoubleEntry).getKey().toString();
                    break;
                } else if (((Map.Entry) stringDoubleEntry).getKey().equals("native") && hasNativeAd(gameEntry)) {
                    showAdType = ((Map.Entry) stringDoubleEntry).getKey().toString();
                    break;
                } else if (((Map.Entry) stringDoubleEntry).getKey().equals("interact") && hasInteractAd(gameEntry)) {
                    showAdType = ((Map.Entry) stringDoubleEntry).getKey().toString();
                    break;
                }
            } else {
                LManager.elog("BraneLinSDK--showSmartAd--" + ((Map.Entry) stringDoubleEntry).getKey() + "price is not highest");
            }
        }


        // Each type uses its default show overload: no Activity or ViewGroup for reward and
        // interstitial, type 2 and style 0 for native, and orientation false for interact.
        switch (showAdType) {
            case "reward":
                showVideoAd(gameEntry);
                LManager.ilog("BraneLinSDK--showSmartAd--adtype-reward");
                break;
            case "interstitial":
                showInterstitialAd(gameEntry);
                LManager.ilog("BraneLinSDK--showSmartAd--adtype-interstitial");
                break;
            case "native":
                showNativeAdFixed(gameEntry, 2, 0);
                LManager.ilog("BraneLinSDK--showSmartAd--adtype-native");
                break;
            case "interact":
                showInteractAd(gameEntry);
                LManager.ilog("BraneLinSDK--showSmartAd--adtype-interact");
                break;
            default:
                LManager.elog("BraneLinSDK--showSmartAd--error");
        }

    }

    /**
     * Written only by hasSmartAd and read by showSmartAd. It is shared across all entries, so a
     * hasSmartAd call for a different entry changes what showSmartAd will consider.
     */
    private static ArrayList<String> loadAdSuccess = new ArrayList<>();

    public static String getAvailableEntry() {
        return JDAdMasterManager.getAvailableEntry();
    }

    public static ArrayList<Map<String, String>> getNativeAdUnitIdAndStyle() {
        return JDAdMasterManager.getNativeAdUnitIdAndStyle();
    }


    /**
     * Returned by getNativeViewTextColor. It stays 0 until setNativeViewTextColor runs.
     */
    private static int textColor;

    public static void setNativeViewTextColor(int textColor) {
        BraneLinSDK.textColor = textColor;
    }


    public static int getNativeViewTextColor() {
        return BraneLinSDK.textColor;
    }


    /**
     * Not gated by useUpltv, unlike the rewarded and interstitial checks, so hasSmartAd can still
     * report native fill while that flag is set.
     */
    public static boolean hasNativeAd(String gameEntry) {
        return LansaNiaNative.hasNativeAd(gameEntry);
    }


    public static void showNativeAdFixed(String gameEntry, int type, int style) {
        LansaNiaNative.showNativeAdFixed(gameEntry, type, style);
    }

    /**
     * Sets the native width in JDNativeManager before showing, so that width applies to this show.
     * The context is passed through, or null is passed when none is given.
     */
    public static void showNativeAdFixed(final String gameEntry, String nativeId, float customWidth, Context context) {
        JDNativeManager.setNativeWidth(customWidth);
        WeakReference<Context> mContext = null;
        if (context != null) {
            mContext = new WeakReference<>(context);
            LansaNiaNative.showNativeAdFixed(gameEntry, nativeId, mContext.get());
        } else {
            LansaNiaNative.showNativeAdFixed(gameEntry, nativeId, null);
        }
    }

    public static void setNativeCustomWidth(float nativeWidth) {
    }

    public static void closeNativeAd(String gameEntry) {
        LansaNiaNative.closeNativeAd(gameEntry);

    }

    public static void setNativeListener(BranelinSDKNativeAdListener nativeAdListener) {
        LansaNiaNative.setGameNativeListener(nativeAdListener);
    }

    public static void setNativeCustomListener(final BranelinSDKNativeCustomAdListener nativeCustomAdListener) {
        LansaNiaNative.setGameNativeCustomListener(nativeCustomAdListener);
    }

    public static void showBanner(int style) {
        JDBannerManager.showBanner(style);

    }

    /**
     * Only records the Activity and ViewGroup under the "banner" key for later lookup. It makes no
     * JDBannerManager call.
     */
    public static void showBanner(String bannerEntry, Activity mActivity, ViewGroup mViewGroup) {
        addShowEntryActivity(bannerEntry, "banner", mActivity);
        addShowEntryViewGroup(bannerEntry, "banner", mViewGroup);

    }

    //隐藏
    public static void dismissBanner() {
        JDBannerManager.dismissBanner();
    }

    /**
     * The three interact kinds share JDInteractManager and differ only in the type string:
     * "interact", "imageInteract" or "videoInteract". Only the image kind passes a Size, and the
     * overloads without an orientation pass false.
     */
    public static boolean hasInteractAd(String entry) {
        return JDInteractManager.getInstance().hasInteract(entry, "interact", null);
    }

    public static void showInteractAd(String entry, boolean orientation) {
        JDInteractManager.getInstance().showInteract(entry, "interact", null, orientation);
    }

    public static void showInteractAd(String entry) {
        JDInteractManager.getInstance().showInteract(entry, "interact", null, false);
    }

    public static void showWebInteractAd(String gameEntry, String url, boolean isVideo, String gameAudioState, String gameImmersionAd) {
        JDInteractManager.getInstance().showWebInteractAd(gameEntry, url, isVideo, gameAudioState, gameImmersionAd);

    }

    public static boolean hasImageInteract(String entry, Size size) {
        return JDInteractManager.getInstance().hasInteract(entry, "imageInteract", size);
    }

    public static void showImageInteract(String entry, Size size, boolean orientation) {
        JDInteractManager.getInstance().showInteract(entry, "imageInteract", size, orientation);
    }

    public static void showImageInteract(String entry, Size size) {
        JDInteractManager.getInstance().showInteract(entry, "imageInteract", size, false);
    }

    public static boolean hasVideoInteract(String entry) {
        return JDInteractManager.getInstance().hasInteract(entry, "videoInteract", null);
    }

    public static void showVideoInteract(String entry, boolean orientation) {
        JDInteractManager.getInstance().showInteract(entry, "videoInteract", null, orientation);
    }

    public static void showVideoInteract(String entry) {
        JDInteractManager.getInstance().showInteract(entry, "videoInteract", null, false);
    }

    public static boolean hasSplashAd(final String gameEntry) {
        return LansaNia.hasSplashAd(gameEntry);
    }

    public static void showSplashAd(final String gameEntry) {
    }

    public static void initSplash(Context context, FrameLayout adContainer) {
        JDSplashManager.init(context, adContainer);
    }

    public static boolean hasSplash() {
        return JDSplashManager.hasSplash();
    }


    public static void showSplash(Context context, FrameLayout adContainer) {
        JDSplashManager.showSplash(context, adContainer);
    }

    /**
     * Assigns JDSplashManager's static field directly, so each call replaces the previous splash
     * listener.
     */
    public static void setSplashListener(BraneLinSplashAdListener splashListener) {
        JDSplashManager.adListener = splashListener;
    }


    /**
     * Adapts LansaNiaInterstitial callbacks to the game listener, taking the entry from
     * getCurrentTryToShowGameEntry and the ad info from the last ad response. Every callback
     * catches all exceptions, so a failing game listener never throws back into the ad SDK. It
     * uses the same setter that the engine bridges in initAds use.
     */
    public static void setInterstitialListener(final BraneLinInterstitialAdListener interstitialListener) {
        LansaNiaInterstitial.setGameInterstitialListener(new LansaNiaInterstitial.InterstitialAdListener() {

            @Override
            public void onInterstitialLoaded(LansaNiaInterstitial interstitial) {
                try {
                    if (interstitialListener != null) {
                        interstitialListener.onInterstitialLoaded(interstitial.getCurrentTryToShowGameEntry(), LManager.getAdInfo(interstitial.getLastAdResponse()));
                    }
                } catch (Exception e) {

                }

            }

            @Override
            public void onInterstitialFailed(LansaNiaInterstitial interstitial, LansaNiaErrorCode errorCode) {
                try {
                    if (interstitialListener != null) {
                        interstitialListener.onInterstitialFailed(interstitial.getCurrentTryToShowGameEntry(), errorCode.getIntCode(), errorCode.toString());
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onInterstitialShown(LansaNiaInterstitial interstitial) {
                try {
                    if (interstitialListener != null) {
                        interstitialListener.onInterstitialShown(interstitial.getCurrentTryToShowGameEntry(), LManager.getAdInfo(interstitial.getLastAdResponse()));
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onInterstitialClicked(LansaNiaInterstitial interstitial) {
                try {
                    if (interstitialListener != null) {
                        interstitialListener.onInterstitialClicked(interstitial.getCurrentTryToShowGameEntry(), LManager.getAdInfo(interstitial.getLastAdResponse()));
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onInterstitialDismissed(LansaNiaInterstitial interstitial) {
                try {
                    if (interstitialListener != null) {
                        interstitialListener.onInterstitialDismissed(interstitial.getCurrentTryToShowGameEntry(), LManager.getAdInfo(interstitial.getLastAdResponse()));
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Passes the game listener straight through, with no wrapping or exception guard, through the
     * same setter that the engine bridges use.
     */
    public static void setRewardedVideoListener(final BraneLinRewardedVideoListener videoListener) {
        LansaNiaRewardedVideos.setGameRewardedVideoListener(videoListener);
    }

    public static void setInteractAdListener(final BraneLinInteractAdListener InteractAdListener) {
        JDInteractManager.getInstance().setInteractAdListener(InteractAdListener);

    }

    public static void setImageInteractListener(final BraneLinImageInteractAdListener imageInteractListener) {
        JDInteractManager.getInstance().setImageInteractAdListener(imageInteractListener);
    }

    public static void setVideoInteractListener(final BraneLinVideoInteractListener videoInteractListener) {
        JDInteractManager.getInstance().setVideoInteractListener(videoInteractListener);
    }


    /**
     * Forwarded only while useUpltv is false. The same gate applies to onStart, onStop, onResume
     * and onDestroy.
     */
    public static void onPause(Activity activity) {
        if (!useUpltv) {
            LansaNia.onPause(activity);
        }

    }

    public static void onStart(Activity activity) {
        if (!useUpltv) {
            LansaNia.onStart(activity);
        }

    }

    public static void onStop(Activity activity) {
        if (!useUpltv) {
            LansaNia.onStop(activity);
        }

    }

    public static void onResume(Activity activity) {
        if (!useUpltv) {
            LansaNia.onResume(activity);
        }

    }

    public static void onDestroy(Activity activity) {
        if (!useUpltv) {
            LansaNia.onDestroy(activity);
        }

    }

    /**
     * Default listener for engine builds. It converts each update to JSON and sends it to the
     * plugin under the name "inGameOnlineParams".
     */
    public static void getInGameOnlineParams() {
        getInGameOnlineParams(new InGameOnlineParamsListener() {
            @Override
            public void onlineParamsUpdate(Map<String, String> params) {
                String strParams = LifeCycleBridge.mapParamsToJson(params);
                LifeCycleBridge.callBackToPlugin("inGameOnlineParams", strParams);
            }
        });
    }

    public static void getInGameOnlineParams(final InGameOnlineParamsListener l) {
        // A null listener registers nothing, so any listener set earlier stays active.
        if (l != null) {
            LansaNia.setInGameOnlineParamsListener(new LansaNia.InGameOnlineParamsListener() {
                @Override
                public void onlineParamsUpdate(Map<String, String> params) {
                    l.onlineParamsUpdate(params);
                }
            });
        }
    }

    /**
     * Builds {"gameEntry":...,"adInfo":{"networkType","placementId","adUnitId"}} for engine
     * callbacks. If adInfo is null, the exception is caught after gameEntry was already added, so
     * entry "level1" gives just {"gameEntry":"level1"}.
     */
    private static String adInfoToJsonStr(String gameEntry, BranelinAdInfo adInfo) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("gameEntry", gameEntry);
            JSONObject adInfoJson = new JSONObject();
            adInfoJson.put("networkType", adInfo.getNetworkType());
            adInfoJson.put("placementId", adInfo.getPlacementId());
            adInfoJson.put("adUnitId", adInfo.getAdUnitId());
            jsonObject.put("adInfo", adInfoJson);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    /**
     * Sends rewarded, interstitial and native events to the Cocos listener as an event name plus a
     * JSON or entry payload. The load success and failure callbacks are empty, so only appear,
     * tap, close, finish and playback-error events reach the game.
     */
    public static void setCocosAdsCallBack() {

        LansaNiaRewardedVideos.setGameRewardedVideoListener(new BraneLinRewardedVideoListener() {
            @Override
            public void onRewardedVideoLoadSuccess(String gameEntry, BranelinAdInfo adInfo) {

            }

            @Override
            public void onRewardedVideoLoadFailure(String gameEntry, int errorCode, String errorMsg) {

            }

            @Override
            public void onRewardedVideoStarted(String gameEntry, BranelinAdInfo adInfo) {
                // listener is read when the event fires, so events that arrive before
                // setCocosPluginListener runs are dropped.
                if (listener != null) {
                    String jsonParam = adInfoToJsonStr(gameEntry, adInfo);
                    listener.callBackToCocos("rewardedVideoDidAppear", jsonParam);
                }
            }

            @Override
            public void onRewardedVideoPlaybackError(String gameEntry, int errorCode, String errorMsg) {
                if (listener != null) {
                    // Playback errors send only the bare entry string, not the JSON that
                    // adInfoToJsonStr builds.
                    listener.callBackToCocos("rewardedVideoDidFailToPlay", gameEntry);
                }
            }

            @Override
            public void onRewardedVideoClicked(String gameEntry, BranelinAdInfo adInfo) {
                if (listener != null) {
                    String jsonParam = adInfoToJsonStr(gameEntry, adInfo);
                    listener.callBackToCocos("rewardedVideoDidReceiveTap", jsonParam);
                }
            }

            @Override
            public void onRewardedVideoClosed(String gameEntry, BranelinAdInfo adInfo) {
                if (listener != null) {
                    String jsonParam = adInfoToJsonStr(gameEntry, adInfo);
                    listener.callBackToCocos("rewardedVideoDidDisappear", jsonParam);
                }
            }

            @Override
            public void onRewardedVideoCompleted(String gameEntry, BranelinAdInfo adInfo) {
                try {
                    if (listener != null) {
                        String jsonParam = adInfoToJsonStr(gameEntry, adInfo);
                        listener.callBackToCocos("rewardedVideoDidFinishPlay", jsonParam);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        LansaNiaInterstitial.setGameInterstitialListener(new LansaNiaInterstitial.InterstitialAdListener() {
            @Override
            public void onInterstitialLoaded(LansaNiaInterstitial interstitial) {

            }

            @Override
            public void onInterstitialFailed(LansaNiaInterstitial interstitial, LansaNiaErrorCode errorCode) {

            }

            @Override
            public void onInterstitialShown(LansaNiaInterstitial interstitial) {
                if (listener != null) {
                    String entry = interstitial.getCurrentTryToShowGameEntry();
                    // The entry and ad info come from the interstitial object itself, since this
                    // callback receives no entry argument.
                    BranelinAdInfo adInfo = LManager.getAdInfo(interstitial.getLastAdResponse());
                    String jsonParam = adInfoToJsonStr(entry, adInfo);
                    listener.callBackToCocos("interstitialDidAppear", jsonParam);
                }
            }

            @Override
            public void onInterstitialClicked(LansaNiaInterstitial interstitial) {
                if (listener != null) {
                    String entry = interstitial.getCurrentTryToShowGameEntry();
                    BranelinAdInfo adInfo = LManager.getAdInfo(interstitial.getLastAdResponse());
                    String jsonParam = adInfoToJsonStr(entry, adInfo);
                    listener.callBackToCocos("interstitialDidReceiveTap", jsonParam);
                }
            }

            @Override
            public void onInterstitialDismissed(LansaNiaInterstitial interstitial) {
                if (listener != null) {
                    String entry = interstitial.getCurrentTryToShowGameEntry();
                    BranelinAdInfo adInfo = LManager.getAdInfo(interstitial.getLastAdResponse());
                    String jsonParam = adInfoToJsonStr(entry, adInfo);
                    listener.callBackToCocos("interstitialDidDisappear", jsonParam);
                }
            }
        });

        // Native events carry only the entry string, with no ad info.
        LansaNiaNative.setGameNativeListener(new BranelinSDKNativeAdListener() {
            @Override
            public void onNativeAdDidShown(String gameEntry) {
                if (listener != null) {
                    listener.callBackToCocos("nativeAdDidAppear", gameEntry);
                }
            }

            @Override
            public void onNativeAdDismissed(String gameEntry) {
                if (listener != null) {
                    listener.callBackToCocos("nativeAdDidDisappear", gameEntry);
                }
            }

            @Override
            public void onNativeAdClicked(String gameEntry) {
                if (listener != null) {
                    listener.callBackToCocos("nativeAdDidReceiveTap", gameEntry);
                }
            }
        });


    }

    /**
     * Mirrors setCocosAdsCallBack but sends through UnityPlayer.UnitySendMessage to UNITY_CLASS,
     * so it needs no registered listener. The native method names differ from the Cocos ones:
     * onNativeAdDidShown, onNativeAdDismissed and onNativeAdClicked.
     */
    public static void setUnityAdsCallBack() {
        LansaNiaRewardedVideos.setGameRewardedVideoListener(new BraneLinRewardedVideoListener() {
            @Override
            public void onRewardedVideoLoadSuccess(String gameEntry, BranelinAdInfo adInfo) {

            }

            @Override
            public void onRewardedVideoLoadFailure(String gameEntry, int errorCode, String errorMsg) {

            }

            @Override
            public void onRewardedVideoStarted(String gameEntry, BranelinAdInfo adInfo) {
                String jsonParam = adInfoToJsonStr(gameEntry, adInfo);
                UnityPlayer.UnitySendMessage(UNITY_CLASS, "rewardedVideoDidAppear", jsonParam);
            }

            @Override
            public void onRewardedVideoPlaybackError(String gameEntry, int errorCode, String errorMsg) {
                UnityPlayer.UnitySendMessage(UNITY_CLASS, "rewardedVideoDidFailToPlay", gameEntry);
            }

            @Override
            public void onRewardedVideoClicked(String gameEntry, BranelinAdInfo adInfo) {
                String jsonParam = adInfoToJsonStr(gameEntry, adInfo);
                UnityPlayer.UnitySendMessage(UNITY_CLASS, "rewardedVideoDidReceiveTap", jsonParam);

            }

            @Override
            public void onRewardedVideoClosed(String gameEntry, BranelinAdInfo adInfo) {
                String jsonParam = adInfoToJsonStr(gameEntry, adInfo);
                UnityPlayer.UnitySendMessage(UNITY_CLASS, "rewardedVideoDidDisappear", jsonParam);

            }

            @Override
            public void onRewardedVideoCompleted(String gameEntry, BranelinAdInfo adInfo) {
                String jsonParam = adInfoToJsonStr(gameEntry, adInfo);
                UnityPlayer.UnitySendMessage(UNITY_CLASS, "rewardedVideoDidFinishPlay", jsonParam);

            }
        });
        LansaNiaInterstitial.setGameInterstitialListener(new LansaNiaInterstitial.InterstitialAdListener() {
            @Override
            public void onInterstitialLoaded(LansaNiaInterstitial interstitial) {

            }

            @Override
            public void onInterstitialFailed(LansaNiaInterstitial interstitial, LansaNiaErrorCode errorCode) {

            }

            @Override
            public void onInterstitialShown(LansaNiaInterstitial interstitial) {
                String entry = interstitial.getCurrentTryToShowGameEntry();
                BranelinAdInfo adInfo = LManager.getAdInfo(interstitial.getLastAdResponse());
                String jsonParam = adInfoToJsonStr(entry, adInfo);
                UnityPlayer.UnitySendMessage(UNITY_CLASS, "interstitialDidAppear", jsonParam);
            }

            @Override
            public void onInterstitialClicked(LansaNiaInterstitial interstitial) {
                String entry = interstitial.getCurrentTryToShowGameEntry();
                BranelinAdInfo adInfo = LManager.getAdInfo(interstitial.getLastAdResponse());
                String jsonParam = adInfoToJsonStr(entry, adInfo);
                UnityPlayer.UnitySendMessage(UNITY_CLASS, "interstitialDidReceiveTap", jsonParam);
            }

            @Override
            public void onInterstitialDismissed(LansaNiaInterstitial interstitial) {
                String entry = interstitial.getCurrentTryToShowGameEntry();
                BranelinAdInfo adInfo = LManager.getAdInfo(interstitial.getLastAdResponse());
                String jsonParam = adInfoToJsonStr(entry, adInfo);
                UnityPlayer.UnitySendMessage(UNITY_CLASS, "interstitialDidDisappear", jsonParam);
            }
        });

        LansaNiaNative.setGameNativeListener(new BranelinSDKNativeAdListener() {
            @Override
            public void onNativeAdDidShown(String gameEntry) {
                UnityPlayer.UnitySendMessage(UNITY_CLASS, "onNativeAdDidShown", gameEntry);
            }

            @Override
            public void onNativeAdDismissed(String gameEntry) {
                UnityPlayer.UnitySendMessage(UNITY_CLASS, "onNativeAdDismissed", gameEntry);
            }

            @Override
            public void onNativeAdClicked(String gameEntry) {
                UnityPlayer.UnitySendMessage(UNITY_CLASS, "onNativeAdClicked", gameEntry);
            }
        });


    }

    /**
     * Implemented on the Cocos side. It receives the event name and its JSON or entry payload.
     */
    public interface OnPluginResultListener extends IPublic {
        void callBackToCocos(String methodName, String jsonParams);
    }


    /**
     * Receives the latest online parameter map each time LansaNia reports an update.
     */
    public interface InGameOnlineParamsListener extends IPublic {
        void onlineParamsUpdate(Map<String, String> params);
    }


    public interface PrintOut extends IPublic {
        public void outPut(String key, String message);
    }
}
