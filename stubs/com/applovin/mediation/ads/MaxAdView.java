/*
 * Stand-in for AppLovin MAX's banner view. loadAd answers onAdLoaded on the main thread with an
 * ad made from the request (its ad unit, banner format) and shows the ad's text in the view. Once
 * a loaded view is on a window the listener hears onAdDisplayed; a tap reports onAdClicked. Every
 * call is kept in AppLovinSdk.received.
 */
package com.applovin.mediation.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.sdk.AppLovinSdk;

public class MaxAdView extends FrameLayout {
    private final String adUnitId;
    private final TextView label;
    private MaxAdViewAdListener listener;
    private MaxAd ad;
    private boolean displayed;

    public MaxAdView(String adUnitId, AppLovinSdk sdk, Context context) {
        super(context);
        this.adUnitId = adUnitId;
        label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        label.setTextColor(Color.WHITE);
        setBackgroundColor(Color.rgb(0x2e, 0x7d, 0x32));
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ad != null && listener != null) {
                    AppLovinSdk.received.add("MaxAdView onAdClicked " + adUnitId);
                    listener.onAdClicked(ad);
                }
            }
        });
        AppLovinSdk.received.add("MaxAdView created " + adUnitId);
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    /**
     * The extra parameter is only logged and never applied.
     */
    public void setExtraParameter(String key, String value) {
        AppLovinSdk.received.add("MaxAdView " + adUnitId + " extra " + key + "=" + value);
    }

    /**
     * Only logs: unlike the AppLovin SDK, no periodic reload follows, so the banner keeps one ad
     * until loadAd is called again.
     */
    public void startAutoRefresh() {
        AppLovinSdk.received.add("MaxAdView startAutoRefresh " + adUnitId);
    }

    public void stopAutoRefresh() {
        AppLovinSdk.received.add("MaxAdView stopAutoRefresh " + adUnitId);
    }

    public void loadAd() {
        AppLovinSdk.received.add("MaxAdView loadAd " + adUnitId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // With no listener set, the load is dropped silently, and this stub never reports
                // onAdLoadFailed.
                if (listener == null) {
                    return;
                }
                ad = MaxAd.fill(MaxAdFormat.BANNER, adUnitId);
                displayed = false;
                label.setText("MAX banner " + adUnitId + " (" + ad.getNetworkName() + ")");
                AppLovinSdk.received.add("MaxAdView onAdLoaded " + ad);
                listener.onAdLoaded(ad);
                if (isAttachedToWindow()) {
                    display();
                }
            }
        });
    }

    public void destroy() {
        AppLovinSdk.received.add("MaxAdView destroy " + adUnitId);
        listener = null;
        ad = null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        display();
    }

    private void display() {
        if (ad != null && listener != null && !displayed) {
            displayed = true;
            AppLovinSdk.received.add("MaxAdView onAdDisplayed " + adUnitId);
            listener.onAdDisplayed(ad);
        }
    }
}
