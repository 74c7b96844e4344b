/*
 * Base of a network's rewarded video adapter. LansaNiaRewardedVideoManager creates one per
 * rewarded ad unit from the class the line item names and starts it with loadCustomEvent, which
 * first lets the adapter check and start its network SDK (registering its LifecycleListener when
 * that succeeds) and then always asks it to load with the line item's server extras. The adapter
 * reports its results through LansaNiaRewardedVideoManager's static callbacks, tagged with its
 * class and placement.
 */
package com.lansania.mobileads;

import android.app.Activity;

import com.lansania.common.LansaNiaLifecycleManager;
import com.lansania.common.LifecycleListener;

import java.util.Map;

public abstract class CustomEventRewardedVideo {

    protected abstract boolean hasVideoAvailable();

    protected abstract void showVideo();

    protected abstract LifecycleListener getLifecycleListener();

    protected abstract String getAdNetworkId();

    protected abstract boolean checkAndInitializeSdk(Activity launcherActivity,
                                                     Map<String, Object> localExtras,
                                                     Map<String, String> serverExtras) throws Exception;

    protected abstract void loadWithSdkInitialized(Activity activity,
                                                   Map<String, Object> localExtras,
                                                   Map<String, String> serverExtras) throws Exception;

    protected abstract void onInvalidate();

    final void loadCustomEvent(Activity launcherActivity,
                               Map<String, Object> localExtras,
                               Map<String, String> serverExtras) throws Exception {
        if (checkAndInitializeSdk(launcherActivity, localExtras, serverExtras)) {
            LifecycleListener lifecycleListener = getLifecycleListener();
            if (lifecycleListener != null) {
                LansaNiaLifecycleManager.getInstance(launcherActivity).addLifecycleListener(lifecycleListener);
            }
        }
        loadWithSdkInitialized(launcherActivity, localExtras, serverExtras);
    }
}
