/*
 * Loads AppLovin MAX native ads for the CustomEventNative host in one of two modes, chosen by the
 * isTemplate server extra. loadNativeAd checks the context and placement_id. It then builds either
 * a MaxExpressNativeAd, which takes the view MAX supplies and sizes it to a width from
 * JDNativeManager, or a MaxCustomNativeAd, which binds the ad into the view_native_ad layout. Each
 * wrapper owns its MaxNativeAdLoader and the last MaxAd, installs the loaded view with
 * setNativeAdView, reports results to the CustomEventNativeListener and releases the ad in
 * destroy. getScreenWidth and dp2px supply the pixel width for the template view.
 */
package com.gardezo.mobileads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder;
import com.applovin.sdk.AppLovinSdk;
import com.lansania.nativeads.BaseNativeAd;
import com.lansania.nativeads.CustomEventNative;
import com.lansania.nativeads.JDNativeManager;
import com.lansania.nativeads.NativeErrorCode;
import com.gardezo.mobileads.ads_adapter_max.R;
import com.jlog.JDThirdPartyAdInfo;

import java.util.Map;

public class MaxNativeCustomEvent extends CustomEventNative {

    private final String TAG = "LManager";
    private final String CLASSNAME = "MaxNativeCustomEvent ";

    /**
     * Selects the loading mode. It is rewritten on every loadNativeAd call.
     */
    private boolean isTemplate = false;
    private String adUnitId;

    @Override
    protected void loadNativeAd(Context context, CustomEventNativeListener customEventNativeListener,
                                Map<String, Object> localExtras, Map<String, String> serverExtras) {
        // A non-Activity context reports NATIVE_ADAPTER_CONFIGURATION_ERROR when a listener
        // exists; otherwise the request just returns.
        if (!(context instanceof Activity)) {
            Log.e(TAG, "MaxInterstitialCustomEvent loadInterstitial listener is null");
            if (customEventNativeListener != null) {
                customEventNativeListener.onNativeAdFailed(NativeErrorCode.NATIVE_ADAPTER_CONFIGURATION_ERROR);
            }
            return;
        }

        Log.d(TAG, "loadNativeAd Requesting max Interstitial with serverExtras: " + serverExtras +
                ", localExtras: " + localExtras);

        adUnitId = serverExtras.get("placement_id");
        // Boolean.parseBoolean returns false for a null or absent value and for anything but true
        // in any letter case, so a missing isTemplate selects the custom layout path.
        isTemplate =  Boolean.parseBoolean(serverExtras.get("isTemplate"));
        // A missing placement id is reported as EMPTY_AD_RESPONSE rather than as a configuration
        // error.
        if (adUnitId == null) {
            customEventNativeListener.onNativeAdFailed(NativeErrorCode.EMPTY_AD_RESPONSE);
            return;
        }
        if(isTemplate){
            Log.d(TAG, CLASSNAME + "isTemplate ad");
            // The wrapper is not stored in this class. It stays reachable through the listener it
            // installs on its loader, and it is handed to the host once loaded.
            new MaxExpressNativeAd(context, adUnitId, customEventNativeListener).createNativeAd();
        }else{
            Log.d(TAG, CLASSNAME + "not isTemplate ad");
            new MaxCustomNativeAd(context, customEventNativeListener, adUnitId).createNativeAdLoader();
        }
    }



    /**
     * Template mode: MAX renders the native ad into its own MaxNativeAdView, and this wrapper only
     * sizes that view and relays the load and click events.
     */
    class MaxExpressNativeAd extends BaseNativeAd {

        private Context context;
        private String placementId;
        private CustomEventNativeListener listener;
        private MaxNativeAdLoader nativeAdLoader;
        private MaxAd nativeAd;

        public MaxExpressNativeAd(Context context, String placementId, CustomEventNativeListener listener){
            this.context = context;
            this.placementId = placementId;
            this.listener = listener;
        }

