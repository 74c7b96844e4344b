/*
 * Holds the phone-binding flags enable and force plus a showPath string, read from and written to
 * JSON. fromJson never throws and falls back to the field defaults.
 */
package com.branelin.sdk.bean;

import android.text.TextUtils;

import com.IPublic;

import org.json.JSONObject;

public class TapTapBindPhoneInfo implements IPublic {
    private boolean enable;
    private boolean force;
    private String showPath = "";

    public String getShowPath() {
        return showPath;
    }

    public void setShowPath(String showPath) {
        this.showPath = showPath;
    }

    public boolean isForce() {
        return force;
    }

    public void setForce(boolean force) {
        this.force = force;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public static TapTapBindPhoneInfo fromJson(String json) {
        TapTapBindPhoneInfo info = new TapTapBindPhoneInfo();
        // TextUtils.isEmpty also covers null, so both null and empty input return both flags false
        // and showPath as initialized.
        if (TextUtils.isEmpty(json)) {
            return info;
        }
        JSONObject jsonObject = null;
        // Malformed JSON is swallowed and leaves jsonObject null, so the result is the same as for
        // empty input.
        try {
            jsonObject = new JSONObject(json);
        } catch (Exception ignore) {
        }

        if (jsonObject != null) {
            // Once the object parses, all three fields are overwritten, so a key missing from
            // valid JSON still replaces the initial value with the opt default.
            info.setEnable(jsonObject.optBoolean("enable"));
            info.setForce(jsonObject.optBoolean("force"));
            info.setShowPath(jsonObject.optString("showPath"));
        }

        return info;
    }

    public String toJson() {
        JSONObject result = new JSONObject();
        // Exceptions are ignored, so the output may be incomplete, but the call never throws.
        try {
            result.put("showPath", getShowPath());
            result.put("force", isForce());
            result.put("enable", isEnable());
        } catch (Exception ignored) {
        }
        return result.toString();
    }
}
