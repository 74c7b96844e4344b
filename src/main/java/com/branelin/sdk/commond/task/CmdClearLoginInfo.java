/*
 * Clears the local login state after a logout or after unlinking the account type the player is
 * logged in with: the current account is dropped (the saved history is left alone) and the
 * session token and game account id leave the request headers, so later calls go out
 * unauthenticated and currentAccessToken() is null. Finishes with a short text for the log.
 */
package com.branelin.sdk.commond.task;

import com.valderia.core.network.HeaderManager;
import com.branelin.sdk.login.account.CommonAccountManager;
import com.branelin.sdk.task.BaseTask;
import com.branelin.sdk.task.BaseTaskStartInfo;

public class CmdClearLoginInfo extends BaseTask<BaseTaskStartInfo, String> {

    @Override
    public String getTaskName() {
        return null;
    }

    @Override
    protected void onStart(BaseTaskStartInfo startInfo, BaseTask<BaseTaskStartInfo, String>.CallbackHelper callbackHelper) {
        CommonAccountManager.getInstance(startInfo.getContext()).setCurrentAccount(null, false);
        HeaderManager.getInstance().removeHeader(HeaderManager.HEADER_KEY_SESSION_TOKEN);
        HeaderManager.getInstance().removeHeader(HeaderManager.HEADER_KEY_UID);
        callbackHelper.onFinish("CmdClearLoginInfo: login info cleared");
    }
}
