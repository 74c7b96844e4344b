/*
 * Static facade for the ad SDK that keeps process-wide settings (location handling, browser
 * agent), runs a staged SDK start-up gated by public boolean flags, and forwards Activity
 * lifecycle calls to LansaNiaLifecycleManager and, by reflection, to the rewarded video manager.
 * Start-up marks the SDK as initializing, wraps the caller's listener, and hands the wrapper to
 * PersonalInfoManager and AdapterConfigurationManager. When the wrapper fires,
 * initializationFinished flips the state flags, notifies LManager, then notifies the caller.
 * Separately, initSDK collects device and app identifiers plus a game id from a JSON asset that is
 * loaded once and cached. The ad entry points each check JDAdMasterManager's forbid list and then
 * ask it for an ad unit.
 */
package com.lansania.common;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.IPublic;
import com.lansania.common.ExternalViewabilitySessionManager.ViewabilityVendor;
import com.lansania.common.logging.LansaNiaLog;
import com.lansania.common.privacy.PersonalInfoManager;
import com.lansania.common.util.Reflection;
import com.lansania.mobileads.LansaNiaRewardedVideos;
import com.lansania.mobileads.JDInterstitalManager;
import com.lansania.nativeads.LansaNiaNative;
import com.lansania.nativeads.JDNativeManager;
import com.lansania.network.Networking;
import com.jlog.JDAdMasterManager;
import com.jlog.LManager;
import com.valderia.core.config.SDKConfigManager;
import com.valderia.core.func.analysis.JMData;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.app.AppUtils;
import com.valderia.core.utils.app.ThreadUtil;
import com.valderia.core.utils.device.FingerInfo;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

import org.json.JSONObject;

import static com.lansania.common.LansaNia.BrowserAgent.IN_APP;
import static com.lansania.common.LansaNia.LocationAwareness.NORMAL;
import static com.lansania.common.logging.LansaNiaLog.SdkLogEvent.CUSTOM;
import static com.lansania.common.logging.LansaNiaLog.SdkLogEvent.ERROR;
import static com.lansania.common.logging.LansaNiaLog.SdkLogEvent.INIT_FINISHED;
import static com.lansania.common.logging.LansaNiaLog.SdkLogEvent.INIT_STARTED;
import static com.jlog.JDAdMasterManager.getSuitableToReturn;

public class LansaNia {

    public static final String SDK_VERSION = "5.5.0+unity";

    // Number of decimal places kept when reducing location data. For example, longitudes
    // and latitudes will be rounded to the nearest integer for a precision of 0. A value of 4
    // implies that these values will be rounded to the nearest 0.0001.
    private static final int DEFAULT_LOCATION_PRECISION = 6;

    // Default minimum location refresh time.
    private static final long DEFAULT_LOCATION_REFRESH_TIME_MILLIS = 60 * 1000;

    /**
     * Both class names are resolved with Class.forName, so the rewarded video module may be
     * absent; renaming those classes without changing these strings silently turns the rewarded
     * video paths into logged no-ops.
     */
    private static final String LANSANIA_REWARDED_VIDEOS = "com.lansania.mobileads.LansaNiaRewardedVideos";

    private static final String LANSANIA_REWARDED_VIDEO_MANAGER = "com.lansania.mobileads.LansaNiaRewardedVideoManager";

    public enum LocationAwareness {
        NORMAL, TRUNCATED, DISABLED
    }

    public enum BrowserAgent {
        IN_APP, NATIVE;

        /**
         * Only the value 1 maps to NATIVE; null, 0, 2 or any other integer yields IN_APP, so an
         * unknown header value falls back to the in-app browser.
         */
        public static BrowserAgent fromHeader(@Nullable Integer browserAgent) {
            if (browserAgent == null) {
                return IN_APP;
            } else {
                return (browserAgent == 1) ? NATIVE : IN_APP;
            }
        }
    }

    /**
     * Each setting is read and written on its own through volatile fields; no lock ties two of
     * them together.
     */
    @NonNull private static volatile LocationAwareness sLocationAwareness = NORMAL;
    private static volatile int sLocationPrecision = DEFAULT_LOCATION_PRECISION;
    private static volatile long sMinimumLocationRefreshTimeMillis =
            DEFAULT_LOCATION_REFRESH_TIME_MILLIS;

