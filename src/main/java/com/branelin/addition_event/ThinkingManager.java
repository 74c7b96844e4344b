/*
 * Wraps the TDAnalytics API in static methods for event tracking, account login, global (super)
 * properties and user properties. Most calls first check isSupportThinking, which reads
 * thinking_appid and thinking_serverUrl from SDKConfigManager on every call and skips the work if
 * either is empty; initSDK passes the same two values to TDAnalytics.init. The four public send
 * methods all go through sendCustomEvent, which turns the property map into JSON and picks a TD
 * event model from EventType. Maps passed to the user and super-property methods are converted
 * with JsonUtil.mapToJson.
 */
package com.branelin.addition_event;

import android.content.Context;
import android.text.TextUtils;

import cn.thinkingdata.analytics.TDAnalytics;
import cn.thinkingdata.analytics.TDConfig;
import cn.thinkingdata.analytics.model.TDFirstEventModel;
import cn.thinkingdata.analytics.model.TDOverWritableEventModel;
import cn.thinkingdata.analytics.model.TDUpdatableEventModel;

import com.valderia.core.config.GlobalContextHolder;
import com.valderia.core.config.SDKConfigManager;
import com.valderia.core.utils.text.JsonUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * thinking 数据上报 SDK
 */
public class ThinkingManager {
    private static final String TAG = "ThinkingManager";
    /**
     * Chooses the model sendCustomEvent builds: NORMAL is a plain track, ONCE a TDFirstEventModel,
     * UPDATE a TDUpdatableEventModel, WRITE a TDOverWritableEventModel.
     */
    public enum EventType {
        NORMAL, ONCE, UPDATE, WRITE
    }

    /**
     * init thinking sdk
     * @param context context
     */
    public static void initSDK(Context context) {
        // With no app id or server URL configured, no TDConfig is created and TDAnalytics is left
        // uninitialised.
        if (!isSupportThinking()) {
            return;
        }
        TDAnalytics.init(TDConfig.getInstance(context, getThinkingAppId(), getThinkingServerUrl()));
    }


    /**
     * set login account ID, where [accountId] is your server userID.
     * @param accountId server userID
     */
    public static void setLoginAccountId(String accountId) {
        if (!isSupportThinking()) {
            return;
        }
        TDAnalytics.login(accountId);

        // After login the account id is also exposed as the saveId dynamic super property, so
        // events tracked later carry it.
        Map<String, Object> propertyMap = new HashMap<>();
        propertyMap.put("saveId", accountId);
        setDynamicGlobalProperties(propertyMap);
    }

    /**
     * logout user account
     */
    public static void logout() {
        if (!isSupportThinking()) {
            return;
        }
        TDAnalytics.logout();
    }

    /**
     * send custom event
     * @param eventName event name(event type)
     * @param properties event properties(attribute)
     */
    public static void sendNormalCustomEvent(String eventName, Map<String, Object> properties) {
        // NORMAL tracking uses no event id, so null is passed.
        sendCustomEvent(eventName, properties, null, EventType.NORMAL);
    }

    /**
     * send once custom event
     * @param eventName event name(event type)
     * @param properties event properties(attribute)
     * @param firstCheckId event identity
     */
    public static void sendOnceCustomEvent(String eventName, Map<String, Object> properties, String firstCheckId) {
        // A null firstCheckId leaves the once-model without a check id set.
        sendCustomEvent(eventName, properties, firstCheckId, EventType.ONCE);
    }

    /**
     *send update enable custom event
     * @param eventName event name(event type)
     * @param properties event properties(attribute)
     * @param eventId event identity
     */
    public static void sendUpdateEnableCustomEvent(String eventName, Map<String, Object> properties, String eventId) {
        // eventId is handed unchanged to the updatable model's constructor.
        sendCustomEvent(eventName, properties, eventId, EventType.UPDATE);
    }

    /**
     * send write enable custom event
     * @param eventName event name(event type)
     * @param properties event properties(attribute)
     * @param eventId event identity
     */
    public static void sendWriteEnableCustomEvent(String eventName, Map<String, Object> properties, String eventId) {
        // eventId is handed unchanged to the overwritable model's constructor.
        sendCustomEvent(eventName, properties, eventId, EventType.WRITE);
  }

    /**
     * set static global properties
     * @param propertyMap global properties
     */
    public static void setStaticGlobalProperties(Map<String, Object> propertyMap) {
        if (!isSupportThinking()) {
            return;
        }
        TDAnalytics.setSuperProperties(JsonUtil.mapToJson(propertyMap));
    }

    /**
     * remove a static global properties
     * @param propertyKey property key, global properties for this key, will be remove
     */
    public static void removeStaticGlobalProperty(String propertyKey) {
        TDAnalytics.unsetSuperProperty(propertyKey);
    }

