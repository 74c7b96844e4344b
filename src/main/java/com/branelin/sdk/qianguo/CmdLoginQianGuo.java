/*
 * Logs in with the QIANGUO account type through CommonLoginManager once the task's prerequisite
 * step has finished, and turns the login listener's three outcomes into the task's result. A
 * returned account finishes the task, while a failure or a cancel both end it with an error.
 */
package com.branelin.sdk.qianguo;

import android.app.Activity;

import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.Info.SingleLoginTypeStartInfo;
import com.branelin.sdk.commond.task.SdkinitDependentTask;
import com.branelin.sdk.login.BaseAdditionAccount;
import com.branelin.sdk.login.CommonLoginManager;
import com.branelin.sdk.login.account.CommonAccount;
import com.branelin.sdk.task.BaseTask;

public class CmdLoginQianGuo extends SdkinitDependentTask<SingleLoginTypeStartInfo, CommonAccount>
{
    @Override
    protected void onSdkinitFinish(final SingleLoginTypeStartInfo info, final BaseTask<SingleLoginTypeStartInfo, CommonAccount>.CallbackHelper callbackHelper)
    {
        // info.getContext() must be an Activity or this cast throws; the create-account flag and
        // active code from the start info are passed through unchanged.
        CommonLoginManager.getInstance().loginAdditionAccount((Activity) info.getContext(), BaseAdditionAccount.AccountType.ACCOUNT_TYPE_QIANGUO, info.isCreateAccount(), info.getActiveCode(), new CommonLoginManager.LoginListener()
        {
            @Override
            public void onSucceed(CommonAccount data)
            {
                callbackHelper.onFinish(data);
            }

            // Both a failure and, below, a cancel end the task with an error; the cancel is built
            // as code 100001 in the client error domain with message "Operate Canceled", so
            // callers can only tell it apart from other failures by that code.
            @Override
            public void onFail(BranelinSDKError error)
            {
                callbackHelper.onError(error);
            }

            /**
             * 登录取消的操作,既可以选择当作什么都没发生,也可以选择当作是错误的
             */
            @Override
            public void onCancel()
            {
                //暂定当做错误对待
                callbackHelper.onError(BranelinSDKError.newBuilder(100001).setClientMessage("Operate Canceled").setErrorDomain("SDKErrorDomainSDKClient").build());
            }
        });
    }

    @Override
    protected boolean onSdkinitError(SingleLoginTypeStartInfo startInfo, BranelinSDKError error)
    {
        return false;
    }

    @Override
    public String getTaskName()
    {
        return null;
    }
}
