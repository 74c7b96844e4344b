/*
 * Logs in with account credentials. After checking that the context is an Activity, it hands the
 * account, password, email and the create and custom flags to AccountLoginManager.init. It then
 * asks CommonLoginManager for an ACCOUNT_TYPE_ACCOUNT login and relays success, failure or cancel
 * to the callback helper. Unlike the device and social login tasks, it starts from onStart rather
 * than waiting for SDK init.
 */
package com.branelin.sdk.commond.task;

import android.app.Activity;

import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.Info.AccountLoginStartInfo;
import com.branelin.sdk.login.BaseAdditionAccount;
import com.branelin.sdk.login.CommonLoginManager;
import com.branelin.sdk.login.account.CommonAccount;
import com.branelin.sdk.login.account_login.AccountLoginManager;
import com.branelin.sdk.task.BaseTask;
import com.branelin.sdk.task.SingleTask;

public class CmdLoginAccount extends SingleTask<AccountLoginStartInfo, CommonAccount> {
    @Override
    protected void onStart(AccountLoginStartInfo startInfo, final BaseTask<AccountLoginStartInfo, CommonAccount>.CallbackHelper mCallbackHelper) {

        // The login call casts the context to Activity, so it is checked first; this 100002 error
        // carries no error domain, unlike the cancel error below.
        if (startInfo.getContext() == null || !(startInfo.getContext() instanceof Activity)) {
            mCallbackHelper.onError(BranelinSDKError.newBuilder(100002)
                    .setClientMessage("contextError")
                    .build());
            return;
        }

        // The credentials are handed over through this init rather than through the login call, so
        // it has to run first; the create flag goes to both calls.
        AccountLoginManager.init(startInfo.getAccount(), startInfo.getPassword(), startInfo.getEmail(),
                startInfo.isCreateAccount(), startInfo.isCustomAccount());
        CommonLoginManager.getInstance().loginAdditionAccount((Activity) startInfo.getContext(), BaseAdditionAccount.AccountType.ACCOUNT_TYPE_ACCOUNT, startInfo.isCreateAccount(),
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
                        // Cancel becomes error 100001 with the message cancel.
                        mCallbackHelper.onError(BranelinSDKError.newBuilder(100001).setClientMessage("cancel")
                                .setErrorDomain("SDKErrorDomainSDKClient").build());
                    }
                });
    }

    @Override
    public String getTaskName() {
        return "CmdLoginAccount";
    }

    @Override
    protected Class<? extends SingleTask> getSingleTag() {
        return CmdLoginAccount.class;
    }
}
