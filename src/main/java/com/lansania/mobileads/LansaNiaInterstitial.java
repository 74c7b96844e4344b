/*
 * One interstitial ad unit: load makes the network adapter (CustomEventInterstitial) that the
 * unit's line item names and loads it in the game's Activity; show shows it once it has loaded.
 * The adapter's results go to the ads log (LManager, which also keeps the ready units) and to the
 * one game listener (setGameInterstitialListener), which receives this object so it can read the
 * entry the ad was shown for and the last ad response. Showing with nothing loaded, or a unit
 * whose adapter class is not in the app, ends in onInterstitialFailed. The static hasInterstitial
 * and ShowInterstitial go through LansaNia, which picks the unit for the entry.
 */
package com.lansania.mobileads;

import android.app.Activity;

import com.jlog.JDAdAdLineItem;
import com.jlog.JDAdMasterManager;
import com.jlog.JDThirdPartyAdInfo;
import com.jlog.LManager;
import com.lansania.common.LansaNia;
import com.lansania.network.AdResponse;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.UUID;

/**
 * Each instance follows mLoading and mReady. load sets mLoading just before asking the adapter,
 * and onInterstitialLoaded turns it into mReady. A failure clears both flags, while showing or
 * dismissing the ad clears mReady, so the next load can run. mCustomEvent keeps the adapter
 * between load and show, and the next load invalidates it before replacing it. mLastAdResponse is
 * rebuilt on each load and then receives the game entry and the network's ad info as they arrive,
 * so the LManager calls for that ad carry them. The game listener is static and shared by every
 * unit.
 */
public class LansaNiaInterstitial implements CustomEventInterstitial.CustomEventInterstitialListener {
    private static final String TAG = "LansaNiaInterstitial--";

    public interface InterstitialAdListener {
        void onInterstitialLoaded(LansaNiaInterstitial interstitial);

        void onInterstitialFailed(LansaNiaInterstitial interstitial, LansaNiaErrorCode errorCode);

        void onInterstitialShown(LansaNiaInterstitial interstitial);

        void onInterstitialClicked(LansaNiaInterstitial interstitial);

        void onInterstitialDismissed(LansaNiaInterstitial interstitial);
    }

    /**
     * volatile, so a listener set on one thread is visible to adapter callbacks that run on
     * another.
     */
    private static volatile InterstitialAdListener sGameListener;

    private final String mAdUnitId;
    /**
     * The reference is weak, so a unit kept in JDInterstitalManager's map does not hold on to a
     * destroyed Activity. If that Activity was collected, mActivity.get() in load yields null and
     * the adapter receives null.
     */
    private WeakReference<Activity> mActivity;
    private CustomEventInterstitial mCustomEvent;
    private AdResponse mLastAdResponse;
    /**
     * showTargetAdunit sets this before show. The play, click and close logs report it as the
     * entry.
     */
    private String mCurrentTryToShowGameEntry;
    private boolean mLoading;
    private boolean mReady;

    public LansaNiaInterstitial(Activity activity, String adUnitId) {
        mActivity = new WeakReference<>(activity);
        mAdUnitId = adUnitId;
    }

    public static void setGameInterstitialListener(InterstitialAdListener listener) {
        sGameListener = listener;
    }

    public static boolean hasInterstitial(String gameEntry) {
        return LansaNia.hasInterstitial(gameEntry);
    }

    public static void ShowInterstitial(String gameEntry) {
        LansaNia.showInterstitialAd(gameEntry);
    }

    public String getCurrentTryToShowGameEntry() {
        return mCurrentTryToShowGameEntry;
    }

    public void setCurrentTryToShowGameEntry(String gameEntry) {
        mCurrentTryToShowGameEntry = gameEntry;
        // The entry also goes into the current response, so a response built before the show still
        // carries the entry it was shown for.
        if (mLastAdResponse != null) {
            mLastAdResponse.setGameEntry(gameEntry);
        }
    }

    public AdResponse getLastAdResponse() {
        return mLastAdResponse;
    }

    public void setActivity(Activity activity) {
        // A null Activity keeps the previous one, which is what showTargetAdunit relies on when it
        // passes null.
        if (activity != null) {
            mActivity = new WeakReference<>(activity);
        }
    }

