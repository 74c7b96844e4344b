/*
 * Runs a repeating online-time heartbeat that reports to the server only for users aged 18 or
 * younger, and only late in the evening. Each tick measures the milliseconds since the previous
 * tick, then either posts that span through CmdAddictionHeartBeat or skips the request. In both
 * paths innerLoop schedules the next tick, so the loop does not stop on its own. A successful
 * response replaces heartBeatInfo and totalTime, which the getters expose to other code.
 */
package com.branelin.sdk.base;

import com.valderia.core.utils.LogUtil;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.task.CmdAddictionHeartBeat;
import com.branelin.sdk.realname.BranelinSDKRealNameManager;
import com.branelin.sdk.realname.BranelinSDKRealnameHeartBeat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AddictionHeatBeatTaskLooper extends BaseTaskLooper {
    /**
     * Timestamp of the previous tick in milliseconds; it is reset on every tick, so time from
     * skipped ticks is not carried into a later report.
     */
    private long lastAccumulate;
    private long totalTime;
    /**
     * Holds zero times with NORMAL status until the first successful response.
     */
    private BranelinSDKRealnameHeartBeat heartBeatInfo = new BranelinSDKRealnameHeartBeat(0L, 0L,
            BranelinSDKRealnameHeartBeat.Status.NORMAL);


    /**
     *
     * @param intervalSeconds 每隔 {@code intervalSeconds} 秒产生一次回调（循环）,单位为秒
     */
    public AddictionHeatBeatTaskLooper(int intervalSeconds) {
        super(intervalSeconds);
    }
    /**
     * 防沉迷 比较时间 是否晚于20:59
     */
    private boolean overAddictionTime() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
        boolean isOverTime = false;
        Date nowDate = new Date();
        try {
            // Formatting and then parsing keeps only hours and minutes on the same base date as
            // the 20:59 value, so only the time of day is compared: 20:59 gives false, 21:00
            // through 23:59 give true, and 00:30 gives false.
            Date sampleDate = simpleDateFormat.parse(simpleDateFormat.format(nowDate));
            Calendar sampleCalendar = Calendar.getInstance();
            sampleCalendar.setTime(sampleDate);
            Calendar nightCalendar = Calendar.getInstance();
            Date nightDate = simpleDateFormat.parse("20:59");
            nightCalendar.setTime(nightDate);
            isOverTime = sampleCalendar.after(nightCalendar);
            LogUtil.d("AddictionPrevention 当前时间--"+sampleCalendar+"--结束时间--"+nightCalendar);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return isOverTime;
    }


    /**
     * 开始循环
     */
    @Override
    public boolean startLoop() {
        boolean res = super.startLoop();
        if (res) {
            // Setting the baseline here makes the first tick, which runs immediately, report about
            // 0 ms.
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
        boolean overTime = overAddictionTime();
        int age = BranelinSDKRealNameManager.getInstance().getAge();
        LogUtil.d("AddictionPrevention--age:" + age);
        LogUtil.d("AddictionPrevention--大于21点:" + overTime);
        // Age comes from BranelinSDKRealNameManager; for example, age 16 at 21:30 sends a request,
        // while age 16 at 20:00 or age 25 at 21:30 does not.
        if (age <= 18 && overTime) {
            LogUtil.d("AddictionPrevention--请求heatbeat");
            new CmdAddictionHeartBeat().postOnlineTime(add, new CmdAddictionHeartBeat.CmdAddictionHeartBeatListener() {
                @Override
                public void onSuccess(BranelinSDKRealnameHeartBeat cmdHeartBeat) {
                    heartBeatInfo = cmdHeartBeat;
                    totalTime = heartBeatInfo.getTotalTime_ms();
                    // The next tick is scheduled only after the response arrives, so real spacing
                    // is the interval plus the request time, and the next add includes that time.
                    innerLoop();
                }

                @Override
                public void onFail(BranelinSDKError e) {
                    innerLoop();
                }
            });
        }else {
            innerLoop();
            LogUtil.d("AddictionPrevention--不请求heatbeat");
        }

    }

    /**
     * 返回心跳接口返回的总在线时间
     */
    public long getTotalTime() {
        return totalTime;
    }

    /**
     * 获取heatbeatinfo
     */
    public BranelinSDKRealnameHeartBeat getHeartBeatInfo() {
        return heartBeatInfo;
    }
}
