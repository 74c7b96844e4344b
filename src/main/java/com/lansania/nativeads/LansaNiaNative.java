/*
 * One native ad unit's loader, and the native front that BraneLinSDK uses. makeRequest makes the
 * network adapter (CustomEventNative) that the unit's line item names and loads it; the loaded ad
 * is wrapped in a NativeAd (which fires its trackers and logs its impression and clicks) and given
 * to the LansaNiaNativeNetworkListener with the network's ad info. A unit without a line item or
 * whose adapter class is not in the app fails at once. A request made while one is running is
 * dropped.
 *
 * The game's two native listeners are kept here: mGameListener for ads shown in the SDK's window,
 * mGameListenerCustom for custom-style ads the game places itself. The static has, show and close
 * calls go through LansaNia, which checks the forbidden entries and picks the unit.
 */
package com.lansania.nativeads;

import android.content.Context;

import com.branelin.BranelinSDKNativeAdListener;
import com.branelin.BranelinSDKNativeCustomAdListener;
import com.jlog.JDAdAdLineItem;
import com.jlog.JDAdMasterManager;
import com.jlog.JDThirdPartyAdInfo;
import com.jlog.LManager;
import com.lansania.common.LansaNia;
import com.lansania.network.AdResponse;

import java.util.HashMap;
import java.util.UUID;

public class LansaNiaNative {
    private static final String TAG = "LansaNiaNative--";

    public static BranelinSDKNativeAdListener mGameListener;
    public static BranelinSDKNativeCustomAdListener mGameListenerCustom;

    public interface LansaNiaNativeNetworkListener {
        void onNativeLoad(NativeAd nativeAd, JDThirdPartyAdInfo adInfo);

        void onNativeFail(NativeErrorCode errorCode);
    }

    private final Context mContext;
    private final String mAdUnitId;
    private final LansaNiaNativeNetworkListener mNetworkListener;
    private String mCurrentTryToShowGameEntry;
    private AdResponse mAdResponse;
    private NativeAd mNativeAd;
    private boolean mLoading;

    public LansaNiaNative(Context context, String adUnitId, LansaNiaNativeNetworkListener networkListener) {
        mContext = context;
        mAdUnitId = adUnitId;
        mNetworkListener = networkListener;
    }

    public static void setGameNativeListener(BranelinSDKNativeAdListener listener) {
        mGameListener = listener;
    }

    public static void setGameNativeCustomListener(BranelinSDKNativeCustomAdListener listener) {
        mGameListenerCustom = listener;
    }

    public static boolean hasNativeAd(String gameEntry) {
        return LansaNia.hasNativeAd(gameEntry);
    }

    public static void showNativeAdFixed(String gameEntry, int type, int style) {
        LansaNia.showNativeAdFixed(gameEntry, type, style);
    }

    public static void showNativeAdFixed(String gameEntry, String style, Context context) {
        LansaNia.showNativeAdFixed(gameEntry, style, context);
    }

    public static void closeNativeAd(String gameEntry) {
        LansaNia.closeNativeAd(gameEntry);
    }

    public String getCurrentTryToShowGameEntry() {
        return mCurrentTryToShowGameEntry;
    }

    public void setCurrentTryToShowGameEntry(String gameEntry) {
        mCurrentTryToShowGameEntry = gameEntry;
    }

    /**
     * The response of the last loaded ad with the network's info applied (NativeAd.getAdResponse),
     * or the response of the running request before any ad loaded.
     */
    public AdResponse getAdResponse(JDThirdPartyAdInfo adInfo) {
        if (mNativeAd != null) {
            return mNativeAd.getAdResponse(adInfo);
        }
        return mAdResponse;
    }

    public void makeRequest() {
        if (mLoading) {
            LManager.ilog(TAG + "request running for " + mAdUnitId);
            return;
        }
        JDAdAdLineItem item = JDAdMasterManager.getLineItem(mAdUnitId);
        if (item == null) {
            mNetworkListener.onNativeFail(NativeErrorCode.EMPTY_AD_RESPONSE);
            return;
        }
        final AdResponse adResponse = JDAdMasterManager.buildAdResponse(item, mCurrentTryToShowGameEntry);
        mAdResponse = adResponse;
        LManager.LansaniaStartLoadAd("native", mAdUnitId, UUID.randomUUID().toString().replace("-", ""), adResponse);
        CustomEventNative customEvent;
        try {
            customEvent = Class.forName(item.getClassName()).asSubclass(CustomEventNative.class)
                    .getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            LManager.elog(TAG + "adapter " + item.getClassName() + " unavailable: " + e);
            mNetworkListener.onNativeFail(NativeErrorCode.NATIVE_ADAPTER_NOT_FOUND);
            return;
        }
        mLoading = true;
        customEvent.loadNativeAd(mContext, new CustomEventNative.CustomEventNativeListener() {
            @Override
            public void onNativeAdLoaded(BaseNativeAd baseNativeAd, JDThirdPartyAdInfo adInfo) {
                mLoading = false;
                mNativeAd = new NativeAd(mContext, adResponse, mAdUnitId, baseNativeAd, null,
                        mCurrentTryToShowGameEntry, adInfo);
                mNetworkListener.onNativeLoad(mNativeAd, adInfo);
            }

            @Override
            public void onNativeAdFailed(NativeErrorCode errorCode) {
                mLoading = false;
                mNetworkListener.onNativeFail(errorCode);
            }
        }, new HashMap<String, Object>(), new HashMap<>(item.getExtras()));
    }
}
