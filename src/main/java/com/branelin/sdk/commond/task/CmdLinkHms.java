/*
 * Links an account of type ACCOUNT_TYPE_HMS to the current login once SDK initialisation has
 * finished. No provider manager is initialised first. CommonLoginManager.bindAdditionAccount runs
 * on the Activity, and its listener turns success, failure and cancel into one task callback each.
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

public class CmdLinkHms extends SdkinitDependentTask<BaseTaskStartInfo, CommonAccount> {
    @Override
    protected boolean onSdkinitError(BaseTaskStartInfo info, BranelinSDKError branelinSDKError) {
        // Returns false for every init error; the parent task class decides what follows.
        return false;
    }

    @Override
    protected void onSdkinitFinish(BaseTaskStartInfo info, final BaseTask<BaseTaskStartInfo, CommonAccount>.CallbackHelper callbackHelper) {
        // Binding requires an Activity context. Anything else, including none, fails at once with
        // 100002 contextError and no error domain.
        if(info.getContext() != null && info.getContext() instanceof Activity) {
            final Activity activity = ((Activity) info.getContext());
            CommonLoginManager.getInstance().bindAdditionAccount(activity,
                    BaseAdditionAccount.AccountType.ACCOUNT_TYPE_HMS, new CommonLoginManager.BindAccountListener() {
                        @Override
                        public void onSucceed() {
                            // On success the result is read from CommonAccountManager's current
                            // account, not from the listener.
                            callbackHelper.onFinish(CommonAccountManager.getInstance(activity).getCurrentAccount());
                        }

                        @Override
                        public void onFail(BranelinSDKError branelinSDKError) {
                            // The bind flow's own error is forwarded unchanged.
                            callbackHelper.onError(branelinSDKError);
                        }

                        @Override
                        public void onCancel() {
                            // Cancellation is treated as a failure with code 100001 in the client
                            // domain.
                            callbackHelper.onError(BranelinSDKError
                                    .newBuilder(100001)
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
        return "CmdLinkHms";
    }
}
