/*
 * Holds the interval, in milliseconds, after which the analytics module sends its stored events
 * again when an upload fails, set through JMData.setStableUploadInterval.
 */
package com.valderia.core.func.analysis.comman;

public class TimerManager {
    private static volatile long globalDelayTime = AnalyzeManager.RETRY_TIME;

    public static void setGlobalDelayTime(long delayTime) {
        globalDelayTime = delayTime;
    }

    public static long getGlobalDelayTime() {
        return globalDelayTime;
    }
}