    @NonNull private static volatile BrowserAgent sBrowserAgent = IN_APP;
    /**
     * Once set by setBrowserAgent this stays true, and setBrowserAgentFromAdServer then only logs;
     * resetBrowserAgent is the only code that clears it.
     */
    private static volatile boolean sIsBrowserAgentOverriddenByClient = false;
    @Nullable private static Method sUpdateActivityMethod;
    /**
     * Set before the reflective lookup is tried, so a failed lookup is not repeated on every
     * lifecycle call and sUpdateActivityMethod simply stays null.
     */
    private static boolean sSearchedForUpdateActivityMethod = false;
    /**
     * Both flags are changed without a lock; initializeSdk only runs on the main thread while
     * initFlag4 is true. initializationFinished and clearAdvancedBidders are the only other
     * writers.
     */
    private static boolean sSdkInitialized = false;
    private static boolean sSdkInitializing = false;

    /**
     * Both stay null until initializeSdk reaches their blocks, and the accessors below treat null
     * as false, as no tokens, or as a call to ignore.
     */
    @Nullable private static AdapterConfigurationManager sAdapterConfigurationManager;
    @Nullable private static PersonalInfoManager sPersonalInfoManager;

    @NonNull
    public static LocationAwareness getLocationAwareness() {
        Preconditions.checkNotNull(sLocationAwareness);
        return sLocationAwareness;
    }

    public static void setLocationAwareness(@NonNull LocationAwareness locationAwareness) {
        Preconditions.checkNotNull(locationAwareness);
        sLocationAwareness = locationAwareness;
    }

    public static int getLocationPrecision() {
        return sLocationPrecision;
    }

    public static void setLocationPrecision(final int precision) {
        // Clamps to the range 0 to 6, so -3 becomes 0, 9 becomes 6 and 4 stays 4.
        sLocationPrecision = Math.min(Math.max(0, precision), 6);
    }

    public static void setMinimumLocationRefreshTimeMillis(long minimumLocationRefreshTimeMillis) {
        // No range check is made here, so zero or negative values are stored as given.
        sMinimumLocationRefreshTimeMillis = minimumLocationRefreshTimeMillis;
    }

    public static long getMinimumLocationRefreshTimeMillis() {
        return sMinimumLocationRefreshTimeMillis;
    }

    public static void setBrowserAgent(@NonNull BrowserAgent agent) {
        Preconditions.checkNotNull(agent);
        sBrowserAgent = agent;
        sIsBrowserAgentOverriddenByClient = true;
    }

    /**
     * The client's choice wins whatever the order: if the server value arrives first, a later
     * setBrowserAgent overwrites it; if the client set it first, the server value is ignored.
     */
    public static void setBrowserAgentFromAdServer(@NonNull BrowserAgent agent) {
        Preconditions.checkNotNull(agent);
        if (sIsBrowserAgentOverriddenByClient) {
            LansaNiaLog.log(CUSTOM,
                    "Browser agent already overridden by client with value " + sBrowserAgent);
        } else {
            sBrowserAgent = agent;
        }
    }

    @NonNull
    public static BrowserAgent getBrowserAgent() {
        Preconditions.checkNotNull(sBrowserAgent);
        return sBrowserAgent;
    }

