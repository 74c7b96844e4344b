/*
 * Provides a main-thread timer that calls loopTask repeatedly with a fixed delay. startLoop clears
 * pending messages and posts one immediate message, and the handler then calls loopTask. A
 * subclass must call innerLoop once its work is done to queue the next message; otherwise the loop
 * ends.
 */
package com.branelin.sdk.base;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public abstract class BaseTaskLooper {
    private long intervalTime;
    private InnerHandler myHandler;
    private boolean isLoop;

    /**
     * @param intervalSeconds 每隔 {@code intervalSeconds} 秒产生一次回调（循环）,单位为秒
     */
    BaseTaskLooper(int intervalSeconds) {
        // Seconds are converted to milliseconds; for example, 60 becomes 60000.
        this.intervalTime = intervalSeconds * 1000;
        this.myHandler = new InnerHandler(this);
    }


    /**
     * 开始循环
     */
    public boolean startLoop() {
        // Clearing first keeps repeated startLoop calls from running two chains of ticks at once.
        myHandler.removeCallbacksAndMessages(null);
        isLoop = true;
        myHandler.sendEmptyMessage(0);
        return true;
    }

    /**
     * 停止循环
     */
    public void stopLoop() {
        // Only queued messages are removed; work already running in loopTask is not interrupted.
        isLoop = false;
        myHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 内部循环
     */
    void innerLoop() {
        if (isLoop) {
            myHandler.sendEmptyMessageDelayed(0, intervalTime);
        }
    }

    /**
     * 请求任务
     */
    protected abstract void loopTask();


    private static class InnerHandler extends Handler {
        private WeakReference<BaseTaskLooper> ref;

        InnerHandler(BaseTaskLooper looper) {
            // Bound to the main looper, so loopTask always runs on the main thread, whichever
            // thread calls startLoop.
            super(Looper.getMainLooper());
            // The weak reference lets the looper be collected while messages are still pending;
            // after that, those messages do nothing.
            this.ref = new WeakReference<>(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            BaseTaskLooper ref = this.ref.get();
            if (ref != null) {
                ref.loopTask();
            }
        }
    }
}
