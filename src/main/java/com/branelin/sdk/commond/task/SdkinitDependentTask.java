/*
 * Runs a task only after the SDK init command has finished. onStart launches CmdSdkinit with the
 * caller's context, then passes the result to a background thread and from there to
 * runOnMainThread before looking at it. On success, subclasses continue in onSdkinitFinish with
 * the same callbackHelper. On failure, they get onSdkinitError first and can take over the error
 * by returning true.
 */
package com.branelin.sdk.commond.task;

import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.app.ThreadUtil;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.Info.SdkinitFinishMessage;
import com.branelin.sdk.commond.Info.SdkinitInfo;
import com.branelin.sdk.task.BaseTask;
import com.branelin.sdk.task.BaseTaskStartInfo;
import com.branelin.sdk.task.TaskResult;

public abstract class SdkinitDependentTask<StartInfo extends BaseTaskStartInfo, FinishMessage> extends BaseTask<StartInfo, FinishMessage> {

    /**
     * Final so that every subclass goes through the init step; subclasses put their own work in
     * the two abstract hooks instead of overriding this.
     */
    @Override
    protected final void onStart(final StartInfo startInfo, final CallbackHelper callbackHelper) {
        BaseTask.runTask(CmdSdkinit.class, new SdkinitInfo(startInfo.getContext(), null), new FinishListner<SdkinitFinishMessage>() {
            @Override
            public void onFinish(final TaskResult<SdkinitFinishMessage> finishMessage) {
                ThreadUtil.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        ThreadUtil.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                // The error branch returns early, so onSdkinitFinish never runs
                                // after a failed init.
                                if (finishMessage.isError()) {
                                    // When the hook returns false, a generic error with code 10022
                                    // is sent through callbackHelper. When it returns true, the
                                    // subclass is responsible for reporting to callbackHelper
                                    // itself.
                                    if(!onSdkinitError(startInfo, finishMessage.getErrorResult())) {
                                        LogUtil.e("SdkinitDependentTask 10022");
                                        callbackHelper.onError(BranelinSDKError.newBuilder(10022).setClientMessage("SdkinitError").setErrorDomain("SDKErrorDomainSDKClient").build());
                                    }
                                    return;
                                }
                                onSdkinitFinish(startInfo, callbackHelper);
                            }
                        });
                    }
                });

            }
        });
    }

    /**
     * Return true if the error has been handled and reported; it is called inside the
     * runOnMainThread callback above.
     */
    protected abstract boolean onSdkinitError(StartInfo startInfo, BranelinSDKError error);

    protected abstract void onSdkinitFinish(StartInfo startInfo, CallbackHelper callbackHelper);
}
