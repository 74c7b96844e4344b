/*
 * A QooApp user (uid, name, avatar) wrapped as an addition account. The uid serves as the account
 * id and the name as the nickname. All three values are sent in the login params JSON, while the
 * account token is an empty string.
 */
package com.branelin.sdk.login.qooapp;

import com.branelin.sdk.login.BaseAdditionAccount;

import org.json.JSONException;
import org.json.JSONObject;

public class QooAppAccount extends BaseAdditionAccount<String> {
    private String qooUid;
    private String name;
    private String avatar;

    public QooAppAccount(String qooUid, String name, String avatar) {
        this.qooUid = qooUid;
        this.name = name;
        this.avatar = avatar;
    }

    @Override
    public AccountType getAccountType() {
        return AccountType.ACCOUNT_TYPE_QOOAPP;
    }

    @Override
    public String getAccountToken() {
        return "";
    }

    @Override
    public JSONObject getLoginParams() {
        // With Android's org.json, putting a null value removes the key, so a null field is simply
        // left out of the params.
        JSONObject jo = new JSONObject();
        try {
            jo.put("qooUid", qooUid);
            jo.put("name", name);
            jo.put("avatar", avatar);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo;
    }

    @Override
    public String getAccountId() {
        return qooUid;
    }

    @Override
    public String getNickName() {
        return name;
    }

    @Override
    public String getAuthorizeType() {
        return "QOOAPP_AUTH";
    }
}
