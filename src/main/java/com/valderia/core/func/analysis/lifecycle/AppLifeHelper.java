/*
 * Turns per-activity resume and pause calls into app-level start and end signals. onPause
 * schedules onAppEnd after ACTIVITY_START_DELAY milliseconds, and a later onResume cancels that
 * call. A resume inside that window counts as switching activities, so neither callback fires. The
 * default callback sends game_start or game_end through JMData and starts or stops the heartbeat.
 */
package com.valderia.core.func.analysis.lifecycle;

import com.valderia.core.func.analysis.JMData;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.app.ThreadUtil;

public class AppLifeHelper {

    private final int ACTIVITY_START_DELAY = 600;

    interface AppLifeCallBack {
        /**
         * on app start.
         */
        void onAppStart();

        /**
         * on app end.
         */
        void onAppEnd();
    }

    private Runnable mPauseCheckRunnable = null;
    AppLifeCallBack mAppLifeCallBack;
    private long lastPausedTime = 0;

    public AppLifeHelper() {
        mAppLifeCallBack = new AppLifeCallBack() {
            @Override
            public void onAppStart() {
                LogUtil.d(JMData.TAG, "onAppStart");
                // 启动时启动心跳
                JMData.onEvent("game_start", null);
                HeartbeatHandler.getInstance().onReStartHeartBeat();
            }

            @Override
            public void onAppEnd() {
                LogUtil.d(JMData.TAG, "onAppEnd");
                // 停止心跳
                JMData.onEvent("game_end", null);
                HeartbeatHandler.getInstance().onStopHeartBeat();
            }
        };
    }

    public void setAppLifeCallBack(AppLifeCallBack appLifeCallBack) {
        this.mAppLifeCallBack = appLifeCallBack;
    }

    public void onResume() {
        if (mPauseCheckRunnable != null) {
            ThreadUtil.removeCallbackOnMain(mPauseCheckRunnable);
        }

        // For example, a pause at 10000 and a resume at 10300 give 300 < 600, so start is skipped.
        // The first resume sees lastPausedTime 0 and always starts.
        if (System.currentTimeMillis() - lastPausedTime < ACTIVITY_START_DELAY)
            return;

        if (null != mAppLifeCallBack) {
            mAppLifeCallBack.onAppStart();
        }
    }

    public void onPause() {
        lastPausedTime = System.currentTimeMillis();
        mPauseCheckRunnable = new Runnable() {
            @Override
            public void run() {
                if (null != mAppLifeCallBack) {
                    mAppLifeCallBack.onAppEnd();
                }
            }
        };
        // The delayed runnable is what reports the end, so a pause with no resume inside the
        // window ends the app session.
        ThreadUtil.runOnMainThread(mPauseCheckRunnable, ACTIVITY_START_DELAY);
    }
}
