/*
 * Links an additional account of type ACCOUNT_TYPE_TWITTER to the current user and finishes with
 * the current account from CommonAccountManager. The start info and helper are copied into fields,
 * and the context is checked to be an Activity. The bind listener then forwards success, failure
 * and cancel to the helper.
 */
package com.branelin.sdk.commond.task;

import android.app.Activity;

import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.login.BaseAdditionAccount;
import com.branelin.sdk.login.CommonLoginManager;
import com.branelin.sdk.login.account.CommonAccount;
import com.branelin.sdk.login.account.CommonAccountManager;
import com.branelin.sdk.task.BaseTask;
import com.branelin.sdk.task.BaseTaskStartInfo;

public class CmdLinkTwitter extends SdkinitDependentTask<BaseTaskStartInfo, CommonAccount> {

    /**
     * Assigned on each onSdkinitFinish call. Inside the listener, mCallbackHelper resolves to the
     * method parameter, because that parameter shadows this field.
     */
    BaseTaskStartInfo startInfo = null;
    BaseTask<BaseTaskStartInfo, CommonAccount>.CallbackHelper mCallbackHelper = null;

    @Override
    protected void onSdkinitFinish(BaseTaskStartInfo startInfo,
            BaseTask<BaseTaskStartInfo, CommonAccount>.CallbackHelper mCallbackHelper) {

        this.startInfo = startInfo;
        this.mCallbackHelper = mCallbackHelper;

        // startInfo must be non-null, since it is dereferenced right away. A null or non-Activity
        // context ends the task with error 100002, and unlike the TapTap task no domain message is
        // set.
        if (startInfo.getContext() == null || !(startInfo.getContext() instanceof Activity)) {
            mCallbackHelper.onError(BranelinSDKError.newBuilder(100002)
                    .setClientMessage("contextError").build());
            return;
        }
        // Declared final so the listener can use the same Activity for the CommonAccountManager
        // lookup after binding finishes.
        final Activity activity = (Activity) startInfo.getContext();
        CommonLoginManager.getInstance().bindAdditionAccount(activity,
                BaseAdditionAccount.AccountType.ACCOUNT_TYPE_TWITTER,
                    new CommonLoginManager.BindAccountListener() {

                        @Override
                        public void onSucceed() {
                            mCallbackHelper
                                    .onFinish(
                                            CommonAccountManager.getInstance(activity).getCurrentAccount());
                        }

                        @Override
                        public void onFail(BranelinSDKError e) {
                            mCallbackHelper.onError(e);

                    }

                    @Override
                    public void onCancel() {
                        // A user cancel is turned into error 100001 in the SDK client domain, so
                        // callers see it as a failure rather than a finish.
                        mCallbackHelper.onError(BranelinSDKError.newBuilder(
                                100001)
                                .setClientMessage("Operate Canceled")
                                .setErrorDomain("SDKErrorDomainSDKClient").build());

                    }
                });
    }

    @Override
    public String getTaskName() {
        return "CmdLinkTwitter";
    }

    @Override
    protected boolean onSdkinitError(BaseTaskStartInfo info, BranelinSDKError error) {

        return false;
    }

}
