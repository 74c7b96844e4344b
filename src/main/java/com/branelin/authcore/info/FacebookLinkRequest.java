/*
 * Request of a Facebook link that carries a bonus tag, which the Facebook channel sends with the
 * linked account ("1" from the bind-before-pay screen). Not forced and without an auth code.
 */
package com.branelin.authcore.info;

public class FacebookLinkRequest extends LinkRequest {
    public FacebookLinkRequest(String bonus) {
        super(false, null);
        this.bonus = bonus;
    }
}
