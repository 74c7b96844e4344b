/*
 * Stand-in for the HMS account kit's AccountAuthService. getSignInIntent is the intent for the
 * HUAWEI ID sign-in screen; it carries the app's package, from which AccountAuthManager makes the
 * account when the screen hands the intent back. signOut completes at once.
 */
package com.huawei.hms.support.account.service;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;

public class AccountAuthService {
    public static final String ACTION_SIGN_IN = "com.huawei.hms.account.SIGN_IN";
    public static final String EXTRA_APP = "app";

    private final Activity activity;

    public AccountAuthService(Activity activity) {
        this.activity = activity;
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN).putExtra(EXTRA_APP, activity.getPackageName());
    }

    public Task<Void> signOut() {
        return Task.success(null);
    }
}
