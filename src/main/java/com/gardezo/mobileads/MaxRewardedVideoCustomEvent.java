/*
 * Adapts an AppLovin MAX rewarded ad unit to the LansaNia custom-event interface, so the LansaNia
 * rewarded-video manager can load, query and show it. loadWithSdkInitialized reads the unit id
 * from server extras and obtains the MaxRewardedAd for it. It attaches one listener that turns
 * each MAX event into the matching LansaNiaRewardedVideoManager call, always tagged with this
 * class and placementId. hasVideoAvailable and showVideo act only on the ad stored by that load,
 * and onInvalidate destroys it. Each display also updates two totals kept in app preferences, a
 * display count and a revenue sum, which persist across sessions and are attached to the reported
 * ad info.
 */
package com.gardezo.mobileads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.lansania.common.LansaNiaReward;
import com.lansania.common.LifecycleListener;
import com.lansania.mobileads.CustomEventRewardedVideo;
import com.lansania.mobileads.LansaNiaErrorCode;
import com.lansania.mobileads.LansaNiaRewardedVideoManager;
import com.jlog.JDThirdPartyAdInfo;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.io.PreferencesUtil;

import java.util.Map;

/**
 * Before any load both placementId and rewardedAd are null, so availability reads false and a show
 * request does nothing until loadWithSdkInitialized has stored an ad.
 */
public class MaxRewardedVideoCustomEvent extends CustomEventRewardedVideo {
    private final String TAG = "LManager";
    private final String CLASSNAME = "MaxRewardedVideoCustomEvent ";

    private String placementId;

    private MaxRewardedAd rewardedAd;

    /**
     * These preference keys are fixed strings shared by every instance, so the count and the sum
     * accumulate over all MAX rewarded displays in the app, not per placement.
     */
    private final String max_totalRewardIndex = "max_totalRewardIndex";
    private final String max_totalEcpmSum = "max_totalEcpmSum";

    @Override
    protected boolean hasVideoAvailable() {
        // True only after a load produced an instance and MAX reports it ready; a null rewardedAd,
        // from no load yet or an early failure, gives false.
        return rewardedAd != null && rewardedAd.isReady();
    }

    @Override
    protected void showVideo() {
        // The readiness check is repeated here, so a show request made before the ad is ready is
        // dropped silently instead of reaching showAd.
        if (rewardedAd != null && rewardedAd.isReady()) {
            rewardedAd.showAd();
        }
    }

    @Override
    protected LifecycleListener getLifecycleListener() {
        // No LifecycleListener is supplied for this event.
        return null;
    }

    @Override
    protected String getAdNetworkId() {
        return placementId;
    }

    /**
     * placementId is assigned only inside loadWithSdkInitialized, so this returns true only when
     * an earlier load stored an id with at least one non-whitespace character; the extras passed
     * to this method are not read.
     */
    @Override
    protected boolean checkAndInitializeSdk(Activity launcherActivity,
                                            Map<String, Object> localExtras,
                                            Map<String, String> serverExtras) throws Exception {

        // verifies that placementId is not blank

        return (placementId != null && placementId.trim().length() != 0);
    }

