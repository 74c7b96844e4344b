/*
 * Base for single tasks that must not run before SDK initialisation. Its final onStart always runs
 * CmdSdkinit first and handles the result on the main thread. On success it hands the original
 * start info and callback helper to onSdkinitFinish. On failure it asks onSdkinitError whether the
 * subclass has handled the error, and if not it reports client error 10022 through the callback
 * helper.
 */
package com.branelin.sdk.commond.task;

import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.app.ThreadUtil;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.Info.SdkinitFinishMessage;
import com.branelin.sdk.commond.Info.SdkinitInfo;
import com.branelin.sdk.task.BaseTask;
import com.branelin.sdk.task.BaseTaskStartInfo;
import com.branelin.sdk.task.SingleTask;
import com.branelin.sdk.task.TaskResult;

/**
 * 描述 依赖于SDK初始化的单任务
 */
public abstract class SdkinitDependentSingleTask<StartInfo extends BaseTaskStartInfo, FinishMessage> extends SingleTask<StartInfo, FinishMessage> {

    /**
     * Final, so subclasses cannot skip the initialisation step; their work goes into
     * onSdkinitFinish.
     */
    @Override
    protected final void onStart(final StartInfo startInfo, final BaseTask<StartInfo, FinishMessage>.CallbackHelper callbackHelper) {
        // The init task gets the start info's Context and null as its second argument.
        BaseTask.runTask(CmdSdkinit.class, new SdkinitInfo(startInfo.getContext(), null), new BaseTask.FinishListner<SdkinitFinishMessage>() {
            @Override
            public void onFinish(final TaskResult<SdkinitFinishMessage> finishMessage) {
                // The result goes first to a background thread and then to the main thread, so
                // both onSdkinitError and onSdkinitFinish always run on the main thread.
                ThreadUtil.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        ThreadUtil.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (finishMessage.isError()) {
                                    // When the subclass returns true, it has taken over the error,
                                    // and the callback helper receives nothing from this class.
                                    if (!onSdkinitError(startInfo, finishMessage.getErrorResult())) {
                                        LogUtil.e("SdkinitDependentSingleTask 10022");
                                        callbackHelper.onError(BranelinSDKError.newBuilder(10022)
                                                .setClientMessage("SdkinitError")
                                                .setErrorDomain("SDKErrorDomainSDKClient").build());
                                    }
                                } else {
                                    onSdkinitFinish(startInfo, callbackHelper);
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * SDK初始化完成
     */
    protected abstract void onSdkinitFinish(StartInfo startInfo, BaseTask<StartInfo, FinishMessage>.CallbackHelper callbackHelper);

    /**
     * SDK初始化错误
     * @return 返回true拦截该错误，不让其直接返回给开发者
     */
    protected abstract boolean onSdkinitError(StartInfo startInfo, BranelinSDKError errorResult);
}
