/*
 * Logs in with Google after SDK init. A null or non-Activity context is reported as 100002.
 * Otherwise CommonLoginManager runs an ACCOUNT_TYPE_GOOGLE login with the caller's create flag and
 * active code, and success, failure or cancel (mapped to 100001) reaches the callback helper.
 */
package com.branelin.sdk.commond.task;

import android.app.Activity;

import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.Info.SingleLoginTypeStartInfo;
import com.branelin.sdk.login.BaseAdditionAccount;
import com.branelin.sdk.login.CommonLoginManager;
import com.branelin.sdk.login.account.CommonAccount;
import com.branelin.sdk.task.BaseTask;

public class CmdLoginGoogle extends SdkinitDependentTask<SingleLoginTypeStartInfo, CommonAccount> {

    @Override
    protected void onSdkinitFinish(SingleLoginTypeStartInfo startInfo, final BaseTask<SingleLoginTypeStartInfo, CommonAccount>.CallbackHelper mCallbackHelper) {
        // The login call casts the context to Activity, so it is checked first; this error has no
        // domain set.
        if (startInfo.getContext() == null || !(startInfo.getContext() instanceof Activity)) {
            mCallbackHelper.onError(BranelinSDKError.newBuilder(100002)
                    .setClientMessage("contextError")
                    .build());
            return;
        }


        // Play services are not probed here, unlike CmdLogin, which swaps Google for device when
        // they are unavailable.
        CommonLoginManager.getInstance().loginAdditionAccount((Activity) startInfo.getContext(), BaseAdditionAccount.AccountType.ACCOUNT_TYPE_GOOGLE, startInfo.isCreateAccount(),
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
        return "CmdLoginGoogle";
    }

}
