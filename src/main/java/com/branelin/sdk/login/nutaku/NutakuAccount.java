/*
 * Holds the result of a Nutaku login in the shape the base addition-account type expects. The user
 * id and nickname are returned as given, and the auth code leaves this object only through
 * getLoginParams, under the key nutakuAuthCode.
 */
package com.branelin.sdk.login.nutaku;

import com.branelin.sdk.login.BaseAdditionAccount;

import org.json.JSONException;
import org.json.JSONObject;

public class NutakuAccount extends BaseAdditionAccount<String> {

    private String userId;
    private String nutakuAuthCode;
    private String nickName;

    /**
     * NutakuLoginManager passes values in this order (id, nickname, code), read from the JSON
     * string its login flow builds.
     */
    public NutakuAccount(String userId, String nickName, String nutakuAuthCode) {
        this.userId = userId;
        this.nutakuAuthCode = nutakuAuthCode;
        this.nickName = nickName;
    }

    @Override
    public AccountType getAccountType() {
        return AccountType.ACCOUNT_TYPE_NUTAKU;
    }

    @Override
    public String getAccountToken() {
        return "";
    }

    @Override
    public JSONObject getLoginParams() {
        JSONObject params = new JSONObject();
        try {
            params.put("nutakuAuthCode", nutakuAuthCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    @Override
    public String getAccountId() {
        return userId;
    }

    @Override
    public String getNickName() {
        return nickName;
    }

    @Override
    public String getAuthorizeType() {
        return "NUTAKU_AUTH";
    }

}
