/*
 * Wraps one loaded native ad and merges tracker URLs from the server response and the network ad.
 * It turns the network ad's impression, click and close events into one-time tracking requests,
 * analytics logs and calls on an LansaNiaNativeEventListener. The package-private constructor
 * wires BaseNativeAd's listener to recordImpression, handleClick and handleClose; each fires at
 * most once and does nothing after destroy. When the network type is "max" or "mmediation", the
 * third-party ad info overwrites the sub-network, placement, unit id and price on the shared
 * AdResponse before it is logged or returned. Rendering is passed to the LansaNiaAdRenderer.
 */
package com.lansania.nativeads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lansania.network.AdResponse;
import com.lansania.network.ImpressionData;
import com.lansania.network.SingleImpression;
import com.lansania.network.TrackingRequest;
import com.jlog.JDThirdPartyAdInfo;
import com.jlog.LManager;

import java.util.HashSet;
import java.util.Set;

public class NativeAd {
    
    /**
     * Listener for impression, click and close events of native ads.
     */
    public interface LansaNiaNativeEventListener {
        void onImpression(View view);

        void onClick(View view);

        void onClose(View view);
    }

    private final Context mContext;
    private final AdResponse mAdResponse;
    private final String mAdUnitId;
    private LansaNiaNativeEventListener mLansaNiaNativeEventListener;
    private ImpressionData mImpressionData;
    private final Set<String> mImpressionTrackers;
    private final Set<String> mClickTrackers;
    private final BaseNativeAd mBaseNativeAd;
    private final LansaNiaAdRenderer mLansaNiaAdRenderer;

    private boolean mRecordedImpression;
    private boolean mIsClicked;
    private boolean mIsDestroyed;
    private boolean mIsClosed;

    public NativeAd(final Context context,
                    final AdResponse moPubAdResponse,
                    final String adUnitId,
                    final BaseNativeAd baseNativeAd,
                    final LansaNiaAdRenderer moPubAdRenderer) {
        // Keeps the application context, so holding it here does not keep an activity alive.
        mContext = context.getApplicationContext();
        mAdResponse = moPubAdResponse;
        mAdUnitId = adUnitId;
        mImpressionData = null;

        // The HashSet drops URLs found in both the response and the network ad, so each tracker is
        // requested once.
        mImpressionTrackers = new HashSet<>();
        mImpressionTrackers.addAll(moPubAdResponse.getImpressionTrackingUrls());
        mImpressionTrackers.addAll(baseNativeAd.getImpressionTrackers());

        mClickTrackers = new HashSet<>();
        // The response gives one click URL, while the network ad may add several.
        mClickTrackers.add(moPubAdResponse.getClickTrackingUrl());
        mClickTrackers.addAll(baseNativeAd.getClickTrackers());

        mBaseNativeAd = baseNativeAd;

        mLansaNiaAdRenderer = moPubAdRenderer;
    }


    /**
     * Adds impression data and hooks the network ad's events. GameEntry is fixed at construction
     * and goes into the start-play and click logs.
     */
    NativeAd(final Context context,
             final AdResponse moPubAdResponse,
             final String adUnitId,
             final BaseNativeAd baseNativeAd,
             final LansaNiaAdRenderer moPubAdRenderer, final String GameEntry, JDThirdPartyAdInfo adInfo) {

        this(context, moPubAdResponse, adUnitId, baseNativeAd, moPubAdRenderer);

        mImpressionData = moPubAdResponse.getImpressionData();
        baseNativeAd.setNativeEventListener(new BaseNativeAd.NativeEventListener() {
            @Override
            public void onAdImpressed() {
                // Runs first, so the listener's onImpression fires before the start-play log.
                recordImpression(null);

                AdResponse mAdResponse = moPubAdResponse;
                if (mAdResponse != null) {
                    if (adInfo != null && ("max".equals(mAdResponse.getNetworkType()) || "mmediation".equals(mAdResponse.getNetworkType()))) {
                        moPubAdResponse.setSubNetworkType(adInfo.getNetworkName());
                        moPubAdResponse.setSubPlacementId(adInfo.getPlacementId());
                        moPubAdResponse.setmAdUnitId(adInfo.getAdUnitId());
                        moPubAdResponse.setPlacementPrice(adInfo.getEcpm());
                    }
                }
                // Logged on every impressed callback, even when recordImpression has already
                // returned early.
                LManager.LansaniaStartPlayAd("native", adUnitId, GameEntry,moPubAdResponse);
            }

            @Override
            public void onAdClicked() {
                // Runs first, so the listener's onClick fires before the click log, and the click
                // log is written on every callback.
                handleClick(null);

                AdResponse mAdResponse = moPubAdResponse;
                if (mAdResponse != null) {
                    if (adInfo != null && ("max".equals(mAdResponse.getNetworkType()) || "mmediation".equals(mAdResponse.getNetworkType()))) {
                        moPubAdResponse.setSubNetworkType(adInfo.getNetworkName());
                        moPubAdResponse.setSubPlacementId(adInfo.getPlacementId());
                        moPubAdResponse.setmAdUnitId(adInfo.getAdUnitId());
                        moPubAdResponse.setPlacementPrice(adInfo.getEcpm());
                    }
                }

                LManager.LansaNiaClickAd("native",adUnitId,GameEntry,moPubAdResponse);

            }
            @Override
            public void onAdClosed() {
                handleClose(null);
            }
        });

    }

