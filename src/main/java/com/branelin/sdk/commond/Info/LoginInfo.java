/*
 * Task start info naming the requested login method; the type string is converted through
 * BaseAdditionAccount.AccountType.parse, and loginType stays null if only the Activity constructor
 * is used.
 */
package com.branelin.sdk.commond.Info;

import android.app.Activity;

import com.branelin.sdk.login.BaseAdditionAccount;
import com.branelin.sdk.task.BaseTaskStartInfo;

public class LoginInfo extends BaseTaskStartInfo {
    BaseAdditionAccount.AccountType loginType = null;

    public LoginInfo(Activity context) {
        super(context);
    }
    public LoginInfo(Activity context,String loginType) {
        super(context);
        setLoginType(loginType);
    }

    public BaseAdditionAccount.AccountType getLoginType() {
        return loginType;
    }

    /**
     * Returns this so the call can be chained after construction.
     */
    public LoginInfo setLoginType(String loginType) {
        this.loginType = BaseAdditionAccount.AccountType.parse(loginType);
        return this;
    }
}
