/*
 * Reports online time to the server at a fixed interval and keeps the total the server returns.
 * Each tick sends the milliseconds elapsed since the previous tick through CmdHeartBeat. Whether
 * the call succeeds or fails, it then schedules the next tick with innerLoop, so ticks continue
 * until stopLoop.
 */
package com.branelin.sdk.base;

import com.valderia.core.utils.LogUtil;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.task.CmdHeartBeat;

@Deprecated
public class HeartBeatTaskLooper extends BaseTaskLooper {
    private long lastAccumulate;
    private long totalTime;

    /**
     * @param intervalSeconds 每隔 {@code intervalSeconds} 秒产生一次回调（循环）,单位为秒
     */
    public HeartBeatTaskLooper(int intervalSeconds) {
        super(intervalSeconds);
    }

    @Override
    public boolean startLoop() {
        boolean res = super.startLoop();
        if (res) {
            LogUtil.d("AddictionPrevention---start loop");
            // The first tick runs at once, so it reports roughly 0 ms; later ticks report about
            // the interval plus the previous request's duration.
            lastAccumulate = System.currentTimeMillis();
        }
        return res;
    }

    @Override
    protected void loopTask() {
        long current = System.currentTimeMillis();
        long add = current - lastAccumulate;
        lastAccumulate = current;

        LogUtil.d("AddictionPrevention---handle heart beat:" + add);

        new CmdHeartBeat().postOnlineTime(add, new CmdHeartBeat.CmdHeartBeatListener() {
            @Override
            public void onSuccess(long total) {
                // The server's total replaces the local value; nothing is summed here.
                totalTime = total;
                innerLoop();
            }

            @Override
            public void onFail(BranelinSDKError e) {
                // A failed report still continues the loop, and its elapsed time is not sent again
                // because lastAccumulate has already moved forward.
                innerLoop();
            }
        });
    }

    /**
     * 返回心跳接口返回的总在线时间
     */
    public long getTotalTime() {
        return totalTime;
    }
}
