/*
 * Holds one vivo sign-in result, an auth token and an openid, and turns it into the login
 * parameters the base account type asks for. The app id is static, so setAppId affects every
 * instance and must run before getLoginParams if the parameters are to carry it.
 */
package com.branelin.sdk.login.vivoNet;

import com.branelin.sdk.login.BaseAdditionAccount;

import org.json.JSONException;
import org.json.JSONObject;

public class VivoNetAccount extends BaseAdditionAccount<String> {
    String id;
    String token;
    /**
     * Shared by all accounts, and stays empty until setAppId is called.
     */
    static String appid = "";

    public static void setAppId(String id) {
        appid = id;
    }

    public static String getAppId() {
        return appid;
    }

    public VivoNetAccount(String accessToken, String id) {
        this.token = accessToken;
        this.id = id;
    }

    @Override
    public AccountType getAccountType() {
        return AccountType.ACCOUNT_TYPE_VIVO_NET;
    }

    @Override
    public String getAccountToken() {
        return token;
    }

    @Override
    public JSONObject getLoginParams() {
        // A null or empty token yields null instead of an empty object; for example, token ""
        // returns null. Any other token gives authtoken plus the shared appId.
        if (token != null && token.length() > 0) {
            JSONObject params = new JSONObject();
            try {
                params.put("authtoken", token);
                params.put("appId", appid);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return params;
        }
        return null;
    }

    @Override
    public String getAccountId() {
        return id;
    }

    @Override
    public String getAuthorizeType() {
        return "VIVO_NET_AUTH";
    }

    @Override
    public String getNickName() {
        return null;
    }
}
