/*
 * Wraps a device id as a custom-service login account: the id is both the account id and the only
 * login parameter, while the token and nickname are null.
 */
package com.branelin.sdk.login.customsvc;

import com.branelin.sdk.login.BaseAdditionAccount;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomSVCAccount extends BaseAdditionAccount<String> {

    private String device_id;

    public CustomSVCAccount(String device_id) {
        this.device_id = device_id;
    }

    @Override
    public AccountType getAccountType() {
        return AccountType.ACCOUNT_TYPE_CUSTOM_SVC;
    }

    @Override
    public JSONObject getLoginParams() {
        JSONObject params = new JSONObject();
        try {
            // If put throws, the error is printed and the object is returned without device_id.
            params.put("device_id", device_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    @Override
    public String getAccountId() {
        return device_id;
    }

    @Override
    public String getAuthorizeType() {
        return "CUSTOM_SVC_AUTH";
    }

    @Override
    public String getAccountToken() {
        // This login type has no token, so callers get null here and from getNickName.
        return null;
    }

    @Override
    public String getNickName() {
        return null;
    }


}