    /**
     * Runs its steps in a fixed order, each gated by a static flag that is read at call time:
     * logging, rewarded video set-up, duplicate-call guards, the main-thread check, marking the
     * SDK as initializing, building the listener chain, personal-info and adapter managers, then
     * LManager. The caller's listener is not called directly on a first run; it is reached through
     * InternalSdkInitializationListener.
     */
    public static void initializeSdk(@NonNull final Context context,
                                     @NonNull final SdkConfiguration sdkConfiguration,
                                     @Nullable final SdkInitializationListener sdkInitializationListener) {
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(sdkConfiguration);

        if(initFlag1)
        {
            // The log level is applied before INIT_STARTED is logged, so the start-up messages
            // already follow the configured level.
            LansaNiaLog.setLogLevel(sdkConfiguration.getLogLevel());
            LansaNiaLog.log(INIT_STARTED);
            LansaNiaLog.log(CUSTOM,
                    "SDK initialize has been called with ad unit: " + sdkConfiguration.getAdUnitId());
        }

        if (initFlag2) {

            // Initialize rewarded videos if the adapter for it is present
            if (context instanceof Activity) {
                initializeRewardedVideo((Activity) context, sdkConfiguration);
            }

            // A call after completion gets its listener invoked at once through
            // initializationFinished, which also calls LManager.LansaniaInitSucc again; a call
            // made while the SDK is still initializing returns without ever notifying its
            // listener.
            if (sSdkInitialized) {
                LansaNiaLog.log(CUSTOM, "LansaNia SDK is already initialized");

                initializationFinished(sdkInitializationListener);
                return;
            }
            if (sSdkInitializing) {
                LansaNiaLog.log(CUSTOM, "LansaNia SDK is currently initializing.");
                return;
            }
        }


        if (initFlag3) {

            // Returns before sSdkInitializing is set, so a later call made on the main thread can
            // still start the SDK.
            if (initFlag4 && Looper.getMainLooper() != Looper.myLooper()) {
                LansaNiaLog.log(CUSTOM, "LansaNia can only be initialized on the main thread.");
                return;
            }

            if(initFlag5)
            {
                // The flag is set before any components are built, so a second call made meanwhile
                // stops at the "currently initializing" guard. getRequestQueue is called only for
                // its side effect, and its result is discarded.
                sSdkInitializing = true;
                Networking.getRequestQueue(context);
            }

            if(initFlag6)
            {
                // The wrapper updates the static state before the caller's listener runs. The
                // composite, built with a count of 2, is the single listener given to both
                // PersonalInfoManager and AdapterConfigurationManager below.
                InternalSdkInitializationListener internalSdkInitializationListener
                        = new InternalSdkInitializationListener(sdkInitializationListener);
                SdkInitializationListener sdkInitializationListener2
                        = new CompositeSdkInitializationListener(internalSdkInitializationListener, 2);



                if(initFlag7)
                {

                    sPersonalInfoManager = new PersonalInfoManager(context, sdkConfiguration.getAdUnitId(), sdkInitializationListener2);
                    // The legitimate-interest setting from the configuration is applied right
                    // after construction, before anything reads canCollectPersonalInformation.
                    sPersonalInfoManager.setAllowLegitimateInterest(sdkConfiguration.getLegitimateInterestAllowed());

                    // Initialize ClientMetadata
                    ClientMetadata.getInstance(context);
                }

                if(initAdapter)
                {
                    sAdapterConfigurationManager = new AdapterConfigurationManager(sdkInitializationListener2);
                    // Receives the adapter classes, mediated network configurations and request
                    // options straight from the configuration object.
                    sAdapterConfigurationManager.initialize(
                            context,
                            sdkConfiguration.getAdapterConfigurationClasses(),
                            sdkConfiguration.getMediatedNetworkConfigurations(),
                            sdkConfiguration.getLansaNiaRequestOptions());
                }



            }

        }

        // Reached on every call that does not return early above, including when all the flag
        // blocks are switched off; any exception from LManager is printed and swallowed, so it
        // never reaches the caller.
        if (initLManager)
        {
            try {
                LManager.LansaniaInit();
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }

    public static boolean isSdkInitialized() {
        return sSdkInitialized;
    }

    public static boolean canCollectPersonalInformation() {
        // Returns false before initializeSdk has created the manager.
        return sPersonalInfoManager != null && sPersonalInfoManager.canCollectPersonalInformation();
    }

    public static void setAllowLegitimateInterest(final boolean allowLegitimateInterest) {
        // Before initialization the value is dropped, not saved for later, so it must be set after
        // initializeSdk or through SdkConfiguration.
        if (sPersonalInfoManager != null) {
            sPersonalInfoManager.setAllowLegitimateInterest(allowLegitimateInterest);
        }
    }

    public static boolean shouldAllowLegitimateInterest() {
        return sPersonalInfoManager != null && sPersonalInfoManager.shouldAllowLegitimateInterest();
    }

    @Nullable
    public static String getAdvancedBiddingTokensJson(@NonNull final Context context) {
        Preconditions.checkNotNull(context);

        // Returns null until the adapter manager exists; after that it delegates with the given
        // context.
        if (sAdapterConfigurationManager == null) {
            return null;
        }
        return sAdapterConfigurationManager.getTokensAsJsonString(context);
    }

    @VisibleForTesting
    @Nullable
    public static PersonalInfoManager getPersonalInformationManager() {
        return sPersonalInfoManager;
    }

    static boolean isBrowserAgentOverriddenByClient() {
        return sIsBrowserAgentOverriddenByClient;
    }

    @VisibleForTesting
    @Deprecated
    public static void resetBrowserAgent() {
        // Clears both fields together so a later value from the ad server can take effect again.
        sBrowserAgent = IN_APP;
        sIsBrowserAgentOverriddenByClient = false;
    }

    /**
     * onCreate, onStart, onResume and onRestart also pass the activity to updateActivity; pause,
     * stop, destroy and back-press only go to the lifecycle manager.
     */
    public static void onCreate(@NonNull final Activity activity) {
        LansaNiaLifecycleManager.getInstance(activity).onCreate(activity);
        updateActivity(activity);
    }

    public static void onStart(@NonNull final Activity activity) {
        LansaNiaLifecycleManager.getInstance(activity).onStart(activity);
        updateActivity(activity);
    }

    public static void onPause(@NonNull final Activity activity) {
        LansaNiaLifecycleManager.getInstance(activity).onPause(activity);
    }

    public static void onResume(@NonNull final Activity activity) {
        LansaNiaLifecycleManager.getInstance(activity).onResume(activity);
        updateActivity(activity);
    }
    /**
     * These two analytics hooks take no Activity and do not touch LansaNiaLifecycleManager, so
     * they are called on their own, apart from the Activity-based callbacks.
     */
    public static void onActivityResume() {
        JMData.onResume();
    }

    public static void onActivityPause() {
        JMData.onPause();
    }

    public static void onRestart(@NonNull final Activity activity) {
        LansaNiaLifecycleManager.getInstance(activity).onRestart(activity);
        updateActivity(activity);
    }

    public static void onStop(@NonNull final Activity activity) {
        LansaNiaLifecycleManager.getInstance(activity).onStop(activity);
    }

    public static void onDestroy(@NonNull final Activity activity) {
        LansaNiaLifecycleManager.getInstance(activity).onDestroy(activity);
    }

    public static void onBackPressed(@NonNull final Activity activity) {
        LansaNiaLifecycleManager.getInstance(activity).onBackPressed(activity);
    }

    public static void disableViewability(@NonNull final ViewabilityVendor vendorToDisable) {
        Preconditions.checkNotNull(vendorToDisable);

        // The call goes straight to the vendor enum, so the disabling takes effect for the whole
        // process.
        vendorToDisable.disable();
    }

    /**
     * Looks the method up once. If ClassNotFoundException or NoSuchMethodException is raised, the
     * method stays null and every later call does nothing. The method is invoked as a static
     * method with a null receiver, and access or invocation errors are logged, never thrown.
     */
    static void updateActivity(@NonNull final Activity activity) {
        if (!sSearchedForUpdateActivityMethod) {
            sSearchedForUpdateActivityMethod = true;

            try {
                final Class<?> rewardedVideoManagerClazz = Class.forName(LANSANIA_REWARDED_VIDEO_MANAGER);
                sUpdateActivityMethod = Reflection.getDeclaredMethodWithTraversal(rewardedVideoManagerClazz, "updateActivity", Activity.class);
            } catch (ClassNotFoundException e) {
                // If we're unable to find the method it means the app does not have rewarded video
                // available, so we can skip updating the activity for the rewarded video manager.
            } catch (NoSuchMethodException e) {
                // If we're unable to find the method it means the app does not have rewarded video
                // available, so we can skip updating the activity for the rewarded video manager.
            }
        }

        if (sUpdateActivityMethod != null) {
            try {
                sUpdateActivityMethod.invoke(null, activity);
            } catch (IllegalAccessException e) {
                LansaNiaLog.log(ERROR,
                        "Error while attempting to access the update activity method - this should not have happened", e);
            } catch (InvocationTargetException e) {
                LansaNiaLog.log(ERROR,
                        "Error while attempting to access the update activity method - this should not have happened", e);
            }
        }
    }

    @Deprecated
    @VisibleForTesting
    static void clearAdvancedBidders() {
        // Resets both managers and both state flags so initializeSdk can run again from the start;
        // the browser agent, location settings and cached jsonConfig are left untouched.
        sAdapterConfigurationManager = null;
        sPersonalInfoManager = null;
        sSdkInitialized = false;
        sSdkInitializing = false;
    }

    @Deprecated
    @VisibleForTesting
    static void setPersonalInfoManager(@Nullable final PersonalInfoManager personalInfoManager) {
        sPersonalInfoManager = personalInfoManager;
    }

    /**
     * Calls the static initializeRewardedVideo(Activity, SdkConfiguration) by reflection. A
     * missing module is logged at CUSTOM level, any other failure at ERROR level, and nothing is
     * rethrown to initializeSdk.
     */
    private static void initializeRewardedVideo(@NonNull Activity activity,
                                                @NonNull SdkConfiguration sdkConfiguration) {
        Preconditions.checkNotNull(activity);
        Preconditions.checkNotNull(sdkConfiguration);

        try {
            final Class<?> clazz = Class.forName(LANSANIA_REWARDED_VIDEOS);
            new Reflection.MethodBuilder(null, "initializeRewardedVideo")
                    .setStatic(clazz)
                    .setAccessible()
                    .addParam(Activity.class, activity)
                    .addParam(SdkConfiguration.class, sdkConfiguration)
                    .execute();
        } catch (ClassNotFoundException e) {
            LansaNiaLog.log(CUSTOM, "initializeRewardedVideo was called " +
                    "without the rewarded video module");
        } catch (NoSuchMethodException e) {
            LansaNiaLog.log(CUSTOM, "initializeRewardedVideo was called " +
                    "without the rewarded video module");
        } catch (Exception e) {
            LansaNiaLog.log(ERROR, "Error while initializing rewarded video", e);
        }
    }

    private static void initializationFinished(
            @Nullable final SdkInitializationListener sdkInitializationListener) {
        // Clears "initializing" before setting "initialized", so a check made in between can never
        // see both true. LManager is told before the caller's listener runs.
        sSdkInitializing = false;
        sSdkInitialized = true;
        LManager.LansaniaInitSucc();

        if (sdkInitializationListener != null) {
            sdkInitializationListener.onInitializationFinished();
        }
    }

    /**
     * Clears its reference after the first callback, so the caller's listener is notified at most
     * once through this wrapper even if the composite fires again.
     */
    private static class InternalSdkInitializationListener implements SdkInitializationListener {
        @Nullable private SdkInitializationListener mSdkInitializationListener;

        InternalSdkInitializationListener(@Nullable SdkInitializationListener
                                                  sdkInitializationListener) {
            mSdkInitializationListener = sdkInitializationListener;
        }

        @Override
        public void onInitializationFinished() {
            // SDK initialization is complete at this point.
            LansaNiaLog.log(INIT_FINISHED, sAdapterConfigurationManager.getAdvancedBidderDetails());
            initializationFinished(mSdkInitializationListener);
            mSdkInitializationListener = null;
        }
    }

    /**
     * A start-up path separate from initializeSdk. It gathers a device uid, the app's versionName
     * and a game id, then passes the uid and game id to LManager.setUpLogger through
     * getAbSettingFromServer. Each step has its own try block, so a failure leaves that value as
     * "" (or unset, for the version) and the rest still runs.
     */
    public static void initSDK(Context context) {
        LManager.ilog("i--1");
        String gameId = "";
        String puid = "";

        try {
            // The context is stored only as a weak reference, so LManager does not keep an
            // Activity alive after it is destroyed.
            LManager.mContextRef = new WeakReference<>(context);
            puid = FingerInfo.getFinger(context).getUid(context);
        } catch (Exception e) {
            JMData.onEvent("ErrorSupperEraSDKgetPuid");
            LManager.elog("initSDK get puid error");
        }

        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            LManager.appVersionName = packageInfo.versionName;
        } catch (Exception e) {
            LManager.elog("initSDK get appVersionName error");
            e.printStackTrace();
        }

        try {
            // getStringConfig goes through optString, so a config without "game_id" gives an empty
            // string rather than an exception.
            gameId = getStringConfig("game_id",context);
        } catch (Exception e) {
            JMData.onEvent("ErrorSupperEraSDKgetGameIdFromAssets");
            LManager.elog("ErrorSupperEraSDKgetGameIdFromAssets");
            e.printStackTrace();
        }
        
        // Google Play 渠道包使用固定的游戏 id
        if(AppUtils.isWDGooglePackage(context)){
            gameId = "youlan_peabattle";
        }
        LManager.ilog("i--2");

        // The map argument is null on this path.
        getAbSettingFromServer(gameId, puid, context, null);

        LManager.ilog("i--3");

    }

    /**
     * A missing key gives an empty string from optString. A config that failed to load is cached
     * as an empty JSONObject, so it also gives an empty string.
     */
    public static String getStringConfig(String key,Context context)
    {
        JSONObject propertyContent = getPropertyContent(context);
        if(propertyContent == null){
            return null;
        }else {
            return propertyContent.optString(key);
        }
    }
    /**
     * Defaults to true both when "enable_af" is absent and when the asset could not be read,
     * because the failure path caches an empty JSONObject.
     */
    public static boolean checkAFEnable(Context context){
        JSONObject propertyContent = getPropertyContent(context);
        if(propertyContent == null){
            return true;
        }else {
            return propertyContent.optBoolean("enable_af",true);
        }
    }

    /**
     * Same defaulting as checkAFEnable, applied to the "enable_firebase" key.
     */
    public static boolean checkFirebaseEnable(Context context){
        JSONObject propertyContent = getPropertyContent(context);
        if(propertyContent == null){
            return true;
        }else {
            return propertyContent.optBoolean("enable_firebase",true);
        }
    }

    /**
     * Returns the "facebook_appid" string, which is empty when the key is absent.
     */
    public static String checkFaceBookEnable(Context context){
        JSONObject propertyContent = getPropertyContent(context);
        if(propertyContent == null){
            return null;
        }else {
            return propertyContent.optString("facebook_appid");
        }
    }

    public static void init(Context c ,boolean ha){
        // When ha is false, this call does nothing at all.
        if(ha){
            LansaNia.initSDK(c);
        }
    }

    /**
     * Filled once by getPropertyContent and never reset, so a changed asset is only seen in a new
     * process.
     */
    private static JSONObject jsonConfig = null;

    public static Context mContext;

    public static void getAbSettingFromServer(String gameEntry, String puid, Context c,
  Map<String, String> abValues) {

      // Any exception from LManager is swallowed, so initSDK always continues to its last log
      // line.
      try {
          LManager.elog("getAbSettingFromServer");
          LManager.setUpLogger(c, puid, gameEntry,abValues);
      } catch (Exception e) {
      }
    }

    /**
     * Uses double-checked caching under the class lock. It opens the asset named by
     * SDKConfigManager; if that fails, it scans the root asset list for the first name starting
     * with that name, so a configured "cfg" would match "cfg.json". On any failure (no file,
     * unreadable JSON) it caches an empty JSONObject, so later calls don't retry and callers fall
     * back to their defaults.
     */
    private  static JSONObject getPropertyContent(Context context){

        if(jsonConfig != null){
            return jsonConfig;
        }
        synchronized (LansaNia.class){
            if (jsonConfig != null) {
                return jsonConfig;
            }
            LogUtil.i("testLoggetPropertyContent");
            StringBuilder sb = new StringBuilder();

            InputStream inputStream = null;

            String propertyStr = SDKConfigManager.getInstance().getConfigFileName();

            try {
                inputStream = context.getAssets().open(propertyStr);
            } catch (Throwable e) {

            }

            try{

                if(null == inputStream){

                    String fileName = null;

                    context.getAssets().list("");

                    // Fall back to the first asset whose name starts with the config file name
                    for (String _fileName: context.getAssets().list("")) {

                        if(_fileName.startsWith(propertyStr)){
                            fileName = _fileName;
                            break;
                        }
                    }

                    if(null == fileName){

                        LogUtil.e("djtest not found configFile");
                        throw  new Exception("not found configFile");
                    }

                    inputStream = context.getAssets().open(fileName);
                }

                BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));

                String result = null;
                // readLine drops the line breaks, so the lines are joined without separators;
                // whitespace between JSON tokens is not significant, so parsing is unaffected.
                while ((result = br.readLine()) != null) {
                    sb.append(result);
                }
                result = sb.toString();

                jsonConfig = new JSONObject(result);

                LogUtil.i("testLoggetPropertyContent finish:"+result);
            }catch (Exception e){
                LogUtil.e("testLoggetPropertyContent error");
                e.printStackTrace();
                // Caching an empty object here means the method returns non-null once this block
                // has run.
                jsonConfig = new JSONObject();
            }finally {
                if(inputStream != null){
                    try {
                        inputStream.close();
                    } catch (Exception e) {
                    }
                }
            }

        }