    public void load() {
        // A unit that is loading or holding a ready ad ignores the call, so a repeated
        // LoadInterstitial is harmless. After onInterstitialShown or a failure, load works again.
        if (mLoading || mReady) {
            return;
        }
        JDAdAdLineItem item = JDAdMasterManager.getLineItem(mAdUnitId);
        if (item == null) {
            LManager.elog(TAG + "no line item for " + mAdUnitId);
            return;
        }
        // The entry is the one last shown for, so it is null before the first show.
        mLastAdResponse = JDAdMasterManager.buildAdResponse(item, mCurrentTryToShowGameEntry);
        LManager.LansaniaStartLoadAd("interstitial", mAdUnitId, UUID.randomUUID().toString().replace("-", ""), mLastAdResponse);
        // The previous adapter is stopped before it is replaced, so two adapters do not report
        // into this unit at once.
        if (mCustomEvent != null) {
            mCustomEvent.onInvalidate();
            mCustomEvent = null;
        }
        try {
            // A failed creation goes through onInterstitialFailed, just like a network failure:
            // both flags are cleared, the failure is logged and the game is told.
            mCustomEvent = Class.forName(item.getClassName()).asSubclass(CustomEventInterstitial.class)
                    .getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            LManager.elog(TAG + "adapter " + item.getClassName() + " unavailable: " + e);
            onInterstitialFailed(LansaNiaErrorCode.ADAPTER_NOT_FOUND);
            return;
        }
        // mLoading is set only once an adapter exists, so the ADAPTER_NOT_FOUND path leaves the
        // unit loadable.
        mLoading = true;
        mCustomEvent.loadInterstitial(mActivity.get(), this, new HashMap<String, Object>(), new HashMap<>(item.getExtras()));
    }

    public void show() {
        if (!mReady || mCustomEvent == null) {
            LManager.elog(TAG + "nothing loaded for " + mCurrentTryToShowGameEntry + " / " + mAdUnitId);
            if (sGameListener != null) {
                // The game gets NO_FILL directly, and no load failure is logged with LManager on
                // this path.
                sGameListener.onInterstitialFailed(this, LansaNiaErrorCode.NO_FILL);
            }
            return;
        }
        // mReady stays true until the adapter reports onInterstitialShown.
        mCustomEvent.showInterstitial();
    }

    @Override
    public void onInterstitialLoaded(JDThirdPartyAdInfo adInfo) {
        mLoading = false;
        mReady = true;
        if (mLastAdResponse != null) {
            mLastAdResponse.setThirdPartyAdInfo(adInfo);
        }
        LManager.LansaniaSuccLoadAd("interstitial", mAdUnitId, mLastAdResponse);
        if (sGameListener != null) {
            sGameListener.onInterstitialLoaded(this);
        }
    }

    @Override
    public void onInterstitialFailed(LansaNiaErrorCode errorCode) {
        mLoading = false;
        mReady = false;
        LManager.LansaniaFailLoadAd("interstitial", mAdUnitId, errorCode, 1);
        if (sGameListener != null) {
            sGameListener.onInterstitialFailed(this, errorCode);
        }
    }

    @Override
    public void onInterstitialShown(JDThirdPartyAdInfo adInfo) {
        // Clearing mReady on show means a second show before a new load reports NO_FILL.
        mReady = false;
        if (mLastAdResponse != null) {
            mLastAdResponse.setThirdPartyAdInfo(adInfo);
        }
        LManager.LansaniaStartPlayAd("interstitial", mAdUnitId, mCurrentTryToShowGameEntry, mLastAdResponse);
        if (sGameListener != null) {
            sGameListener.onInterstitialShown(this);
        }
    }

    @Override
    public void onInterstitialClicked(JDThirdPartyAdInfo adInfo) {
        LManager.LansaNiaClickAd("interstitial", mAdUnitId, mCurrentTryToShowGameEntry, mLastAdResponse);
        if (sGameListener != null) {
            sGameListener.onInterstitialClicked(this);
        }
    }

    /**
     * The game is told first, then the unit loads its next ad.
     */
    @Override
    public void onInterstitialDismissed(JDThirdPartyAdInfo adInfo) {
        // The game hears of the dismissal before LManager logs the close.
        mReady = false;
        if (sGameListener != null) {
            sGameListener.onInterstitialDismissed(this);
        }
        LManager.closePlayAd("interstitial", mAdUnitId, mCurrentTryToShowGameEntry, mLastAdResponse);
    }
}
