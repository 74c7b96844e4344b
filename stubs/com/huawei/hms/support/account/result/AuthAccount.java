/*
 * Stand-in for the HMS account kit's AuthAccount: a signed-in HUAWEI ID's open id, ID token and
 * display name.
 */
package com.huawei.hms.support.account.result;

public class AuthAccount {
    private final String openId;
    private final String idToken;
    private final String displayName;

    public AuthAccount(String openId, String idToken, String displayName) {
        this.openId = openId;
        this.idToken = idToken;
        this.displayName = displayName;
    }

    public String getOpenId() {
        return openId;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getDisplayName() {
        return displayName;
    }
}
