/*
 * Links an additional account of type ACCOUNT_TYPE_TAPTAP to the current user and reports the
 * result through a CallbackHelper. onSdkinitFinish checks the start info, stores the context and
 * helper in fields, and passes an Activity to CommonLoginManager.bindAdditionAccount. The
 * anonymous listener later reads those fields back. It either finishes with the refreshed current
 * account or reports an error.
 */
package com.branelin.sdk.commond.task;

import android.app.Activity;
import android.content.Context;

import com.valderia.core.utils.LogUtil;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.Info.SingleLoginTypeStartInfo;
import com.branelin.sdk.login.BaseAdditionAccount;
import com.branelin.sdk.login.CommonLoginManager;
import com.branelin.sdk.login.account.CommonAccount;
import com.branelin.sdk.login.account.CommonAccountManager;
import com.branelin.sdk.task.BaseTask;

public class CmdLinkTapTap extends SdkinitDependentTask<SingleLoginTypeStartInfo, CommonAccount> {

    /**
     * Stored so the bind listener can still reach the helper after onSdkinitFinish has returned.
     * It is reassigned on every call.
     */
    private BaseTask<SingleLoginTypeStartInfo, CommonAccount>.CallbackHelper mCallbackHelper;
    private Context context;

    @Override
    protected void onSdkinitFinish(SingleLoginTypeStartInfo info,
            BaseTask<SingleLoginTypeStartInfo, CommonAccount>.CallbackHelper mCallbackHelper) {
        // A null info or helper ends the method with only a log line. No callback is made, because
        // there is no helper to send an error to.
        if (info == null || mCallbackHelper == null) {
            LogUtil.e("CmdLinkTapTap startinfo is null");
            return;
        }
        context = info.getContext();
        this.mCallbackHelper = mCallbackHelper;
        // The bind call needs an Activity. A null context or any other Context subclass fails here
        // with code 100002 before binding starts. The context field has already been set by this
        // point.
        if (info.getContext() == null || !(info.getContext() instanceof Activity)) {
            mCallbackHelper.onError(BranelinSDKError.newBuilder(100002)
                    .setClientMessage("contextError")
                    .setDomainMessage("BranelinErrorDomainClient").build());
            return;
        }
        CommonLoginManager.getInstance().bindAdditionAccount((Activity) (context),
                BaseAdditionAccount.AccountType.ACCOUNT_TYPE_TAPTAP,
                new CommonLoginManager.BindAccountListener() {

                    @Override
                    public void onSucceed() {
                        // The listener supplies no account. The result is whatever
                        // CommonAccountManager reports as the current account after the bind
                        // completes.
                        CmdLinkTapTap.this.mCallbackHelper
                                .onFinish(CommonAccountManager.getInstance(CmdLinkTapTap.this.context).getCurrentAccount());
                    }

                    @Override
                    public void onFail(BranelinSDKError e) {
                        CmdLinkTapTap.this.mCallbackHelper.onError(e);
                    }

                    @Override
                    public void onCancel() {
                        // A cancel is delivered through onError with code 100001, not through
                        // onFinish.
                        CmdLinkTapTap.this.mCallbackHelper.onError(BranelinSDKError.newBuilder(
                                100001)
                                .setClientMessage("Operate Canceled")
                                .setErrorDomain("SDKErrorDomainSDKClient").build());
                    }
                });
    }


    @Override
    public String getTaskName() {
        return null;
    }

    @Override
    protected boolean onSdkinitError(SingleLoginTypeStartInfo info, BranelinSDKError error) {

        return false;
    }

}
