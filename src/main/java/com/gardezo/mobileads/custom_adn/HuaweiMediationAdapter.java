/*
 * Lets AppLovin MAX mediate Huawei HMS ads as a custom network, serving banner-style ad views and
 * rewarded ads. MAX calls initialize to start HwAds, then loadAdViewAd or loadRewardedAd with a
 * Huawei ad id from the response parameters. Each load creates a fresh Huawei ad object, keeps it
 * in a field and translates Huawei callbacks into MAX listener calls. showRewardedAd depends on
 * the RewardAd kept by the last loadRewardedAd, and onDestroy releases the stored banner.
 * Initialization, load success and load failure are also logged as custom analytics events tagged
 * with mediation max, source huawei and, for loads, the ad type and id.
 */
package com.gardezo.mobileads.custom_adn;

import android.app.Activity;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.adapter.MaxAdViewAdapter;
import com.applovin.mediation.adapter.MaxAdapter;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.adapter.MaxRewardedAdapter;
import com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener;
import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters;
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters;
import com.applovin.mediation.adapters.MediationAdapterBase;
import com.applovin.sdk.AppLovinSdk;
import com.huawei.hms.ads.AdListener;
import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.BannerAdSize;
import com.huawei.hms.ads.HwAds;
import com.huawei.hms.ads.banner.BannerView;
import com.huawei.hms.ads.reward.Reward;
import com.huawei.hms.ads.reward.RewardAd;
import com.huawei.hms.ads.reward.RewardAdLoadListener;
import com.huawei.hms.ads.reward.RewardAdStatusListener;
import com.valderia.core.ModuleAnalysis;

import java.util.HashMap;

/**
 * Holds at most one banner and one rewarded ad at a time; each new load overwrites the previous
 * reference.
 */
public class HuaweiMediationAdapter extends MediationAdapterBase implements MaxRewardedAdapter, MaxAdViewAdapter {
    private BannerView bannerView;
    public RewardAd rewardAd;

    public HuaweiMediationAdapter(AppLovinSdk sdk) {
        super(sdk);
    }

    /**
     * Maps MAX formats to fixed Huawei sizes: BANNER to 320x50, LEADER to 728x90 and MREC to
     * 300x250. Any other format throws, and that exception leaves loadAdViewAd before the load
     * starts and before any listener call.
     */
    private BannerAdSize toISBannerSize(final MaxAdFormat adFormat) {
        if (adFormat == MaxAdFormat.BANNER) {
            return BannerAdSize.BANNER_SIZE_320_50;
        } else if (adFormat == MaxAdFormat.LEADER) {
            return BannerAdSize.BANNER_SIZE_728_90;
        } else if (adFormat == MaxAdFormat.MREC) {
            return BannerAdSize.BANNER_SIZE_300_250;
        } else {
            throw new IllegalArgumentException("Invalid ad format: " + adFormat);
        }

    }

    @Override
    public void loadAdViewAd(final MaxAdapterResponseParameters parameters, final MaxAdFormat adFormat, final Activity activity, final MaxAdViewAdapterListener listener) {
        final String instanceId = parameters.getThirdPartyAdPlacementId();

        // A new BannerView is created on every load; the field must point to it because onDestroy
        // destroys only the banner stored there.
        bannerView = new BannerView(activity);
        bannerView.setAdId(instanceId);
        bannerView.setBannerAdSize(toISBannerSize(adFormat));
        // Turns on Huawei's automatic banner refresh with an interval value of 60.
        bannerView.setBannerRefresh(60);
        // create ad request
        AdParam adParam = new AdParam.Builder().build();
        bannerView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The view is handed to MAX first, then the analytics event is logged; the event
                // map is an anonymous HashMap filled in its initializer block.
                listener.onAdViewAdLoaded(bannerView);
                ModuleAnalysis.logCustomEvent("AdsSuccLoadAd", new HashMap<String, Object>() {{
                    put("mediationType", "max");
                    put("adSource", "huawei");
                    put("adType", "banner");
                    put("adUnitId", instanceId);
                }});
            }

            @Override
            public void onAdFailed(final int errorCode) {
                // The raw Huawei int code goes straight into a MaxAdapterError for MAX, and the
                // same code is logged in the failure event under errorCode.
                final MaxAdapterError adapterError = new MaxAdapterError(errorCode);
                log("AdView ad failed to load  with error: " + adapterError);
                listener.onAdViewAdLoadFailed(adapterError);

                ModuleAnalysis.logCustomEvent("AdsFailLoadAd", new HashMap<String, Object>() {{
                    put("mediationType", "max");
                    put("adSource", "huawei");
                    put("adType", "banner");
                    put("adUnitId", instanceId);
                    put("errorCode", errorCode);
                }});
            }

