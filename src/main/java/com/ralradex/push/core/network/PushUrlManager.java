/*
 * Host of the push server and the Retrofit the push commands use. The host is, in this order: the
 * one set through JodoPushClient.setSdkHost, the "push_host" setting of sdkinfo.res, or the built-in
 * release host (the test host once JodoPushClient.enableDebugHost(true) was called). It is looked up
 * on every request, so a later setting takes effect at once.
 */
package com.ralradex.push.core.network;

import com.ralradex.push.core.SubConfigName;
import com.ralradex.push.core.utils.StringUtils;
import com.valderia.core.config.GlobalContextHolder;
import com.valderia.core.config.SDKConfigManager;
import com.valderia.core.network.CoreUrlManager;

import retrofit2.Retrofit;

public class PushUrlManager {
    private static final String RELEASE_HOST = "https://push.example/";
    private static final String DEBUG_HOST = "https://push-test.example/";

    private static String sdkHost;
    private static boolean debugHost;

    public static void setSdkHost(String domain) {
        sdkHost = domain;
    }

    public static void setDebugHost(boolean isDebug) {
        debugHost = isDebug;
    }

    public static String getSdkHost() {
        if (!StringUtils.isBlank(sdkHost)) {
            return sdkHost;
        }
        String configHost = SDKConfigManager.getInstance().getStringConfig(SubConfigName.KEY_PUSH_HOST, GlobalContextHolder.get());
        if (!StringUtils.isBlank(configHost)) {
            return configHost;
        }
        return debugHost ? DEBUG_HOST : RELEASE_HOST;
    }

    /**
     * The routers in network.routers are created from this.
     */
    public static Retrofit getSdkRetrofit() {
        return CoreUrlManager.getRetrofitFromUrl(getSdkHost());
    }
}
