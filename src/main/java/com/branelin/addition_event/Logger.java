/*
 * Translates one generic analytics event, a name plus a map of parameters, into the naming scheme
 * of three analytics back ends (AppsFlyer, Facebook and Firebase) and sends it. Each static method
 * works on its own and follows the same steps. It first checks SDK configuration and returns
 * silently when its back end is not enabled. It then copies the map into that back end's format,
 * renaming well-known keys such as value, currency and content_type and dropping advData. Finally
 * it renames the event itself before logging it. A null map is treated as empty, but eventName
 * must be non-null because it is dereferenced.
 */
package com.branelin.addition_event;

import android.content.Context;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.valderia.core.config.SDKConfigManager;
import com.valderia.core.func.open_params.OnlineParams;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.text.StringUtil;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Holds only static methods and no state, so the three senders can be called in any order. None of
 * them modifies the caller's map, so the same map can be passed to all three.
 */
public class Logger {

    /**
     * Sends to AppsFlyer only when appsflyer_dev_key is configured and non-blank. The parameter
     * keys are mapped first. The event name then chooses the final shape, which for some events
     * throws away or rebuilds the mapped parameters.
     */
    public static void logAFEvent(Context context, String eventName, Map<String, Object> params) {
        if (StringUtil.isBlank(SDKConfigManager.getInstance().getStringConfig("appsflyer_dev_key", context))) {
            return;
        }

        // afParams is a new map, so the caller's map is only read and never changed.
        Map<String, Object> afParams = new HashMap<>();
        if (params == null) {
            params = new HashMap<>();
        }

        Iterator<Map.Entry<String, Object>> entries = params.entrySet().iterator();
        Map.Entry<String, Object> entry;
        while (entries.hasNext()) {
            entry = entries.next();
            // Known generic keys are renamed to their af_ forms and unknown keys pass through
            // unchanged. For example, {value: 9.99, currency: USD, level: 3} becomes {af_revenue:
            // 9.99, af_currency: USD, level: 3}.
            if ("value".equals(entry.getKey())) {
                afParams.put("af_revenue", entry.getValue());
            } else if ("currency".equals(entry.getKey())) {
                afParams.put("af_currency", entry.getValue());
            } else if ("content_type".equals(entry.getKey())) {
                afParams.put("af_content_type", entry.getValue());
            } else if ("content_id".equals(entry.getKey())) {
                afParams.put("af_content_id", entry.getValue());
            } else if ("content".equals(entry.getKey())) {
                afParams.put("af_content", entry.getValue());
            } else if ("quantity".equals(entry.getKey())) {
                afParams.put("af_quantity", entry.getValue());
            } else if ("price".equals(entry.getKey())) {
                afParams.put("af_price", entry.getValue());
            } else if ("order_id".equals(entry.getKey())) {
                afParams.put("af_order_id", entry.getValue());
            } else if ("advData".equals(entry.getKey())) {
                // advData is never forwarded to AppsFlyer.
                continue;
            } else {
                afParams.put(entry.getKey(), entry.getValue());
            }
        }

        // The name rules are checked in order and the first match wins. Because of the contains
        // checks, a name such as pass_level_5 becomes af_pass_level_5. A name that matches no rule
        // is sent unchanged.
        if (eventName.contains("24hours_ad_")) {
            eventName = "af_" + eventName;
        } else if (eventName.equals("ad_click")) {
            eventName = "af_ad_click";
            // ad_click is sent with no parameters at all.
            afParams = new HashMap<>();
        } else if (eventName.equals("login")) {
            eventName = "af_login";
        } else if (eventName.equals("addToPayment")) {
            eventName = "af_add_to_cart";
            // Add-to-cart keeps the other mapped parameters but never carries revenue.
            afParams.remove("af_revenue");
        } else if (eventName.equals("purchase")) {
            eventName = "af_purchase";
        } else if (eventName.contains("pass_level")) {
            eventName = "af_" + eventName;
        } else if (eventName.equals("first_open")) {
            eventName = "af_first_opened";
        } else if (eventName.equals("tutorialComplete")) {
            eventName = "af_tutorial_completion";
        } else if (eventName.equals("first_pay")) {
            eventName = "af_first_pay";
            afParams = new HashMap<>();
        } else if (eventName.equals("af_ad_view") || eventName.equals("Ad_Impression_Revenue")) {
            afParams = new HashMap<>();
            afParams.put("af_adrev_mediated_network_name", params.get("ad_platform"));
            afParams.put("af_adrev_placement_id", params.get("ad_unit_name"));
            afParams.put("af_adrev_ad_type", params.get("ad_format"));
            afParams.put("af_currency", params.get("currency"));
            afParams.put("af_adrev_network_name", params.get("ad_source"));
        } else if (eventName.equals("Total_Ads_Revenue_001")) {
            // Only the currency is kept for this event.
            afParams = new HashMap<>();
            afParams.put("af_currency", params.get("currency"));
        }
        AppsFlyerLib.getInstance().logEvent(context, eventName, afParams);
        LogUtil.e("addition_event", "appsflyer event send eventName:" + eventName);

    }

