/*
 * Stand-in for AppsFlyer's AppsFlyerLib: keeps init, start and every logged event as text lines in
 * {@link #received}. After start returns, the conversion listener given to init hears organic
 * install data made from what it was given (the dev key and the package), on the main looper
 * {@link #REPLY_DELAY_MS} later on the device's clock, as the service answers after its network reply.
 */
package com.appsflyer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AppsFlyerLib {
    public static final List<String> received = new CopyOnWriteArrayList<>();
    public static final long REPLY_DELAY_MS = 2000;
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    private String devKey;
    private AppsFlyerConversionListener listener;

    private AppsFlyerLib() {
    }

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        this.devKey = devKey;
        this.listener = listener;
        received.add("init " + devKey);
        return this;
    }

    public void start(Context context) {
        received.add("start " + context.getPackageName());
        if (listener != null) {
            Map<String, Object> data = new HashMap<>();
            data.put("af_status", "Organic");
            data.put("dev_key", devKey);
            data.put("install_package", context.getPackageName());
            AppsFlyerConversionListener heard = listener;
            new Handler(Looper.getMainLooper()).postDelayed(() -> heard.onConversionDataSuccess(data), REPLY_DELAY_MS);
        }
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        received.add("logEvent " + eventName + " " + eventValues);
    }
}
