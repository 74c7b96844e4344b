/*
 * Base of a network's loaded native ad. The network adapter installs the ad's view
 * (setNativeAdView) and reports the impression and clicks (notifyAdImpressed, notifyAdClicked);
 * NativeAd listens through the NativeEventListener to fire trackers, log and tell the game. The
 * tracker URLs the network adds to the gateway's are kept in two sets.
 */
package com.lansania.nativeads;

import android.view.View;

import java.util.HashSet;
import java.util.Set;

public abstract class BaseNativeAd {

    public interface NativeEventListener {
        void onAdImpressed();

        void onAdClicked();

        void onAdClosed();
    }

    private final Set<String> mImpressionTrackers = new HashSet<>();
    private final Set<String> mClickTrackers = new HashSet<>();
    private NativeEventListener mNativeEventListener;
    private View mNativeAdView;

    public void setNativeEventListener(NativeEventListener nativeEventListener) {
        mNativeEventListener = nativeEventListener;
    }

    public View getNativeAdView() {
        return mNativeAdView;
    }

    protected void setNativeAdView(View nativeAdView) {
        mNativeAdView = nativeAdView;
    }

    protected void addImpressionTracker(String url) {
        mImpressionTrackers.add(url);
    }

    protected void addClickTracker(String url) {
        mClickTrackers.add(url);
    }

    public Set<String> getImpressionTrackers() {
        return new HashSet<>(mImpressionTrackers);
    }

    public Set<String> getClickTrackers() {
        return new HashSet<>(mClickTrackers);
    }

    protected void notifyAdImpressed() {
        if (mNativeEventListener != null) {
            mNativeEventListener.onAdImpressed();
        }
    }

    protected void notifyAdClicked() {
        if (mNativeEventListener != null) {
            mNativeEventListener.onAdClicked();
        }
    }

    public abstract void prepare(View view);

    public abstract void clear(View view);

    public abstract void destroy();
}
