/*
 * Links a mobile-number account to the current login once SDK initialisation has finished. It
 * first rejects a missing start info or a non-Activity context, then hands the start info to
 * MobileLoginManager. After that, CommonLoginManager.bindAdditionAccount runs the mobile bind
 * flow, and its listener maps success, failure and cancel onto the task callback.
 */
package com.branelin.sdk.commond.task;

import android.app.Activity;

import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.Info.MobileAuthCodeStartInfo;
import com.branelin.sdk.login.BaseAdditionAccount;
import com.branelin.sdk.login.CommonLoginManager;
import com.branelin.sdk.login.account.CommonAccount;
import com.branelin.sdk.login.account.CommonAccountManager;
import com.branelin.sdk.login.mobile.MobileLoginManager;
import com.branelin.sdk.task.BaseTask;

public class CmdLinkMobile extends SdkinitDependentSingleTask<MobileAuthCodeStartInfo, CommonAccount> {

    @Override
    protected void onSdkinitFinish(final MobileAuthCodeStartInfo info, final BaseTask<MobileAuthCodeStartInfo, CommonAccount>.CallbackHelper callbackHelper) {
        // Unlike the other link tasks, a null info is checked here too. Every rejected case ends
        // with 100002 contextError, without an error domain, and returns early.
        if(info == null || info.getContext() == null || !(info.getContext() instanceof Activity)) {
            callbackHelper.onError(BranelinSDKError.newBuilder(100002)
                    .setClientMessage("contextError").build());
            return;
        }
        final Activity activity = ((Activity) info.getContext());
        // Must come before the bind so that the mobile flow has the start info when it begins.
        MobileLoginManager.init(info);
        CommonLoginManager.getInstance().bindAdditionAccount(activity,
                BaseAdditionAccount.AccountType.ACCOUNT_TYPE_MOBILE, new CommonLoginManager.BindAccountListener() {
                    @Override
                    public void onSucceed() {
                        // The result is the account CommonAccountManager reports as current after
                        // binding.
                        callbackHelper.onFinish(CommonAccountManager.getInstance(activity).getCurrentAccount());
                    }

                    @Override
                    public void onFail(BranelinSDKError branelinSDKError) {
                        callbackHelper.onError(branelinSDKError);
                    }

                    @Override
                    public void onCancel() {
                        // Cancellation is reported as an error with code 100001, never as a
                        // finish.
                        callbackHelper.onError(BranelinSDKError.newBuilder(100001)
                                .setClientMessage("Operate Canceled")
                                .setErrorDomain("SDKErrorDomainSDKClient").build());
                    }
                });
    }

    @Override
    protected boolean onSdkinitError(MobileAuthCodeStartInfo mobileAuthCodeStartInfo, BranelinSDKError branelinSDKError) {
        // Every init error yields false; its handling is up to the parent task.
        return false;
    }

    @Override
    public String getTaskName() {
        return null;
    }
}
