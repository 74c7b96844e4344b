/*
 * Stand-in for Huawei's banner view. loadAd answers onAdLoaded on the main thread and shows the ad
 * id and size in the view; once a loaded view is on a window the listener hears onAdOpened; a tap
 * reports onAdClicked and onAdLeave. Every call is kept in HwAds.received.
 */
package com.huawei.hms.ads.banner;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.huawei.hms.ads.AdListener;
import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.BannerAdSize;
import com.huawei.hms.ads.HwAds;

public class BannerView extends FrameLayout {
    private final TextView label;
    private String adId;
    private BannerAdSize bannerAdSize;
    private AdListener adListener;
    private boolean loaded;
    private boolean opened;

    public BannerView(Context context) {
        super(context);
        label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        label.setTextColor(Color.WHITE);
        setBackgroundColor(Color.rgb(0xc6, 0x28, 0x28));
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loaded && adListener != null) {
                    HwAds.received.add("BannerView onAdClicked " + adId);
                    adListener.onAdClicked();
                    HwAds.received.add("BannerView onAdLeave " + adId);
                    adListener.onAdLeave();
                }
            }
        });
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setBannerAdSize(BannerAdSize bannerAdSize) {
        this.bannerAdSize = bannerAdSize;
    }

    /**
     * Only records the interval; nothing reloads, whereas Huawei's banner refreshes its ad at this
     * interval.
     */
    public void setBannerRefresh(long seconds) {
        HwAds.received.add("BannerView " + adId + " refresh every " + seconds + " s");
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Always loads without a network request and never calls onAdFailed; the AdParam is ignored.
     */
    public void loadAd(AdParam adParam) {
        HwAds.received.add("BannerView loadAd " + adId + " size " + bannerAdSize);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // With no listener the view stays unloaded, though Huawei's banner loads the ad
                // without a listener.
                if (adListener == null) {
                    return;
                }
                loaded = true;
                opened = false;
                label.setText("Huawei banner " + adId + " " + bannerAdSize);
                HwAds.received.add("BannerView onAdLoaded " + adId);
                adListener.onAdLoaded();
                if (isAttachedToWindow()) {
                    open();
                }
            }
        });
    }

    public void destroy() {
        HwAds.received.add("BannerView destroy " + adId);
        adListener = null;
        loaded = false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        open();
    }

    private void open() {
        if (loaded && adListener != null && !opened) {
            opened = true;
            HwAds.received.add("BannerView onAdOpened " + adId);
            adListener.onAdOpened();
        }
    }
}