    /**
     * clear static global properties
     */
    public static void clearStaticGlobalProperties() {
        if (!isSupportThinking()) {
            return;
        }
        TDAnalytics.clearSuperProperties();
    }

    /**
     * get static global properties
     * @return global properties
     */
    public static Map<String, Object> getStaticGlobalProperties() {
        // Returns null when tracking is not configured but an empty map when it is configured and
        // has no super properties, so callers can tell the two apart.
        if (!isSupportThinking()) {
            return null;
        }
        Map<String, Object> resultMap = new HashMap<>();
        JSONObject superPropertyJSON = TDAnalytics.getSuperProperties();
        if (superPropertyJSON != null && superPropertyJSON.length() > 0) {
            Iterator<String> keys = superPropertyJSON.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // A key whose lookup throws is skipped, so one bad entry does not drop the rest.
                try {
                    resultMap.put(key, superPropertyJSON.get(key));
                } catch (Exception e) {
                    continue;
                }
            }
        }
        return resultMap;
    }

    /**
     * set dynamic global properties
     * @param propertyMap global properties
     */
    public static void setDynamicGlobalProperties(final Map<String, Object> propertyMap) {
        // The handler keeps a reference to propertyMap and converts it each time it is asked, so
        // later changes to that same map show up in later events.
        TDAnalytics.setDynamicSuperProperties(new TDAnalytics.TDDynamicSuperPropertiesHandler() {
            @Override
            public JSONObject getDynamicSuperProperties() {
                return JsonUtil.mapToJson(propertyMap);
            }
        });
    }

    /**
     * Set user property, attribute will cover
     * @param map user properties
     */
    public static void userSet(Map<String, Object> map) {
        TDAnalytics.userSet(JsonUtil.mapToJson(map));
    }

    /**
     * Set user property and set once,Set the user attribute while ignoring the attribute that already exists, and the old attribute will not be overwritten
     * @param map user properties
     */
    public static void userSetOnce(Map<String, Object> map) {
        TDAnalytics.userSetOnce(JsonUtil.mapToJson(map));
    }


    /**
     * add a user property
     * @param map user properties
     */
    public static void userAdd(Map<String, Object> map) {
        TDAnalytics.userAdd(JsonUtil.mapToJson(map));
    }

    /**
     * remove user properties
     * @param map user property names
     */
    public static void userUnset(String[] map) {
        TDAnalytics.userUnset(map);
    }

    /**
     * delete this user
     */
    public static void userDelete() {
        TDAnalytics.userDelete();
    }

    /**
     * append user property
     * @param map user properties
     */
    public static void userAppend(Map<String, Object> map) {
        TDAnalytics.userAppend(JsonUtil.mapToJson(map));
    }

    /**
     * append unique user property values
     * @param map user properties
     */
    public static void userUniqAppend(Map<String, Object> map) {
        TDAnalytics.userUniqAppend(JsonUtil.mapToJson(map));
    }

    private static void sendCustomEvent(String eventName, Map<String, Object> properties, String eventId, EventType eventType) {
        if (!isSupportThinking()) {
            return;
        }
        JSONObject jsonObject = null;
        // A null or empty properties map leaves jsonObject null, and that null is what the track
        // call receives.
        if (properties != null && properties.size() > 0) {
            jsonObject = new JSONObject();
            Set<String> keySet = properties.keySet();
            for (String key:keySet) {
                // A value JSONObject rejects is dropped silently, and the remaining keys are still
                // copied.
                try {
                    jsonObject.put(key, properties.get(key));
                } catch (JSONException e) {
                }
            }
        }
        if (eventType == EventType.NORMAL) {
            TDAnalytics.track(eventName, jsonObject);
        } else if (eventType == EventType.ONCE) {
            TDFirstEventModel model = new TDFirstEventModel(eventName, jsonObject);
            // Without an id the model is tracked with only the name and properties.
            if (eventId != null) {
                model.setFirstCheckId(eventId);
            }
            TDAnalytics.track(model);
        } else if (eventType == EventType.UPDATE) {
            TDAnalytics.track(new TDUpdatableEventModel(eventName, jsonObject, eventId));
        } else if (eventType == EventType.WRITE) {
            TDAnalytics.track(new TDOverWritableEventModel(eventName, jsonObject, eventId));
        }
    }

    /**
     * Both config values must be non-empty; either one missing turns off every guarded method in
     * this class.
     */
    public static boolean isSupportThinking() {
        return !TextUtils.isEmpty(getThinkingAppId()) && !TextUtils.isEmpty(getThinkingServerUrl());
    }

    /**
     * Read from config on every call, not cached, so a changed config applies to the next call.
     */
    private static String  getThinkingAppId() {
        return SDKConfigManager.getInstance().getStringConfig("thinking_appid", GlobalContextHolder.get());
    }

    private static String getThinkingServerUrl() {
        return SDKConfigManager.getInstance().getStringConfig("thinking_serverUrl", GlobalContextHolder.get());
    }
}
