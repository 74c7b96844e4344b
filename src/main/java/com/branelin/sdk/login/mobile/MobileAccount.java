/*
 * The mobile channel's account, built from the mobile start info: the phone number is the account
 * id. A one-click login authorizes with MOBILE_ONE_CLICK_AUTH, a login by SMS code (selCode) with
 * MOBILE_AUTH and one by password with MOBILE_PASSWORD_AUTH; a password is sent as MD5 of
 * password + salt. The start info's force flag, user-verify flag and auth code are copied onto the
 * account.
 */
package com.branelin.sdk.login.mobile;

import com.valderia.core.utils.encrypt.MD5Util;
import com.valderia.core.utils.text.StringUtil;
import com.branelin.sdk.commond.Info.MobileAuthCodeStartInfo;
import com.branelin.sdk.login.BaseAdditionAccount;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileAccount extends BaseAdditionAccount<String> {
    private final String phoneNumber;
    private final String code;
    private final String password;
    private final boolean selCode;
    private final boolean oneClick;

    public MobileAccount(MobileAuthCodeStartInfo startInfo) {
        this.phoneNumber = startInfo == null ? null : startInfo.getPhoneNumber();
        this.code = startInfo == null ? null : startInfo.getCode();
        this.password = startInfo == null ? null : startInfo.getPwd();
        this.selCode = startInfo != null && startInfo.getSelCode();
        this.oneClick = startInfo != null && startInfo.getIsOneClickLogin();
        if (startInfo != null) {
            setForceLink(startInfo.isForceLink());
            setUserVerify(startInfo.isUserVerify());
            setAuthCode(startInfo.getAuthCode());
        }
    }

    @Override
    public AccountType getAccountType() {
        return AccountType.ACCOUNT_TYPE_MOBILE;
    }

    @Override
    public String getAccountToken() {
        return phoneNumber;
    }

    @Override
    public JSONObject getLoginParams() {
        JSONObject params = new JSONObject();
        try {
            params.put("phone_number", phoneNumber);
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
        return phoneNumber;
    }

    @Override
    public String getNickName() {
        return phoneNumber;
    }

    @Override
    public String getAuthorizeType() {
        if (oneClick) {
            return AuthType.MOBILE_ONE_CLICK_AUTH;
        }
        return selCode ? AuthType.MOBILE_AUTH : AuthType.MOBILE_PASSWORD_AUTH;
    }
}
