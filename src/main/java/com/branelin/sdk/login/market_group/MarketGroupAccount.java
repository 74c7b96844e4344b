/*
 * A user of the market group platform (the group SDK that serves the HUAWEI_CN channel) as the
 * SDK's addition account. The platform's open id serves as the account id and its token as the
 * account token; both are sent in the login params, under the HUAWEI authorize type, the only
 * market group channel.
 */
package com.branelin.sdk.login.market_group;

import com.branelin.sdk.login.BaseAdditionAccount;

import org.json.JSONException;
import org.json.JSONObject;

public class MarketGroupAccount extends BaseAdditionAccount<String> {
    private String openId;
    private String token;
    private String nickName;

    public MarketGroupAccount(String openId, String token, String nickName) {
        this.openId = openId;
        this.token = token;
        this.nickName = nickName;
    }

    @Override
    public AccountType getAccountType() {
        return AccountType.ACCOUNT_TYPE_MARKET_GROUP;
    }

    @Override
    public String getAccountToken() {
        return token;
    }

    @Override
    public JSONObject getLoginParams() {
        JSONObject params = new JSONObject();
        try {
            params.put("open_id", openId);
            params.put("token", token);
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
