/*
 * Defines a generic asynchronous task. The caller passes start data and a listener, and the
 * subclass does its work in onStart, which is posted to the main thread. The subclass reports back
 * through a CallbackHelper, which wraps the outcome in a TaskResult and hands it to the listener
 * once, also on the main thread. After app init, the first start of each task name is reported as
 * an SDK info event, and a static list shared by every task type remembers which names were
 * already reported. runTask builds a task by reflection and starts it.
 */
package com.branelin.sdk.task;

import com.valderia.core.config.info.BranelinCoreError;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.app.ThreadUtil;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.BranelinSDKModuleInfo;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.task.CmdAppinit;
import com.branelin.sdk.config.DeviceConfigManager;
import com.branelin.sdk.config.SubSDKConfigManager;

import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class BaseTask<StartInfo extends BaseTaskStartInfo, FinishMessage> {
    public void start(final StartInfo startInfo, final FinishListner callback) {
        // Both a name and finished app init are required; a start before init is not recorded, so
        // the same name can still be reported once init has happened.
        if(getTaskName() != null && CmdAppinit.isHadInit()){
            if(isTaskLogList.addIfAbsent(getTaskName())){
                // The name is stored before the event is sent, so later starts of the same name
                // skip reporting.
                LogUtil.d("BaseTask start");
                // The payload is an anonymous HashMap subclass whose instance initializer fills
                // distributor, repackage task id, task name and device info, all read through
                // startInfo's context.
                BranelinSDKEvents.logSDKInfo("SDK_taskStart", new HashMap() {
                    {
                        this.put("distributor", SubSDKConfigManager.getInstance().getFinalDistributor(startInfo.getContext()));
                        this.put("repackage_task_id", SubSDKConfigManager.getInstance().getStringConfig("repackage_task_id",startInfo.getContext()));
                        this.put("taskName", getTaskName());
                        this.put("device_info", DeviceConfigManager.getInstance().getCommonDeviceInfoParamJson(startInfo.getContext()));
                    }

                }, new BranelinSDKModuleInfo("sdk", "task"));
            }
        }

        // start returns without waiting for onStart, so subclasses never run their work on the
        // caller's stack through this path.
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Each start gets a fresh helper around the caller's listener; a null listener
                // means results are silently dropped.
                onStart(startInfo,new CallbackHelper(callback));
            }
        });
    }

    public abstract String getTaskName();

    protected abstract void onStart(StartInfo startInfo, CallbackHelper callbackHelper);

    /**
     * Inner, non-static, so it shares the task's FinishMessage type; all report methods funnel
     * into onCallback.
     */
    public class CallbackHelper {
        FinishListner<FinishMessage> finishListner;

        public CallbackHelper(FinishListner<FinishMessage> finishListner) {
            this.finishListner = finishListner;
        }

        public void onFinish(FinishMessage finishMessage){
            onCallback(new TaskResult<FinishMessage>(finishMessage));
        }
        public void onError(BranelinSDKError error){
            onCallback(new TaskResult<FinishMessage>(error));
        }

        public void onError(BranelinCoreError error){
            onCallback(new TaskResult<FinishMessage>(error));
        }

        /**
         * The listener is nulled after the first delivery, so a second onFinish or onError from
         * the subclass reaches no one.
         */
        private void onCallback(final TaskResult<FinishMessage> taskResult){
            ThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if(finishListner != null){
                        finishListner.onFinish(taskResult);
                    }
                    finishListner = null;
                }
            });
        }
    }
    /**
     * The task class needs an accessible no-argument constructor; if reflection fails, the stack
     * trace is printed and the listener is never called.
     */
    public static <StartInfo extends BaseTaskStartInfo, FinishMessage, Task extends BaseTask<StartInfo, FinishMessage>> void runTask(Class<Task> task, StartInfo startInfo, FinishListner<FinishMessage> finishListner) {
        try {
            Task instance = task.newInstance();
            instance.start(startInfo, finishListner);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
    }

    public interface FinishListner<FinishMessage> {
        void onFinish(TaskResult<FinishMessage> taskResult);
    }

    private static final CopyOnWriteArrayList<String> isTaskLogList = new CopyOnWriteArrayList<>();     // 存储已经上报的统计
}
