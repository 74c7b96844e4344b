/*
 * Holds the result of a QIANGUO login. It carries either the uid, token and user name returned by
 * the login, or, through the boolean constructor, a marker whose cancel flag tells the login task
 * the user backed out, with every other field left null. The uid serves as account id and the
 * token as account token, and only uid and token are sent as login parameters.
 */
package com.branelin.sdk.qianguo;

import com.branelin.sdk.login.BaseAdditionAccount;

import org.json.JSONException;
import org.json.JSONObject;

public class QianGuoAccount extends BaseAdditionAccount<String>
{
    private String uid;
    private String token;
    private String userName;
    private boolean cancel;

    public boolean isCancel() {
        return cancel;
    }

    public QianGuoAccount(String uid, String token, String userName) {
        this.uid = uid;
        this.token = token;
        this.userName = userName;

    }

    public QianGuoAccount(boolean cancel)
    {
        this.cancel = cancel;
    }

    @Override
    public AccountType getAccountType() {
        return AccountType.ACCOUNT_TYPE_QIANGUO;
    }

    @Override
    public String getAccountToken()
    {
        return token;
    }

    @Override
    public JSONObject getLoginParams() {
        // With org.json, putting a null value removes the key, so a cancel marker yields an empty
        // object; the keys are constants, so the JSONException branch is not expected to run.
        JSONObject jsonObject = new JSONObject();
        try
        {
            jsonObject.put("uid", uid);
            jsonObject.put("token", token);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public String getAccountId()
    {
        return uid;
    }

    @Override
    public String getNickName()
    {
        return userName;
    }

    @Override
    public String getAuthorizeType()
    {
        return "QIANGUO_AUTH";
    }
}
