/*
 * Holds the result of an OPPO game-center login: the URL-encoded token and the ssoid that
 * OppoNetLoginManager reads from doGetTokenAndSsoid. The ssoid serves as the account id and the
 * token as the account token; both are sent in the login params.
 */
package com.branelin.sdk.login.oppoNet;

import com.branelin.sdk.login.BaseAdditionAccount;

import org.json.JSONException;
import org.json.JSONObject;

public class OppoNetAccount extends BaseAdditionAccount<String> {
    private String token;
    private String ssoid;

    public OppoNetAccount(String token, String ssoid) {
        this.token = token;
        this.ssoid = ssoid;
    }

    @Override
    public AccountType getAccountType() {
        return AccountType.ACCOUNT_TYPE_OPPO_NET;
    }

    @Override
    public String getAccountToken() {
        return token;
    }

    @Override
    public JSONObject getLoginParams() {
        JSONObject params = new JSONObject();
        try {
            params.put("token", token);
            params.put("ssoid", ssoid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    @Override
    public String getAccountId() {
        return ssoid;
    }

    @Override
    public String getNickName() {
        return null;
    }

    @Override
    public String getAuthorizeType() {
        return AuthType.OPPO_NET_AUTH;
    }
}
