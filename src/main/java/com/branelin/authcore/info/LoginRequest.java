/*
 * What every login request carries besides its channel's own input: whether the server may create
 * a new account (false until setCreateAccount), the inviter's active code, whether the login only
 * asks for user verification, and the auth code of an earlier verification. BranelinSDKLoginManager
 * copies these onto the login task's start info.
 */
package com.branelin.authcore.info;

import com.IPublic;

public class LoginRequest implements IPublic {
    private boolean createAccount;
    private String activeCode;
    private boolean userVerify;
    private String authCode;

    public boolean isCreateAccount() {
        return createAccount;
    }

    public void setCreateAccount(boolean createAccount) {
        this.createAccount = createAccount;
    }

    public String getActiveCode() {
        return activeCode;
    }

    public void setActiveCode(String activeCode) {
        this.activeCode = activeCode;
    }

    public boolean isUserVerify() {
        return userVerify;
    }

    public void setUserVerify(boolean userVerify) {
        this.userVerify = userVerify;
    }

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }
}