    @Override
    public String toString() {
        return "\n" + "impressionTrackers:" + mImpressionTrackers + "\n"
                + "clickTrackers:" + mClickTrackers + "\n"
                + "recordedImpression:" + mRecordedImpression + "\n"
                + "isClicked:" + mIsClicked + "\n"
                + "isDestroyed:" + mIsDestroyed + "\n";
    }

    public void setLansaNiaNativeEventListener(final LansaNiaNativeEventListener lansaNiaNativeEventListener) {
        mLansaNiaNativeEventListener = lansaNiaNativeEventListener;
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }

    public boolean isDestroyed() {
        return mIsDestroyed;
    }

    /**
     * Changes and returns the same AdResponse object, so every holder sees the changes; a null
     * info leaves it as it was. Example: type "max" with info from the mediated network makes the
     * sub-network, placement, unit id and price describe that network.
     */
    public AdResponse getAdResponse(JDThirdPartyAdInfo mAdInfo) {
        if (mAdResponse != null && mAdInfo != null) {
            if ("max".equals(mAdResponse.getNetworkType()) || "mmediation".equals(mAdResponse.getNetworkType())){
                mAdResponse.setSubNetworkType(mAdInfo.getNetworkName());
                mAdResponse.setSubPlacementId(mAdInfo.getPlacementId());
                mAdResponse.setmAdUnitId(mAdInfo.getAdUnitId());
                mAdResponse.setPlacementPrice(mAdInfo.getEcpm());
            }
        }
        return mAdResponse;
    }

    public BaseNativeAd getBaseNativeAd() {
        return mBaseNativeAd;
    }

    public View createAdView(final Context context, final ViewGroup parent) {
        return mLansaNiaAdRenderer.createAdView(context, parent);
    }

    public void renderAdView(final View view) {
        mLansaNiaAdRenderer.renderAdView(view, mBaseNativeAd);
    }

    public LansaNiaAdRenderer getLansaNiaAdRenderer() {
        return mLansaNiaAdRenderer;
    }

    /**
     * Prepare an ad view for tracking the ad's visibility.
     */
    public void prepare(final View view) {
        // After destroy, prepare and clear are ignored.
        if (mIsDestroyed) {
            return;
        }
        mBaseNativeAd.prepare(view);
    }

    /**
     * Stop tracking the ad's visibility and unregister the native ad view's subviews.
     */
    public void clear(final View view) {
        if (mIsDestroyed) {
            return;
        }
        mBaseNativeAd.clear(view);
    }

    /**
     * Destroys the underlying ad; later calls on this ad are ignored.
     */
    public void destroy() {
        if (mIsDestroyed) {
            return;
        }
        mBaseNativeAd.destroy();
        // The flag is set after the base ad is destroyed, so a second call returns early.
        mIsDestroyed = true;
    }

    /**
     * Records the impression once: fires impression trackers and notifies the listener.
     * @param view
     */
    void recordImpression(final View view) {
        if (mRecordedImpression || mIsDestroyed) {
            return;
        }

        // The flag is set before tracking, so any later impressed callback returns at the check
        // above.
        mRecordedImpression = true;
        TrackingRequest.makeTrackingHttpRequest(mImpressionTrackers, mContext);
        if (mLansaNiaNativeEventListener != null) {
            mLansaNiaNativeEventListener.onImpression(view);
        }

        // Sent even when mImpressionData is null, which is the case when the public constructor
        // was used.
        new SingleImpression(mAdUnitId, mImpressionData).sendImpression();

    }

    /**
     * Handles registered click trackers and the {@link LansaNiaNativeEventListener#onClick(View)} event.
     * @param view
     */
    void handleClick(final View view) {
        if (mIsClicked || mIsDestroyed) {
            return;
        }

        TrackingRequest.makeTrackingHttpRequest(mClickTrackers, mContext);
        if (mLansaNiaNativeEventListener != null) {
            mLansaNiaNativeEventListener.onClick(view);
        }

        // Marks the click as handled, so later clicks send no trackers and do not reach the
        // listener.
        mIsClicked = true;
    }

    /**
     * Calls the listener's onClose at most once and sends no tracker requests; in JDNativeManager
     * this removes or reports the ad.
     */
    void handleClose(final View view) {
        if (mIsClosed || mIsDestroyed) {
            return;
        }

        if (mLansaNiaNativeEventListener != null) {
            mLansaNiaNativeEventListener.onClose(view);
        }

        mIsClosed =true;
    }
}
