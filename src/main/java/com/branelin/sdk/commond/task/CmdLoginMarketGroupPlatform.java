/*
 * Logs in through the market group platform after SDK init. The context is cast straight to
 * Activity, and CommonLoginManager runs an ACCOUNT_TYPE_MARKET_GROUP login with the caller's
 * create flag and active code. Success and failure go to the callback helper unchanged, and cancel
 * becomes 100001.
 */
package com.branelin.sdk.commond.task;

import android.app.Activity;

import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.Info.SingleLoginTypeStartInfo;
import com.branelin.sdk.login.BaseAdditionAccount;
import com.branelin.sdk.login.CommonLoginManager;
import com.branelin.sdk.login.account.CommonAccount;
import com.branelin.sdk.task.BaseTask;

public class CmdLoginMarketGroupPlatform extends SdkinitDependentTask<SingleLoginTypeStartInfo, CommonAccount> {
    @Override
    protected void onSdkinitFinish(SingleLoginTypeStartInfo startInfo, final BaseTask<SingleLoginTypeStartInfo, CommonAccount>.CallbackHelper mCallbackHelper) {

        // Callers must supply an Activity context; any other or missing context is rejected with
        // 100002 before the login call.
        if (!(startInfo.getContext() instanceof Activity)) {
            mCallbackHelper.onError(BranelinSDKError.newBuilder(100002)
                    .setClientMessage("contextError")
                    .setErrorDomain("SDKErrorDomainSDKClient")
                    .build());
            return;
        }
        CommonLoginManager.getInstance().loginAdditionAccount((Activity) startInfo.getContext(),
                BaseAdditionAccount.AccountType.ACCOUNT_TYPE_MARKET_GROUP, startInfo.isCreateAccount(),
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
                        // Cancel uses the same 100001 code and message as the device, Google and
                        // Facebook tasks.
                        mCallbackHelper.onError(BranelinSDKError.newBuilder(100001)
                                .setClientMessage("Operate Canceled")
                                .setErrorDomain("SDKErrorDomainSDKClient")
                                .build());
                    }
                });
    }

    @Override
    protected boolean onSdkinitError(SingleLoginTypeStartInfo startInfo, BranelinSDKError error) {
        return false;
    }

    @Override
    public String getTaskName() {
        return null;
    }
}
