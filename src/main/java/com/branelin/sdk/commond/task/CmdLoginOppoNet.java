/*
 * Logs in the ACCOUNT_TYPE_OPPO_NET addition account through CommonLoginManager after SDK init
 * finishes. A context check comes first. Success passes the CommonAccount to onFinish, a failure
 * forwards the manager's error as is, and a cancel becomes error 100001 with message Operate
 * Canceled.
 */
package com.branelin.sdk.commond.task;

import android.app.Activity;

import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.Info.SingleLoginTypeStartInfo;
import com.branelin.sdk.login.BaseAdditionAccount;
import com.branelin.sdk.login.CommonLoginManager;
import com.branelin.sdk.login.account.CommonAccount;
import com.branelin.sdk.task.BaseTask;

public class CmdLoginOppoNet extends SdkinitDependentTask<SingleLoginTypeStartInfo, CommonAccount> {
    @Override
    protected void onSdkinitFinish(SingleLoginTypeStartInfo startInfo, final BaseTask<SingleLoginTypeStartInfo, CommonAccount>.CallbackHelper callbackHelper) {
        // A null or non-Activity context ends the task with error 100002 (contextError) and no
        // login attempt. This makes the Activity cast on the next call valid. The start info
        // itself is not null-checked here.
        if (startInfo.getContext() == null || !(startInfo.getContext() instanceof Activity)) {
            callbackHelper.onError(BranelinSDKError.newBuilder(100002).setClientMessage("contextError").build());
            return;
        }
        CommonLoginManager.getInstance().loginAdditionAccount((Activity) startInfo.getContext(), BaseAdditionAccount.AccountType.ACCOUNT_TYPE_OPPO_NET, startInfo.isCreateAccount(), startInfo.getActiveCode(), new CommonLoginManager.LoginListener() {
            @Override
            public void onSucceed(CommonAccount account) {
                callbackHelper.onFinish(account);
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
    protected boolean onSdkinitError(SingleLoginTypeStartInfo startInfo, BranelinSDKError error) {
        return false;
    }

    @Override
    public String getTaskName() {
        // Unlike several sibling login tasks, which return null, this task reports a fixed task
        // name.
        return "CmdLoginOppoNet";
    }
}
