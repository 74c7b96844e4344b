/*
 * Holds the data for linking a phone number: the number, the verification code, an optional
 * password, the one-click flag and the selCode flag. The force flag and authCode are kept in
 * LinkRequest.
 */
package com.branelin.authcore.info;

public class LinkWithMobileRequest extends LinkRequest {
    private boolean isOneClick;
    /**
     * Defaults to true; only setSelCode changes it.
     */
    private boolean selCode = true;
    private String phoneNumber;
    private String code;

    /**
     * No constructor sets this, so it stays null until setPwd is called.
     */
    private String pwd;

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getPwd() {
        return pwd;
    }

    public LinkWithMobileRequest(String phoneNumber, String code) {
        // This form makes a non-forced request with a null authCode and isOneClick false.
        super(false, null);
        this.phoneNumber = phoneNumber;
        this.code = code;
    }

    public LinkWithMobileRequest(boolean isOneClick, String phoneNumber, String code, boolean force, String authCode) {
        super(force, authCode);
        this.isOneClick = isOneClick;
        this.phoneNumber = phoneNumber;
        this.code = code;
    }

    public boolean isOneClick() {
        return isOneClick;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getCode() {
        return code;
    }

    public boolean isSelCode() {
        return selCode;
    }

    public void setSelCode(boolean selCode) {
        this.selCode = selCode;
    }

    public void setOneClick(boolean oneClick) {
        isOneClick = oneClick;
    }

    @Override
    public String toString() {
        // Includes code and authCode but leaves out pwd.
        return "LinkWithMobileRequest{" +
                "phoneNumber='" + phoneNumber + '\'' +
                ", code='" + code + '\'' +
                ", isOneClick=" + isOneClick +
                ", selCode=" + selCode +
                ",force="+ isForceLink()+
                ",authCode="+getAuthCode()+
                '}';
    }
}
