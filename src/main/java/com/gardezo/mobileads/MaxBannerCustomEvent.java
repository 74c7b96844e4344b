/*
 * Adapts an AppLovin MAX banner to the CustomEventBanner host. loadBanner checks the listener,
 * context, SDK instance from MaxAdapterConfiguration and the placement_id server extra, then
 * builds a MaxAdView with this object as its listener and starts loading. MAX callbacks are
 * forwarded to the stored CustomEventBannerListener: loaded and clicked events carry ad info built
 * from the MaxAd and the stored adUnitId, and every failure becomes one LansaNiaErrorCode. The
 * callbacks and onInvalidate read fields that only loadBanner sets, so loadBanner must run first,
 * and onInvalidate stops refresh and destroys the view.
 */
package com.gardezo.mobileads;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdk;
import com.lansania.mobileads.AdViewController;
import com.lansania.mobileads.CustomEventBanner;
import com.lansania.mobileads.LansaNiaErrorCode;
import com.jlog.LManager;

import java.util.Map;

public class MaxBannerCustomEvent extends CustomEventBanner implements MaxAdViewAdListener {


    private final String TAG = "LManager";
    private final String CLASSNAME = "MaxBannerCustomEvent ";


    /**
     * Server-extras key whose value becomes the MAX ad unit id; when the key is absent the load
     * fails with MISSING_AD_UNIT_ID.
     */
    private static final String AD_PLACEMENTID = "placement_id";

    private Context mContext;
    private CustomEventBannerListener customEventBannerListener;
    private String adUnitId;
    private MaxAdView adView;

