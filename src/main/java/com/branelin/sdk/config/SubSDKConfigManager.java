/*
 * A process-wide singleton subclass of the core SDKConfigManager. It builds the same SDK,
 * publisher and identity payloads as the deprecated static class in this package, but uses the
 * inherited instance getters getStringConfig, getFinalDistributor and getPropertyContent. The
 * private constructor and holder class keep it to the one instance returned by getInstance.
 */
package com.branelin.sdk.config;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubSDKConfigManager extends com.valderia.core.config.SDKConfigManager {

    private static class Instance {
        static SubSDKConfigManager instance = new SubSDKConfigManager();
    }

    public static SubSDKConfigManager getInstance() {
        return SubSDKConfigManager.Instance.instance;
    }

    private SubSDKConfigManager() {

    }

    /**
     * The same one-element array of name and version as the static getSdkInfoParamJson.
     */
    public JSONArray getSdkInfoParamJson() {
        JSONArray sdkInfoJson = new JSONArray();
        Map<String, Object> map = new HashMap();
        map.put("name", "BRANELIN_SDK");
        map.put("version", "3.12.42");
        sdkInfoJson.put(new JSONObject(map));
        return sdkInfoJson;
    }

    public JSONObject getPublishInfoJson(Context context) {
        Map<String, Object> map = new HashMap();
        map.put("publisher", getStringConfig("publisher", context));
        map.put("distributor", getFinalDistributor(context));
        return new JSONObject(map);
    }

    /**
     * A failed put is only printed, so the returned object may be missing the later fields.
     */
    public JSONObject getSDKInfoJson(Context context) {
        JSONObject json = new JSONObject();
        try {
            json.put("game_id", getStringConfig("game_id", context));
            json.put("publisher", getStringConfig("publisher", context));
            json.put("distributor", getFinalDistributor(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Serializes the whole config object as loaded by the parent class.
     */
    public String getOriginSDKInfoByJson(Context context) {
        return getPropertyContent(context).toString();
    }
}
