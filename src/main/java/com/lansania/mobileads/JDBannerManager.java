/*
 * Shows one banner over the game's Activity. showBanner loads the highest-priced banner line item
 * through the network adapter (CustomEventBanner) it names and, once the banner has loaded, lays
 * it across the bottom (style 0) or the top (any other style) of the Activity's content; calling
 * it again while the banner is up only moves it. dismissBanner takes the banner down and stops
 * the adapter. Loads, shows, clicks and the close go to the ads log.
 */
package com.lansania.mobileads;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jlog.JDAdAdLineItem;
import com.jlog.JDAdMasterManager;
import com.jlog.JDThirdPartyAdInfo;
import com.jlog.LManager;
import com.lansania.network.AdResponse;
import com.valderia.core.utils.app.ThreadUtil;

import java.util.HashMap;
import java.util.UUID;

/**
 * The four static fields describe the one banner: sBanner is the adapter from the start of a load
 * until dismissal or an early failure, sContainer the FrameLayout that wraps the network's view,
 * sAdResponse the record passed to each LManager call, and sStyle the placement that layoutParams
 * reads. showBanner and dismissBanner post their work with ThreadUtil.runOnMainThread, and load
 * runs inside showBanner's task. Each listener handed to an adapter compares its own adapter with
 * sBanner before touching the container. Because dismissBanner clears sBanner and sContainer, the
 * next showBanner starts a fresh load.
 */
public class JDBannerManager {
    private static final String TAG = "JDBannerManager--";

    private static CustomEventBanner sBanner;
    private static FrameLayout sContainer;
    private static AdResponse sAdResponse;
    private static int sStyle;

    public static void showBanner(final int style) {
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The style is stored before the early returns, so a reposition or a later
                // onBannerLoaded uses the newest value.
                sStyle = style;
                // A container with a parent is on screen, so only its layout params change: style
                // 0 and then style 1 moves the banner from bottom to top without reloading.
                if (sContainer != null && sContainer.getParent() != null) {
                    sContainer.setLayoutParams(layoutParams());
                    return;
                }
                // sBanner set while the container is not attached means a load is still pending,
                // and a second adapter would be created alongside it.
                if (sBanner != null) {
                    return;
                }
                load();
            }
        });
    }

    /**
     * Only style 0 gives Gravity.BOTTOM, so styles 1, 2 or -1 all place the banner at the top. The
     * width fills the content and the height follows the banner view.
     */
    private static FrameLayout.LayoutParams layoutParams() {
        return new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                (sStyle == 0 ? Gravity.BOTTOM : Gravity.TOP) | Gravity.CENTER_HORIZONTAL);
    }

    private static void load() {
        final Activity activity = JDAdMasterManager.getAdActivity();
        JDAdAdLineItem item = JDAdMasterManager.getTopLineItem("banner");
        // sBanner stays null here, so a later showBanner tries again.
        if (activity == null || item == null) {
            LManager.elog(TAG + "no banner: activity " + activity + ", line item " + item);
            return;
        }
        final String adUnitId = item.getAdunitId();
        sAdResponse = JDAdMasterManager.buildAdResponse(item, null);
        // The load id is a random UUID with its four dashes removed, which leaves 32 hex
        // characters.
        LManager.LansaniaStartLoadAd("banner", adUnitId, UUID.randomUUID().toString().replace("-", ""), sAdResponse);
        try {
            // A missing class, a class that is not a CustomEventBanner, or a missing or
            // inaccessible no-argument constructor all end in the catch. sBanner is then still
            // null.
            sBanner = Class.forName(item.getClassName()).asSubclass(CustomEventBanner.class)
                    .getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            LManager.elog(TAG + "adapter " + item.getClassName() + " unavailable: " + e);
            LManager.LansaniaFailLoadAd("banner", adUnitId, LansaNiaErrorCode.ADAPTER_NOT_FOUND, 1);
            return;
        }
        // The callbacks test this copy against sBanner. After dismissBanner or a newer load they
        // differ, and the late results are ignored.
        final CustomEventBanner banner = sBanner;
        // The container exists before loadBanner, so an adapter that reports onBannerLoaded from
        // inside loadBanner still finds it.
        sContainer = new FrameLayout(activity);
        banner.loadBanner(activity, new CustomEventBanner.CustomEventBannerListener() {
            @Override
            public void onBannerStartLoad(View bannerView) {
                LManager.ilog(TAG + "banner view created");
            }

            @Override
            public void onBannerLoaded(View bannerView, JDThirdPartyAdInfo adInfo) {
                if (banner != sBanner || sContainer == null) {
                    return;
                }
                sAdResponse.setThirdPartyAdInfo(adInfo);
                LManager.LansaniaSuccLoadAd("banner", adUnitId, sAdResponse);
                // A View can have only one parent, so it is detached first; otherwise addView
                // would throw.
                if (bannerView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) bannerView.getParent()).removeView(bannerView);
                }
                // A repeated onBannerLoaded replaces the shown view instead of stacking views.
                sContainer.removeAllViews();
                sContainer.addView(bannerView);
                // Only the first load attaches the container and logs a start-play. Later loads
                // just swap its content.
                if (sContainer.getParent() == null) {
                    ViewGroup content = activity.findViewById(android.R.id.content);
                    content.addView(sContainer, layoutParams());
                    LManager.LansaniaStartPlayAd("banner", adUnitId, null, sAdResponse);
                }
            }

            @Override
            public void onBannerFailed(LansaNiaErrorCode errorCode) {
                LManager.LansaniaFailLoadAd("banner", adUnitId, errorCode, 1);
                // Only a banner not yet on screen is torn down. A failure after the banner is
                // shown keeps the old view. Clearing both fields lets the next showBanner load
                // again.
                if (banner == sBanner && (sContainer == null || sContainer.getParent() == null)) {
                    banner.onInvalidate();
                    sBanner = null;
                    sContainer = null;
                }
            }

            @Override
            public void onBannerClicked(JDThirdPartyAdInfo adInfo) {
                LManager.LansaNiaClickAd("banner", adUnitId, null, sAdResponse);
            }

            @Override
            public void onBannerExpanded() {
                LManager.ilog(TAG + "banner expanded");
            }

            @Override
            public void onBannerCollapsed() {
                LManager.ilog(TAG + "banner collapsed");
            }
        }, new HashMap<String, Object>(), new HashMap<>(item.getExtras()));
    }

    public static void dismissBanner() {
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The close is logged only when a container was actually attached. The adapter is
                // always invalidated, which also makes a pending load's callbacks fail the
                // identity check.
                if (sContainer != null && sContainer.getParent() instanceof ViewGroup) {
                    ((ViewGroup) sContainer.getParent()).removeView(sContainer);
                    if (sAdResponse != null) {
                        LManager.closePlayAd("banner", sAdResponse.getAdUnitId(), null, sAdResponse);
                    }
                }
                if (sBanner != null) {
                    sBanner.onInvalidate();
                }
                sBanner = null;
                sContainer = null;
            }
        });
    }
}
