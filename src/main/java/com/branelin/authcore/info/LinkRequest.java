/*
 * What every link request carries: whether to force the link (taking the channel account over from
 * another game account), the auth code of an earlier verification, and the bonus tag the link
 * screens pass ("1" when linking before a payment).
 */
package com.branelin.authcore.info;

import com.IPublic;

public class LinkRequest implements IPublic {
    private final boolean forceLink;
    private final String authCode;
    protected String bonus;

    public LinkRequest(boolean forceLink, String authCode) {
        this.forceLink = forceLink;
        this.authCode = authCode;
    }

    public boolean isForceLink() {
        return forceLink;
    }

    public String getAuthCode() {
        return authCode;
    }

    public String getBonus() {
        return bonus;
    }
}