    @Override
    protected void loadWithSdkInitialized(final Activity activity,
                                          Map<String, Object> localExtras,
                                          Map<String, String> serverExtras) throws Exception {
        LogUtil.d(TAG, "MaxRewardedAd---loadWithSdkInitialized");

        // Each early exit reports a failure with the current placementId and returns before any ad
        // object is touched; on the empty-map and missing-key paths that id is whatever an earlier
        // load left, possibly null.
        if (serverExtras.size() == 0) {
            LansaNiaRewardedVideoManager.onRewardedVideoLoadFailure(MaxRewardedVideoCustomEvent.class, placementId, LansaNiaErrorCode.INTERNAL_ERROR);
            return;
        }
        if (serverExtras.containsKey("placement_id")) {
            placementId = serverExtras.get("placement_id");
        } else {
            LansaNiaRewardedVideoManager.onRewardedVideoLoadFailure(MaxRewardedVideoCustomEvent.class, placementId, LansaNiaErrorCode.INTERNAL_ERROR);
            return;
        }
        // This check rejects only null or empty ids, so an id made only of spaces passes here and
        // is handed to MAX.
        if (placementId == null || placementId.length() == 0) {
            LansaNiaRewardedVideoManager.onRewardedVideoLoadFailure(MaxRewardedVideoCustomEvent.class, placementId, LansaNiaErrorCode.INTERNAL_ERROR);
            return;
        }
        // A null MaxAdapterConfiguration.getSdk() ends the load before MaxRewardedAd.getInstance
        // is reached, with the message text naming the missing SDK.
        if (MaxAdapterConfiguration.getSdk() == null) {
            LansaNiaErrorCode errorCode = LansaNiaErrorCode.UNSPECIFIED;
            errorCode.modifyMessage("AppLovinSdk is null");
            LansaNiaRewardedVideoManager.onRewardedVideoLoadFailure(MaxRewardedVideoCustomEvent.class, placementId, errorCode);
            return;
        }
        // This replaces any ad kept from an earlier load; hasVideoAvailable, showVideo and
        // onInvalidate all act on this new instance.
        rewardedAd = MaxRewardedAd.getInstance(placementId);
        LogUtil.d(TAG, "MaxRewardedAd---loadWithSdkInitialized---1");
        if (rewardedAd == null) {
            LansaNiaRewardedVideoManager.onRewardedVideoLoadFailure(MaxRewardedVideoCustomEvent.class, placementId, LansaNiaErrorCode.VIDEO_NOT_AVAILABLE);
            return;
        }
        LogUtil.d(TAG, "MaxRewardedAd---loadWithSdkInitialized---2");

        // One listener covers the whole load, show and close cycle, so every callback reports
        // against this class and placementId and passes ad info built by
        // MaxAdapterConfiguration.getAdInfo.
        rewardedAd.setListener(new MaxRewardedAdListener() {
            @Override
            public void onAdLoaded(MaxAd maxAd) {
                LogUtil.i(TAG, CLASSNAME + "onAdLoaded adNetwork:" + maxAd.getNetworkName() + " adPlacementId:" + maxAd.getNetworkPlacement());

                JDThirdPartyAdInfo adInfo = MaxAdapterConfiguration.getAdInfo(maxAd, placementId);

                LansaNiaRewardedVideoManager.onRewardedVideoLoadSuccess(MaxRewardedVideoCustomEvent.class, placementId, adInfo);
            }

            @Override
            public void onAdLoadFailed(final String adUnitId, final MaxError error) {
                LogUtil.i(TAG, CLASSNAME + "onAdLoadFailed:errorCode:" + error.getCode() + " errorMSg:" + error.getMessage());

                LansaNiaErrorCode errorCode = LansaNiaErrorCode.UNSPECIFIED;
                // The MAX code and message and the mediated network's code and message are joined
                // into one string with "---" separators, so the manager receives all four in a
                // single message.
                errorCode.modifyMessage("code:" + error.getCode() + "---message:" + error.getMessage() + "---networkErrorCode:" + error.getMediatedNetworkErrorCode() + "---networkMsg:" + error.getMediatedNetworkErrorMessage());

                LansaNiaRewardedVideoManager.onRewardedVideoLoadFailure(MaxRewardedVideoCustomEvent.class, placementId, errorCode);
            }

            @Override
            public void onAdDisplayed(MaxAd maxAd) {
                LogUtil.i(TAG, CLASSNAME + "onAdDisplayed adNetwork:" + maxAd.getNetworkName() + " adPlacementId:" + maxAd.getNetworkPlacement() + " adRevenue:" + maxAd.getRevenue());
                GPLogRevenueManager.getInstance().logFirebaseRevenueEvent(activity,maxAd);

                LogUtil.i(TAG, CLASSNAME + "onRewardedVideoStarted adNetwork:" + maxAd.getNetworkName() + " adPlacementId:" + maxAd.getNetworkPlacement());

                JDThirdPartyAdInfo adInfo = MaxAdapterConfiguration.getAdInfo(maxAd, placementId);

                // The display counter is read with default 0, incremented, saved, then attached as
                // a string: the first display in a fresh install reports "1", and with 4 stored
                // the ad reports "5".
                int totalRewardIndex = PreferencesUtil.getInt(activity, max_totalRewardIndex, 0);
                ++totalRewardIndex;
                PreferencesUtil.putInt(activity, max_totalRewardIndex, totalRewardIndex);
                adInfo.setTotalRewardIndex(String.valueOf(totalRewardIndex));
                LogUtil.i(TAG, CLASSNAME + "onRewardedVideoAdPlayStart totalRewardIndex:" + totalRewardIndex);

                // The revenue sum is this ad's revenue plus the stored float total. With 0.5
                // stored and a revenue of 0.02, adInfo gets the double 0.52, while preferences
                // keep the value narrowed to float.
                double totalEcpmSum = maxAd.getRevenue();
                float temp = PreferencesUtil.getFloat(activity, max_totalEcpmSum, 0F);
                totalEcpmSum = totalEcpmSum + (double) temp;
                PreferencesUtil.putFloat(activity, max_totalEcpmSum, (float) totalEcpmSum);
                adInfo.setTotalEcpmSum(String.valueOf(totalEcpmSum));
                LogUtil.i(TAG, CLASSNAME + "onRewardedVideoAdPlayStart totalEcpmSum:" + totalEcpmSum);

                // Started is sent only after both totals are saved and set, so the manager always
                // receives adInfo that already includes this display.
                LansaNiaRewardedVideoManager.onRewardedVideoStarted(MaxRewardedVideoCustomEvent.class, placementId, adInfo);
            }

            @Override
            public void onAdDisplayFailed(MaxAd maxAd, MaxError error) {
                LogUtil.i(TAG, CLASSNAME + "onAdDisplayFailed:errorCode:" + error.getCode() + " errorMSg:" + error.getMessage() + " adNetwork:" + maxAd.getNetworkName() + " adPlacementId:" + maxAd.getNetworkPlacement());

                LansaNiaErrorCode errorCode = LansaNiaErrorCode.UNSPECIFIED;
                errorCode.modifyMessage("code:" + error.getCode() + "---message:" + error.getMessage() + "---networkErrorCode:" + error.getMediatedNetworkErrorCode() + "---networkMsg:" + error.getMediatedNetworkErrorMessage());

                // A failure after the ad loaded is reported on the playback-error path rather than
                // as a load failure.
                LansaNiaRewardedVideoManager.onRewardedVideoPlaybackError(MaxRewardedVideoCustomEvent.class, placementId, errorCode);
            }

            @Override
            public void onAdHidden(MaxAd maxAd) {
                LogUtil.i(TAG, CLASSNAME + "onAdHidden adNetwork:" + maxAd.getNetworkName() + " adPlacementId:" + maxAd.getNetworkPlacement());

                JDThirdPartyAdInfo adInfo = MaxAdapterConfiguration.getAdInfo(maxAd, placementId);

                LansaNiaRewardedVideoManager.onRewardedVideoClosed(MaxRewardedVideoCustomEvent.class, placementId, adInfo);
            }

            @Override
            public void onAdClicked(MaxAd maxAd) {
                LogUtil.i(TAG, CLASSNAME + "onAdClicked adNetwork:" + maxAd.getNetworkName() + " adPlacementId:" + maxAd.getNetworkPlacement());

                JDThirdPartyAdInfo adInfo = MaxAdapterConfiguration.getAdInfo(maxAd, placementId);

                LansaNiaRewardedVideoManager.onRewardedVideoClicked(MaxRewardedVideoCustomEvent.class, placementId, adInfo);
            }

            @Override
            public void onUserRewarded(MaxAd maxAd, MaxReward maxReward) {
                LogUtil.i(TAG, CLASSNAME + "onUserRewarded adNetwork:" + maxAd.getNetworkName() + " adPlacementId:" + maxAd.getNetworkPlacement());
                JDThirdPartyAdInfo adInfo = MaxAdapterConfiguration.getAdInfo(maxAd, placementId);
                // The reward sent on has the fixed label "test" and amount 1; the maxReward given
                // by MAX is not read.
                LansaNiaRewardedVideoManager.onRewardedVideoCompleted(MaxRewardedVideoCustomEvent.class, placementId, LansaNiaReward.success("test", 1), adInfo);
            }
        });

        LogUtil.d(TAG, "MaxRewardedAd---loadWithSdkInitialized---3");
        // The listener is attached before loadAd, so the load result is delivered to it.
        rewardedAd.loadAd();
    }

    @Override
    protected void onInvalidate() {
        // Does nothing when no load has created an ad.
        if (rewardedAd != null) {
            rewardedAd.destroy();
        }
    }
}
