/*
 * Keeps the push platform providers and wires callers' logger and receivers into JodoPushHandler's
 * call* fields, which the handler's defaults consult. Providers come from the platform libraries
 * the app integrates: each declares itself in the application meta-data as
 * <meta-data android:name="<provider class>" android:value="jodo_push_provider"/>, and
 * registerPlatform creates them by reflection, keyed by their platform name. registerPlatform
 * first installs MainPushManager's receivers, then registers the first supported provider other
 * than "self" (the pass-through provider, registered by MainPushManager after server init) for
 * notifications.
 */
package com.ralradex.push.core.internal;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.ralradex.push.core.BaseJodoPushProvider;
import com.ralradex.push.core.JodoPushHandler;
import com.ralradex.push.core.JodoPushRegisterType;
import com.ralradex.push.core.base.BasePushReceiver;
import com.ralradex.push.core.base.IPushLogger;
import com.ralradex.push.core.base.IPushPassThroughReceiver;

import java.util.LinkedHashMap;
import java.util.Map;

public class AdditionPushManager {
    public static final String TAG = "JodoPush";

    /**
     * Meta-data value that marks an entry whose name is a provider class.
     */
    private static final String PROVIDER_META_VALUE = "jodo_push_provider";

    private final Map<String, BaseJodoPushProvider> pushManagerMap = new LinkedHashMap<>();

    private AdditionPushManager() {
    }

    private static class Instance {
        static AdditionPushManager instance = new AdditionPushManager();
    }

    public static AdditionPushManager getInstance() {
        return Instance.instance;
    }

    public void setLogger(IPushLogger logger) {
        JodoPushHandler.getInstance().callLogger = logger;
    }

    public void setPushReceiver(BasePushReceiver pushReceiver) {
        JodoPushHandler.getInstance().callPushReceiver = pushReceiver;
    }

    public void setPassThroughReceiver(IPushPassThroughReceiver passThroughReceiver) {
        JodoPushHandler.getInstance().callPassThroughReceiver = passThroughReceiver;
    }

    public Map<String, BaseJodoPushProvider> getPushManagerMap() {
        return pushManagerMap;
    }

    /**
     * Null when no provider of that platform was loaded.
     */
    public BaseJodoPushProvider getPlatformProvider(String platform) {
        return pushManagerMap.get(platform);
    }

    public void registerPlatform(Context context) {
        MainPushManager.getInstance().initAdditionPushCallback();
        loadProviders(context);
        for (BaseJodoPushProvider provider : pushManagerMap.values()) {
            if ("self".equals(provider.getPlatformName())) continue;
            if (provider.isSupport(context)) {
                JodoPushHandler.getInstance().getLogger().logInfo(TAG, "register platform:" + provider.getPlatformName());
                provider.register(context, JodoPushRegisterType.notification);
                return;
            }
        }
        JodoPushHandler.getInstance().getLogger().logError(TAG, "no supported push platform, providers:" + pushManagerMap.keySet(), null);
    }

    /**
     * Loads the declared providers once; a class that cannot be created is logged and skipped.
     */
    private void loadProviders(Context context) {
        if (!pushManagerMap.isEmpty()) return;
        Bundle metaData = null;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            metaData = info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            JodoPushHandler.getInstance().getLogger().logError(TAG, "read meta-data failed", e);
        }
        if (metaData == null) return;
        for (String key : metaData.keySet()) {
            if (!PROVIDER_META_VALUE.equals(String.valueOf(metaData.get(key)))) continue;
            try {
                BaseJodoPushProvider provider = (BaseJodoPushProvider) Class.forName(key).newInstance();
                pushManagerMap.put(provider.getPlatformName(), provider);
            } catch (Throwable t) {
                JodoPushHandler.getInstance().getLogger().logError(TAG, "load provider failed:" + key, t);
            }
        }
    }
}
