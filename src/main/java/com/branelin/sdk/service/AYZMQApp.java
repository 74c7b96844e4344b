/*
 * Initializes third-party SDKs at application start, but only in the main process, because
 * Application.onCreate runs in every process of the app. A market-group channel gets JodoGroupSDK;
 * otherwise the Nutaku SDK starts when the distributor is NUTAKU. AppsFlyer initialization and the
 * JF package check then run in either case.
 */
package com.branelin.sdk.service;

import android.app.Application;

import com.ralradex.market_group_sdk.JodoGroupSDK;
import com.valderia.core.config.SDKConfigManager;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.app.AppUtils;
import com.nutaku.sdk.NutakuAndroidSdk;
import com.branelin.addition_event.MarketManager;
import com.branelin.sdk.base.InternalInitUtil;

public class AYZMQApp extends Application {
    private static final String TAG = "AYZMQApp";

    @Override
    public void onCreate() {
        super.onCreate();
        if(AppUtils.isMainProcess(this)){
            MarketManager.initBaiduOcpcSDK(this);
            if(AppUtils.isMarketGroupChannel()){
                JodoGroupSDK.getInstance().initApp(this);
            }else {
                // Putting the constant first keeps a null distributor from throwing.
                if("NUTAKU".equals(SDKConfigManager.getInstance().getFinalDistributor(this))){
                    LogUtil.d(TAG,"初始化nutaku sdk");
                    NutakuAndroidSdk.initialize(this);
                }
            }
            InternalInitUtil.initAppsfyler(this);//初始化appsflyer
            if (JFSDKManager.getInstance().isJFPackage(this)) {
                JFSDKManager.getInstance().appOnCreate(this);
            }
        }

    }
}
