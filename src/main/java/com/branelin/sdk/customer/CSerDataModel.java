/*
 * The data the customer service page works with. createSDKInfoByJSON builds what the page asks for
 * through getSDKInfo: the signed-in account (uid, session token, the email the player signed in
 * with), the request headers the SDK sends to its servers (game id, device id, locale ...), the
 * device and package info, the game's custom parameters and whether the page should open on a
 * transit page of a given type. parseAndLogSDKEvents logs an event the page reports, its JSON
 * parameters turned into the event's parameter map.
 */
package com.branelin.sdk.customer;

import android.app.Activity;
import android.content.res.Configuration;

import com.valderia.core.network.HeaderManager;
import com.valderia.core.utils.LogUtil;
import com.branelin.authcore.BranelinSDKAccessToken;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.sdk.config.DeviceConfigManager;
import com.branelin.sdk.config.GameConfigManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class CSerDataModel {

    private CSerDataModel() {
    }

    static JSONObject createSDKInfoByJSON(Activity activity, boolean showTransitPage, String transitPageType) {
        JSONObject object = new JSONObject();
        try {
            BranelinSDKAccessToken token = BranelinSDKAccessToken.currentAccessToken();
            object.put("uid", token == null ? "" : token.getUid());
            object.put("session_token", token == null ? "" : token.getSessionToken());
            object.put("email", CSerManager.email == null ? "" : CSerManager.email);
            object.put("headers", new JSONObject(HeaderManager.getInstance().getHeadersMap()));
            object.put("device_info", DeviceConfigManager.getInstance().getCommonDeviceInfoParamJson(activity));
            object.put("package_info", GameConfigManager.getInstance().getPackageInfoJson(activity));
            object.put("custom_params", new JSONObject(CSerManager.customMap == null
                    ? new HashMap<String, String>() : CSerManager.customMap));
            object.put("orientation", activity.getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_LANDSCAPE ? "landscape" : "portrait");
            object.put("show_transit_page", showTransitPage);
            object.put("transit_page_type", transitPageType == null ? "" : transitPageType);
        } catch (JSONException e) {
            LogUtil.e("CSerDataModel---createSDKInfoByJSON error:" + e);
        }
        return object;
    }

    static void parseAndLogSDKEvents(String eventName, String eventParams) {
        Map<String, Object> params = new HashMap<>();
        if (eventParams != null && eventParams.trim().length() > 0) {
            try {
                JSONObject json = new JSONObject(eventParams);
                Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    params.put(key, json.opt(key));
                }
            } catch (JSONException e) {
                LogUtil.e("CSerDataModel---event params are not JSON:" + eventParams);
            }
        }
        BranelinSDKEvents.logCustomEvent(eventName, params);
    }
}
