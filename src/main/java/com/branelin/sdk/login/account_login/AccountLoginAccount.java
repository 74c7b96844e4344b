/*
 * Describes an account-and-password login as a BaseAdditionAccount. The account string serves as
 * both the account id and the token. getLoginParams builds the JSON login body, which carries an
 * MD5 of the password joined with a fixed salt constant. The customAccount flag picks the
 * authorize type and decides whether email and the register marker are sent.
 */
package com.branelin.sdk.login.account_login;

import com.valderia.core.utils.encrypt.MD5Util;
import com.valderia.core.utils.text.StringUtil;
import com.branelin.sdk.login.BaseAdditionAccount;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountLoginAccount extends BaseAdditionAccount<String> {

    private String account;
    private String password;
    private String email;
    private boolean register;
    private boolean customAccount;
    public AccountLoginAccount(String account,String password, String email, boolean register, boolean customAccount) {
        this.account = account;
        this.password = password;
        this.email = email;
        this.register = register;
        this.customAccount = customAccount;
    }

    @Override
    public AccountType getAccountType() {
        return AccountType.ACCOUNT_TYPE_ACCOUNT;
    }

    @Override
    public String getAccountToken() {
        return account;
    }

    @Override
    public JSONObject getLoginParams() {
        JSONObject object = new JSONObject();
        // A blank password yields an empty object, so email and register are also left out, even
        // for a custom account.
        if(!StringUtil.isBlank(password)) {
            try {
                // the password is sent as MD5 of password + salt
                object.put("password", MD5Util.getMD5String(password + "YOUR_PASSWORD_SALT"));
                // Only custom accounts send email. The register key is added as "1" only when both
                // flags are true; otherwise it is absent.
                if (customAccount) {
                    object.put("email", email);
                    if (register)
                        object.put("register", "1");
                }
            } catch (JSONException e) {
            }
        }
        return object;
    }

    @Override
    public String getAccountId() {
        return account;
    }

    @Override
    public String getNickName() {
        return "";
    }

    @Override
    public String getAuthorizeType() {
        return customAccount ? "LOGIN_NAME_PASSWD_AUTH" : "ACCOUNT_PASSWD_AUTH";
    }


}
