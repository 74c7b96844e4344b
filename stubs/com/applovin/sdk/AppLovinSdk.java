/*
 * Stand-in for AppLovin's MAX SDK entry point. getInstance hands out the one SDK object; initialize
 * keeps the configuration it is given (its SDK key) and answers initialized on the main thread.
 * What the stand-in's ads are asked and what they answer is kept in {@link #received}, one text
 * line each, so a run can print it.
 */
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppLovinSdk {
    /** Calls the stand-in's SDK and ads received and the callbacks they made, oldest first. */
    public static final List<String> received = new CopyOnWriteArrayList<>();

    private static AppLovinSdk instance;

    private final AppLovinAdService adService = new AppLovinAdService();
    private AppLovinSdkInitializationConfiguration initializationConfiguration;

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    private AppLovinSdk() {
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        return instance;
    }

    public AppLovinAdService getAdService() {
        return adService;
    }

    public void initialize(AppLovinSdkInitializationConfiguration configuration, final SdkInitializationListener listener) {
        initializationConfiguration = configuration;
        adService.setSdkKey(configuration.getSdkKey());
        received.add("initialize sdkKey=" + configuration.getSdkKey() + " mediationProvider=" + configuration.getMediationProvider());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                received.add("onSdkInitialized");
                listener.onSdkInitialized(new AppLovinSdkConfiguration());
            }
        });
    }

    public void showMediationDebugger() {
        received.add("showMediationDebugger");
    }

}
