/*
 * Base class for one push platform. Subclasses report the platform name, whether it is supported,
 * and the register id, and handle unregistering. The two-argument register forwards to the
 * three-argument one with null user info, and that one does nothing by default. Lookups of other
 * providers go to the shared AdditionPushManager singleton.
 */
package com.ralradex.push.core;

import android.content.Context;

import com.ralradex.push.core.internal.AdditionPushManager;

import java.util.Map;

public abstract class BaseJodoPushProvider {

    public abstract String getPlatformName();

    public void register(Context context, JodoPushRegisterType registerType) {
        register(context, registerType, null);
    }

    public void register(Context context, JodoPushRegisterType registerType, Map<String, String> userInfo) {
    }

    public abstract boolean isSupport(Context context);

    public abstract void unRegister(Context context);

    public abstract String getRegisterId(Context context);

    public BaseJodoPushProvider getPlatformProvider(String platform) {
        return AdditionPushManager.getInstance().getPlatformProvider(platform);
    }

    public Map<String, BaseJodoPushProvider> getPushProviderMap() {
        return AdditionPushManager.getInstance().getPushManagerMap();
    }

}
