/*
 * Start-up steps the SDK's Application runs itself. initAppsfyler starts AppsFlyer when an
 * appsflyer_dev_key is configured (nothing happens otherwise): the install conversion data it
 * reports is logged (AFOnConversionDataReceived) and handed, as text values, to the
 * AFConversionListener the game set on BranelinSDKCore.
 */
package com.branelin.sdk.base;

import android.app.Application;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.valderia.core.config.GlobalContextHolder;
import com.valderia.core.config.SDKConfigManager;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.text.StringUtil;
import com.branelin.core.BranelinSDKCore;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.BranelinSDKModuleInfo;

import java.util.HashMap;
import java.util.Map;

public class InternalInitUtil {
    private static final String TAG = "InternalInitUtil";

    private InternalInitUtil() {
    }

    public static void initAppsfyler(Application application) {
        // Runs from Application.onCreate, before any activity: the events below need the
        // application context.
        GlobalContextHolder.holdContext(application);
        String devKey = SDKConfigManager.getInstance().getStringConfig("appsflyer_dev_key", application);
        if (StringUtil.isBlank(devKey)) {
            LogUtil.d(TAG, "appsflyer_dev_key not set, AppsFlyer not started");
            return;
        }
        AppsFlyerLib.getInstance().init(devKey, new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                Map<String, String> data = new HashMap<>();
                if (conversionData != null) {
                    for (Map.Entry<String, Object> entry : conversionData.entrySet()) {
                        data.put(entry.getKey(), String.valueOf(entry.getValue()));
                    }
                }
                BranelinSDKEvents.logSDKInfo("AFOnConversionDataReceived", new HashMap<String, Object>(data),
                        new BranelinSDKModuleInfo("sdk", "appsflyer"));
                BranelinSDKCore.AFConversionListener listener = BranelinSDKCore.getListener();
                if (listener != null) {
                    listener.onInstallConversionDataLoaded(data);
                }
            }

            @Override
            public void onConversionDataFail(String error) {
                LogUtil.e(TAG, "AppsFlyer conversion data failed:" + error);
            }
        }, application);
        AppsFlyerLib.getInstance().start(application);
        BranelinSDKEvents.logSDKInfo("AFInit", new BranelinSDKModuleInfo("sdk", "appsflyer"));
    }
}
