/*
 * Base of a network's banner adapter. JDBannerManager creates one from the class the banner line
 * item names and asks it to load with the line item's server extras; the adapter hands over its
 * banner view at once (onBannerStartLoad) and reports the load, clicks and expansion through the
 * CustomEventBannerListener. onInvalidate stops it when the banner is dismissed.
 */
package com.lansania.mobileads;

import android.content.Context;
import android.view.View;

import com.jlog.JDThirdPartyAdInfo;

import java.util.Map;

public abstract class CustomEventBanner {

    public interface CustomEventBannerListener {
        void onBannerStartLoad(View bannerView);

        void onBannerLoaded(View bannerView, JDThirdPartyAdInfo adInfo);

        void onBannerFailed(LansaNiaErrorCode errorCode);

        void onBannerClicked(JDThirdPartyAdInfo adInfo);

        void onBannerExpanded();

        void onBannerCollapsed();
    }

    protected abstract void loadBanner(Context context,
                                       CustomEventBannerListener customEventBannerListener,
                                       Map<String, Object> localExtras,
                                       Map<String, String> serverExtras);

    protected abstract void onInvalidate();
}
