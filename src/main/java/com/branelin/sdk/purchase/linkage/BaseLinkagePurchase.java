/*
 * Base for jumping to a partner game client: subclasses decide whether the jump is possible and
 * start it, while the base launch only records a jump_to_linkage analytics event, so overrides
 * call super to keep that event.
 */
package com.branelin.sdk.purchase.linkage;

import android.content.Context;
import android.text.TextUtils;

import com.valderia.core.config.GlobalContextHolder;
import com.valderia.core.func.analysis.JMData;
import com.valderia.core.utils.LogUtil;

/**
 * linkage purchase
 */
public abstract class BaseLinkagePurchase {
    /**
     * @return if this device can jump to target
     */
    public abstract boolean canJumpToTarget();

    /**
     * @param context  context
     * @param extraStr json data
     */
    public void launchLinkageNative(Context context, String extraStr) {
        JMData.onEvent("jump_to_linkage", null);
    }

    protected boolean checkLinkageClientInstalled(String packageName) {
        boolean installed = false;
        // A null or empty package name gives false without asking the package manager.
        if (!TextUtils.isEmpty(packageName)) {
            try {
                // getPackageInfo throws when the package is not installed; the catch logs the name
                // with installed still false, so the method returns false.
                installed = GlobalContextHolder.get().getPackageManager().getPackageInfo(packageName, 0) != null;
            } catch (Exception e) {
                LogUtil.e(packageName + " isInstalled = " + installed);
            }
        }
        return installed;
    }
}