        public void createNativeAd() {
            // The loader is built without an explicit SDK instance, so this path has no null-SDK
            // check.
            nativeAdLoader = new MaxNativeAdLoader(placementId, context);
            nativeAdLoader.setNativeAdListener(new MaxNativeAdListener() {
                @Override
                public void onNativeAdLoaded(final MaxNativeAdView maxNativeAdView, final MaxAd maxAd) {
                    Log.d(TAG, CLASSNAME + "MaxExpressNativeAd onNativeAdLoaded");
                    // A later load replaces the earlier ad, and the old MaxAd is destroyed through
                    // the same loader first, so only one ad is held at a time.
                    if (nativeAd != null) {
                        nativeAdLoader.destroy(nativeAd);
                    }

                    nativeAd = maxAd;
                    int customWidth;
                    // A native width of 1 or less, including the -1 reset value written below,
                    // means full screen width in pixels. Any other width is taken as dp and
                    // converted, so 300 at density 2.0 gives 600 pixels.
                    if (JDNativeManager.getNativeWidth() <= 1) {
                        customWidth = getScreenWidth(context);
                    } else {
                        customWidth = dp2px(context, JDNativeManager.getNativeWidth());
                    }
                    Log.d(TAG, CLASSNAME + "customWidth：" + customWidth);
                    // Only the width is fixed; the height wraps the ad content.
                    LinearLayout.LayoutParams containParams = new LinearLayout.LayoutParams(customWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                    maxNativeAdView.setLayoutParams(containParams);
                    setNativeAdView(maxNativeAdView);
                    if (listener != null) {
                        listener.onNativeAdLoaded(MaxExpressNativeAd.this, new JDThirdPartyAdInfo(maxAd.getNetworkName(), maxAd.getNetworkPlacement(), placementId));
                    }

                    Log.d(TAG, CLASSNAME + "JDNativeManager.getNativeWidth():" + JDNativeManager.getNativeWidth());
                    // An impression is reported only if some width other than -1 was set before
                    // this load. The width is then reset to -1, so the next load without a new
                    // width uses the screen width and skips this impression call.
                    if (JDNativeManager.getNativeWidth() != -1) {
                        notifyAdImpressed();
                    }
                    JDNativeManager.setNativeWidth(-1);
                }

                @Override
                public void onNativeAdLoadFailed(final String adUnitId, final MaxError error) {
                    Log.d(TAG, CLASSNAME + "MaxExpressNativeAd onNativeAdLoadFailed code:" + error.getCode() + " msg:" + error.getMessage());
                    NativeErrorCode code = NativeErrorCode.UNSPECIFIED;
                    code.modifyMessage(("code:" + error.getCode() + "---message:" + error.getMessage() + "---networkErrorCode:" + error.getMediatedNetworkErrorCode() + "---networkMsg:" + error.getMediatedNetworkErrorMessage()));
                    listener.onNativeAdFailed(code);
                }

                @Override
                public void onNativeAdClicked(final MaxAd maxAd) {
                    Log.d(TAG, CLASSNAME + "MaxExpressNativeAd onNativeAdClicked");
                    // Clicks reach the host only through BaseNativeAd's notifyAdClicked. No ad
                    // info is attached to them.
                    notifyAdClicked();
                }

            });
            nativeAdLoader.loadAd();
        }

        /**
         * No per-view setup is done, because the view is installed ready-made through
         * setNativeAdView.
         */
        @Override
        public void prepare(View view) {

        }

        @Override
        public void clear(View view) {

        }

        @Override
        public void destroy() {
            // The ad is released only if one loaded. When none did, nativeAd is still null and
            // nothing is destroyed.
            if (nativeAd != null) {
                nativeAdLoader.destroy(nativeAd);
            }
        }
    }

    /**
     * Custom mode: MAX fills the layout from createNativeAdView, and this wrapper holds the loaded
     * ad and relays the load and click events.
     */
    class MaxCustomNativeAd extends BaseNativeAd {
        private Context context;
        private CustomEventNativeListener listener;
        private String placementId;
        private MaxNativeAdLoader nativeAdLoader;
        private MaxAd loadedNativeAd;

        public MaxCustomNativeAd(Context context, final CustomEventNativeListener listener, String placementId){

            this.context = context;
            this.listener = listener;
            this.placementId = placementId;

        }

