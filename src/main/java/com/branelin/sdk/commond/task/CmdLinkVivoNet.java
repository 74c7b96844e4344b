/*
 * Links an additional account of type ACCOUNT_TYPE_VIVO_NET to the current user and ends the task
 * with the refreshed current account. It keeps no fields: the bind listener captures the helper
 * and Activity directly. Because of that, each run's callbacks go to that run's own helper.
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

public class CmdLinkVivoNet extends SdkinitDependentTask<BaseTaskStartInfo, CommonAccount> {

    @Override
    protected void onSdkinitFinish(BaseTaskStartInfo startInfo,
            BaseTask<BaseTaskStartInfo, CommonAccount>.CallbackHelper callbackHelper) {


        // startInfo must be non-null. Without an Activity context the task fails with 100002 and
        // binding is never attempted.
        if (startInfo.getContext() == null || !(startInfo.getContext() instanceof Activity)) {
            callbackHelper.onError(BranelinSDKError.newBuilder(100002)
                    .setClientMessage("contextError").build());
            return;
        }
        // Final because the listener below uses it after this method has returned.
        final Activity activity = (Activity) startInfo.getContext();
        CommonLoginManager.getInstance().bindAdditionAccount(activity,
            BaseAdditionAccount.AccountType.ACCOUNT_TYPE_VIVO_NET,
            new CommonLoginManager.BindAccountListener() {

                @Override
                public void onSucceed() {
                    // The finish value is read from CommonAccountManager once binding succeeds, so
                    // it reflects the account with the new link.
                    callbackHelper
                            .onFinish(
                                    CommonAccountManager.getInstance(activity).getCurrentAccount());
                }

                @Override
                public void onFail(BranelinSDKError e) {
                    callbackHelper.onError(e);

                }

                @Override
                public void onCancel() {
                    // Cancel maps to error 100001 and is delivered through onError.
                    callbackHelper.onError(BranelinSDKError.newBuilder(
                            100001)
                            .setClientMessage("Operate Canceled")
                            .setErrorDomain("SDKErrorDomainSDKClient").build());

                }
            });
    }

    @Override
    public String getTaskName() {
        return "CmdLinkVivoNet";
    }

    @Override
    protected boolean onSdkinitError(BaseTaskStartInfo info, BranelinSDKError error) {
        return false;
    }

}
