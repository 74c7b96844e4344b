/*
 * A signed-in HUAWEI ID as the SDK's addition account: the open id serves as the account id, the
 * ID token as the account token, and both are sent in the login params.
 */
package com.branelin.sdk.login.hms;

import com.branelin.sdk.login.BaseAdditionAccount;

import org.json.JSONException;
import org.json.JSONObject;

public class HmsAccount extends BaseAdditionAccount<String> {
    private String openId;
    private String idToken;
    private String nickName;

    public HmsAccount(String openId, String idToken, String nickName) {
        this.openId = openId;
        this.idToken = idToken;
        this.nickName = nickName;
    }

    @Override
    public AccountType getAccountType() {
        return AccountType.ACCOUNT_TYPE_HMS;
    }

    @Override
    public String getAccountToken() {
        return idToken;
    }

    @Override
    public JSONObject getLoginParams() {
        JSONObject params = new JSONObject();
        try {
            params.put("open_id", openId);
            params.put("id_token", idToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    @Override
    public String getAccountId() {
        return openId;
    }

    @Override
    public String getNickName() {
        return nickName;
    }

    @Override
    public String getAuthorizeType() {
        return AuthType.ACCOUNT_HUAWEI_AUTH;
    }
}