    @Override
    protected void loadBanner(Context context,
                              CustomEventBannerListener customEventBannerListener, Map<String, Object> localExtras,
                              Map<String, String> serverExtras) {

        // A null listener or a non-Activity context ends the request with a log line. When a
        // listener exists, a non-Activity context also gets a failure callback here.
        if (customEventBannerListener == null
                || !(context instanceof Activity)) {
            LManager.elog(CLASSNAME + "Unable to request Max banner. Invalid context provided");
            if (customEventBannerListener != null) {
                customEventBannerListener.onBannerFailed(LansaNiaErrorCode.ADAPTER_CONFIGURATION_ERROR);
            }
            return;
        }

        mContext = context;
        this.customEventBannerListener = customEventBannerListener;

        // The SDK is checked before the placement id, so a missing SDK reports
        // ADAPTER_CONFIGURATION_ERROR even when placement_id is also absent.
        AppLovinSdk sdk = MaxAdapterConfiguration.getSdk();
        if ( sdk == null )
        {
            LManager.elog(CLASSNAME + "Max instance is null likely because no Max SDK key is available. Failing ad request.");
            customEventBannerListener.onBannerFailed(LansaNiaErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }

        adUnitId = serverExtras.get(AD_PLACEMENTID);
        if ( adUnitId == null )
        {
            customEventBannerListener.onBannerFailed(LansaNiaErrorCode.MISSING_AD_UNIT_ID);
            return;
        }

        // Create ad view, set listener, and load ad
        adView = new MaxAdView(adUnitId, sdk, context);
        adView.setListener(this);
        // FrameLayout.LayoutParams takes pixel sizes, so the view starts at 320 by 50 pixels
        // whatever the screen density.
        adView.setLayoutParams(new FrameLayout.LayoutParams(320, 50));
        // Auto refresh starts before the first load, so later refreshed ads can call back into
        // this listener until onInvalidate stops it.
        adView.startAutoRefresh();
        adView.loadAd();

        // The host receives the view at once, before any result. onAdLoaded later reports this
        // same adView instance.
        customEventBannerListener.onBannerStartLoad(adView);
        AdViewController.setShouldHonorServerDimensions(adView);
        LManager.elog(CLASSNAME + "begin load");
    }

    @Override
    protected void onInvalidate() {
        LManager.elog(CLASSNAME + "end load");
        // Guards against invalidation after loadBanner returned early and never created a view.
        if ( adView != null ) {
            // The parameter is set to true before stopAutoRefresh is called, so the stop is
            // requested with that option in effect. The view is destroyed afterwards.
            adView.setExtraParameter( "allow_pause_auto_refresh_immediately", "true" );
            adView.stopAutoRefresh();
            adView.destroy();
        }
    }



    @Override
    public void onAdExpanded(final MaxAd maxAd) {
        // Expansion is only logged and not forwarded, while a collapse below does reach the host.
        LManager.elog(CLASSNAME + "Max Banner onAdExpanded adNetwork:" + maxAd.getNetworkName() + " adPlacementId:" + maxAd.getNetworkPlacement());
    }

    @Override
    public void onAdCollapsed(final MaxAd maxAd) {
        LManager.elog(CLASSNAME + "Max Banner onAdCollapsed adNetwork:" + maxAd.getNetworkName() + " adPlacementId:" + maxAd.getNetworkPlacement());
        if (customEventBannerListener != null) {
            customEventBannerListener.onBannerCollapsed();
        }
    }

  //success
    @Override
    public void onAdLoaded(MaxAd maxAd)
    {
        LManager.elog(CLASSNAME + "Max Banner onAdLoaded adNetwork:" + maxAd.getNetworkName() + " adPlacementId:" + maxAd.getNetworkPlacement());
        if (customEventBannerListener != null) {
            customEventBannerListener.onBannerLoaded(adView,
                    MaxAdapterConfiguration.getAdInfo(maxAd, adUnitId));
        }
    }




    @Override
    public void onAdDisplayed(MaxAd maxAd) {
        LManager.elog(CLASSNAME + "onAdDisplayed adNetwork:" + maxAd.getNetworkName() + " adPlacementId:" + maxAd.getNetworkPlacement());
        if (customEventBannerListener != null) {

            // A MAX display event reaches the host as onBannerExpanded; there is no separate shown
            // callback on this path.
            customEventBannerListener.onBannerExpanded();
        }

    }

    @Override
    public void onAdHidden(MaxAd maxAd) {
        LManager.elog(CLASSNAME + "onAdHidden adNetwork:" + maxAd.getNetworkName() + " adPlacementId:" + maxAd.getNetworkPlacement());

    }

    @Override
    public void onAdClicked(final MaxAd maxAd) {
        LManager.elog(CLASSNAME + "onAdClicked adNetwork:" + maxAd.getNetworkName() + " adPlacementId:" + maxAd.getNetworkPlacement());
        if (customEventBannerListener != null) {
            customEventBannerListener.onBannerClicked(MaxAdapterConfiguration.getAdInfo(maxAd, adUnitId));
        }

    }

//fail
    @Override
    public void onAdLoadFailed(final String adUnitId, final MaxError maxError) {
        // The adUnitId parameter shadows the field inside this method, and only the MaxError is
        // used.
        LManager.elog(CLASSNAME + "onAdLoadFailed errorCode:" + maxError.getCode() + " errorMsg:" + maxError.getMessage());
        if (customEventBannerListener != null) {
            customEventBannerListener.onBannerFailed(toLansaNiaErrorCode(maxError.getCode(),maxError.getMessage(),maxError.getMediatedNetworkErrorCode(),maxError.getMediatedNetworkErrorMessage()));
        }
    }

    @Override
    public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
        LManager.elog(CLASSNAME + "onAdDisplayFailed errorCode:" + maxError.getCode() + " errorMsg:" + maxError.getMessage());
        if (customEventBannerListener != null) {
            // Display failures use the same onBannerFailed callback as load failures, so the host
            // cannot tell them apart by the callback alone.
            customEventBannerListener.onBannerFailed(toLansaNiaErrorCode(maxError.getCode(),maxError.getMessage(),maxError.getMediatedNetworkErrorCode(),maxError.getMediatedNetworkErrorMessage()));
        }
    }

    /**
     * Always returns LansaNiaErrorCode.UNSPECIFIED after rewriting its message. For example, code
     * 5, message m, network code 7 and network message n give
     * code:5---message:m---networkErrorCode:7---networkMsg:n.
     */
    private static LansaNiaErrorCode toLansaNiaErrorCode(int code, String message, int mediatedNetworkErrorCode, String mediatedNetworkErrorMessage)
    {
        LansaNiaErrorCode superErrorCode = LansaNiaErrorCode.UNSPECIFIED;
        superErrorCode.modifyMessage(("code:" + code + "---message:" + message + "---networkErrorCode:" + mediatedNetworkErrorCode + "---networkMsg:" + mediatedNetworkErrorMessage));
        return superErrorCode;

    }

}
