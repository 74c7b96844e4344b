/*
 * Logs in through HMS after SDK init. A null or non-Activity context is reported as 100002.
 * Otherwise CommonLoginManager runs an ACCOUNT_TYPE_HMS login with the caller's create flag and
 * active code, and success, failure or cancel (mapped to 100001) is passed to the callback helper.
 */
package com.branelin.sdk.commond.task;

import android.app.Activity;

import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.Info.SingleLoginTypeStartInfo;
import com.branelin.sdk.login.BaseAdditionAccount;
import com.branelin.sdk.login.CommonLoginManager;
import com.branelin.sdk.login.account.CommonAccount;
import com.branelin.sdk.task.BaseTask;

public class CmdLoginHms extends SdkinitDependentTask<SingleLoginTypeStartInfo, CommonAccount> {
    @Override
    protected void onSdkinitFinish(SingleLoginTypeStartInfo startInfo, final BaseTask<SingleLoginTypeStartInfo, CommonAccount>.CallbackHelper mCallbackHelper) {
        // The login call casts the context to Activity, so the check comes first; this error has
        // no domain set.
        if (startInfo.getContext() == null || !(startInfo.getContext() instanceof Activity)) {
            mCallbackHelper.onError(BranelinSDKError.newBuilder(100002)
                    .setClientMessage("contextError")
                    .build());
            return;
        }


        // Success and failure are relayed unchanged; only cancel is turned into a new error.
        CommonLoginManager.getInstance().loginAdditionAccount((Activity) startInfo.getContext(), BaseAdditionAccount.AccountType.ACCOUNT_TYPE_HMS, startInfo.isCreateAccount(),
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
        // Returns null rather than a name, unlike the device, Google and Facebook tasks.
        return null;
    }
}
