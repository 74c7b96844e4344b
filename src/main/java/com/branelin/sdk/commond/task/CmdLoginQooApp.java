/*
 * Logs in the ACCOUNT_TYPE_QOOAPP addition account through CommonLoginManager after SDK init
 * finishes, forwarding the start info's create-account flag and active code. Success passes the
 * CommonAccount to onFinish. A failure forwards the error unchanged. A cancel is turned into error
 * 100001 in the SDKErrorDomainSDKClient domain.
 */
package com.branelin.sdk.commond.task;

import android.app.Activity;

import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.Info.SingleLoginTypeStartInfo;
import com.branelin.sdk.login.BaseAdditionAccount;
import com.branelin.sdk.login.CommonLoginManager;
import com.branelin.sdk.login.account.CommonAccount;
import com.branelin.sdk.task.BaseTask;

public class CmdLoginQooApp extends SdkinitDependentTask<SingleLoginTypeStartInfo, CommonAccount> {
    @Override
    protected void onSdkinitFinish(SingleLoginTypeStartInfo startInfo, final BaseTask<SingleLoginTypeStartInfo, CommonAccount>.CallbackHelper callbackHelper) {
        // A null or non-Activity context ends the task with 100002 (contextError) before the cast.
        if (startInfo.getContext() == null || !(startInfo.getContext() instanceof Activity)) {
            callbackHelper.onError(BranelinSDKError.newBuilder(100002).setClientMessage("contextError").build());
            return;
        }
        CommonLoginManager.getInstance().loginAdditionAccount((Activity) startInfo.getContext(), BaseAdditionAccount.AccountType.ACCOUNT_TYPE_QOOAPP, startInfo.isCreateAccount(), startInfo.getActiveCode(), new CommonLoginManager.LoginListener() {
            @Override
            public void onSucceed(CommonAccount commonAccount) {
                callbackHelper.onFinish(commonAccount);
            }

            @Override
            public void onFail(BranelinSDKError error) {
                callbackHelper.onError(error);
            }

            @Override
            public void onCancel() {
                callbackHelper.onError(BranelinSDKError.newBuilder(100001).setClientMessage("Operate Canceled").setErrorDomain("SDKErrorDomainSDKClient").build());
            }
        });
    }

    @Override
    public String getTaskName() {
        // Returns null rather than a task name.
        return null;
    }

    @Override
    protected boolean onSdkinitError(SingleLoginTypeStartInfo startInfo, BranelinSDKError error) {
        return false;
    }
}
