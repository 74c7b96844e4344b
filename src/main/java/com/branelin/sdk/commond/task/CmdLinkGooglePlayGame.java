/*
 * Links an account of type ACCOUNT_TYPE_GOOGLE to the current login once SDK initialisation has
 * finished. No provider-specific setup runs first. CommonLoginManager.bindAdditionAccount is
 * called directly on the Activity, and its listener maps success, failure and cancel onto the task
 * callback.
 */
package com.branelin.sdk.commond.task;

import android.app.Activity;

import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.login.BaseAdditionAccount;
import com.branelin.sdk.login.CommonLoginManager;
import com.branelin.sdk.login.account.CommonAccount;
import com.branelin.sdk.login.account.CommonAccountManager;
import com.branelin.sdk.task.BaseTask;
import com.branelin.sdk.task.BaseTaskStartInfo;

public class CmdLinkGooglePlayGame extends SdkinitDependentTask<BaseTaskStartInfo, CommonAccount> {
    @Override
    protected boolean onSdkinitError(BaseTaskStartInfo info, BranelinSDKError branelinSDKError) {
        // Every init error yields false; the parent task decides what that means.
        return false;
    }

    @Override
    protected void onSdkinitFinish(BaseTaskStartInfo info, final BaseTask.CallbackHelper callbackHelper) {
        // A missing or non-Activity context fails at once with 100002 contextError, without an
        // error domain.
        if(info.getContext() != null && info.getContext() instanceof Activity) {
            final Activity activity = ((Activity) info.getContext());
            CommonLoginManager.getInstance().bindAdditionAccount(activity,
                    BaseAdditionAccount.AccountType.ACCOUNT_TYPE_GOOGLE, new CommonLoginManager.BindAccountListener() {
                        @Override
                        public void onSucceed() {
                            // The result is the account CommonAccountManager reports as current
                            // once the bind succeeds.
                            callbackHelper.onFinish(CommonAccountManager.getInstance(activity).getCurrentAccount());
                        }

                        @Override
                        public void onFail(BranelinSDKError branelinSDKError) {
                            callbackHelper.onError(branelinSDKError);
                        }

                        @Override
                        public void onCancel() {
                            // Cancellation becomes an error with code 100001, so the caller never
                            // gets a finish for it.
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
    public String getTaskName() {
        return "CmdLinkGooglePlayGame";
    }
}
