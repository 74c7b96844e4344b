/*
 * The game's entry to the SDK. SDKInit holds the game activity, starts the analytics queue with the
 * configured analyze host, hands the game's configuration to GameConfigManager and runs the SDK
 * init task (app init with the SDK server); the online params it answers with are parsed into both
 * OnlineParams holders and handed to the announcement check (CHECK_UPDATE), the analytics sinks that
 * are configured are started (the market SDKs then hear the pay results, REPORT_PAY_INFO), and the
 * init callback gets a BranelinSDKInitResult. The lifecycle methods are what the game activity
 * (directly, through MopubSDKCore, or through LifeCycleBridge by reflection) forwards; they pass each
 * event to the parts that follow the activity (analytics resume/pause, the announcement resume,
 * share and login results, the JF channel SDK). The remaining members answer the engine plugins,
 * the payment flow and the SDK screens: server time and region, game id, language, signatures, and
 * the calls that forward to the social, rank, cloud, redeem, survey, share and attribution managers.
 */
package com.branelin.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;

import com.IPublic;
import com.valderia.announcement.inner.AnnouncementDelegate;
import com.valderia.core.ModuleAnalysis;
import com.valderia.core.config.GlobalContextHolder;
import com.valderia.core.config.info.BranelinCoreCallback;
import com.valderia.core.config.info.BranelinCoreError;
import com.valderia.core.event_bus.SDKEventBusActivity;
import com.valderia.core.event_bus.SDKEventBusMsgInfo;
import com.valderia.core.func.analysis.JMConfiguration;
import com.valderia.core.func.attribute.SEAttributeSDK;
import com.valderia.core.network.HeaderManager;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.app.AppUtils;
import com.valderia.core.utils.app.NotificationUtils;
import com.valderia.core.utils.io.PreferencesUtil;
import com.valderia.core.utils.io.ReflectUtil;
import com.valderia.core.utils.text.StringUtil;
import com.branelin.addition_event.MarketManager;
import com.branelin.addition_event.ThinkingManager;
import com.branelin.authcore.info.BranelinSDKInitResult;
import com.branelin.authcore.info.BranelinSDKRoleInfo;
import com.branelin.core.info.BranelinSDKConfiguration;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.core.info.BranelinSDKIPv4Info;
import com.branelin.core.info.BranelinSDKInviteBonusData;
import com.branelin.core.info.BranelinSDKInviteShareActivityBean;
import com.branelin.core.info.BranelinSDKQQShareData;
import com.branelin.core.info.BranelinSDKWeChatShareData;
import com.branelin.sdk.bean.PaymentInfo;
import com.branelin.sdk.bean.ReportPayInfo;
import com.branelin.sdk.bean.SceneEntryInfo;
import com.branelin.sdk.cloud.CloudFileManager;
import com.branelin.sdk.commond.Info.CharacterStartInfo;
import com.branelin.sdk.commond.Info.SdkinitFinishMessage;
import com.branelin.sdk.commond.Info.SdkinitInfo;
import com.branelin.sdk.commond.task.AccountRequest;
import com.branelin.sdk.commond.task.CmdFetchIPv4Info;
import com.branelin.sdk.commond.task.CmdLoggedConfig;
import com.branelin.sdk.commond.task.CmdSdkinit;
import com.branelin.sdk.config.GameConfigManager;
import com.branelin.sdk.config.SDKIPv4InfoManager;
import com.branelin.sdk.config.SubSDKConfigManager;
import com.branelin.sdk.event_bus.AnnouncementCheckCallback;
import com.branelin.sdk.event_bus.CheckAnnouncementInfo;
import com.branelin.sdk.event_bus.SubSDKEventBusMsgType;
import com.branelin.sdk.gameterm.TermManager;
import com.branelin.sdk.listener.OnCommonListener;
import com.branelin.sdk.login.facebook.FacebookLoginManager;
import com.branelin.sdk.login.google.GoogleLoginManager;
import com.branelin.sdk.login.twitter.TwitterLoginManager;
import com.branelin.sdk.login.vivoNet.VivoNetAccount;
import com.branelin.sdk.login.wechat.WeChatLoginManager;
import com.branelin.sdk.network.SdkUrlManager;
import com.branelin.sdk.network.routers.SdkCoreRequest;
import com.branelin.sdk.open_params.OnlineParams;
import com.branelin.sdk.purchase.BranelinSDKPaymentItemDetails;
import com.branelin.sdk.qianguo.QianGuoManager;
import com.branelin.sdk.rank.RankManager;
import com.branelin.sdk.redeem.RedeemManager;
import com.branelin.sdk.service.JFSDKManager;
import com.branelin.sdk.service.QooSDKManager;
import com.branelin.sdk.social.SocialManager;
import com.branelin.sdk.social.share.AppShareManager;
import com.branelin.sdk.social.share.ShareMessageObject;
import com.branelin.sdk.task.BaseTask;
import com.branelin.sdk.task.TaskResult;
import com.branelin.sdk.tencent_survey.SurveyInfo;
import com.branelin.sdk.tencent_survey.TencentSurveyManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class BranelinSDKCore implements IPublic {
    /**
     * Log tag for the messages this class writes through LogUtil.
     */
    private static final String TAG = "BranelinSDKCore";
    /**
     * Preferences key for the chosen language; setLanguage writes it, and SDKInit and
     * attachBaseContext read it back when targetLanguage is still blank.
     */
    private static final String KEY_LANGUAGE = "refresh_language";
    /**
     * Preferences key for the version code of the previous start, which checkAppUpdate compares
     * against and then overwrites.
     */
    private static final String KEY_LAST_VERSION_CODE = "sdk_last_version_code";

    /**
     * Eager singleton; it is built at class load, so the updateNoticeCallback field further down
     * is already set before any caller can reach the instance through getInstance.
     */
    private static final BranelinSDKCore instance = new BranelinSDKCore();

    /**
     * Static, so it outlives the instance fields; it is set by setListener and handed out by
     * getListener, and no method shown here calls it.
     */
    private static AFConversionListener afConversionListener;
    /**
     * Static; startAttribute passes the attribution JSON to it on success only, before the
     * caller's callback; a failure does not reach it.
     */
    private static AttConversionListener attConversionListener;

    /**
     * Server time in milliseconds, as the last online params gave it; until then the device time.
     */
    private String timestamp = String.valueOf(System.currentTimeMillis());
    /**
     * SystemClock.elapsedRealtime when timestamp was taken, so timestamp + (now - this) is the
     * server time now.
     */
    private long deviceBootToNowTime = SystemClock.elapsedRealtime();
    /**
     * Set by parseOnlineParams only when the online params carry a "region" key; while it is
     * blank, getRegion falls back to the device locale's country.
     */
    private String region;
    /**
     * Set from the online params' "ip" key; getIp turns null into an empty string so callers never
     * see null.
     */
    private String ip;
    /**
     * Taken from sdk_params "group_qrcode"; it stays null until online params with that key
     * arrive.
     */
    private String groupQRCode;
    /**
     * Language tag such as "ja"; it is set by setLanguage, or on SDKInit from preferences when
     * blank, and attachBaseContext prefers it over the stored value.
     */
    private String targetLanguage;
    /**
     * Only stored and returned here; nothing in this class reads it for its own work.
     */
    private String mActivateCode;
    /**
     * The last bean getLoggedConfig received; it is null until the first successful call.
     */
    private CmdLoggedConfig.LoggedConfigBean mloggedConfigBean;
    /**
     * At most one listener; each setAppUpdateSuccessCallback replaces the previous one, and
     * checkAppUpdate skips the call when it is null.
     */
    private AppUpdateSuccessCallback appUpdateSuccessCallback;
    /**
     * Read at event time by the bridge that setOnQuestionnaireListener installs, so replacing it
     * redirects later survey events without installing a new bridge.
     */
    private OnQuestionnaireListener questionnaireListener;

    /**
     * Private, so the single instance above is the only one.
     */
    private BranelinSDKCore() {
    }

    public static BranelinSDKCore getInstance() {
        return instance;
    }

    /////////////////////////////////////////////// listeners ///////////////////////////////////////////////

    /**
     * AppsFlyer install conversion data, as InternalInitUtil receives it.
     */
    public interface AFConversionListener extends IPublic {
        /**
         * Called with the raw key/value map as received; this class only stores and hands out the
         * listener and never calls it.
         */
        void onInstallConversionDataLoaded(Map<String, String> conversionData);
    }

    /**
     * The SDK's own install attribution result (startAttribute), as JSON text.
     */
    public interface AttConversionListener extends IPublic {
        /**
         * startAttribute calls this with the result string unchanged before it calls the caller's
         * own success callback.
         */
        void onInstallConversionDataLoaded(String conversionData);
    }

    /**
     * Told when SDKInit finds the app was updated since its last start.
     */
    public interface AppUpdateSuccessCallback extends IPublic {
        /**
         * Called from inside SDKInit's success path, before the init callback, and only when
         * checkAppUpdate sees a larger version code than the stored one.
         */
        void updateSuccess();
    }

    /**
     * The game's view of survey start and end; setOnQuestionnaireListener connects it to
     * TencentSurveyManager's own listener.
     */
    public interface OnQuestionnaireListener extends IPublic {
        void onQuestionnaireStart(SurveyInfo surveyInfo);

        void onQuestionnaireEnd();
    }

    /**
     * Result of getCompleteSurveyList; failures arrive as BranelinCoreError, converted from the
     * SDK error by coreError.
     */
    public interface OnGetCompleteSurveyListener extends IPublic {
        void onGetCompleteSuccess(List<SurveyInfo.CompleteInfo> completeInfos);

        void onGetCompleteFailed(BranelinCoreError branelinCoreError);
    }

    public static void setListener(AFConversionListener listener) {
        afConversionListener = listener;
    }

    public static AFConversionListener getListener() {
        return afConversionListener;
    }

    public static void setAttListener(AttConversionListener listener) {
        attConversionListener = listener;
    }

    /**
     * Must be set before SDKInit finishes, because checkAppUpdate runs just once per init and
     * stores the new version code whether or not a callback was present.
     */
    public void setAppUpdateSuccessCallback(AppUpdateSuccessCallback callback) {
        this.appUpdateSuccessCallback = callback;
    }

    /////////////////////////////////////////////// init ///////////////////////////////////////////////

    public void SDKInit(final Activity activity, BranelinSDKConfiguration configuration, final BranelinSDKCallback<BranelinSDKInitResult> callback) {
        // The context and game activity are stored first, because the managers set up below and
        // the init task may read them from GlobalContextHolder.
        GlobalContextHolder.holdContext(activity);
        GlobalContextHolder.setGameActivity(activity);
        // The login channels' settings from sdkinfo.res, and the channel SDKs this build carries.
        WeChatLoginManager.getInstance().setEnable(!StringUtil.isBlank(SubSDKConfigManager.getInstance().getStringConfig("wechat_appid", activity)));
        TwitterLoginManager.getInstance().setEncryptKey(SubSDKConfigManager.getInstance().getStringConfig("twitter_key", activity));
        VivoNetAccount.setAppId(SubSDKConfigManager.getInstance().getStringConfig("vivo_appid", activity));
        // Channel SDKs are started only when this package is of their kind; QooSDKManager gets a
        // null second argument here.
        if (QianGuoManager.isQianGuo()) {
            QianGuoManager.init(activity);
        }
        if (QooSDKManager.getInstance().isQooPackage(activity)) {
            QooSDKManager.getInstance().initSDK(activity, null);
        }
        // A language set through setLanguage before init wins; the stored preference is used only
        // when no language is held in memory yet.
        if (StringUtil.isBlank(targetLanguage)) {
            targetLanguage = PreferencesUtil.getString(activity, KEY_LANGUAGE);
        }
        String gameId = getGameId(activity);
        // Analytics is started before the init task runs, so the SDK_init event logged just below
        // has a running queue to go to.
        ModuleAnalysis.init(activity, JMConfiguration.init(gameId),
                SubSDKConfigManager.getInstance().getStringConfig("analyze_host", activity),
                SubSDKConfigManager.getInstance().getStringConfig("analyze_flow", activity));
        // A null configuration is allowed: the init task then gets a null content version and
        // GameConfigManager is not given a map.
        String gameContentVersion = configuration == null ? null : configuration.getGameContentVersion();
        if (configuration != null) {
            GameConfigManager.getInstance().parseSdkinitConfig(configuration.toMap());
        }
        BranelinSDKEvents.logSDKInfo("SDK_init", new HashMap<String, Object>(), new BranelinSDKModuleInfo("sdk", "init"));
        // The rest of init waits for the server answer; the callback is reached only from this
        // listener, once, with either failure or success.
        BaseTask.runTask(CmdSdkinit.class, new SdkinitInfo(activity, gameContentVersion), new BaseTask.FinishListner<SdkinitFinishMessage>() {
            @Override
            public void onFinish(TaskResult<SdkinitFinishMessage> taskResult) {
                if (taskResult.isError()) {
                    // A specific SDK error from the task is preferred; otherwise the core error is
                    // converted, so the callback always receives a BranelinSDKError.
                    BranelinSDKError error = taskResult.getErrorResult() != null ? taskResult.getErrorResult()
                            : BranelinSDKError.parseBranelinCoreError(taskResult.getBranelinCoreError());
                    BranelinSDKEvents.logSDKError("SDK_initFailed", null, error, new BranelinSDKModuleInfo("sdk", "init"));
                    if (callback != null) {
                        callback.failure(error);
                    }
                    return;
                }
                // A successful task may still carry no data; parseOnlineParams ignores blank data,
                // and the init result then carries null.
                String data = taskResult.getFinishResult() == null ? null : taskResult.getFinishResult().getData();
                // The params must be parsed before the CHECK_UPDATE post, so OnlineParams already
                // holds them when the announcement check runs.
                parseOnlineParams(data);
                EventBus.getDefault().post(new SDKEventBusMsgInfo(SubSDKEventBusMsgType.CHECK_UPDATE, new CheckAnnouncementInfo(activity, data, updateNoticeCallback)));
                ThinkingManager.initSDK(activity);
                MarketManager.initOceanSDK(activity);
                // greenrobot EventBus throws when the same subscriber is registered twice, so a
                // repeated SDKInit must not register again; registering lets onReportPayInfo
                // receive pay results.
                if (!EventBus.getDefault().isRegistered(BranelinSDKCore.this)) {
                    EventBus.getDefault().register(BranelinSDKCore.this);
                }
                BranelinSDKEvents.logCustomEvent("sdk_init_successful", null);
                // Runs before callback.success, so the game's update callback fires before it is
                // told that init succeeded.
                checkAppUpdate(activity);
                if (callback != null) {
                    callback.success(new BranelinSDKInitResult(data));
                }
            }
        });
    }

    /**
     * Reads what the SDK itself uses from the online params: the server time, region, ip, the
     * group QR code, and the parts OnlineParams (core and SDK) hold.
     */
    private void parseOnlineParams(String data) {
        // Blank or null data leaves every field and holder as it was.
        if (StringUtil.isBlank(data)) {
            return;
        }
        // Fields set before an exception keep their new values; for example, a valid region
        // followed by a bad sdk_params object still updates region, and the error is only logged.
        try {
            JSONObject json = new JSONObject(data);
            // has() is checked first so that a missing key keeps the old value instead of
            // overwriting it with optString's empty default.
            if (json.has("region")) {
                region = json.optString("region");
            }
            if (json.has("ip")) {
                ip = json.optString("ip");
            }
            // The whole JSON goes to the core OnlineParams, while only the nested sdk_params
            // object goes to the SDK OnlineParams and the social params.
            com.valderia.core.func.open_params.OnlineParams.getInstance().parseJsonInfo(json);
            JSONObject sdkParams = json.optJSONObject("sdk_params");
            if (sdkParams != null) {
                OnlineParams.getInstance().parseJsonInfo(sdkParams);
                com.branelin.sdk.social.SocialOnlineParams.parse(sdkParams);
                if (sdkParams.has("group_qrcode")) {
                    groupQRCode = sdkParams.optString("group_qrcode");
                }
                // Setting this URL is what lets the IPv4 lookup used by getUserRegion and
                // fetchIPv4Info run.
                if (sdkParams.has("ipv4_url")) {
                    SDKIPv4InfoManager.getInstance().setIPv4Url(sdkParams.optString("ipv4_url"));
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "parse online params error:" + e);
        }
    }

    /**
     * The pay results the payment channels post (REPORT_PAY_INFO) go to the market SDKs.
     */
    @Subscribe
    public void onReportPayInfo(SDKEventBusMsgInfo msgInfo) {
        // The subscriber receives every SDKEventBusMsgInfo posted, so the type is filtered here;
        // for this type the object must be a ReportPayInfo that has payment and item details.
        if (msgInfo.getMsgType() == SubSDKEventBusMsgType.REPORT_PAY_INFO) {
            ReportPayInfo report = (ReportPayInfo) msgInfo.getObject();
            PaymentInfo payment = report.getPaymentInfo();
            BranelinSDKPaymentItemDetails item = payment.getItemDetails();
            // Failed payments are reported as well, with report.isPaySuccess() telling the market
            // SDKs the outcome.
            MarketManager.reportPurchase(payment.getPaymentId(), item.getType(), item.getDisplayName(), item.getItemID(),
                    item.getQuantity(), payment.getPaymentType(), item.getCurrency(), report.isPaySuccess(), item.getPrice());
        }
    }

    /**
     * Tells the update callback when the version code grew since the last start, then remembers
     * the current one.
     */
    private void checkAppUpdate(Context context) {
        // Example: stored 41 and current 42 calls updateSuccess and then stores 42; a first start
        // (stored 0) or a downgrade only stores the current code.
        long current = getVersionCode(context);
        long last = PreferencesUtil.getLong(context, KEY_LAST_VERSION_CODE, 0);
        if (last > 0 && current > last && appUpdateSuccessCallback != null) {
            appUpdateSuccessCallback.updateSuccess();
        }
        // Written on every check, so an update is reported once; a failed version lookup stores 0,
        // and the next start then counts as a first start.
        PreferencesUtil.putLong(context, KEY_LAST_VERSION_CODE, current);
    }

    /////////////////////////////////////////////// lifecycle ///////////////////////////////////////////////

    public void onActivityCreate(Activity activity, Bundle savedInstanceState) {
        // The context is held again here, so an activity that is recreated replaces the one
        // SDKInit stored.
        GlobalContextHolder.holdContext(activity);
        GlobalContextHolder.setGameActivity(activity);
        // Each lifecycle forward to JFSDKManager is gated on the package check, so non-JF builds
        // never reach that SDK.
        if (JFSDKManager.getInstance().isJFPackage(activity)) {
            JFSDKManager.getInstance().onActivityCreate(activity, savedInstanceState);
        }
    }

    public void onActivityStart(Activity activity) {
        if (JFSDKManager.getInstance().isJFPackage(activity)) {
            JFSDKManager.getInstance().onActivityStart(activity);
        }
    }

    public void onActivityResume(Activity activity) {
        // Analytics resume and pause are paired with onActivityPause, so both must be forwarded
        // for the analytics session to be tracked.
        ModuleAnalysis.onResume();
        AnnouncementDelegate.getInstance().onActivityResume(activity);
        AppShareManager.getInstance().onActivityResume();
        if (JFSDKManager.getInstance().isJFPackage(activity)) {
            JFSDKManager.getInstance().onActivityResume(activity);
        }
    }

    public void onActivityPause(Activity activity) {
        ModuleAnalysis.onPause();
        if (JFSDKManager.getInstance().isJFPackage(activity)) {
            JFSDKManager.getInstance().onActivityPause(activity);
        }
    }

    public void onActivityStop(Activity activity) {
        if (JFSDKManager.getInstance().isJFPackage(activity)) {
            JFSDKManager.getInstance().onActivityStop(activity);
        }
    }

    public void onActivityRestart(Activity activity) {
        if (JFSDKManager.getInstance().isJFPackage(activity)) {
            JFSDKManager.getInstance().onActivityRestart(activity);
        }
    }

    public void onActivityDestroy(Activity activity) {
        // Called before the JF forward, for any activity passed in.
        ReflectUtil.getBaseViewActivityDestroyed(activity);
        if (JFSDKManager.getInstance().isJFPackage(activity)) {
            JFSDKManager.getInstance().onActivityDestroy(activity);
        }
    }

    /**
     * Hands the result to the sign-in channels waiting for one and to the share manager.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Every result goes to all three sign-in managers and to the share manager, whatever the
        // request code; the JF SDK gets it only in JF packages.
        FacebookLoginManager.getInstance().onActivityResult(activity, requestCode, resultCode, data);
        TwitterLoginManager.getInstance().onActivityResult(activity, requestCode, resultCode, data);
        GoogleLoginManager.getInstance().onActivityResult(activity, requestCode, resultCode, data);
        AppShareManager.getInstance().onActivityResult(requestCode, resultCode, data);
        if (JFSDKManager.getInstance().isJFPackage(activity)) {
            JFSDKManager.getInstance().onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public void onActivityNewIntent(Activity activity, Intent intent) {
        if (JFSDKManager.getInstance().isJFPackage(activity)) {
            JFSDKManager.getInstance().onActivityNewIntent(activity, intent);
        }
    }

    public void onActivityBackPressed(Activity activity) {
        if (JFSDKManager.getInstance().isJFPackage(activity)) {
            JFSDKManager.getInstance().onBackPressed(activity);
        }
    }

    public void onConfigurationChanged(Activity activity, Configuration configuration) {
        // Only logged; the configuration change is passed to no other part.
        LogUtil.d(TAG, "onConfigurationChanged:" + configuration);
    }

    /**
     * The context the activity should use: with useTargetLanguage and a language set through
     * setLanguage, one whose configuration carries that language; otherwise the context itself.
     */
    public Context attachBaseContext(Context context, boolean useTargetLanguage) {
        // Android calls attachBaseContext before onCreate, so this can run before SDKInit; that is
        // why the stored preference is read directly when targetLanguage is blank.
        if (!useTargetLanguage || context == null) {
            return context;
        }
        String language = StringUtil.isBlank(targetLanguage) ? PreferencesUtil.getString(context, KEY_LANGUAGE) : targetLanguage;
        if (StringUtil.isBlank(language)) {
            return context;
        }
        // The current configuration is copied so that only the locale changes;
        // Locale.forLanguageTag("zh-TW") gives language zh with region TW.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(Locale.forLanguageTag(language));
        return context.createConfigurationContext(configuration);
    }

    /////////////////////////////////////////////// game and device info ///////////////////////////////////////////////

    public String getGameId(Context context) {
        // Read from sdkinfo.res on each call; SDKInit uses it to set up analytics.
        return SubSDKConfigManager.getInstance().getStringConfig("game_id", context);
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        // A blank value is ignored so that a usable time string is kept; no method shown here
        // pairs this with setDeviceBootToNowTime, so callers must update both together.
        if (!StringUtil.isBlank(timestamp)) {
            this.timestamp = timestamp;
        }
    }

    public long getDeviceBootToNowTime() {
        return deviceBootToNowTime;
    }

    public void setDeviceBootToNowTime(long deviceBootToNowTime) {
        this.deviceBootToNowTime = deviceBootToNowTime;
    }

    /**
     * The player's region as the online params gave it, or the device's country before that.
     */
    public String getRegion() {
        // The device fallback can itself be empty when the default locale has no country.
        if (StringUtil.isBlank(region)) {
            return Locale.getDefault().getCountry();
        }
        return region;
    }

    public String getIp() {
        return ip == null ? "" : ip;
    }

    /**
     * The player's country code from the IPv4 lookup; without a lookup URL, the region.
     */
    public void getUserRegion(Activity activity, final OnCommonListener listener) {
        // Each call starts a new lookup; the listener is not null-checked and is told exactly
        // once.
        SDKIPv4InfoManager.getInstance().launchFetchIPv4Info(new CmdFetchIPv4Info.OnFetchIPv4InfoCallback() {
            @Override
            public void onSuccess(BranelinSDKIPv4Info result) {
                // A successful lookup without a result falls back to getRegion.
                listener.onSuccess(result == null ? getRegion() : result.getCountryCode());
            }

            @Override
            public void onFail(BranelinSDKError error) {
                // This client code is answered with the region as a success; any other error, or a
                // null one (code -1, empty message), becomes a client-domain BranelinCoreError.
                if (error != null && error.getClientCode() == 10068) {
                    listener.onSuccess(getRegion());
                    return;
                }
                listener.onFailed(BranelinCoreError.newBuilder("BranelinErrorDomainClient")
                        .setDomainCode(error == null ? -1 : error.getClientCode())
                        .setDomainMessage(error == null ? "" : error.getClientMessage()).build());
            }
        });
    }

    public void fetchIPv4Info(final BranelinSDKCallback<BranelinSDKIPv4Info> callback) {
        SDKIPv4InfoManager.getInstance().launchFetchIPv4Info(new CmdFetchIPv4Info.OnFetchIPv4InfoCallback() {
            @Override
            public void onSuccess(BranelinSDKIPv4Info result) {
                // Passed on unchanged, a null result included; the callback is not null-checked.
                callback.success(result);
            }

            @Override
            public void onFail(BranelinSDKError error) {
                callback.failure(error);
            }
        });
    }

    public String getVersionNameUtil(Activity activity) {
        return AppUtils.getVersionName(activity);
    }

    public String getVersionCodeUtil(Activity activity) {
        return String.valueOf(getVersionCode(activity));
    }

    private static long getVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // From API 28, getLongVersionCode also carries versionCodeMajor in the high 32 bits;
            // older devices get the int versionCode.
            return Build.VERSION.SDK_INT >= 28 ? info.getLongVersionCode() : info.versionCode;
        } catch (Exception e) {
            // A failed lookup gives 0, which checkAppUpdate treats as having no stored version.
            return 0;
        }
    }

    /**
     * The SDK's configuration (sdkinfo.res) as JSON text.
     */
    public String getSdkInfoByJson(Activity activity) {
        return SubSDKConfigManager.getInstance().getOriginSDKInfoByJson(activity);
    }

    /**
     * The app's signing certificate digests: MD5 (getAsg5), SHA1 (getAsg1) and SHA256 (getAsg2),
     * as upper-case hex pairs joined by colons.
     */
    public String getAsg5(Activity activity) {
        return signature(activity, "MD5");
    }

    public String getAsg1(Activity activity) {
        return signature(activity, "SHA1");
    }

    public String getAsg2(Activity activity) {
        return signature(activity, "SHA256");
    }

    @SuppressWarnings("deprecation")
    private static String signature(Context context, String algorithm) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (info.signatures == null || info.signatures.length == 0) {
                return "";
            }
            // The algorithm name goes straight to MessageDigest.getInstance; an unsupported name
            // throws and the result is an empty string.
            byte[] digest = MessageDigest.getInstance(algorithm).digest(info.signatures[0].toByteArray());
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < digest.length; i++) {
                if (i > 0) {
                    sb.append(':');
                }
                // The mask keeps negative bytes positive; bytes 0x0A and 0xFF become "0A:FF", so a
                // 16-byte MD5 gives 47 characters.
                sb.append(String.format("%02X", digest[i] & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The active (invitation) code the last login was made with.
     */
    public String getmActivateCode() {
        return mActivateCode;
    }

    public void setmActivateCode(String activateCode) {
        this.mActivateCode = activateCode;
    }

    public String getGroupQRCode() {
        return groupQRCode;
    }

    /////////////////////////////////////////////// language ///////////////////////////////////////////////

    /**
     * Remembers the language the game switched to (e.g. "ja" or "zh-TW"): the SDK screens follow
     * it and the server gets it as the game-locale header.
     */
    public void setLanguage(Activity activity, String languageCode) {
        this.targetLanguage = languageCode;
        // Persisted so that attachBaseContext and later SDKInit runs find it even after the
        // process restarts.
        PreferencesUtil.putString(activity, KEY_LANGUAGE, languageCode);
    }

    public String getTargetLanguage() {
        return targetLanguage;
    }

    /////////////////////////////////////////////// role ///////////////////////////////////////////////

    /**
     * Records the role as the current one and logs it as player info.
     */
    public void onRoleLoaded(BranelinSDKRoleInfo roleInfo) {
        if (roleInfo == null) {
            return;
        }
        // The role id is stored with a fallback context, but logPlayerInfo gets getActivity() as
        // it is, which may be null.
        Context context = roleInfo.getActivity() != null ? roleInfo.getActivity() : GlobalContextHolder.get();
        GameConfigManager.getInstance().setRoleId(context, roleInfo.getRoleId());
        int level = 0;
        try {
            // parseInt also throws for null, so a missing level is sent as 0 too; "12" gives 12.
            level = Integer.parseInt(roleInfo.getRoleLevel());
        } catch (Exception e) {
            // A level that is not a number is sent as 0.
        }
        Map<String, Object> ext = new HashMap<>();
        // chapter is put first, so a "chapter" key in the role's ext map overrides it.
        ext.put("chapter", roleInfo.getChapter());
        ext.putAll(roleInfo.getExt());
        BranelinSDKEvents.logPlayerInfo(roleInfo.getActivity(), roleInfo.getRoleId(), roleInfo.getRoleName(), level,
                roleInfo.getServerId(), roleInfo.getServerName(), ext);
    }

    /**
     * The game asks to quit: the SDK logs it and agrees (the game then finishes its activity).
     */
    public void exitGame(Activity activity, BranelinSDKCallback<String> callback) {
        BranelinSDKEvents.logSDKInfo("SDK_exitGame", new BranelinSDKModuleInfo("sdk", "core"));
        // The result is "exit" every time, and the callback must not be null.
        callback.success("exit");
    }

    /////////////////////////////////////////////// attribution ///////////////////////////////////////////////

    /**
     * Runs the SDK's install attribution; the result also goes to the AttConversionListener.
     */
    public void startAttribute(Activity activity, boolean channelTrackerEnable, final BranelinSDKCallback<String> callback) {
        // channelTrackerEnable is not passed on; attribution starts the same way whatever its
        // value.
        SEAttributeSDK.getInstance().start(activity, new BranelinCoreCallback<String>() {
            @Override
            public void success(String result) {
                if (attConversionListener != null) {
                    attConversionListener.onInstallConversionDataLoaded(result);
                }
                if (callback != null) {
                    callback.success(result);
                }
            }

            @Override
            public void failure(BranelinCoreError error) {
                if (callback != null) {
                    callback.failure(BranelinSDKError.parseBranelinCoreError(error));
                }
            }
        });
    }

    /////////////////////////////////////////////// logged config, scenes ///////////////////////////////////////////////

    /**
     * The logged-in entry config of the current role; the bean is kept for the SDK screens.
     */
    public void getLoggedConfig(Activity activity, final BranelinCoreCallback<CmdLoggedConfig.LoggedConfigBean> callback) {
        new CmdLoggedConfig().getLoggedConfig(new CharacterStartInfo(activity), new BranelinCoreCallback<CmdLoggedConfig.LoggedConfigBean>() {
            @Override
            public void success(CmdLoggedConfig.LoggedConfigBean bean) {
                // The bean is stored before the callback, so getMloggedConfigBean already returns
                // it while the game handles the result.
                mloggedConfigBean = bean;
                // In float mode the top-up UI is requested through the event bus for the same
                // activity before the caller hears of success.
                if (bean.isFloatMode()) {
                    EventBus.getDefault().post(new SDKEventBusMsgInfo(SubSDKEventBusMsgType.SHOW_TOPUP_UI, new SDKEventBusActivity(activity, null)));
                }
                callback.success(bean);
            }

            @Override
            public void failure(BranelinCoreError error) {
                callback.failure(error);
            }
        });
    }

    public CmdLoggedConfig.LoggedConfigBean getMloggedConfigBean() {
        return mloggedConfigBean;
    }

    /**
     * The entry the server configures for a game scene (title, content, button, link, show).
     */
    public void getSceneEntryInfo(Map<String, Object> params, final BranelinCoreCallback<SceneEntryInfo> callback) {
        JSONObject json = new JSONObject();
        try {
            // A null params map is sent as an empty "params" object rather than failing.
            json.put("params", new JSONObject(params == null ? new HashMap<String, Object>() : params));
            // The signature header is computed over this exact body string, so the body must be
            // sent unchanged after signing.
            String body = AccountRequest.bodyOf(json);
            AccountRequest.enqueue(SdkUrlManager.getOriginRetrofit().create(SdkCoreRequest.class)
                    .sceneEntryInfo(HeaderManager.getInstance().getHeaderSign(body), body), "sceneEntryInfoNetworkError",
                    new AccountRequest.DataListener() {
                        @Override
                        public void onData(String data) {
                            try {
                                // Blank data is a success with a null entry; isShowAd treats that
                                // as not shown.
                                callback.success(StringUtil.isBlank(data) ? null : SceneEntryInfo.parseInfo(data));
                            } catch (Exception e) {
                                // A parse failure becomes client error -1 with the exception text.
                                callback.failure(coreError(-1, "scene entry info parse error:" + e));
                            }
                        }

                        @Override
                        public void onError(BranelinSDKError error) {
                            callback.failure(coreError(error));
                        }
                    });
        } catch (Exception e) {
            // Failures before the request is queued, such as building the JSON or the service,
            // reach the same callback as client error -1.
            callback.failure(coreError(-1, "" + e));
        }
    }

    /**
     * Whether an ad entry may show in a scene: the scene entry's show flag.
     */
    public void isShowAd(Activity activity, String sceneName, final BranelinCoreCallback<Boolean> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("scene", sceneName);
        params.put("type", "ad");
        getSceneEntryInfo(params, new BranelinCoreCallback<SceneEntryInfo>() {
            @Override
            public void success(SceneEntryInfo info) {
                // Only a present entry with its show flag set gives true; for example, scene
                // "shop" with no entry gives false.
                callback.success(info != null && info.isShow());
            }

            @Override
            public void failure(BranelinCoreError error) {
                callback.failure(error);
            }
        });
    }

    /////////////////////////////////////////////// privacy, notifications, rating ///////////////////////////////////////////////

    /**
     * Whether the privacy options (consent) form applies to this player: the ump_enable setting.
     */
    public boolean canShowPrivacyOptionsForm(Context context) {
        // Missing setting means false.
        return SubSDKConfigManager.getInstance().getBooleanConfig("ump_enable", false, context);
    }

    /**
     * Shows the privacy options: the privacy policy page.
     */
    public void showPrivacyOptionsForm(Activity activity) {
        TermManager.getInstance().showPrivacyPolicyWebView(activity);
    }

    public boolean isUserNotificationEnable(Activity activity) {
        return NotificationUtils.isUserNotificationEnable(activity);
    }

    public void openSystemNotificationSetting(Activity activity) {
        NotificationUtils.openSystemNotificationSetting(activity);
    }

    /**
     * Opens the app's page in the store to rate it; false when no store can open it.
     */
    public boolean openRating(Activity activity) {
        return openRating(activity, null);
    }

    /**
     * Opens the app's page in the given store app (its package name).
     */
    public boolean openRating(Activity activity, String shop) {
        try {
            // The market URI is handled by whichever store app accepts it unless a package is
            // forced below; FLAG_ACTIVITY_NEW_TASK is added to the intent.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (!StringUtil.isBlank(shop)) {
                intent.setPackage(shop);
            }
            // When no app can handle the intent, startActivity throws, and the method returns
            // false without logging the event.
            activity.startActivity(intent);
            BranelinSDKEvents.logCustomEvent("sdk_open_rating", null);
            return true;
        } catch (Exception e) {
            LogUtil.e(TAG, "openRating error:" + e);
            return false;
        }
    }

    /**
     * Same as openRating with no store package.
     */
    public boolean openRatingView(Activity activity) {
        return openRating(activity);
    }

    /**
     * Checks the app update notice now and shows it when there is one.
     */
    public void openUpdateNoticeDialog(Activity activity) {
        // Checks on demand with the same callback that SDKInit's CHECK_UPDATE post carries.
        AnnouncementDelegate.getInstance().checkUpdateForGame(activity, updateNoticeCallback);
    }

    /**
     * Hears the announcement checks of SDKInit and openUpdateNoticeDialog.
     */
    private final AnnouncementCheckCallback updateNoticeCallback = new AnnouncementCheckCallback() {
        @Override
        public void onAnnouncementNeedToRefresh() {
            LogUtil.d(TAG, "update notice shown");
        }

        @Override
        public void onAnnouncementUnRefresh() {
            LogUtil.d(TAG, "no update notice");
        }
    };

    /////////////////////////////////////////////// social ///////////////////////////////////////////////

    public void jumpSocialApp(SocialManager.JumpType jumpType, Activity activity, BranelinCoreCallback<String> callback) {
        SocialManager.getInstance().jumpSocialApp(jumpType, activity, callback);
    }

    public boolean openJoinChatGroup(Activity activity) {
        return SocialManager.getInstance().openJoinChatGroup(activity);
    }

    public boolean openJoinWhatsappChatting(Activity activity) {
        return SocialManager.getInstance().openJoinWhatsappChatting(activity);
    }

    public BranelinSDKInviteShareActivityBean getInviteShareActivity(BranelinSDKInviteShareActivityBean.ActivityType type) {
        return SocialManager.getInstance().getInviteShareActivity(type);
    }

    public void fetchInviteBonusList(BranelinSDKCallback<List<BranelinSDKInviteBonusData>> callback) {
        SocialManager.getInstance().fetchInviteBonusList(callback);
    }

    public void acceptInviteBonus(String inviterUserId, String id, BranelinSDKCallback<String> callback) {
        SocialManager.getInstance().acceptInviteBonus(inviterUserId, id, callback);
    }

    public void openShareToWeChat(Activity activity, String entrance, BranelinSDKWeChatShareData data, BranelinSDKCallback<String> callback) {
        AppShareManager.getInstance().openShareChat(activity, entrance, data, callback);
    }

    public void openShareToQQ(Activity activity, String entrance, BranelinSDKQQShareData data, BranelinSDKCallback<String> callback) {
        AppShareManager.getInstance().openShareQQ(activity, entrance, data, callback);
    }

    public void openShareWeibo(Activity activity, BranelinCoreCallback<String> callback, ShareMessageObject messageObject) {
        AppShareManager.getInstance().openShareWeibo(activity, callback, messageObject);
    }

    public void openShareXHS(Activity activity, ShareMessageObject messageObject, BranelinCoreCallback<String> callback) {
        AppShareManager.getInstance().openShareXHS(activity, messageObject, callback);
    }

    /**
     * The share managers for Facebook, Instagram and Line take the callback before the message
     * object, so the arguments are reordered here.
     */
    public void openShareFacebook(Activity activity, ShareMessageObject messageObject, BranelinCoreCallback<String> callback) {
        AppShareManager.getInstance().openShareFacebook(activity, callback, messageObject);
    }

    public void openShareInstagram(Activity activity, ShareMessageObject messageObject, BranelinCoreCallback<String> callback) {
        AppShareManager.getInstance().openShareInstagram(activity, callback, messageObject);
    }

    public void openShareLine(Activity activity, ShareMessageObject messageObject, BranelinCoreCallback<String> callback) {
        AppShareManager.getInstance().openShareLine(activity, callback, messageObject);
    }

    public void getRedeemData(String code, RedeemManager.RedeemListener listener) {
        RedeemManager.getInstance().getRedeem(code, listener);
    }

    public void fetchRanking(String rankingName, int pageIndex, int pageSize, BranelinSDKCallback<String> callback) {
        RankManager.getInstance().getRankQuery(rankingName, pageIndex, pageSize, callback);
    }

    public void saveCloudFile(String key, int fileVersion, String content, BranelinSDKCallback<String> callback) {
        CloudFileManager.getInstance().saveCloudFile(key, fileVersion, content, callback);
    }

    public void getCloudFile(String key, BranelinSDKCallback<String> callback) {
        CloudFileManager.getInstance().getCloudFile(key, callback);
    }

    /////////////////////////////////////////////// survey ///////////////////////////////////////////////

    public void setOnQuestionnaireListener(OnQuestionnaireListener listener) {
        this.questionnaireListener = listener;
        // Each call installs a new bridge on the survey manager; the bridge reads
        // questionnaireListener when an event fires, so a null listener drops events.
        TencentSurveyManager.getInstance().setSurveyListener(new TencentSurveyManager.OnSurveyListener() {
            @Override
            public void onStart(SurveyInfo info) {
                if (questionnaireListener != null) {
                    questionnaireListener.onQuestionnaireStart(info);
                }
            }

            @Override
            public void onEnd() {
                if (questionnaireListener != null) {
                    questionnaireListener.onQuestionnaireEnd();
                }
            }
        });
    }

    public boolean openQuestionnairePage(Activity activity) {
        return TencentSurveyManager.getInstance().openSurveyPage(activity);
    }

    /**
     * The surveys the player has completed, as the server lists them.
     */
    public void getCompleteSurveyList(final OnGetCompleteSurveyListener listener) {
        try {
            // The request carries an empty JSON object; the server answers for the player in the
            // signed headers.
            String body = AccountRequest.bodyOf(new JSONObject());
            AccountRequest.enqueue(SdkUrlManager.getOriginRetrofit().create(SdkCoreRequest.class)
                    .completeSurveyList(HeaderManager.getInstance().getHeaderSign(body), body), "completeSurveyListNetworkError",
                    new AccountRequest.DataListener() {
                        @Override
                        public void onData(String data) {
                            List<SurveyInfo.CompleteInfo> list = null;
                            try {
                                // Gson returns null for null or empty input, and parse errors are
                                // only logged; both cases reach the listener as an empty list,
                                // reported as success.
                                list = new Gson().fromJson(data, new TypeToken<List<SurveyInfo.CompleteInfo>>() {
                                }.getType());
                            } catch (Exception e) {
                                LogUtil.e(TAG, "complete survey list parse error:" + e);
                            }
                            listener.onGetCompleteSuccess(list == null ? new ArrayList<SurveyInfo.CompleteInfo>() : list);
                        }

                        @Override
                        public void onError(BranelinSDKError error) {
                            listener.onGetCompleteFailed(coreError(error));
                        }
                    });
        } catch (Exception e) {
            listener.onGetCompleteFailed(coreError(-1, "" + e));
        }
    }

    /**
     * Errors the client itself raises in this class: client domain with the given code and
     * message.
     */
    private static BranelinCoreError coreError(int code, String message) {
        return BranelinCoreError.newBuilder("BranelinErrorDomainClient").setDomainCode(code).setDomainMessage(message).build();
    }

    private static BranelinCoreError coreError(BranelinSDKError error) {
        // Server-domain errors keep the server's code and message; all others use the client code
        // and message, for example a network failure in getSceneEntryInfo.
        boolean server = "SDKErrorDomainSDKServer".equals(error.getErrorDomain());
        return BranelinCoreError.newBuilder(server ? "BranelinErrorDomainServer" : "BranelinErrorDomainClient")
                .setDomainCode(server ? error.getDomainCode() : error.getClientCode())
                .setDomainMessage(server ? error.getDomainMessage() : error.getClientMessage()).build();
    }
}
