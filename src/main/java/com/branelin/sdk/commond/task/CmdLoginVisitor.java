/*
 * Logs in the ACCOUNT_TYPE_VISITOR addition account after SDK init finishes, with one recovery
 * path. If the first login fails with domain code 5028, the saved login_visitor_uuid preference is
 * removed and the same login is issued once more. Every other outcome, and every outcome of the
 * retry, is passed straight to the callback helper. So the task makes at most two login calls.
 */
package com.branelin.sdk.commond.task;

import android.app.Activity;

import com.valderia.core.utils.io.PreferencesUtil;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.Info.SingleLoginTypeStartInfo;
import com.branelin.sdk.login.BaseAdditionAccount;
import com.branelin.sdk.login.CommonLoginManager;
import com.branelin.sdk.login.account.CommonAccount;
import com.branelin.sdk.task.BaseTask;

public class CmdLoginVisitor extends SdkinitDependentTask<SingleLoginTypeStartInfo, CommonAccount> {
    @Override
    protected void onSdkinitFinish(final SingleLoginTypeStartInfo startInfo, final BaseTask<SingleLoginTypeStartInfo, CommonAccount>.CallbackHelper callbackHelper) {
        if (startInfo.getContext() == null || !(startInfo.getContext() instanceof Activity)) {
            callbackHelper.onError(BranelinSDKError.newBuilder(100002).setClientMessage("contextError").build());
            return;
        }
        CommonLoginManager.getInstance().loginAdditionAccount((Activity) startInfo.getContext(), BaseAdditionAccount.AccountType.ACCOUNT_TYPE_VISITOR, startInfo.isCreateAccount(), startInfo.getActiveCode(), new CommonLoginManager.LoginListener() {
            @Override
            public void onSucceed(CommonAccount account) {
                callbackHelper.onFinish(account);
            }

            @Override
            public void onFail(BranelinSDKError error) {
                // On domain code 5028 drop the stored visitor id and try the login once more
                if (error.getDomainCode() == 5028) {
                    // The preference is removed before the second login call starts, so the retry
                    // runs without that stored key present.
                    PreferencesUtil.removeKey(startInfo.getContext(), "login_visitor_uuid");

                    // This nested listener has no 5028 branch, so retries cannot chain. For
                    // example, if both attempts fail with 5028, the key is cleared once and the
                    // second error reaches onError.
                    CommonLoginManager.getInstance().loginAdditionAccount((Activity) startInfo.getContext(), BaseAdditionAccount.AccountType.ACCOUNT_TYPE_VISITOR, startInfo.isCreateAccount(), startInfo.getActiveCode(), new CommonLoginManager.LoginListener() {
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
                            // A cancel during the retry uses client message cancel, while a
                            // first-attempt cancel uses Operate Canceled. Both use code 100001.
                            callbackHelper.onError(BranelinSDKError.newBuilder(100001).setClientMessage("cancel").setErrorDomain("SDKErrorDomainSDKClient").build());
                        }
                    });
                } else {
                    // Any failure other than domain code 5028 on the first attempt is forwarded
                    // unchanged, with no retry.
                    callbackHelper.onError(error);
                }
            }

            @Override
            public void onCancel() {
                callbackHelper.onError(BranelinSDKError.newBuilder(100001).setClientMessage("Operate Canceled").setErrorDomain("SDKErrorDomainSDKClient").build());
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
