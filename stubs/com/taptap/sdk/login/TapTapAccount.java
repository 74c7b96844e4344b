/*
 * Stand-in for the TapTap SDK's TapTapAccount: a signed-in user's open id, name, avatar and access
 * token.
 */
package com.taptap.sdk.login;

public class TapTapAccount {
    private final String openId;
    private final String name;
    private final String avatar;
    private final AccessToken accessToken;

    TapTapAccount(String openId, String name, String avatar, AccessToken accessToken) {
        this.openId = openId;
        this.name = name;
        this.avatar = avatar;
        this.accessToken = accessToken;
    }

    public String getOpenId() {
        return openId;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
