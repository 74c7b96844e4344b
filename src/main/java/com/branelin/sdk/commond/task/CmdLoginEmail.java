/*
 * Logs in with an email account after SDK init. It rejects a null or non-Activity context with
 * 100002, passes the whole start info to EmailLoginManager.init, and then runs an
 * ACCOUNT_TYPE_EMAIL login with the caller's create flag and active code. Success and failure are
 * forwarded unchanged, and cancel becomes 100001 with the message cancel.
 */
package com.branelin.sdk.commond.task;

import android.app.Activity;

import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.Info.EmailAuthCodeStartInfo;
import com.branelin.sdk.login.BaseAdditionAccount;
import com.branelin.sdk.login.CommonLoginManager;
import com.branelin.sdk.login.account.CommonAccount;
import com.branelin.sdk.login.email.EmailLoginManager;
import com.branelin.sdk.task.BaseTask;

public class CmdLoginEmail extends SdkinitDependentTask<EmailAuthCodeStartInfo, CommonAccount> {
    @Override
    protected void onSdkinitFinish(EmailAuthCodeStartInfo startInfo, final BaseTask<EmailAuthCodeStartInfo, CommonAccount>.CallbackHelper mCallbackHelper) {
        // The login call casts the context to Activity, so the context is checked first; this
        // error has no domain set.
        if (startInfo.getContext() == null || !(startInfo.getContext() instanceof Activity)) {
            mCallbackHelper.onError(BranelinSDKError.newBuilder(100002)
                    .setClientMessage("contextError")
                    .build());
            return;
        }

        // The email details reach the login only through this init, so it must run before
        // loginAdditionAccount.
        EmailLoginManager.init(startInfo);

        CommonLoginManager.getInstance().loginAdditionAccount((Activity) startInfo.getContext(), BaseAdditionAccount.AccountType.ACCOUNT_TYPE_EMAIL, startInfo.isCreateAccount(),
                startInfo.getActiveCode(), new CommonLoginManager.LoginListener() {
                    @Override
                    public void onSucceed(CommonAccount account) {
                        mCallbackHelper.onFinish(account);
                    }

                    @Override
                    public void onFail(BranelinSDKError error) {
                        mCallbackHelper.onError(error);
                    }

                    @Override
                    public void onCancel() {
                        mCallbackHelper.onError(BranelinSDKError.newBuilder(100001).setClientMessage("cancel")
                                .setErrorDomain("SDKErrorDomainSDKClient").build());
                    }
                });
    }

    @Override
    protected boolean onSdkinitError(EmailAuthCodeStartInfo startInfo, BranelinSDKError error) {
        return false;
    }

    @Override
    public String getTaskName() {
        // Returns null rather than a name, unlike the device, Google and Facebook tasks.
        return null;
    }
}
