/*
 * Wraps an AppLovin MAX interstitial for the CustomEventInterstitial host. loadInterstitial checks
 * its inputs, reads placement_id, gets the SDK from MaxAdapterConfiguration and starts a
 * MaxInterstitialAd load with this object as listener. MAX callbacks map onto the host listener's
 * loaded, shown, dismissed, clicked and failed events, each with ad info from
 * MaxAdapterConfiguration.getAdInfo and the stored zoneId, and a display also logs revenue through
 * GPLogRevenueManager. showInterstitial shows the ad only when MAX reports it ready. onInvalidate
 * destroys the ad.
 */
package com.gardezo.mobileads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinSdk;
import com.lansania.mobileads.CustomEventInterstitial;
import com.lansania.mobileads.LansaNiaErrorCode;

import java.util.Map;

public class MaxInterstitialCustomEvent extends CustomEventInterstitial implements MaxAdListener {

    private final String TAG = "sharesdk-LManager";
    private final String CLASSNAME = "MaxInterstitialCustomEvent ";

    /**
     * Server-extras key that holds the MAX ad unit id used as zoneId.
     */
    private static final String ZONE_ID_SERVER_EXTRAS_KEY = "placement_id";

    private Context mContext;
    private CustomEventInterstitialListener listener;
    private String zoneId;
    private MaxInterstitialAd interstitialAd;

    @Override
    protected void loadInterstitial(Context context,
                                    final CustomEventInterstitialListener listener,
                                    Map<String, Object> localExtras, Map<String, String> serverExtras) {
        this.listener = listener;
        // A non-Activity context reports ADAPTER_CONFIGURATION_ERROR when a listener exists. A
        // null listener makes the request end silently apart from the log line.
        if ( !(context instanceof Activity) || listener == null )
        {
            Log.e(TAG, CLASSNAME + "loadInterstitial listener is null");
            if ( listener != null )
            {
                listener.onInterstitialFailed( LansaNiaErrorCode.ADAPTER_CONFIGURATION_ERROR );
            }
            return;
        }

        mContext = context;
        Log.d(TAG, CLASSNAME + "serverExtras:" + serverExtras);
        // The placement is checked before the SDK, so a missing placement_id reports
        // MISSING_AD_UNIT_ID even when the SDK is also unavailable.
        zoneId = serverExtras.get(ZONE_ID_SERVER_EXTRAS_KEY);
        if (zoneId == null)
        {
            listener.onInterstitialFailed( LansaNiaErrorCode.MISSING_AD_UNIT_ID );
            return;
        }

        AppLovinSdk sdk = MaxAdapterConfiguration.getSdk();
        if ( sdk == null )
        {
            // A missing SDK has no dedicated code here. It reports UNSPECIFIED with its message
            // replaced.
            LansaNiaErrorCode superErrorCode = LansaNiaErrorCode.UNSPECIFIED;
            superErrorCode.modifyMessage("AppLovinSdk is null");
            listener.onInterstitialFailed(superErrorCode);
            return;
        }


        // The instanceof check above makes this cast hold. The listener is set before loadAd so no
        // early callback is missed.
        interstitialAd = new MaxInterstitialAd(zoneId, sdk, (Activity)context);
        interstitialAd.setListener(this);
        interstitialAd.loadAd();

    }

    @Override
    protected void showInterstitial() {
        Log.d(TAG, CLASSNAME + "showInterstitial");
        // When no ad is ready the call returns without showing anything and without notifying the
        // listener.
        if (interstitialAd.isReady())
        {
            interstitialAd.showAd();
        }

    }

    @Override
    protected void onInvalidate() {
        if (interstitialAd != null) {
            // Null when loadInterstitial returned before creating the ad, so there is nothing to
            // destroy then.
            interstitialAd.destroy();
        }
    }

    //success
    @Override
    public void onAdLoaded(MaxAd ad) {
        Log.d(TAG, CLASSNAME + "onAdLoaded adNetwork:" + ad.getNetworkName() + " adPlacementId:" + ad.getNetworkPlacement());
        if (listener != null)
            listener.onInterstitialLoaded(MaxAdapterConfiguration.getAdInfo(ad, zoneId));
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
        Log.d(TAG, CLASSNAME + "onAdDisplayed adNetwork:" + ad.getNetworkName() + " adPlacementId:" + ad.getNetworkPlacement());
        // Revenue is logged with the context saved in loadInterstitial, before the host hears
        // onInterstitialShown.
        GPLogRevenueManager.getInstance().logFirebaseRevenueEvent(mContext, ad);
        if (listener != null)
            listener.onInterstitialShown(MaxAdapterConfiguration.getAdInfo(ad, zoneId));
    }

    @Override
    public void onAdHidden(MaxAd ad) {
        Log.d(TAG, CLASSNAME + "onAdHidden adNetwork:" + ad.getNetworkName() + " adPlacementId:" + ad.getNetworkPlacement());
        // A closed interstitial reaches the host as onInterstitialDismissed.
        if (listener != null)
            listener.onInterstitialDismissed(MaxAdapterConfiguration.getAdInfo(ad, zoneId));
    }

    @Override
    public void onAdClicked(MaxAd ad) {
        Log.d(TAG, CLASSNAME + "onAdClicked adNetwork:" + ad.getNetworkName() + " adPlacementId:" + ad.getNetworkPlacement());
        if (listener != null)
            listener.onInterstitialClicked(MaxAdapterConfiguration.getAdInfo(ad, zoneId));
    }

    //fail
    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        // The adUnitId parameter goes unused. The error details are logged and then folded into
        // one code.
        Log.d(TAG, CLASSNAME + "onAdLoadFailed errorCode:" + error.getCode() + " errorMsg:" + error.getMessage());
        if (listener != null)
            listener.onInterstitialFailed(toLansaNiaErrorCode(error.getCode(),error.getMessage(), error.getMediatedNetworkErrorCode(),error.getMediatedNetworkErrorMessage()));
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        Log.d(TAG, CLASSNAME + "onAdDisplayFailed errorCode:" + error.getCode() + " errorMsg:" + error.getMessage());
        // Display failures share onInterstitialFailed with load failures.
        if (listener != null)
            listener.onInterstitialFailed(toLansaNiaErrorCode(error.getCode(),error.getMessage(), error.getMediatedNetworkErrorCode(),error.getMediatedNetworkErrorMessage()));
    }


    /**
     * Returns UNSPECIFIED with its message set to the four values joined by ---, for example
     * code:5---message:m---networkErrorCode:7---networkMsg:n.
     */
    private static LansaNiaErrorCode toLansaNiaErrorCode(int code, String message, int mediatedNetworkErrorCode, String mediatedNetworkErrorMessage)
    {
        LansaNiaErrorCode superErrorCode = LansaNiaErrorCode.UNSPECIFIED;
        superErrorCode.modifyMessage(("code:" + code + "---message:" + message + "---networkErrorCode:" + mediatedNetworkErrorCode + "---networkMsg:" + mediatedNetworkErrorMessage));
        return superErrorCode;

    }

}
