/*
 * Adapts AppLovin's MAX SDK to the LansaNia BaseAdapterConfiguration contract. It reports fixed
 * version and network names, exposes a bidding token, and initializes the SDK from an sdk_key
 * found in cached or supplied parameters. initializeNetwork reads the configuration.
 * initializeMaxSDK then resolves the key, builds the initialization configuration, and notifies
 * the listener when AppLovin reports the SDK is initialized. The resolved AppLovinSdk sits in a
 * static field, so getSdk and getBiddingToken see whatever the latest initialization stored.
 * getAdInfo separately turns a MaxAd into a JDThirdPartyAdInfo record.
 */
package com.gardezo.mobileads;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;
import com.lansania.common.BaseAdapterConfiguration;
import com.lansania.common.OnNetworkInitializationFinishedListener;
import com.lansania.common.Preconditions;
import com.lansania.mobileads.LansaNiaErrorCode;
import com.jlog.JDThirdPartyAdInfo;
import com.valderia.core.config.info.BranelinCoreError;
import com.valderia.core.utils.app.AppUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Map;

public class MaxAdapterConfiguration extends BaseAdapterConfiguration {
    private final String TAG = "sharesdk-LManager";
    private final String CLASSNAME = "MaxAdapterConfiguration ";
    //region Constants
    private static final String ADAPTER_VERSION = "13.4.0.4";
    private static final String MOPUB_NETWORK_NAME = "max_sdk";
    private static final String MANIFEST_KEY_APPLOVIN_SDK_KEY = "applovin.sdk.key";
    //endregion

    //region SDK initialization parameters keys
    private static final String CONFIG_KEY_APPLOVIN_SDK_KEY = "sdk_key";
    private static final String CONFIG_KEY_SHOW_MAX_DEBUGGER = "showMaxDebugger";
    private static final String CONFIG_KEY_UMP_ENABLE = "umpEnable";
    private static final String CONFIG_KEY_UMP_TEST_DEVICE_ID = "umpTestDeviceId";
    //endregion
    private boolean hasInitSDK = false;
    /**
     * Shared by all instances. It is null before initialization and is set back to null whenever
     * no sdk_key is found.
     */
    private static AppLovinSdk sdk;
    /**
     * Written by getSdkFromConfiguration and read by the initialization builder, so key resolution
     * must run before the builder.
     */
    private String maxSDKKey = "";
    //region BaseAdapterConfiguration implementation
    @Override
    public String getAdapterVersion() {
        return ADAPTER_VERSION;
    }

    @Override
    public String getBiddingToken(Context context) {
        Preconditions.checkNotNull(context);
        // Returns null until an initialization has resolved a non-empty sdk_key.
        return sdk == null ? null :
                sdk.getAdService().getBidToken();
    }

    @Override
    public String getNetworkSdkVersion() {
        return ADAPTER_VERSION;
    }

    @Override
    public String getLansaNiaNetworkName() {
        return MOPUB_NETWORK_NAME;
    }
    //endregion

    @Override
    public void initializeNetwork(Context context, Map<String, String> configuration, OnNetworkInitializationFinishedListener listener) {
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(listener);
        String umpEnableValue = configuration.get(CONFIG_KEY_UMP_ENABLE);
        String umpTestDeviceIdValue = configuration.get(CONFIG_KEY_UMP_TEST_DEVICE_ID);
        // Only the exact string "1" yields true. A missing key or any other value gives false.
        boolean showMaxDebugger = "1".equals(configuration.get(CONFIG_KEY_SHOW_MAX_DEBUGGER));
        initializeMaxSDK(context, configuration, showMaxDebugger, listener);
    }

    private void initializeMaxSDK(final Context context, final Map<String, String> configuration, final boolean showMediationDebugger, final OnNetworkInitializationFinishedListener listener) {
        // Without UMP, user consent is passed to AppLovin as granted; with it ("1"), the consent
        // form's answer stands
        if (!"1".equals(configuration.get(CONFIG_KEY_UMP_ENABLE))) {
            AppLovinPrivacySettings.setHasUserConsent(true, context);
        }

        // Must run before the builder line because it also sets maxSDKKey, which the builder
        // consumes.
        sdk = getSdkFromConfiguration(configuration, context);
        final AppLovinSdkInitializationConfiguration initConfig = com.applovin.sdk.AppLovinSdkInitializationConfiguration.builder(maxSDKKey)
                .setMediationProvider("max")
                .build();
        // With no sdk_key, sdk is null and initialize is not called.
        if(sdk!=null){
            sdk.initialize(initConfig, new AppLovinSdk.SdkInitializationListener() {
                @Override
                public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                    // The mediation debugger opens whenever the configuration enables
                    // showMaxDebugger.
                    if(showMediationDebugger){
                        sdk.showMediationDebugger();
                    }

                    Log.e(TAG,CLASSNAME+"initializeNetwork initializeSdk successful");
                    listener.onNetworkInitializationFinished(MaxAdapterConfiguration.class, LansaNiaErrorCode.ADAPTER_INITIALIZATION_SUCCESS);
                }
            });
        } else {
            listener.onNetworkInitializationFinished(MaxAdapterConfiguration.class, LansaNiaErrorCode.ADAPTER_CONFIGURATION_ERROR);
        }
    }

    public interface OnUserConsentFinishedListener{
        void OnUserConsentFinished(BranelinCoreError error);
    }

    /**
     * Get the SDK if an sdk_key is found in the cached or the given configuration.
     */
    private AppLovinSdk getSdkFromConfiguration(final Map<String, String> configuration, final Context context) {
        final Map<String, String> localConfiguration = getCachedInitializationParameters(context);
        // Cached parameters win whenever they contain sdk_key. Example: a cached key "a" and a
        // supplied key "b" resolve to "a"; with no cached key, "b" is used.
        Map<String, String> finalConfiguration = localConfiguration.containsKey(CONFIG_KEY_APPLOVIN_SDK_KEY) ? localConfiguration : configuration;
        String sdk_key = finalConfiguration != null ? finalConfiguration.get(CONFIG_KEY_APPLOVIN_SDK_KEY) : "";
        maxSDKKey = sdk_key;
        Log.d(TAG,CLASSNAME+"sdk_key:" + sdk_key);
        // Returns the AppLovinSdk instance for this context only for a non-empty key; otherwise it
        // returns null.
        return !TextUtils.isEmpty(sdk_key) ? AppLovinSdk.getInstance(context) : null;
    }

    //region Helpers
    public static AppLovinSdk getSdk() {
        return sdk;
    }


    public static JDThirdPartyAdInfo getAdInfo(MaxAd infoAd, String placeId) {
        JDThirdPartyAdInfo adInfo;
        if(infoAd != null){
            double revenue = infoAd.getRevenue();
            // Six fixed decimals with US digits and '.' forced as the separator, so the result does
            // not depend on locale. For example, a revenue of 0.5 becomes "0.500000" even where
            // the locale uses a comma or its own digits.
            DecimalFormat df = new DecimalFormat("0.000000");
            DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
            symbols.setDecimalSeparator('.');
            df.setDecimalFormatSymbols(symbols);
            String ecpm = df.format(revenue);
            adInfo = new JDThirdPartyAdInfo(infoAd.getNetworkName(), infoAd.getNetworkPlacement(), placeId);
            adInfo.setEcpm(ecpm);
        }else{
            // Without an ad, the record uses network "max", uses placeId for both placement
            // fields, and sets ecpm to "0.0".
            adInfo = new JDThirdPartyAdInfo("max", placeId, placeId);
            adInfo.setEcpm("0.0");
        }
        return adInfo;
    }
    //endregion
}
