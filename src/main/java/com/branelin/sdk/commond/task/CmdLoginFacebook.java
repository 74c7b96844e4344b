/*
 * Logs in with Facebook after SDK init. It records the start info and callback helper in fields,
 * rejects a null or non-Activity context with 100002, and runs an ACCOUNT_TYPE_FACEBOOK login with
 * the caller's create flag and active code. Success and failure are forwarded unchanged, and
 * cancel becomes 100001.
 */
package com.branelin.sdk.commond.task;

import android.app.Activity;

import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.Info.SingleLoginTypeStartInfo;
import com.branelin.sdk.login.BaseAdditionAccount;
import com.branelin.sdk.login.CommonLoginManager;
import com.branelin.sdk.login.account.CommonAccount;
import com.branelin.sdk.task.BaseTask;

public class CmdLoginFacebook extends SdkinitDependentTask<SingleLoginTypeStartInfo, CommonAccount> {

    @Override
    public String getTaskName() {
        return "CmdLoginFacebook";
    }

    /**
     * Holds the most recent start info and callback helper passed to onSdkinitFinish; each call
     * overwrites both.
     */
    SingleLoginTypeStartInfo startInfo = null;
    BaseTask<SingleLoginTypeStartInfo, CommonAccount>.CallbackHelper mCallbackHelper = null;

    @Override
    protected void onSdkinitFinish(SingleLoginTypeStartInfo startInfo, final BaseTask<SingleLoginTypeStartInfo, CommonAccount>.CallbackHelper mCallbackHelper) {

        // The fields are set before the context check, so they hold the latest values even when
        // the call is rejected. The listener below captures the parameter, which shadows the field
        // of the same name.
        this.startInfo = startInfo;
        this.mCallbackHelper = mCallbackHelper;

        // The login call casts the context to Activity, so the context is checked first; unlike
        // several sibling tasks, this error carries the SDKErrorDomainSDKClient domain.
        if (startInfo.getContext() == null || !(startInfo.getContext() instanceof Activity)) {
            mCallbackHelper.onError(BranelinSDKError.newBuilder(100002)
                    .setClientMessage("contextError")
                    .setErrorDomain("SDKErrorDomainSDKClient")
                    .build());
            return;
        }


        CommonLoginManager.getInstance().loginAdditionAccount((Activity) startInfo.getContext(), BaseAdditionAccount.AccountType.ACCOUNT_TYPE_FACEBOOK, startInfo.isCreateAccount(),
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
}
