/*
 * Stand-in for AppsFlyer's AppsFlyerConversionListener: how the install conversion data reaches
 * the app.
 */
package com.appsflyer;

import java.util.Map;

public interface AppsFlyerConversionListener {
    void onConversionDataSuccess(Map<String, Object> conversionData);

    void onConversionDataFail(String error);
}