        return jsonConfig ;
    }

    /**
     * Only one listener is kept; setting a new one replaces the previous one.
     */
    private static InGameOnlineParamsListener paramCallBack;

    public  static void setInGameOnlineParamsListener(InGameOnlineParamsListener listener){

        // The listener is stored before the current map is checked, so it is already registered
        // when it receives any values that exist now.
        paramCallBack = listener;

        Map<String,String> map = JDAdMasterManager.getIngameMap();

        // If JDAdMasterManager already holds in-game parameters, the listener gets them at once on
        // the calling thread; otherwise it is only stored and exposed through
        // getInGameOnlineParamsListener.
        if(map != null){
            listener.onlineParamsUpdate(map);
        }
    }

    public static InGameOnlineParamsListener getInGameOnlineParamsListener(){
        return paramCallBack;
    }

    public interface InGameOnlineParamsListener extends IPublic {

        void onlineParamsUpdate(Map<String,String> params);
    }

    /**
     * These flags gate initializeSdk's blocks: 1 logging, 2 rewarded video and duplicate guards, 3
     * wraps 4 to 7 and initAdapter, 4 main-thread check, 5 initializing flag and request queue, 6
     * listener chain wrapping 7 and initAdapter, 7 personal info and ClientMetadata. They are
     * public and read at call time, so they must be set before initializeSdk runs.
     */
    public static boolean initFlag1 = true;
    public static boolean initFlag2 = true;
    public static boolean initFlag3 = true;
    public static boolean initFlag4 = true;
    public static boolean initFlag5 = true;
    public static boolean initFlag6 = true;
    public static boolean initFlag7 = true;

    public static boolean initAdapter = true;
    /**
     * Gates only the trailing LManager.LansaniaInit call in initializeSdk.
     */
    public static boolean initLManager = true;

    /**
     * A forbidden entry gives false; otherwise the answer is whether getSuitableToReturn returns a
     * non-empty unit for type "interstitial". For example, null or "" gives false and any other
     * string gives true.
     */
    public static boolean hasInterstitial(final String entry) {

        // 是否在禁止列表
        if(JDAdMasterManager.entrysForbid.contains(entry)){
            LManager.elog("hasInterstitial---gemeEntry is in entrysForbid");
            return false;
        }

        final String callBackAdUnit = JDAdMasterManager.getSuitableToReturn(entry,"interstitial");

        boolean b = false;
        if(callBackAdUnit != null && callBackAdUnit.length() > 0){
            b = true;
        }

        return  b;
    }

    /**
     * Uses the same lookup as hasInterstitial, but posts the show call to the main thread. When no
     * unit is found it only logs; no callback is made.
     */
    public static void showInterstitialAd(final String gemeEntry) {

        // 是否在禁止列表
        if (JDAdMasterManager.entrysForbid.contains(gemeEntry)) {
            LManager.elog("showInterstitialAd---gemeEntry is in entrysForbid");
            return;
        }

        final String callBackAdUnit = JDAdMasterManager.getSuitableToReturn(gemeEntry,"interstitial");

        if( callBackAdUnit != null && callBackAdUnit.length() > 0){

            ThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {

                        JDInterstitalManager.showTargetAdunit(gemeEntry,callBackAdUnit);
                }
            });

        }else{
            LManager.elog("callBackAdUnit is null");
        }

    }

    /**
     * No forbid-list check is made here; the answer comes wholly from LansaNiaRewardedVideos.
     */
    public static boolean hasRewardedVideo(String entry){

        return LansaNiaRewardedVideos.hasRewardedVideo(entry);
    }

    /**
     * Always posts to the main thread with no forbid or availability check, so callers should
     * check hasRewardedVideo first.
     */
    public static void showVideoAd(final String gemeEntry){

        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {

                LansaNiaRewardedVideos.showRewardedVideo(gemeEntry);
            }
        });

    }

    public static boolean hasSplashAd(final String entry){

        // Unlike the other availability checks, a null entry throws here before the forbid list is
        // consulted.
        Preconditions.checkNotNull(entry);

        if(JDAdMasterManager.entrysForbid.contains(entry)){
            return false;
        }

        final String callBackAdUnit = getSuitableToReturn(entry,"splash");

        boolean b = false;
        if(callBackAdUnit != null && callBackAdUnit.length() > 0){
            b = true;
        }

        return  b;
    }

    /**
     * Uses the same rule as hasInterstitial, but with the "native" type and with no log on the
     * forbidden path.
     */
    public static boolean hasNativeAd(final String entry){


        // 是否在禁止列表
        if(JDAdMasterManager.entrysForbid.contains(entry)){
            return false;
        }

        final String callBackAdUnit = getSuitableToReturn(entry,"native");

        boolean b = false;
        if(callBackAdUnit != null && callBackAdUnit.length() > 0){
            b = true;
        }

        return b;
    }

    public static void showNativeAdFixed(final String entry, int x , int y) {

        // 是否在禁止列表
        if (JDAdMasterManager.entrysForbid.contains(entry)) {
            LManager.elog("entry is in entrysForbid");
            return;
        }

        // This overload looks up the unit without a style and shows it with an empty style, a null
        // context and the caller's x and y.
        final String callBackAdUnit = getSuitableToReturn(entry,"native");

        if( callBackAdUnit != null && callBackAdUnit.length() > 0){

            JDNativeManager.showTargetAdUnit(entry,callBackAdUnit,"",null,x, y);

        }else{
            LManager.elog("callBackAdUnit is null");
        }

    }

    /**
     * Uses the three-argument lookup that takes the style into account. Both failure paths report
     * to LansaNiaNative.mGameListenerCustom with code -1 (when one is set). Showing passes the
     * context with the fixed values 2 and 0 in place of x and y.
     */
    public static void showNativeAdFixed(final String entry,final String style, Context context) {

        // 是否在禁止列表
        if (JDAdMasterManager.entrysForbid.contains(entry)) {
            LManager.elog("entry is in entrysForbid");

            if(LansaNiaNative.mGameListenerCustom != null){
                LansaNiaNative.mGameListenerCustom.onNativeAdLoadFail(entry,"entry is entrysForbid", -1);
            }
            return;
        }

        final String callBackAdUnit = getSuitableToReturn(entry,"native",style);

        if( callBackAdUnit != null && callBackAdUnit.length() > 0){

            JDNativeManager.showTargetAdUnit(entry,callBackAdUnit,style,context, 2, 0);

        }else{


            if(LansaNiaNative.mGameListenerCustom != null){
                LansaNiaNative.mGameListenerCustom.onNativeAdLoadFail(entry,"style is not exist", -1);
            }

            LManager.elog("callBackAdUnit is null");
        }

    }

    public static void closeNativeAd(String entry) {

        // No forbid check is made; the close goes straight to JDNativeManager with false as its
        // second argument.
        JDNativeManager.closeTargetAdUnit(entry,false);
    }


    /**
     * The unit is looked up under the "interact" type, but it is shown through
     * JDInterstitalManager on the main thread, the same way showInterstitialAd shows one.
     */
    public static void showInteractAd(final String gameEntry) {

        // 是否在禁止列表
        if (JDAdMasterManager.entrysForbid.contains(gameEntry)) {
            LManager.elog("showInteractAd---gemeEntry is in entrysForbid");
            return;
        }

        final String callBackAdUnit = getSuitableToReturn(gameEntry,"interact");

        if( callBackAdUnit != null && callBackAdUnit.length() > 0){

            ThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {

                    JDInterstitalManager.showTargetAdunit(gameEntry,callBackAdUnit);
                }
            });

        }else{
            LManager.elog("callBackAdUnit is null");
        }

    }

}
