/*
 * The app init with the SDK server: fetches the online params through InitConfigManager (which
 * also takes the server timestamp) and hands their data text back in a SdkinitFinishMessage. A game
 * content version in the start info is put into the request headers first, as cp_content_version.
 * Once a fetch has succeeded, isHadInit turns true for the rest of the process; BaseTask only
 * reports task starts after that. A missing context falls back to the global one; with none at all
 * the task fails with 100002. Run it through CmdSdkinit, which runs it once and keeps the result.
 */
package com.branelin.sdk.commond.task;

import android.content.Context;

import com.valderia.core.config.GlobalContextHolder;
import com.valderia.core.network.HeaderManager;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.text.StringUtil;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.Info.SdkinitFinishMessage;
import com.branelin.sdk.commond.Info.SdkinitInfo;
import com.branelin.sdk.service.InitConfigManager;
import com.branelin.sdk.task.BaseTask;
import com.branelin.sdk.task.SingleTask;

public class CmdAppinit extends SingleTask<SdkinitInfo, SdkinitFinishMessage> {

    private static volatile boolean hadInit = false;

    public static boolean isHadInit() {
        return hadInit;
    }

    @Override
    public String getTaskName() {
        return "CmdAppinit";
    }

    @Override
    protected void onStart(SdkinitInfo startInfo, final BaseTask<SdkinitInfo, SdkinitFinishMessage>.CallbackHelper callbackHelper) {
        Context context = startInfo.getContext() != null ? startInfo.getContext() : GlobalContextHolder.get();
        if (context == null) {
            callbackHelper.onError(BranelinSDKError.newBuilder(100002)
                    .setClientMessage("contextError")
                    .setErrorDomain("SDKErrorDomainSDKClient").build());
            return;
        }
        if (!StringUtil.isBlank(startInfo.getGameContentVersion())) {
            HeaderManager.getInstance().putHeader("cp_content_version", startInfo.getGameContentVersion());
        }
        InitConfigManager.getInstance().getOnlineConfig(context, new InitConfigManager.OnGetOnlineConfigListener() {
            @Override
            public void onGetConfigSuccess(String result) {
                LogUtil.i("CmdAppinit success:" + result);
                hadInit = true;
                callbackHelper.onFinish(new SdkinitFinishMessage(result));
            }

            @Override
            public void onGetConfigFailed(BranelinSDKError error) {
                LogUtil.e("CmdAppinit failed:" + error);
                callbackHelper.onError(error);
            }
        });
    }
}
