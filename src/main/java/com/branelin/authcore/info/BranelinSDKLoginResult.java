/*
 * Result of a login: the access token made from the account the server answered with (for a
 * verification-only login it holds only the verify result).
 */
package com.branelin.authcore.info;

import com.IPublic;
import com.branelin.authcore.BranelinSDKAccessToken;

public class BranelinSDKLoginResult implements IPublic {
    private final BranelinSDKAccessToken accessToken;

    public BranelinSDKLoginResult(BranelinSDKAccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public BranelinSDKAccessToken getAccessToken() {
        return accessToken;
    }

    @Override
    public String toString() {
        return "BranelinSDKLoginResult{uid=" + (accessToken == null ? null : accessToken.getUid())
                + ", sessionToken=" + (accessToken == null ? null : accessToken.getSessionToken()) + "}";
    }
}
