/*
 * Holds the email, password and verification code for linking an email account, together with the
 * force flag, authCode and bonus kept in LinkRequest.
 */
package com.branelin.authcore.info;

public class LinkWithEmailRequest extends LinkRequest {
    private String email;
    private String password;
    private String code;

    public LinkWithEmailRequest(String email, String password, String code, String bonus) {
        // This form always makes a non-forced request with a null authCode.
        super(false, null);
        this.email = email;
        this.password = password;
        this.code = code;
        this.bonus = bonus;
    }

    public LinkWithEmailRequest(String email, String password, String code, boolean force, String authCode, String bonus) {
        super(force, authCode);
        this.email = email;
        this.password = password;
        this.code = code;
        this.bonus = bonus;
    }

    public String getEmail() {
        return email;
    }
    public String getPassword() {
        return password;
    }

    public String getCode() {
        return code;
    }
}
