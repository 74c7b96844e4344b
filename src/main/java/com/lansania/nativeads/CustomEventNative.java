/*
 * Base of a network's native ad adapter. LansaNiaNative creates one from the class its ad unit's
 * line item names and asks it to load with the line item's server extras; the adapter answers
 * through the CustomEventNativeListener with the loaded BaseNativeAd and the network's ad info,
 * or with a NativeErrorCode.
 */
package com.lansania.nativeads;

import android.content.Context;

import com.jlog.JDThirdPartyAdInfo;

import java.util.Map;

public abstract class CustomEventNative {

    public interface CustomEventNativeListener {
        void onNativeAdLoaded(BaseNativeAd nativeAd, JDThirdPartyAdInfo adInfo);

        void onNativeAdFailed(NativeErrorCode errorCode);
    }

    protected abstract void loadNativeAd(Context context,
                                         CustomEventNativeListener customEventNativeListener,
                                         Map<String, Object> localExtras,
                                         Map<String, String> serverExtras);
}
