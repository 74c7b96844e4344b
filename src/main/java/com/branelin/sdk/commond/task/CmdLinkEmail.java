/*
 * Links an email account to the current login once SDK initialisation has finished. The email
 * login manager is first given the start info. Then CommonLoginManager.bindAdditionAccount runs
 * the email bind flow on the Activity, and its listener maps success, failure and cancel onto the
 * task callback.
 */
package com.branelin.sdk.commond.task;

import android.app.Activity;

import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.Info.EmailAuthCodeStartInfo;
import com.branelin.sdk.login.BaseAdditionAccount;
import com.branelin.sdk.login.CommonLoginManager;
import com.branelin.sdk.login.account.CommonAccount;
import com.branelin.sdk.login.account.CommonAccountManager;
import com.branelin.sdk.login.email.EmailLoginManager;
import com.branelin.sdk.task.BaseTask;

public class CmdLinkEmail extends SdkinitDependentSingleTask<EmailAuthCodeStartInfo, CommonAccount> {
    @Override
    protected void onSdkinitFinish(EmailAuthCodeStartInfo info, final BaseTask<EmailAuthCodeStartInfo, CommonAccount>.CallbackHelper callbackHelper) {
        // Binding needs an Activity. Any other context, or none, fails at once with 100002
        // contextError, which carries no error domain.
        if(info.getContext() != null && info.getContext() instanceof Activity) {
            // This must run before bindAdditionAccount so the email flow has the start info when
            // it begins.
            EmailLoginManager.init(info);
            final Activity activity = ((Activity) info.getContext());
            CommonLoginManager.getInstance().bindAdditionAccount(activity,
                    BaseAdditionAccount.AccountType.ACCOUNT_TYPE_EMAIL, new CommonLoginManager.BindAccountListener() {
                @Override
                public void onSucceed() {
                    // The result is whatever account CommonAccountManager reports as current after
                    // the bind, not a value from the listener.
                    callbackHelper.onFinish(CommonAccountManager.getInstance(activity).getCurrentAccount());
                }

                @Override
                public void onFail(BranelinSDKError branelinSDKError) {
                    callbackHelper.onError(branelinSDKError);
                }

                @Override
                public void onCancel() {
                    // A user cancellation is reported as an error with code 100001, never as a
                    // finish.
                    callbackHelper.onError(BranelinSDKError.newBuilder(100001)
                            .setClientMessage("Operate Canceled")
                            .setErrorDomain("SDKErrorDomainSDKClient").build());
                }
            });
        }else {
            callbackHelper.onError(BranelinSDKError.newBuilder(100002)
                    .setClientMessage("contextError").build());
        }
    }

    @Override
    protected boolean onSdkinitError(EmailAuthCodeStartInfo info, BranelinSDKError branelinSDKError) {
        // Returns false for every init error; the parent task class decides what that means.
        return false;
    }

    @Override
    public String getTaskName() {
        return null;
    }
}