            @Override
            public void onAdOpened() {
                listener.onAdViewAdDisplayed();
            }

            @Override
            public void onAdClicked() {
                listener.onAdViewAdClicked();
            }

            @Override
            public void onAdLeave() {
                // Huawei's leave-app event is reported to MAX as a collapse of the ad view.
                listener.onAdViewAdCollapsed();
            }

            @Override
            public void onAdClosed() {
                listener.onAdViewAdHidden();
            }
        });
        bannerView.loadAd(adParam);
    }

    @Override
    public void initialize(MaxAdapterInitializationParameters parameters, Activity activity, MaxAdapter.OnCompletionListener onCompletionListener) {
        // HwAds is initialized with the activity and the init-success event is logged in every
        // case, with no check on the result.
        HwAds.init(activity);

        ModuleAnalysis.logCustomEvent("AdsInitSucc", new HashMap<String, Object>() {{
            put("mediationType", "max");
            put("adSource", "huawei");
        }});
        onCompletionListener.onCompletion(MaxAdapter.InitializationStatus.INITIALIZED_SUCCESS, null);
    }




    @Override
    public String getSdkVersion() {
        // Fixed version strings reported to MAX for this adapter and the Huawei SDK.
        return "13.4.69.300";
    }

    @Override
    public String getAdapterVersion() {
        return "13.4.0.4";
    }

    @Override
    public void onDestroy() {

        // Releases only the banner from the latest loadAdViewAd, if one was created.
        if (bannerView != null) {
            bannerView.destroy();
        }
    }

    @Override
    public void loadRewardedAd(final MaxAdapterResponseParameters parameters, final Activity activity, final MaxRewardedAdapterListener listener) {
        final String placementId = parameters.getThirdPartyAdPlacementId();

        // Kept in a public field so the later showRewardedAd call, which receives only the
        // parameters, can find the loaded ad; loading again replaces the previous one.
        rewardAd = new RewardAd(activity, placementId);

// Set an ad listener to implement callbacks for ad loading.
        RewardAdLoadListener rewardAdLoadListener = new RewardAdLoadListener() {
            @Override
            public void onRewardedLoaded() {
                log("Rewarded ad placement \"" + placementId + "\" loaded");
                listener.onRewardedAdLoaded();
                ModuleAnalysis.logCustomEvent("AdsSuccLoadAd", new HashMap<String, Object>() {{
                    put("mediationType", "max");
                    put("adSource", "huawei");
                    put("adType", "reward");
                    put("adUnitId", placementId);
                }});
            }

            // Called when an ad fails to be loaded.
            @Override
            public void onRewardAdFailedToLoad(int errorCode) {
                log("Rewarded ad placement \"" + placementId + "\" failed to load with error: " + errorCode);
                // MAX receives the Huawei code wrapped in a MaxAdapterError, and the same code is
                // then logged in the failure event.
                listener.onRewardedAdLoadFailed(new MaxAdapterError(errorCode));
                ModuleAnalysis.logCustomEvent("AdsFailLoadAd", new HashMap<String, Object>() {{
                    put("mediationType", "max");
                    put("adSource", "huawei");
                    put("adType", "reward");
                    put("adUnitId", placementId);
                    put("errorCode", errorCode);
                }});

            }
        };
        // create ad request
        AdParam adParam = new AdParam.Builder().build();
// load ad
        rewardAd.loadAd(adParam, rewardAdLoadListener);
    }

    @Override
    public void showRewardedAd(final MaxAdapterResponseParameters parameters, final Activity activity, final MaxRewardedAdapterListener listener) {
        final String placementId = parameters.getThirdPartyAdPlacementId();
        log("Showing rewarded ad for placement \"" + placementId + "\"...");
        // Only a RewardAd that Huawei reports as loaded is shown; otherwise nothing is displayed
        // and this method sends MAX no display or failure callback.
        if (rewardAd != null && rewardAd.isLoaded()) {
            rewardAd.show(activity, new RewardAdStatusListener() {
                @Override
                public void onRewardAdOpened() {
                    listener.onRewardedAdDisplayed();
                }

                @Override
                public void onRewardAdFailedToShow(int errorCode) {
                    listener.onRewardedAdDisplayFailed(new MaxAdapterError(errorCode));
                }

                @Override
                public void onRewardAdClosed() {
                    listener.onRewardedAdHidden();
                }

                @Override
                public void onRewarded(Reward reward) {
                    // The Huawei Reward object is not read; the reward passed to MAX comes from
                    // the base class getReward().
                    listener.onUserRewarded(getReward());
                }
            });
        }
        // configureReward runs after the show request on every call, including when no loaded ad
        // was available to show.
        configureReward(parameters);
    }

}
