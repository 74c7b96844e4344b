/*
 * The device channel's account: the device's puid is both the account id and the one login
 * parameter (device_id); it authorizes with the default DEVICE_AUTH.
 */
package com.branelin.sdk.login.device;

import com.branelin.sdk.login.BaseAdditionAccount;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceAccount extends BaseAdditionAccount<String> {
    private final String deviceId;

    public DeviceAccount(String deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public AccountType getAccountType() {
        return AccountType.ACCOUNT_TYPE_DEVICE;
    }

    @Override
    public String getAccountToken() {
        return deviceId;
    }

    @Override
    public JSONObject getLoginParams() {
        JSONObject params = new JSONObject();
        try {
            params.put("device_id", deviceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    @Override
    public String getAccountId() {
        return deviceId;
    }

    @Override
    public String getNickName() {
        return "";
    }
}
