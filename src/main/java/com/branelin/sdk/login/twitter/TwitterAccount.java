/*
 * Holds an authorized Twitter session as the SDK's addition account: the OAuth token and secret,
 * the screen name and the numeric user id as text. The user id serves as the account id and the
 * token as the account token; token and secret are sent in the login params.
 */
package com.branelin.sdk.login.twitter;

import com.branelin.sdk.login.BaseAdditionAccount;

import org.json.JSONException;
import org.json.JSONObject;

public class TwitterAccount extends BaseAdditionAccount<String> {
    private String token;
    private String tokenSecret;
    private String userName;
    private String userId;

    public TwitterAccount(String token, String tokenSecret, String userName, String userId) {
        this.token = token;
        this.tokenSecret = tokenSecret;
        this.userName = userName;
        this.userId = userId;
    }

    @Override
    public AccountType getAccountType() {
        return AccountType.ACCOUNT_TYPE_TWITTER;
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
            params.put("token_secret", tokenSecret);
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
        return userName;
    }

    @Override
    public String getAuthorizeType() {
        return AuthType.TWITTER_AUTH;
    }
}
