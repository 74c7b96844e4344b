/*
 * Logs in the ACCOUNT_TYPE_TAPTAP addition account after SDK init finishes, keeping the latest
 * start info and callback helper in fields. A null or non-Activity context ends the task at once
 * with contextError. Otherwise CommonLoginManager runs the login, and its listener forwards
 * success, failure or cancel to the callback helper.
 */
package com.branelin.sdk.commond.task;

import android.app.Activity;

import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.Info.SingleLoginTypeStartInfo;
import com.branelin.sdk.login.BaseAdditionAccount;
import com.branelin.sdk.login.CommonLoginManager;
import com.branelin.sdk.login.account.CommonAccount;
import com.branelin.sdk.task.BaseTask;

public class CmdLoginTapTap extends SdkinitDependentTask<SingleLoginTypeStartInfo, CommonAccount> {
    /**
     * Overwritten at the start of every onSdkinitFinish call, before the context check, so it
     * holds the most recent start info even when that call fails early.
     */
    SingleLoginTypeStartInfo startInfo = null;
    /**
     * Set together with startInfo on each call. The login listener itself uses the final
     * callbackHelper parameter, not this field.
     */
    BaseTask<SingleLoginTypeStartInfo, CommonAccount>.CallbackHelper mCallbackHelper = null;

    @Override
    protected void onSdkinitFinish(SingleLoginTypeStartInfo startInfo, final BaseTask<SingleLoginTypeStartInfo, CommonAccount>.CallbackHelper callbackHelper) {
        this.startInfo = startInfo;
        this.mCallbackHelper = callbackHelper;
        if (startInfo.getContext() == null || !(startInfo.getContext() instanceof Activity)) {
            // Unlike the Twitter and OppoNet tasks, this contextError also carries the
            // SDKErrorDomainSDKClient domain.
            callbackHelper.onError(BranelinSDKError.newBuilder(100002).setClientMessage("contextError").setErrorDomain("SDKErrorDomainSDKClient").build());
            return;
        }
        CommonLoginManager.getInstance().loginAdditionAccount((Activity) startInfo.getContext(), BaseAdditionAccount.AccountType.ACCOUNT_TYPE_TAPTAP, startInfo.isCreateAccount(), startInfo.getActiveCode(), new CommonLoginManager.LoginListener() {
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
        // Returns a fixed, non-null task name.
        return "CmdLoginTapTap";
    }
}
