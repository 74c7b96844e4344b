/*
 * Request of a mobile login: the phone number with the SMS code (selCode true), or with a password,
 * or a one-click login where the number comes from the one-click flow itself. The create flag,
 * active code and verification values come from LoginRequest.
 */
package com.branelin.authcore.info;

public class LoginWithMobileRequest extends LoginRequest {
    private final String phoneNumber;
    private final String code;
    private final String pwd;
    private final boolean selCode;
    private final boolean oneClick;

    public LoginWithMobileRequest(String phoneNumber, String code, boolean selCode, boolean oneClick) {
        this.phoneNumber = phoneNumber;
        this.code = code;
        this.pwd = null;
        this.selCode = selCode;
        this.oneClick = oneClick;
    }

    /**
     * Login by password; a code given as well goes along with it.
     */
    public LoginWithMobileRequest(String phoneNumber, String code, String pwd, boolean oneClick) {
        this.phoneNumber = phoneNumber;
        this.code = code;
        this.pwd = pwd;
        this.selCode = false;
        this.oneClick = oneClick;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getCode() {
        return code;
    }

    public String getPwd() {
        return pwd;
    }

    public boolean isSelCode() {
        return selCode;
    }

    public boolean isOneClick() {
        return oneClick;
    }
}
