/*
 * Stand-in for AppLovin MAX's native ad loader. loadAd answers onNativeAdLoaded on the main thread
 * with an ad made from the request (its ad unit, native format), rendered into the game's view
 * (loadAd(view)) or into a template view of the loader's own (loadAd()). A tap on the view reports
 * onNativeAdClicked; when the view first shows on a window the revenue listener hears
 * onAdRevenuePaid. Every call is kept in AppLovinSdk.received.
 */
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.sdk.AppLovinSdk;

public class MaxNativeAdLoader {
    private final String adUnitId;
    private final Context context;
    private MaxNativeAdListener listener;
    private MaxAdRevenueListener revenueListener;

    public MaxNativeAdLoader(String adUnitId, Context context) {
        this.adUnitId = adUnitId;
        this.context = context;
    }

    public MaxNativeAdLoader(String adUnitId, AppLovinSdk sdk, Context context) {
        this(adUnitId, context);
    }

    public void setNativeAdListener(MaxNativeAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void loadAd() {
        AppLovinSdk.received.add("MaxNativeAdLoader loadAd " + adUnitId + " (template)");
        load(new MaxNativeAdView(context));
    }

    public void loadAd(MaxNativeAdView view) {
        AppLovinSdk.received.add("MaxNativeAdLoader loadAd " + adUnitId + " into the game's view");
        load(view);
    }

    public void destroy(MaxAd ad) {
        AppLovinSdk.received.add("MaxNativeAdLoader destroy " + ad);
    }

    private void load(final MaxNativeAdView view) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                final MaxAd ad = MaxAd.fill(MaxAdFormat.NATIVE, adUnitId);
                view.render(ad, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppLovinSdk.received.add("MaxNativeAdLoader onNativeAdClicked " + adUnitId);
                        listener.onNativeAdClicked(ad);
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        AppLovinSdk.received.add("MaxNativeAdLoader shown " + adUnitId);
                        if (revenueListener != null) {
                            revenueListener.onAdRevenuePaid(ad);
                        }
                    }
                });
                AppLovinSdk.received.add("MaxNativeAdLoader onNativeAdLoaded " + ad);
                listener.onNativeAdLoaded(view, ad);
            }
        });
    }
}
