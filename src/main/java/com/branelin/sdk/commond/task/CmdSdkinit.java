/*
 * SDK init as the other tasks wait for it (SdkinitDependentTask / SdkinitDependentSingleTask start
 * it before their own work). The first start runs CmdAppinit with its start info; starts that
 * arrive while that runs wait for the same outcome. A success is kept for the rest of the process,
 * so every later start finishes at once with the same SdkinitFinishMessage; a failure is handed to
 * everyone waiting and forgotten, so the next start tries again.
 */
package com.branelin.sdk.commond.task;

import com.branelin.sdk.commond.Info.SdkinitFinishMessage;
import com.branelin.sdk.commond.Info.SdkinitInfo;
import com.branelin.sdk.task.BaseTask;
import com.branelin.sdk.task.TaskResult;

import java.util.ArrayList;
import java.util.List;

public class CmdSdkinit extends BaseTask<SdkinitInfo, SdkinitFinishMessage> {

    private static final Object LOCK = new Object();
    private static SdkinitFinishMessage initMessage = null;
    private static boolean running = false;
    private static final List<BaseTask<SdkinitInfo, SdkinitFinishMessage>.CallbackHelper> waiting = new ArrayList<>();

    @Override
    public String getTaskName() {
        return "CmdSdkinit";
    }

    @Override
    protected void onStart(SdkinitInfo startInfo, BaseTask<SdkinitInfo, SdkinitFinishMessage>.CallbackHelper callbackHelper) {
        SdkinitFinishMessage finished;
        synchronized (LOCK) {
            finished = initMessage;
            if (finished == null) {
                waiting.add(callbackHelper);
                if (running) {
                    return;
                }
                running = true;
            }
        }
        if (finished != null) {
            callbackHelper.onFinish(finished);
            return;
        }
        BaseTask.runTask(CmdAppinit.class, startInfo, new FinishListner<SdkinitFinishMessage>() {
            @Override
            public void onFinish(TaskResult<SdkinitFinishMessage> taskResult) {
                List<BaseTask<SdkinitInfo, SdkinitFinishMessage>.CallbackHelper> helpers;
                synchronized (LOCK) {
                    running = false;
                    if (taskResult.isFinish()) {
                        initMessage = taskResult.getFinishResult();
                    }
                    helpers = new ArrayList<>(waiting);
                    waiting.clear();
                }
                for (BaseTask<SdkinitInfo, SdkinitFinishMessage>.CallbackHelper helper : helpers) {
                    if (taskResult.isFinish()) {
                        helper.onFinish(taskResult.getFinishResult());
                    } else if (taskResult.getErrorResult() != null) {
                        helper.onError(taskResult.getErrorResult());
                    } else {
                        helper.onError(taskResult.getBranelinCoreError());
                    }
                }
            }
        });
    }
}
