/*
 * Request of an account-and-password login: the account name, the password, and whether the name
 * is a custom login name chosen by the player (LOGIN_NAME_PASSWD_AUTH) rather than an SDK account
 * (ACCOUNT_PASSWD_AUTH). The create flag and active code come from LoginRequest.
 */
package com.branelin.authcore.info;

public class LoginWithAccountRequest extends LoginRequest {
    private final String account;
    private final String password;
    private final boolean customAccount;

    public LoginWithAccountRequest(String account, String password, boolean customAccount) {
        this.account = account;
        this.password = password;
        this.customAccount = customAccount;
    }

    public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }

    public boolean isCustomAccount() {
        return customAccount;
    }
}
