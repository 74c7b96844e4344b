/*
 * Start info shared by the single-kind login and link tasks (device, visitor, email, mobile,
 * account, third-party channels). Besides the context it carries the force-link flag and region
 * fixed at construction, and the values the caller sets afterwards: whether a new account may be
 * created, the inviter's active code, the user-verify flag and an auth code from an earlier
 * verification. Flags start false and strings null until their setters run.
 */
package com.branelin.sdk.commond.Info;

import android.content.Context;

import com.branelin.sdk.task.BaseTaskStartInfo;

public class SingleLoginTypeStartInfo extends BaseTaskStartInfo {
    private final boolean forceLink;
    private final String region;
    private boolean createAccount;
    private String activeCode;
    private boolean userVerify;
    private String authCode;

    public SingleLoginTypeStartInfo(Context context) {
        this(context, false, null);
    }

    public SingleLoginTypeStartInfo(Context context, boolean forceLink, String region) {
        super(context);
        this.forceLink = forceLink;
        this.region = region;
    }

    public boolean isForceLink() {
        return forceLink;
    }

    public String getRegion() {
        return region;
    }

    public boolean isCreateAccount() {
        return createAccount;
    }

    public void setCreateAccount(boolean createAccount) {
        this.createAccount = createAccount;
    }

    public String getActiveCode() {
        return activeCode;
    }

    public void setActiveCode(String activeCode) {
        this.activeCode = activeCode;
    }

    public boolean isUserVerify() {
        return userVerify;
    }

    public void setUserVerify(boolean userVerify) {
        this.userVerify = userVerify;
    }

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }
}
