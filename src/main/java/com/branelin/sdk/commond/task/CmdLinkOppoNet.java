/*
 * Links an account of type ACCOUNT_TYPE_OPPO_NET to the current login once SDK initialisation has
 * finished. No provider-specific setup is done. CommonLoginManager.bindAdditionAccount runs on the
 * Activity, and its listener maps success, failure and cancel onto the task callback.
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

public class CmdLinkOppoNet extends SdkinitDependentTask<BaseTaskStartInfo, CommonAccount> {
    @Override
    protected boolean onSdkinitError(BaseTaskStartInfo info, BranelinSDKError branelinSDKError) {
        // Returns false for every init error; the parent task class decides what that means.
        return false;
    }

    @Override
    protected void onSdkinitFinish(BaseTaskStartInfo info, final BaseTask<BaseTaskStartInfo, CommonAccount>.CallbackHelper callbackHelper) {
        // A missing or non-Activity context fails at once with 100002 contextError, which has no
        // error domain.
        if(info.getContext() != null && info.getContext() instanceof Activity) {
            final Activity activity = ((Activity) info.getContext());
            CommonLoginManager.getInstance().bindAdditionAccount(activity,
                    BaseAdditionAccount.AccountType.ACCOUNT_TYPE_OPPO_NET, new CommonLoginManager.BindAccountListener() {
                        @Override
                        public void onSucceed() {
                            // The finished value is CommonAccountManager's current account after
                            // the bind succeeds.
                            callbackHelper.onFinish(CommonAccountManager.getInstance(activity).getCurrentAccount());
                        }

                        @Override
                        public void onFail(BranelinSDKError branelinSDKError) {
                            // Errors from the bind flow are passed through unchanged.
                            callbackHelper.onError(branelinSDKError);
                        }

                        @Override
                        public void onCancel() {
                            // Cancellation ends the task as an error with code 100001 in the
                            // client domain.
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
        return "CmdLinkOppoNet";
    }
}
