/*
 * Logs in the ACCOUNT_TYPE_WECHAT addition account after SDK init finishes. The context and
 * callback helper are kept in fields, the context is checked to be an Activity, and the start info
 * is passed to WeChatLoginManager.init before CommonLoginManager starts the login. Login outcomes
 * are delivered through the stored helper field, not the parameter.
 */
package com.branelin.sdk.commond.task;

import android.app.Activity;
import android.content.Context;

import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.Info.SingleLoginTypeStartInfo;
import com.branelin.sdk.login.BaseAdditionAccount;
import com.branelin.sdk.login.CommonLoginManager;
import com.branelin.sdk.login.account.CommonAccount;
import com.branelin.sdk.login.wechat.WeChatLoginManager;
import com.branelin.sdk.task.BaseTask;

public class CmdLoginWeChat extends SdkinitDependentTask<SingleLoginTypeStartInfo, CommonAccount> {
    /**
     * Holds the start info's context from the latest call. It is cast to Activity for the login
     * once the check has passed.
     */
    private Context context;
    /**
     * The helper the login listener reports to. It is replaced on each onSdkinitFinish call.
     */
    private BaseTask<SingleLoginTypeStartInfo, CommonAccount>.CallbackHelper mCallbackHelper;

    @Override
    protected void onSdkinitFinish(SingleLoginTypeStartInfo startInfo, final BaseTask<SingleLoginTypeStartInfo, CommonAccount>.CallbackHelper callbackHelper) {
        // Both fields are written before the context check, so they change even on a call that
        // ends with contextError.
        context = startInfo.getContext();
        mCallbackHelper = callbackHelper;

        if (startInfo.getContext() == null || !(startInfo.getContext() instanceof Activity)) {
            callbackHelper.onError(BranelinSDKError.newBuilder(100002).setClientMessage("contextError").build());
            return;
        }

        // WeChatLoginManager receives the start info only after the context check has passed and
        // before the login is requested.
        WeChatLoginManager.init(startInfo);

        // The listener reads mCallbackHelper when an outcome arrives, so results go to whichever
        // helper the most recent onSdkinitFinish stored.
        CommonLoginManager.getInstance().loginAdditionAccount((Activity)context, BaseAdditionAccount.AccountType.ACCOUNT_TYPE_WECHAT, startInfo.isCreateAccount(), startInfo.getActiveCode(), new CommonLoginManager.LoginListener() {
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
                mCallbackHelper.onError(BranelinSDKError.newBuilder(100001).setClientMessage("Operate Canceled").setErrorDomain("SDKErrorDomainSDKClient").build());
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