    /**
     * Requires a non-blank facebook_appid and requires that disable_facebook_log is not true.
     * After that, an online filter can drop every event, or any event whose name exactly matches
     * an entry in its list.
     */
    public static void logFacebookEvent(Context context, String eventName, Map<String, Object> params) {
        if (StringUtil.isBlank(SDKConfigManager.getInstance().getStringConfig("facebook_appid", context))) {
            return;
        }


        if (SDKConfigManager.getInstance().getBooleanConfig("disable_facebook_log", false, context)) {
            return;
        }

        // The filter compares against the untranslated name the caller passed, so its entries must
        // use caller names, e.g. addToPayment rather than fb_mobile_add_to_cart.
        if (OnlineParams.getInstance().getFbEventFliter() != null) {
            if (OnlineParams.getInstance().getFbEventFliter().isFliterAll()) {
                return;
            } else {
                if (OnlineParams.getInstance().getFbEventFliter().getEvents() != null) {
                    for (String onlineEvent : OnlineParams.getInstance().getFbEventFliter().getEvents()) {
                        if (eventName.equals(onlineEvent)) {
                            return;
                        }
                    }
                }
            }
        }

        AppEventsLogger logger = AppEventsLogger.newLogger(context);
        if (params == null) {
            params = new HashMap<>();
        }

        Bundle bundle = new Bundle();
        // These defaults are used by the purchase path when the map has no price or currency, so a
        // purchase without a price is logged as 0 in USD.
        double logPrice = 0;
        String logCurrency = "USD";
        Set<Map.Entry<String, Object>> entries = params.entrySet();
        Iterator<Map.Entry<String, Object>> iterator = entries.iterator();
        Map.Entry<String, Object> entry;
        while(iterator.hasNext()) {
            entry = iterator.next();

            LogUtil.d("addition_event", "logFacebookEvent entryKey:" + entry.getKey() + " entryValue:" + entry.getValue());

            if ("content_type".equals(entry.getKey())) {
                bundle.putString("fb_content_type", (String) entry.getValue());
            } else if ("content_id".equals(entry.getKey())) {
                bundle.putString("fb_content_id", (String) entry.getValue());
            } else if ("content".equals(entry.getKey())) {
                bundle.putString("fb_content", (String) entry.getValue());
            } else if ("currency".equals(entry.getKey())) {
                // The currency goes into the bundle and is also kept for logPurchase below, which
                // needs it as a Currency code.
                logCurrency = (String) entry.getValue();
                bundle.putString("fb_currency", (String) entry.getValue());
            } else if ("quantity".equals(entry.getKey())) {
                // The quantity, price and value entries are cast directly, so they must hold an
                // Integer, Double and Double respectively. Any other type throws
                // ClassCastException out of this method.
                bundle.putInt("fb_num_items", (int) entry.getValue());
            } else if ("price".equals(entry.getKey())) {
                logPrice = (double) entry.getValue();
                bundle.putDouble("fb_price", logPrice);
            } else if ("value".equals(entry.getKey())) {
                // value is stored under _valueToSum rather than under an fb_ key.
                bundle.putDouble("_valueToSum", (double) entry.getValue());
            } else if ("order_id".equals(entry.getKey())) {
                bundle.putString("fb_order_id", (String) entry.getValue());
            } else if ("advData".equals(entry.getKey())) {
                continue;
            } else if (entry.getValue() instanceof String) {
                bundle.putString(entry.getKey(), (String) entry.getValue());
            } else if (entry.getValue() instanceof Integer) {
                bundle.putInt(entry.getKey(), (Integer) entry.getValue());
            } else if (entry.getValue() instanceof Long) {
                bundle.putLong(entry.getKey(), (Long) entry.getValue());
            }else if (entry.getValue() instanceof Float) {
                bundle.putFloat(entry.getKey(), (Float) entry.getValue());
            }else if (entry.getValue() instanceof Double) {
                bundle.putDouble(entry.getKey(), (Double) entry.getValue());
            }
        }

        // purchase goes through logPurchase using the price and currency gathered above; for
        // example, price 4.99 with currency EUR logs 4.99 EUR. Every other name is translated and
        // sent through logEvent.
        if (eventName.equals("purchase")) {
            logger.logPurchase(new BigDecimal(logPrice), Currency.getInstance(logCurrency), bundle);
        } else {
            if (eventName.contains("24hours_ad_")) {
                eventName = "fb_" + eventName;
            } else if (eventName.equals("ad_click")) {
                eventName = "AdClick";
            } else if (eventName.contains("pass_level")) {
                eventName = "fb_" + eventName;
            } else if (eventName.equals("addToPayment")) {
                eventName = "fb_mobile_add_to_cart";
            } else if (eventName.equals("tutorialComplete")) {
                eventName = "fb_mobile_tutorial_completion";
            } else if (eventName.equals("first_pay")) {
                // first_pay is never sent to Facebook, and this return also skips the log line at
                // the end.
                return;
            }
            logger.logEvent(eventName, bundle);
        }

        LogUtil.e("addition_event", "facebook event send eventName:" + eventName);

    }

