/*
 * Runs a mobile-number login once SDK init has finished. It first checks that the start info
 * carries an Activity, then hands the start info to MobileLoginManager.init, then asks
 * CommonLoginManager to log in the ACCOUNT_TYPE_MOBILE addition account with the create-account
 * flag and active code. Each listener outcome maps onto exactly one CallbackHelper call: onFinish
 * with the account, or onError.
 */
package com.branelin.sdk.commond.task;

import android.app.Activity;

import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.Info.MobileAuthCodeStartInfo;
import com.branelin.sdk.login.BaseAdditionAccount;
import com.branelin.sdk.login.CommonLoginManager;
import com.branelin.sdk.login.account.CommonAccount;
import com.branelin.sdk.login.mobile.MobileLoginManager;
import com.branelin.sdk.task.BaseTask;

public class CmdLoginMobile extends SdkinitDependentTask<MobileAuthCodeStartInfo, CommonAccount> {
    @Override
    protected void onSdkinitFinish(MobileAuthCodeStartInfo startInfo, final BaseTask<MobileAuthCodeStartInfo, CommonAccount>.CallbackHelper callbackHelper) {
        // A null start info, a null context or a non-Activity context all end the task with error
        // 100002 before any login starts. This guard is what keeps the Activity cast below from
        // throwing.
        if (startInfo == null || startInfo.getContext() == null || !(startInfo.getContext() instanceof Activity)) {
            callbackHelper.onError(BranelinSDKError.newBuilder(100002).setClientMessage("contextError").build());
            return;
        }

        // The start info reaches MobileLoginManager before CommonLoginManager is asked to log in.
        MobileLoginManager.init(startInfo);

        CommonLoginManager.getInstance().loginAdditionAccount((Activity) startInfo.getContext(), BaseAdditionAccount.AccountType.ACCOUNT_TYPE_MOBILE, startInfo.isCreateAccount(), startInfo.getActiveCode(), new CommonLoginManager.LoginListener() {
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
                // A user cancel is reported as error 100001, not as a finish with no account.
                callbackHelper.onError(BranelinSDKError.newBuilder(100001).setClientMessage("Operate Canceled").setErrorDomain("SDKErrorDomainSDKClient").build());
            }
        });
    }

    @Override
    protected boolean onSdkinitError(MobileAuthCodeStartInfo startInfo, BranelinSDKError error) {
        return false;
    }

    @Override
    public String getTaskName() {
        return null;
    }
}
