/*
 * Fetches the third-party accounts linked to the current login by delegating to
 * CommonLoginManager.linkAccountInfo with the start info's context. The manager's success list
 * goes to onFinish unchanged and its error goes to onError unchanged. This task adds no mapping or
 * checks of its own.
 */
package com.branelin.sdk.commond.task;

import com.branelin.authcore.BranelinSDKThirdPartyAccount;
import com.branelin.core.BranelinSDKCallback;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.login.CommonLoginManager;
import com.branelin.sdk.task.BaseTask;
import com.branelin.sdk.task.BaseTaskStartInfo;
import com.branelin.sdk.task.SingleTask;

import java.util.List;

public class CmdLinkAccountInfo extends SingleTask<BaseTaskStartInfo, List<BranelinSDKThirdPartyAccount>> {

    @Override
    public String getTaskName() {
        return "CmdLinkAccountInfo";
    }

    @Override
    protected void onStart(BaseTaskStartInfo info, BaseTask<BaseTaskStartInfo, List<BranelinSDKThirdPartyAccount>>.CallbackHelper callbackHelper) {
        // The callback is the first argument and the context the second. Unlike the link tasks, no
        // context check is made here.
        CommonLoginManager.getInstance().linkAccountInfo(new BranelinSDKCallback<List<BranelinSDKThirdPartyAccount>>() {
            @Override
            public void success(List<BranelinSDKThirdPartyAccount> branelinSDKThirdPartyAccounts) {
                callbackHelper.onFinish(branelinSDKThirdPartyAccounts);
            }

            @Override
            public void failure(BranelinSDKError branelinSDKError) {
                callbackHelper.onError(branelinSDKError);
            }
        },info.getContext());
    }
}
