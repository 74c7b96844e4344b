/*
 * Parses a JSON string once, in the constructor, by reading three strings from its nested
 * "setting" object, and exposes them through getters; there are no setters, so the values stay
 * fixed after construction.
 */
package com.ralradex.push.core.network.commond.info;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK初始化信息类，用于解析SDK初始化所需信息
 */
public class SdkInitInfo {
    private String accessToken;  // 访问令牌
    private String deviceId;     // 设备ID
    private String url;          // 接口地址

    /**
     * 构造函数，解析JSON格式的SDK初始化信息
     * @param jsonData JSON格式的SDK初始化信息
     * @throws JSONException 当JSON解析失败时抛出
     */
    public SdkInitInfo(String jsonData) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonData);
        // A missing or non-object "setting" key makes getJSONObject throw JSONException, so
        // construction fails rather than yielding empty fields.
        JSONObject settingObject = jsonObject.getJSONObject("setting");

        // Each getString throws if its key is absent, so an instance only exists with all three
        // values read.
        this.accessToken = settingObject.getString("accessToken");
        this.deviceId = settingObject.getString("deviceId");
        this.url = settingObject.getString("url");
    }

    /**
     * 获取访问令牌
     * @return accessToken
     */
    public String getAccessToken() {
        return accessToken;
    }

    /**
     * 获取设备ID
     * @return 设备ID
     */
    public String getDeviceId() {
        return deviceId;
    }

    /**
     * 获取接口地址
     * @return URL
     */
    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return "SdkInitInfo{" +
                "accessToken='" + accessToken + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", url='" + url + '\'' +
                '}';
    }
}
