/*
 * Links a Facebook account to the current login once SDK initialisation has finished. The Facebook
 * manager is first initialised with the start info's bonus value. Then
 * CommonLoginManager.bindAdditionAccount runs the bind flow on the Activity, and its listener maps
 * success, failure and cancel onto the task callback. Unlike the email and mobile link tasks, this
 * one extends SdkinitDependentTask instead of the single-task variant.
 */
package com.branelin.sdk.commond.task;

import android.app.Activity;

import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.Info.LinkFacebookStartInfo;
import com.branelin.sdk.login.BaseAdditionAccount;
import com.branelin.sdk.login.CommonLoginManager;
import com.branelin.sdk.login.account.CommonAccount;
import com.branelin.sdk.login.account.CommonAccountManager;
import com.branelin.sdk.login.facebook.FacebookLoginManager;
import com.branelin.sdk.task.BaseTask;
import com.branelin.sdk.task.BaseTaskStartInfo;

public class CmdLinkFacebook extends SdkinitDependentTask<LinkFacebookStartInfo, CommonAccount> {
    /**
     * Both fields are overwritten at the start of every onSdkinitFinish call, so they hold the
     * most recent call's start info and callback.
     */
    BaseTaskStartInfo startInfo = null;
    BaseTask<LinkFacebookStartInfo, CommonAccount>.CallbackHelper mCallbackHelper = null;

    @Override
    public String getTaskName() {
        return "CmdLinkFacebook";
    }

    @Override
    protected boolean onSdkinitError(LinkFacebookStartInfo info, BranelinSDKError e) {
        // Returns false for every init error; the parent task decides what that means.
        return false;
    }

    @Override
    protected void onSdkinitFinish(LinkFacebookStartInfo linkFacebookStartInfo, final BaseTask<LinkFacebookStartInfo, CommonAccount>.CallbackHelper callbackHelper) {
        startInfo = linkFacebookStartInfo;
        mCallbackHelper = callbackHelper;
        // A missing or non-Activity context fails at once with 100002 contextError, without an
        // error domain.
        if(linkFacebookStartInfo.getContext() != null && linkFacebookStartInfo.getContext() instanceof Activity) {
            final Activity activity = ((Activity) linkFacebookStartInfo.getContext());
            // Runs before the bind so that the Facebook flow starts with this call's bonus value.
            FacebookLoginManager.getInstance().init(linkFacebookStartInfo.getBonus());
            CommonLoginManager.getInstance().bindAdditionAccount(activity,
                    BaseAdditionAccount.AccountType.ACCOUNT_TYPE_FACEBOOK, new CommonLoginManager.BindAccountListener() {
                @Override
                public void onSucceed() {
                    // Returns the account CommonAccountManager reports as current after the bind
                    // succeeds.
                    callbackHelper.onFinish(CommonAccountManager.getInstance(activity).getCurrentAccount());
                }

                @Override
                public void onFail(BranelinSDKError branelinSDKError) {
                    callbackHelper.onError(branelinSDKError);
                }

                @Override
                public void onCancel() {
                    // Cancellation ends the task as an error with code 100001 in the client
                    // domain.
                    callbackHelper.onError(BranelinSDKError.newBuilder(100001)
                            .setClientMessage("Operate Canceled")
                            .setErrorDomain("SDKErrorDomainSDKClient").build());
                }
            });
        }else {
            callbackHelper.onError(BranelinSDKError.newBuilder(100002)
                    .setClientMessage("contextError").build());
        }
    }
}
