/*
 * Carries the input for a phone-number login task: the number is fixed at construction, while
 * code, selCode, the one-click flag and the password are set afterwards; force and region go to
 * SingleLoginTypeStartInfo.
 */
package com.branelin.sdk.commond.Info;

import android.content.Context;

public class MobileAuthCodeStartInfo extends SingleLoginTypeStartInfo {

    private String phoneNumber;
    private String code;
    private boolean selCode;
    private boolean isOneClickLogin;

    private String pwd;

    /**
     * code and pwd start null and selCode and isOneClickLogin start false until their setters are
     * called.
     */
    public MobileAuthCodeStartInfo(Context context, boolean force, String region, String phoneNumber) {
        super(context, force, region);
        this.phoneNumber = phoneNumber;
    }

    public String getCode() {
        return code;
    }

    public boolean getSelCode() {
        return selCode;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setSelCode(boolean selCode) {
        this.selCode = selCode;
    }

    public void setIsOneClickLogin(boolean isOneClickLogin) {
        this.isOneClickLogin = isOneClickLogin;
    }

    public boolean getIsOneClickLogin() {
        return isOneClickLogin;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getPwd() {
        return pwd;
    }

    @Override
    public String toString() {
        // Prints every field as stored, code and pwd included, and force read through isForceLink;
        // region is not included.
        return "MobileAuthCodeStartInfo{" +
                "phoneNumber='" + phoneNumber + '\'' +
                ", code='" + code + '\'' +
                ", selCode=" + selCode +
                ", isOneClickLogin=" + isOneClickLogin +
                ", pwd='" + pwd + '\'' +
                ", force=" + isForceLink() +
                '}';
    }
}
