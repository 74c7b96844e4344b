/*
 * The device description the SDK server gets with app init, logins and task-start events: puid,
 * Android id, brand, model, OS and version, and the locale. A null context gives an empty object.
 */
package com.branelin.sdk.config;

import android.content.Context;
import android.os.Build;

import com.valderia.core.utils.device.FingerInfo;
import com.valderia.core.utils.device.Puid;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceConfigManager {
    private static final DeviceConfigManager instance = new DeviceConfigManager();

    private DeviceConfigManager() {
    }

    public static DeviceConfigManager getInstance() {
        return instance;
    }

    public JSONObject getCommonDeviceInfoParamJson(Context context) {
        JSONObject json = new JSONObject();
        if (context == null) {
            return json;
        }
        try {
            FingerInfo fingerInfo = FingerInfo.getFinger(context);
            json.put("puid", Puid.getPuid(context));
            json.put("android_id", fingerInfo.getAndroid_id(context));
            json.put("brand", fingerInfo.getBrand());
            json.put("model", fingerInfo.getModel());
            json.put("os", "android");
            json.put("os_version", Build.VERSION.RELEASE);
            json.put("locale", Locale.getDefault().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
