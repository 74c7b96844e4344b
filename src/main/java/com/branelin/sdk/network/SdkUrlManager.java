/*
 * Hands out the Retrofit instances for the SDK's own server calls (account, origin API, purchase,
 * online config, anti-addiction) and the customer-service host. Every Retrofit is built through
 * CoreUrlManager.getRetrofitFromUrl on the SDK host, which the sdkinfo.res key sdk_host sets (the
 * default below otherwise); the customer page host comes from customer_host the same way. Hosts are
 * read on each call, so a config loaded later is picked up. A host without a trailing slash gets
 * one, since the routers' paths are relative.
 */
package com.branelin.sdk.network;

import com.valderia.core.config.GlobalContextHolder;
import com.valderia.core.network.CoreUrlManager;
import com.valderia.core.utils.text.StringUtil;
import com.branelin.sdk.config.SubConfigName;
import com.branelin.sdk.config.SubSDKConfigManager;

import retrofit2.Retrofit;

public class SdkUrlManager {
    private static final String DEFAULT_SDK_HOST = "https://sdk.example/";
    private static final String DEFAULT_CUSTOMER_HOST = "https://customer.example";

    private SdkUrlManager() {
    }

    /**
     * The SDK host from sdk_host, always ending with a slash.
     */
    private static String getSdkHost() {
        String host = SubSDKConfigManager.getInstance().getStringConfig(SubConfigName.KEY_SDK_HOST, GlobalContextHolder.get());
        if (StringUtil.isBlank(host)) {
            host = DEFAULT_SDK_HOST;
        }
        if (!host.endsWith("/")) {
            host = host + "/";
        }
        return host;
    }

    /**
     * The customer-service page host from customer_host; callers append paths such as
     * "/agreement/account-revoke", so it is returned without a trailing slash.
     */
    public static String getCustomerHost() {
        String host = SubSDKConfigManager.getInstance().getStringConfig(SubConfigName.KEY_CUSTOMER_HOST, GlobalContextHolder.get());
        if (StringUtil.isBlank(host)) {
            host = DEFAULT_CUSTOMER_HOST;
        }
        while (host.endsWith("/")) {
            host = host.substring(0, host.length() - 1);
        }
        return host;
    }

    /**
     * Account calls: logout, unlink, SMS code, WeChat open id.
     */
    public static Retrofit getAccountRetrofit() {
        return CoreUrlManager.getRetrofitFromUrl(getSdkHost());
    }

    /**
     * The general API calls (api/request).
     */
    public static Retrofit getOriginRetrofit() {
        return CoreUrlManager.getRetrofitFromUrl(getSdkHost());
    }

    /**
     * Payment calls: payment params, receipt validation, e-point balance.
     */
    public static Retrofit getPurchaseRetrofit() {
        return CoreUrlManager.getRetrofitFromUrl(getSdkHost());
    }

    /**
     * Online config (app init).
     */
    public static Retrofit getConfigRetrofit() {
        return CoreUrlManager.getRetrofitFromUrl(getSdkHost());
    }

    /**
     * Anti-addiction calls: heartbeat, ID-card verification.
     */
    public static Retrofit getAddictionHost() {
        return CoreUrlManager.getRetrofitFromUrl(getSdkHost());
    }
}
