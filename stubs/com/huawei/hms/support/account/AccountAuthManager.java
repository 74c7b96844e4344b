/*
 * Stand-in for the HMS account kit's AccountAuthManager. getService gives the sign-in service;
 * parseAuthResultFromIntent reads what the sign-in screen returned, which is the sign-in intent
 * itself (the stand-in screen hands back what it was given): the account is made from the app
 * package it names (open id "hw<n>", an ID token naming the open id, "hw-id-token-<openid>"). No
 * data, or {@link #cancel} set by code among the tests or the example, fails with 2012 (cancelled).
 */
package com.huawei.hms.support.account;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.account.service.AccountAuthService;

public final class AccountAuthManager {
    /** Set to make sign-in results read as cancelled by the user. */
    public static volatile boolean cancel = false;

    private AccountAuthManager() {
    }

    public static AccountAuthService getService(Activity activity, AccountAuthParams params) {
        return new AccountAuthService(activity);
    }

    public static Task<AuthAccount> parseAuthResultFromIntent(Intent data) {
        if (data == null || cancel) {
            return Task.failure(new ApiException(2012, "sign in cancelled"));
        }
        String openId = "hw" + Math.abs(String.valueOf(data.getStringExtra(AccountAuthService.EXTRA_APP)).hashCode());
        return Task.success(new AuthAccount(openId, "hw-id-token-" + openId, "HUAWEI User " + openId));
    }
}
