/*
 * Holds the interval, in milliseconds, between the analytics module's scheduled uploads, set
 * through JMData.setStableUploadInterval.
 */
package com.valderia.core.func.analysis.comman;

public class TimerManager {
    private static volatile long globalDelayTime = AnalyzeManager.RETRY_TIME;

    public static void setGlobalDelayTime(long delayTime) {
        globalDelayTime = delayTime;
    }
}
