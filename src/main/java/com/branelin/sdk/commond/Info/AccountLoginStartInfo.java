/*
 * Carries the input for an account-and-password login: the account name, password and email, and
 * whether the account is a custom one chosen by the player. The create flag and the active code
 * come from SingleLoginTypeStartInfo and are set afterwards.
 */
package com.branelin.sdk.commond.Info;

import android.content.Context;

public class AccountLoginStartInfo extends SingleLoginTypeStartInfo {
    private final String account;
    private final String password;
    private final String email;
    private final boolean customAccount;

    public AccountLoginStartInfo(Context context, String account, String password, String email, boolean customAccount) {
        super(context);
        this.account = account;
        this.password = password;
        this.email = email;
        this.customAccount = customAccount;
    }

    public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }

    public String getEmail() {
        return email;
    }

    public boolean isCustomAccount() {
        return customAccount;
    }
}
