/*
 * Holds the single entry point for the linkage purchase: launchLinkage records that the user
 * launched it, loads the implementation class by name and either opens the partner client or posts
 * an event asking for the extra APK check. init, run later, uses that recorded launch flag and a
 * per-package preference to post an install event. State lives in preferences, not fields, so it
 * survives restarts.
 */
package com.branelin.sdk.purchase.linkage;

import android.content.Context;

import org.greenrobot.eventbus.EventBus;
import com.valderia.core.event_bus.SDKEventBusMsgInfo;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.io.PreferencesUtil;
import com.valderia.core.utils.text.StringUtil;
import com.branelin.sdk.event_bus.SubSDKEventBusMsgType;
import com.branelin.sdk.event_bus.UpdateExecuteInstallAPKInfo;

/**
 * linkage purchase
 */
public class LinkagePurchaseManager {

    /**
     * Holder idiom: the instance is built on first getInstance call, and class loading makes that
     * creation happen once.
     */
    private static class Holder {
        static LinkagePurchaseManager instance = new LinkagePurchaseManager();
    }

    public static LinkagePurchaseManager getInstance() {
        return Holder.instance;
    }

    private LinkagePurchaseManager() {
    }

    public void init(Context context) {
        boolean launched = PreferencesUtil.getBoolean(context, KEY_USER_LAUNCH_LINKAGE);
        // Dots become underscores, so the key here is is_not_install_com_cxgame_caihongshouweijun;
        // the key itself is also stored under linkage_pkg_name.
        String key = "is_not_install_" + getLinkagePackageName().replace('.', '_');
        PreferencesUtil.putString(context, "linkage_pkg_name", key);
        String isNotInstall = PreferencesUtil.getString(context, key);
        // The install event is posted only if launchLinkage ran at some point and a non-blank
        // value is stored under the per-package key; that value is passed on.
        if (launched && !StringUtil.isBlank(isNotInstall) ) {
            EventBus.getDefault().post(new SDKEventBusMsgInfo(SubSDKEventBusMsgType.UPDATE_EXECUTE_INSTALL_APK,
                    new UpdateExecuteInstallAPKInfo(context,isNotInstall)));
        }
    }

    private static final String KEY_USER_LAUNCH_LINKAGE = "user_launch_linkage";

    /**
     * @param context     applicationContext
     * @param extraJson   extra param
     * @param initializer true to skip storing extraJson
     */
    public void launchLinkage(Context context, String extraJson, boolean initializer) {
        // The extra JSON is saved only on non-initializer calls, but the launched flag is set on
        // every call.
        if (!initializer) {
            PreferencesUtil.putString(context, "launch_extra_json", extraJson);
        }
        PreferencesUtil.putBoolean(context, KEY_USER_LAUNCH_LINKAGE, true);
        try {
            Class<?> target = Class.forName(getTargetName());
            // newInstance needs a public no-arg constructor; a class that is not a
            // BaseLinkagePurchase subclass makes asSubclass throw, which the catch below logs.
            BaseLinkagePurchase linkage = target.asSubclass(BaseLinkagePurchase.class).newInstance();
            if (linkage.canJumpToTarget()) {
                linkage.launchLinkageNative(context, extraJson);
            } else {
                // When the client cannot be opened, an extra APK check is requested through the
                // event bus instead.
                EventBus.getDefault().post(new SDKEventBusMsgInfo(SubSDKEventBusMsgType.UPDATE_CHECK_EXTRA_APK, context));
            }
        } catch (Exception e) {
            LogUtil.e("launchLinkage---error:" + e);
            e.printStackTrace();
        }
    }

    // class name of the linkage implementation to load
    private String getTargetName() {
        return "com.branelin.sdk.purchase.linkage.CaiHongLinkage";
    }

    public String getLinkagePackageName() {
        return "com.cxgame.caihongshouweijun";
    }


}
