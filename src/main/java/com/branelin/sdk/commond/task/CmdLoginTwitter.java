/*
 * Logs in the ACCOUNT_TYPE_TWITTER addition account once SDK init has finished. The start info and
 * callback helper are kept in fields, and the context is checked before any login.
 * CommonLoginManager performs the login, and the listener turns its three outcomes into one
 * onFinish or onError call on the helper passed in.
 */
package com.branelin.sdk.commond.task;

import android.app.Activity;

import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.Info.SingleLoginTypeStartInfo;
import com.branelin.sdk.login.BaseAdditionAccount;
import com.branelin.sdk.login.CommonLoginManager;
import com.branelin.sdk.login.account.CommonAccount;
import com.branelin.sdk.task.BaseTask;

public class CmdLoginTwitter extends SdkinitDependentTask<SingleLoginTypeStartInfo, CommonAccount> {
    /**
     * Reassigned on every onSdkinitFinish call before validation, so it reflects the last request,
     * including one rejected for its context.
     */
    SingleLoginTypeStartInfo startInfo = null;
    /**
     * Stored alongside startInfo. The anonymous listener calls the captured callbackHelper
     * parameter instead.
     */
    BaseTask<SingleLoginTypeStartInfo, CommonAccount>.CallbackHelper mCallbackHelper = null;

    @Override
    protected void onSdkinitFinish(SingleLoginTypeStartInfo startInfo, final BaseTask<SingleLoginTypeStartInfo, CommonAccount>.CallbackHelper callbackHelper) {
        this.startInfo = startInfo;
        this.mCallbackHelper = callbackHelper;
        // Fails with error 100002 (contextError, no error domain set) when the context is null or
        // not an Activity. This keeps the cast on the login call valid.
        if (startInfo.getContext() == null || !(startInfo.getContext() instanceof Activity)) {
            callbackHelper.onError(BranelinSDKError.newBuilder(100002).setClientMessage("contextError").build());
            return;
        }
        CommonLoginManager.getInstance().loginAdditionAccount((Activity) startInfo.getContext(), BaseAdditionAccount.AccountType.ACCOUNT_TYPE_TWITTER, startInfo.isCreateAccount(), startInfo.getActiveCode(), new CommonLoginManager.LoginListener() {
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
        return "CmdLoginTwitter";
    }
}
