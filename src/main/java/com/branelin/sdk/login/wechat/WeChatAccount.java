/*
 * Holds the result of a WeChat authorisation, an authorisation code and a device puid, and
 * presents it through the base account API. forceLink, userVerify and authCode are passed straight
 * to base-class setters.
 */
package com.branelin.sdk.login.wechat;

import com.branelin.sdk.login.BaseAdditionAccount;

import org.json.JSONException;
import org.json.JSONObject;

public class WeChatAccount extends BaseAdditionAccount<String> {
    private String code;
    private String puid;

    public WeChatAccount(String code,boolean forceLink,boolean userVerify,String authCode,String puid) {
        this.code = code;
        this.puid = puid;
        this.setForceLink(forceLink);
        this.setUserVerify(userVerify);
        this.setAuthCode(authCode);
    }

    @Override
    public AccountType getAccountType() {
        return AccountType.ACCOUNT_TYPE_WECHAT;
    }

    @Override
    public String getAccountToken() {
        // No token is kept, so this always returns an empty string.
        return "";
    }

    @Override
    public JSONObject getLoginParams() {
        JSONObject params = new JSONObject();
        // A null code leaves the returned object empty instead of null; for example, code null
        // gives {}.
        if(code != null){
            params = new JSONObject();
            try {
                params.put("code", code);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return  params;
    }

    public String getCode() {
        return code;
    }

    @Override
    public String getAccountId() {
        // The account id is the puid handed to the constructor.
        return puid;
    }

    @Override
    public String getNickName() {
        return "";
    }

    @Override
    public String getAuthorizeType() {
        return "WECHAT_AUTH";
    }
}