    /**
     * Runs only when enable_firebase is explicitly true; the default is off.
     */
    public static void logFirebaseEvent(Context context, String eventName, Map<String, Object> params) {
        if (!SDKConfigManager.getInstance().getBooleanConfig("enable_firebase", false, context)) {
            return;
        }

        if (params == null) {
            params = new HashMap<>();
        }

        Bundle bundle = new Bundle();
        Set<Map.Entry<String, Object>> entries = params.entrySet();
        Iterator<Map.Entry<String, Object>> iterator = entries.iterator();
        Map.Entry<String, Object> entry;

        while(iterator.hasNext()) {
            entry = iterator.next();

            LogUtil.i("addition_event", "logFirebaseEvent entryKey:" + entry.getKey() + " entryValue:" + entry.getValue());

            // Firebase keeps most standard key names as they are, but order_id becomes
            // transaction_id. There is no special branch for value, so it falls through to the
            // branches that store by runtime type.
            if ("content_type".equals(entry.getKey())) {
                bundle.putString("content_type", (String) entry.getValue());
            } else if ("content_id".equals(entry.getKey())) {
                bundle.putString("content_id", (String) entry.getValue());
            } else if ("content".equals(entry.getKey())) {
                bundle.putString("content", (String) entry.getValue());
            } else if ("currency".equals(entry.getKey())) {
                bundle.putString("currency", (String) entry.getValue());
            } else if ("quantity".equals(entry.getKey())) {
                bundle.putInt("quantity", (Integer) entry.getValue());
            } else if ("price".equals(entry.getKey())) {
                bundle.putDouble("price", (double) entry.getValue());
            } else if ("order_id".equals(entry.getKey())) {
                bundle.putString("transaction_id", (String) entry.getValue());
            } else if ("advData".equals(entry.getKey())) {
                continue;
            } else if (entry.getValue() instanceof String) {
                bundle.putString(entry.getKey(), (String) entry.getValue());
            } else if (entry.getValue() instanceof Integer) {
                bundle.putInt(entry.getKey(), (Integer) entry.getValue());
            }else if (entry.getValue() instanceof Long) {
                bundle.putLong(entry.getKey(), (Long) entry.getValue());
            }else if (entry.getValue() instanceof Float) {
                bundle.putFloat(entry.getKey(), (Float) entry.getValue());
            }else if (entry.getValue() instanceof Double) {
                bundle.putDouble(entry.getKey(), (Double) entry.getValue());
            }
        }

        // Names are translated after the bundle is built. purchase and addToPayment map to
        // Firebase's standard event constants, and first_pay is not sent at all.
        if (eventName.contains("24hours_ad_")) {
            eventName = "fir_" + eventName;
        } else if (eventName.equals("ad_click")) {
            eventName = "fir_ad_click";
        } else if (eventName.equals("purchase")) {
            eventName = FirebaseAnalytics.Event.PURCHASE;
        } else if (eventName.equals("addToPayment")) {
            eventName = FirebaseAnalytics.Event.ADD_TO_CART;
        } else if (eventName.contains("pass_level")) {
            eventName = "fir_" + eventName;
        } else if (eventName.equals("tutorialComplete")) {
            eventName = "tutorial_complete";
        } else if (eventName.equals("first_pay")) {
            return;
        }

        FirebaseAnalytics.getInstance(context).logEvent(eventName, bundle);
        LogUtil.e("addition_event", "firebase event send eventName:" + eventName);
    }

}
