/*
 * A process-wide singleton refetches the online configuration when the GMT+8 calendar day has
 * changed or an announcement time is reached, then forwards the data to
 * AnnouncementDelegate.checkUpdate. init must run first: it stores the context, hooks activity
 * resumes and the per-minute ACTION_TIME_TICK broadcast, and creates the main-thread Handler. Both
 * triggers funnel into loadOnlineConfig, which posts at most one delayed message, and the handler
 * then calls getOnlineConfig. startUpdateTimer and stopUpdateTimer only toggle whether each tick
 * also compares the time with the stored AnnouncementTimerInfo.
 */
package com.valderia.announcement.service;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.valderia.announcement.inner.AnnouncementDelegate;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.app.ThreadUtil;
import com.branelin.core.BranelinSDKCore;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.service.InitConfigManager;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

public class AnnouncementTimerManager {
    private static final String TAG = "UpdateTimer";
    private static final int LOAD_NEXT_ONLINE_CONFIG = 1;
    private static final AnnouncementTimerManager instance = new AnnouncementTimerManager();
    private Application application;
    /**
     * Held weakly so the singleton does not keep the context alive; the triggers check it and do
     * nothing once it has been cleared.
     */
    private WeakReference<Context> contextRef;
    /**
     * Only when true does a tick also compare the announcement open and close times.
     */
    private boolean isStartTimer;
    private AnnouncementTimerInfo mUpdaterTimerInfo;
    private BroadcastReceiver dateChangeReceiver;
    private Handler mainHandler;

    private final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        // Each resume re-runs the day check, which catches a day change that happened while the
        // app was in the background.
        @Override
        public void onActivityResumed(Activity activity) {
            LogUtil.d(TAG, "应用回到前台，检测时间是否改变");
            checkDateChanged();
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    private AnnouncementTimerManager() {
    }

    public static AnnouncementTimerManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        contextRef = new WeakReference<>(context);
        application = (Application) context.getApplicationContext();
        // Unregistering first keeps repeated init calls from registering the same callbacks twice.
        application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        application.registerActivityLifecycleCallbacks(lifecycleCallbacks);

        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case LOAD_NEXT_ONLINE_CONFIG:
                            // The context is re-read when the delayed message fires, since it may
                            // have been cleared during the random delay.
                            final Context currentContext = contextRef.get();
                            if (currentContext == null) {
                                return;
                            }
                            InitConfigManager.getInstance().getOnlineConfig(currentContext, new InitConfigManager.OnGetOnlineConfigListener() {
                                @Override
                                public void onGetConfigSuccess(String data) {
                                    LogUtil.d(TAG, "线上配置拉取成功");
                                    ThreadUtil.runOnMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The callback is looked up at delivery time, so the
                                            // one from the latest startUpdateTimer call is used,
                                            // or null if none was ever set.
                                            AnnouncementDelegate.getInstance().checkUpdate(currentContext, data, mUpdaterTimerInfo == null ? null : mUpdaterTimerInfo.getUpdateCheckCallback());
                                        }
                                    });
                                }

                                @Override
                                public void onGetConfigFailed(BranelinSDKError error) {

                                }
                            });
                            break;
                        default:
                            break;
                    }
                }
            };
        }

        registerDateChangeListener();
    }

    /**
     * 注册时间广播接收者
     */
    private void registerDateChangeListener() {
        // The null check means the receiver is registered only once, even when init is called
        // again.
        if (dateChangeReceiver == null) {
            dateChangeReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    checkDateChanged(); //日期改变
                    if (isStartTimer) {  //去检测更新信息。
                        checkUpdateTimer();
                    }
                }
            };
            // ACTION_TIME_TICK arrives once a minute while the receiver is registered, so both the
            // day check and the timer check run every minute.
            IntentFilter dateChangeFilter = new IntentFilter(Intent.ACTION_TIME_TICK);
            application.registerReceiver(dateChangeReceiver, dateChangeFilter);
        }

    }

    /**
     * 检测日期是否改变
     */
    private void checkDateChanged() {
        // The BranelinSDKCore timestamp is moved forward by the SystemClock.elapsedRealtime()
        // milliseconds beyond getDeviceBootToNowTime(), so the device wall clock plays no part.
        // Example: a timestamp of 23:59:30 GMT+8 with 60000 ms elapsed gives 00:00:30 on the next
        // day. The two dates then differ and a refetch is scheduled; with 20000 ms elapsed they
        // match and nothing happens.
        long serverTimestamp = Long.parseLong(BranelinSDKCore.getInstance().getTimestamp());
        long nowServerTimestamp = Long.parseLong(BranelinSDKCore.getInstance().getTimestamp()) + (SystemClock.elapsedRealtime() - BranelinSDKCore.getInstance().getDeviceBootToNowTime());

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        String lastServerDate = formatter.format(serverTimestamp);
        String currentServerDate = formatter.format(nowServerTimestamp);
        LogUtil.d(TAG, "当前服务器时间为:" + currentServerDate);
        LogUtil.d(TAG, "上次拉取配置时间为:" + lastServerDate);
        if (!currentServerDate.equals(lastServerDate) && contextRef.get() != null) {
            loadOnlineConfig();
        }
    }

    /**
     * 开始定时
     */
    public void startUpdateTimer(AnnouncementTimerInfo updateTimerInfo) {
        mUpdaterTimerInfo = updateTimerInfo;
        isStartTimer = true;
    }

    public void stopUpdateTimer() {
        isStartTimer = false;
    }

    /**
     * 执行检测更新
     */
    private void checkUpdateTimer() {
        if (contextRef.get() == null) {
            return;
        }
        long nowServerTimestamp = Long.parseLong(BranelinSDKCore.getInstance().getTimestamp()) + (SystemClock.elapsedRealtime() - BranelinSDKCore.getInstance().getDeviceBootToNowTime());
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        LogUtil.d(TAG, "check update server time:" + formatter.format(nowServerTimestamp));
        // The first announcement takes priority: only its close time is checked, and the inactive
        // one's open time is used only when there is no first announcement. Configured times are
        // multiplied by 1000L before they are compared with the millisecond clock, so a close time
        // of 500 is reached at 500000 ms.
        if (mUpdaterTimerInfo.getCurrUpdateInfoV2() != null) {
            if (nowServerTimestamp >= mUpdaterTimerInfo.getCurrUpdateInfoV2().getCloseTimeConfig().getTime() * 1000L) {
                loadOnlineConfig();
            }
        } else if (mUpdaterTimerInfo.getInActiveUpdateInfoV2() != null) {
            if (nowServerTimestamp >= mUpdaterTimerInfo.getInActiveUpdateInfoV2().getOpenTimeConfig().getTime() * 1000L) {
                loadOnlineConfig();
            }
        }
    }

    /**
     * 拉取线上配置
     */
    private void loadOnlineConfig() {
        LogUtil.d(TAG, "正在拉取线上配置");
        // hasMessages merges overlapping requests: while one fetch is pending, further triggers
        // from resumes or ticks add nothing.
        if (!mainHandler.hasMessages(LOAD_NEXT_ONLINE_CONFIG)) {
            // nextInt(120) yields 0 to 119, so the delay ranges from 0 to 119000 ms; for example,
            // 37 gives 37000 ms.
            long msec = new Random().nextInt(120) * 1000L;
            LogUtil.d(TAG, "随机毫秒数:" + msec);
            mainHandler.sendEmptyMessageDelayed(LOAD_NEXT_ONLINE_CONFIG, msec);//随机延迟，最多两分钟
        }
    }
}
