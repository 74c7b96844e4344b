/*
 * The events an attribution sink (e.g. OceanLog for ByteDance) reports besides plain custom events:
 * registration, purchase, and ad shows with their end.
 */
package com.branelin.addition_event;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public interface IPredefinedEvent {
    void init(Context context);

    void logCustomEvent(String key, Map<String, Object> params);

    void onRegister(String method, boolean success);

    void onPurchase(String contentType, String contentName, String contentId, int contentNum,
                    String paymentId, String currency, boolean isSuccess, int currencyAmount);

    void onAdShow(String adType, String adName, String adId, HashMap params);

    void onAdShowEnd(String adType, String adName, String adId, String adResult, HashMap params);
}