        public void createNativeAdLoader() {

            // Only this path fetches the SDK explicitly. A null SDK fails at once with an
            // UNSPECIFIED code and a replaced message.
            AppLovinSdk sdk = MaxAdapterConfiguration.getSdk();
            if ( sdk == null )
            {
                NativeErrorCode superErrorCode = NativeErrorCode.UNSPECIFIED;
                superErrorCode.modifyMessage("AppLovinSdk is null");
                listener.onNativeAdFailed(superErrorCode);
                return;
            }

            // The loader is tied to the given SDK instance and context. It is kept in a field so
            // destroy can release ads through it.
            nativeAdLoader = new MaxNativeAdLoader(placementId, sdk,context);
            nativeAdLoader.setNativeAdListener(new MaxNativeAdListener() {
                @Override
                public void onNativeAdLoaded(final MaxNativeAdView maxNativeAdView, final MaxAd maxAd) {
                    Log.d(TAG, CLASSNAME + "MaxCustomNativeAd onNativeAdLoaded");
                    // Clean up any pre-existing native ad.
                    if ( loadedNativeAd != null )
                    {
                        nativeAdLoader.destroy( loadedNativeAd );
                    }

                    // Save ad for cleanup.
                    loadedNativeAd = maxAd;
                    // Unlike template mode, the view keeps whatever size the layout defines, and
                    // no impression is reported on load.
                    setNativeAdView(maxNativeAdView);

                    if (listener != null) {
                        listener.onNativeAdLoaded(MaxCustomNativeAd.this, new JDThirdPartyAdInfo(maxAd.getNetworkName(), maxAd.getNetworkPlacement(), placementId));
                    }
                }

                @Override
                public void onNativeAdLoadFailed(final String adUnitId, final MaxError error) {
                    Log.d(TAG, CLASSNAME + "MaxCustomNativeAd onNativeAdLoadFailed code:" + error.getCode() + " msg:" + error.getMessage());
                    NativeErrorCode code = NativeErrorCode.UNSPECIFIED;
                    code.modifyMessage(("code:" + error.getCode() + "---message:" + error.getMessage() + "---networkErrorCode:" + error.getMediatedNetworkErrorCode() + "---networkMsg:" + error.getMediatedNetworkErrorMessage()));
                    listener.onNativeAdFailed(code);
                }

                @Override
                public void onNativeAdClicked(final MaxAd maxAd) {
                Log.d(TAG, CLASSNAME + "MaxCustomNativeAd onNativeAdClicked");
                    notifyAdClicked();
                }
            });

            // Paid revenue is only logged here, and it is not passed on to the host.
            nativeAdLoader.setRevenueListener(new MaxAdRevenueListener()
            {
                @Override
                public void onAdRevenuePaid(final MaxAd ad)
                {
                    Log.d(TAG, CLASSNAME + "MaxCustomNativeAd onAdRevenuePaid");
                }
            });

            // Load the first ad.
            nativeAdLoader.loadAd(createNativeAdView());
        }

        @Override
        public void prepare(View view) {

        }

        @Override
        public void clear(View view) {

        }

        @Override
        public void destroy() {
            if (loadedNativeAd != null ) {
                // Releases the last loaded ad through the loader that produced it. Nothing happens
                // if no ad ever loaded.
                nativeAdLoader.destroy(loadedNativeAd);
            }
        }

        /**
         * Inflates view_native_ad through a binder that maps MAX's title, body, advertiser, icon,
         * media and call-to-action slots to the layout ids. The call-to-action slot is bound to
         * ad_dislike.
         */
        public MaxNativeAdView createNativeAdView()
        {
            Log.d(TAG, CLASSNAME + "MaxCustomNativeAd createNativeAdView");
            MaxNativeAdViewBinder binder = new MaxNativeAdViewBinder.Builder( R.layout.view_native_ad )
                    .setTitleTextViewId( R.id.ad_title )
                    .setBodyTextViewId( R.id.ad_desc )
                    .setAdvertiserTextViewId( R.id.ad_name )
                    .setIconImageViewId( R.id.ad_logo )
                    .setMediaContentViewGroupId( R.id.ad_image )
                    .setCallToActionButtonId( R.id.ad_dislike)
                    .build();

            return new MaxNativeAdView( binder, context );
        }


    }






    /**
     * Returns the width of the current display metrics in pixels. The template view uses it when
     * no width above 1 was requested.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Multiplies by the display density and adds 0.5 before truncating, so positive values round
     * to the nearest pixel. For example, 100 dp at density 2.625 gives 262.5 + 0.5 = 263 pixels.
     */
    public static int dp2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

}
