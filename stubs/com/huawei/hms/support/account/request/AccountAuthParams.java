/*
 * Stand-in for the HMS account kit's AccountAuthParams: what a HUAWEI ID sign-in asks for; the
 * stand-in only has the default request (open id, ID token, display name).
 */
package com.huawei.hms.support.account.request;

public class AccountAuthParams {
    public static final AccountAuthParams DEFAULT_AUTH_REQUEST_PARAM = new AccountAuthParams();

    private AccountAuthParams() {
    }
}
