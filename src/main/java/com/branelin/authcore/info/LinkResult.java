/*
 * Result of a link: the access token of the current account after the link, whose linked account
 * now lists the new channel.
 */
package com.branelin.authcore.info;

import com.IPublic;
import com.branelin.authcore.BranelinSDKAccessToken;

public class LinkResult implements IPublic {
    private final BranelinSDKAccessToken accessToken;

    public LinkResult(BranelinSDKAccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public BranelinSDKAccessToken getAccessToken() {
        return accessToken;
    }

    @Override
    public String toString() {
        return "LinkResult{linkedAccount=" + (accessToken == null ? null : accessToken.getLinkedAccount()) + "}";
    }
}
