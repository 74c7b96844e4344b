/*
 * Carries the input for an email login or email link task: the address is fixed at construction,
 * while the emailed verification code and the password are set afterwards (either may stay null,
 * depending on whether the login goes by code or by password); force and region go to
 * SingleLoginTypeStartInfo.
 */
package com.branelin.sdk.commond.Info;

import android.content.Context;

public class EmailAuthCodeStartInfo extends SingleLoginTypeStartInfo {
    private final String email;
    private String code;
    private String pwd;

    public EmailAuthCodeStartInfo(Context context, boolean force, String region, String email) {
        super(context, force, region);
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    @Override
    public String toString() {
        return "EmailAuthCodeStartInfo{" +
                "email='" + email + '\'' +
                ", code='" + code + '\'' +
                ", force=" + isForceLink() +
                '}';
    }
}
