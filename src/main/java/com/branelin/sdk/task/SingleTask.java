/*
 * Runs tasks so that only one per tag is active at a time, where the tag defaults to the concrete
 * class. The first start for a free tag marks it running and wraps the caller's listener in
 * SingleFinishListner. Starts that arrive while the tag is busy are queued in callInfos. When the
 * running task reports, the wrapper frees the tag and posts the tag to a background HandlerThread.
 * That handler takes the oldest queued call for the tag and starts it again through runTask. A
 * queued call with a positive waitTime also gets a timer thread, which removes it and reports a
 * timeout error if it is still waiting. Both static lists are guarded by the lock on
 * singleTaskTagRunningList.
 */
package com.branelin.sdk.task;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.branelin.core.info.BranelinSDKError;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public abstract class SingleTask<StartInfo extends BaseTaskStartInfo, FinishMessage>
        extends BaseTask<StartInfo, FinishMessage> {
    static List<Class<? extends SingleTask>> singleTaskTagRunningList = new ArrayList<>();//判断同一个逻辑(class)是否存在正在运行中的单例任务
    /**
     * Holds the waiting calls for every tag in arrival order; the handler takes the first entry
     * matching a tag, so calls under one tag keep their order.
     */
    static LinkedList<SingleCallInfo> callInfos = new LinkedList<>();
    /**
     * Created lazily in checkNext together with handlerThread.
     */
    static Handler looperHandler = null;
    static HandlerThread handlerThread = null;

    /**
     * Overriding this to return a shared class lets several task classes wait in one queue.
     */
    protected Class<? extends SingleTask> getSingleTag() {
        return (Class<? extends SingleTask>) this.getClass();
    }

    @Override
    public void start(StartInfo startInfo, FinishListner callback) {
        SingleFinishListner singleFinishListner = null;
        SingleCallInfo singleCallInfo = null;
        // The check and the claim happen under one lock, so two concurrent starts cannot both take
        // a free tag.
        synchronized (singleTaskTagRunningList) {
            if (singleTaskTagRunningList.contains(getSingleTag())) {
                // The entry records the concrete class so a new instance can be created by
                // reflection later; this instance is not reused.
                singleCallInfo = new SingleCallInfo(getSingleTag(), this.getClass(), startInfo, callback);
                callInfos.add(singleCallInfo);
            } else {
                singleFinishListner = new SingleFinishListner(getSingleTag(), callback);
                singleTaskTagRunningList.add(getSingleTag());
            }
        }
        // super.start is called outside the lock, since it reports events and posts to the main
        // thread.
        if (singleFinishListner != null) {
            super.start(startInfo, singleFinishListner);
        } else if (singleCallInfo != null && waitTime > 0) {
            final SingleCallInfo finalCallInfo = singleCallInfo;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Sleeps the full waitTime on a new thread; for example, with 3000 a call
                        // still queued after 3 s is timed out.
                        Thread.sleep(waitTime);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    SingleCallInfo singleCallInfo = null;
                    synchronized (singleTaskTagRunningList) {
                        // Compared by identity, so if this entry was already dequeued and started,
                        // nothing is found and no error is sent.
                        for (SingleCallInfo callInfo : callInfos) {
                            if (callInfo == finalCallInfo) {
                                singleCallInfo = callInfo;
                                break;
                            }
                        }
                        if (singleCallInfo != null) {
                            callInfos.remove(singleCallInfo);
                        }
                    }

                    if (singleCallInfo != null) {
                        // The stored listener is the caller's own listener, not a
                        // SingleFinishListner, so error code 3 is delivered on the main thread
                        // without touching the running tag.
                        new CallbackHelper(singleCallInfo.getFinishListner()).onError(
                                BranelinSDKError.newBuilder(3)
                                        .setClientMessage("SingleTaskTimeOut")
                                        .setErrorDomain("SDKErrorDomainSDKClient").build());
                    }
                }
            }).start();
        }
    }

    /**
     * Returns this so runTask can chain into start.
     */
    protected SingleTask setWaitTime(long waitTime) {
        this.waitTime = waitTime;
        return this;
    }

    private static void checkNext(Class<? extends SingleTask> singleTaskTag) {
        // Creation is checked again under the lock, and the thread is also rebuilt if it has
        // stopped.
        if (handlerThread == null || !handlerThread.isAlive()) {
            synchronized (singleTaskTagRunningList) {
                if (handlerThread == null || !handlerThread.isAlive()) {
                    handlerThread = new HandlerThread("SingleTaskThread");
                    handlerThread.start();
                    looperHandler = new Handler(handlerThread.getLooper()) {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            // Message what 0 carries the tag as obj; tags are Class objects
                            // compared by reference.
                            if (msg.what == 0) {
                                SingleCallInfo cur = null;
                                synchronized (singleTaskTagRunningList) {//同一把锁同时保护两个列表
                                    for (SingleCallInfo singleCallInfo : callInfos) {
                                        if (singleCallInfo.clazzSingleTaskTag == msg.obj) {
                                            cur = singleCallInfo;
                                            break;
                                        }
                                    }
                                    if (cur != null) {
                                        callInfos.remove(cur);
                                    }
                                }
                                if (cur != null) {
                                    // Goes through SingleTask.start again with waitTime 0; if
                                    // another start took the tag in the meantime, this call is
                                    // queued again at the end.
                                    runTask(cur.getTargetClazzSingleTask(), cur.getStartInfo(), cur.getFinishListner());
                                }
                            }
                        }
                    };
                }
            }
        }
        // A null tag only prepares the handler thread.
        if (singleTaskTag != null) {
            looperHandler.sendMessage(looperHandler.obtainMessage(0, singleTaskTag));
        }
    }

    /**
     * waitTime is set before start, so start can see it when deciding whether to arm the timeout.
     */
    public static <StartInfo extends BaseTaskStartInfo, FinishMessage, Task extends SingleTask<StartInfo, FinishMessage>>
    void runTask(Class<Task> task, StartInfo startInfo, long waitTime, FinishListner<FinishMessage> finishListner) {
        try {
            Task instance = task.newInstance();
            instance.setWaitTime(waitTime).start(startInfo, finishListner);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Milliseconds passed to Thread.sleep; zero or less disables the queue timeout.
     */
    long waitTime = 0;

    /**
     * Queue entry holding the tag to match, the class to instantiate, the start data and the
     * caller's listener.
     */
    private static class SingleCallInfo {
        Class<? extends SingleTask> clazzSingleTaskTag;
        Class<? extends SingleTask> targetClazzSingleTask;
        BaseTaskStartInfo startInfo;
        FinishListner finishListner;

        public SingleCallInfo(Class<? extends SingleTask> clazzSingleTaskTag, Class<? extends SingleTask> targetClazzSingleTask, BaseTaskStartInfo startInfo, FinishListner finishListner) {
            this.clazzSingleTaskTag = clazzSingleTaskTag;
            this.targetClazzSingleTask = targetClazzSingleTask;
            this.startInfo = startInfo;
            this.finishListner = finishListner;
        }

        public Class<? extends SingleTask> getTargetClazzSingleTask() {
            return targetClazzSingleTask;
        }

        public BaseTaskStartInfo getStartInfo() {
            return startInfo;
        }

        public FinishListner getFinishListner() {
            return finishListner;
        }

        public Class<? extends SingleTask> getClazzSingleTaskTag() {
            return clazzSingleTaskTag;
        }
    }

    /**
     * Wraps the listener of the task that owns the tag; BaseTask delivers to it on the main
     * thread.
     */
    static class SingleFinishListner implements FinishListner {
        FinishListner finishListner;
        Class<? extends SingleTask> singleClazzTag;

        public SingleFinishListner(Class<? extends SingleTask> singleClazzTag, FinishListner finishListner) {
            this.finishListner = finishListner;
            this.singleClazzTag = singleClazzTag;
        }

        @Override
        public void onFinish(TaskResult taskResult) {
            // The tag is freed before checkNext so the dequeued call can claim it, and before the
            // caller's listener runs.
            synchronized (singleTaskTagRunningList) {
                singleTaskTagRunningList.remove(singleClazzTag);
            }
            checkNext(singleClazzTag);
            if (finishListner != null) {
                finishListner.onFinish(taskResult);
            }
        }
    }
}
