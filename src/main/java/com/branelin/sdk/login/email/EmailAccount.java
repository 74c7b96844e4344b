/*
 * The email channel's account, built from the email start info: the address is the account id.
 * With an emailed code it authorizes with EMAIL_CODE_AUTH, otherwise with EMAIL_PASSWORD_AUTH; a
 * password is sent as MD5 of password + salt, like the account channel's. The start info's force
 * flag, user-verify flag and auth code are copied onto the account.
 */
package com.branelin.sdk.login.email;

import com.valderia.core.utils.encrypt.MD5Util;
import com.valderia.core.utils.text.StringUtil;
import com.branelin.sdk.commond.Info.EmailAuthCodeStartInfo;
import com.branelin.sdk.login.BaseAdditionAccount;

import org.json.JSONException;
import org.json.JSONObject;

public class EmailAccount extends BaseAdditionAccount<String> {
    private final String email;
    private final String code;
    private final String password;

    public EmailAccount(EmailAuthCodeStartInfo startInfo) {
        this.email = startInfo == null ? null : startInfo.getEmail();
        this.code = startInfo == null ? null : startInfo.getCode();
        this.password = startInfo == null ? null : startInfo.getPwd();
        if (startInfo != null) {
            setForceLink(startInfo.isForceLink());
            setUserVerify(startInfo.isUserVerify());
            setAuthCode(startInfo.getAuthCode());
        }
    }

    @Override
    public AccountType getAccountType() {
        return AccountType.ACCOUNT_TYPE_EMAIL;
    }

    @Override
    public String getAccountToken() {
        return email;
    }

    @Override
    public JSONObject getLoginParams() {
        JSONObject params = new JSONObject();
        try {
            params.put("email", email);
            if (!StringUtil.isBlank(code)) {
                params.put("code", code);
            }
            if (!StringUtil.isBlank(password)) {
                params.put("password", MD5Util.getMD5String(password + "YOUR_PASSWORD_SALT"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    @Override
    public String getAccountId() {
        return email;
    }

    @Override
    public String getNickName() {
        return email;
    }

    @Override
    public String getEmail() {
        return email;
    }

    @Override
    public String getAuthorizeType() {
        return StringUtil.isBlank(code) ? AuthType.EMAIL_PASSWORD_AUTH : AuthType.EMAIL_CODE_AUTH;
    }
}
