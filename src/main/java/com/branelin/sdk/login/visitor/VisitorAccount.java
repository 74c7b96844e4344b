/*
 * The visitor (guest) channel's account: the visitor id VisitorLoginManager chose is the account
 * id and is sent as tourist_id, with the device's puid beside it; it authorizes with
 * TOURIST_AUTH.
 */
package com.branelin.sdk.login.visitor;

import android.content.Context;

import com.valderia.core.utils.device.Puid;
import com.branelin.sdk.login.BaseAdditionAccount;

import org.json.JSONException;
import org.json.JSONObject;

public class VisitorAccount extends BaseAdditionAccount<String> {
    private final String visitorId;
    private final String deviceId;

    public VisitorAccount(Context context, String visitorId) {
        this.visitorId = visitorId;
        this.deviceId = context == null ? "" : Puid.getPuid(context);
    }

    @Override
    public AccountType getAccountType() {
        return AccountType.ACCOUNT_TYPE_VISITOR;
    }

    @Override
    public String getAccountToken() {
        return visitorId;
    }

    @Override
    public JSONObject getLoginParams() {
        JSONObject params = new JSONObject();
        try {
            params.put("tourist_id", visitorId);
            params.put("device_id", deviceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    @Override
    public String getAccountId() {
        return visitorId;
    }

    @Override
    public String getNickName() {
        return "";
    }

    @Override
    public String getAuthorizeType() {
        return AuthType.VISITOR_AUTH;
    }
}
