/*
 * What a login channel hands to the SDK's own server login: the channel account id, the channel's
 * login parameters, the authorize type and the account type. BaseAdditionAccount implements it
 * for every channel account.
 */
package com.branelin.sdk.login;

import org.json.JSONObject;

public interface SdkLoginInfo {
    String getAccountId();

    JSONObject getLoginParams();

    String getAuthorizeType();

    BaseAdditionAccount.AccountType getAccountType();
}
