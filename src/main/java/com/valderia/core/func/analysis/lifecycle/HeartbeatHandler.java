/*
 * Counts online time in a message loop on the main thread and turns it into analytics reports and
 * anti-addiction prompts. A self-rescheduling message fires after 10, 20 and 30 seconds, then
 * every 60 seconds. Each firing adds the finished interval to an in-memory total, a persisted
 * native total and, once enabled, a per-account per-day total in preferences. onStopHeartBeat
 * cancels the pending beat and keeps the unspent remainder, which onReStartHeartBeat schedules
 * again, so the two calls are meant to alternate. Anti-addiction checks run only after onlineLimit
 * has been called, and they post ONLINE_TIME events on the event bus when configured minute limits
 * are reached.
 */
package com.valderia.core.func.analysis.lifecycle;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.greenrobot.eventbus.EventBus;
import com.valderia.core.ModuleAnalysis;
import com.valderia.core.config.GlobalContextHolder;
import com.valderia.core.event_bus.SDKEventBusMsgInfo;
import com.valderia.core.event_bus.SDKEventBusMsgType;
import com.valderia.core.func.analysis.JMData;
import com.valderia.core.func.analysis.comman.AnalyzeManager;
import com.valderia.core.func.open_params.SwitchingAddiction;
import com.valderia.core.network.HeaderManager;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.io.PreferencesUtil;
import com.valderia.core.utils.text.StringUtil;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.TimeZone;

/**
 * 后台一直汇报心跳
 */
public class HeartbeatHandler extends Handler {

  /**
   * The single message code used for every beat; removing messages with this code cancels the only
   * pending beat.
   */
  private static final int MESSAGE_ON_LINE = 19;
  private static final String tag = JMData.TAG;
  private static final HeartbeatHandler sHeartbeatHandler;

  static {
    // Created on the main looper during class initialization, so every beat and all the mutable
    // state below are touched on the main thread.
    sHeartbeatHandler = new HeartbeatHandler(Looper.getMainLooper());
  }

  /**
   * Beat lengths in seconds. curPos walks forward through them and stops at the last one, so beats
   * go 10, 20, 30, 60, 60, and so on.
   */
  private final int[] heatInterval = new int[]{10, 20, 30, 60}; //秒
  /**
   * 间隔数组的最大下标
   */
  private final int maxPos = heatInterval.length - 1;
  /**
   * 当前position
   */
  private int curPos = 0;
  /**
   * 距离下次心跳的剩余时间（毫秒）
   */
  private long nextTimeHeartIntervalSeconds = heatInterval[curPos] * 1000;
  /**
   * Wall-clock time in milliseconds at which the current wait started. onStopHeartBeat subtracts
   * it from the current time to learn how much of the wait was spent.
   */
  private long nextHeartCycleBeginTime = 0;
  /**
   * 累计在线时长
   */
  private long duration = 0;

  /**
   * Kept only in memory, so a "return" event is posted at most once per process. The "continue"
   * flag, by contrast, is persisted per day and per account.
   */
  private boolean showReturn;
  /**
   * False until onlineLimit runs; while it is false, handleMessage skips all the anti-addiction
   * work.
   */
  private boolean beginShow;

  HeartbeatHandler(Looper looper) {
    super(looper);
  }

  public static HeartbeatHandler getInstance() {
    return sHeartbeatHandler;
  }

  /**
   * 停止心跳
   */
  public void onStopHeartBeat() {
    // Cancels the pending beat before computing the remainder, so no beat fires while stopped.
    // Example: a 60000 ms wait stopped after 25000 ms leaves 35000 ms.
    this.removeMessages(MESSAGE_ON_LINE);
    long useHeartSeconds = System.currentTimeMillis() - nextHeartCycleBeginTime;
    nextTimeHeartIntervalSeconds = nextTimeHeartIntervalSeconds - useHeartSeconds;
    LogUtil.d(tag,
        "onStopHeartBeat---useHeartSeconds: " + useHeartSeconds + "---nextTimeHeartSeconds: " + nextTimeHeartIntervalSeconds);
  }

  /**
   * 回到前台 重新启动心跳
   */
  public void onReStartHeartBeat() {
    nextHeartCycleBeginTime = System.currentTimeMillis();
    // Schedules what remains of the interrupted wait rather than a fresh full interval, so time
    // spent before stopping still counts toward the next beat.
    this.sendEmptyMessageDelayed(MESSAGE_ON_LINE, nextTimeHeartIntervalSeconds);
    LogUtil.d(tag, "onReStartHeartBeat--nextTimeHeartSeconds: " + nextTimeHeartIntervalSeconds);
  }

  @Override
  public void handleMessage(Message msg) {

    // Credits the full length of the beat that just finished. curPos still points at that beat
    // here because it is advanced only at the end of this method.
    duration += heatInterval[curPos];
    LogUtil.d(tag, "HeartbeatHandler---duration: " + duration + "---curPos: " + curPos);
    // Passes both the running in-memory total and the length of this beat, both in seconds.
    AnalyzeManager.getInstance().onLineTime(duration, heatInterval[curPos]);

    //原生在线时长
    Context appContext = GlobalContextHolder.get();
    // A running total in seconds that persists across app restarts; getDuration reads this same
    // key.
    long nativeOnlineDuration =
        PreferencesUtil.getLong(appContext, "native_online_duration", 0) + (long) heatInterval[curPos];
    PreferencesUtil.putLong(appContext, "native_online_duration", nativeOnlineDuration);
    // Compares the current time with the stored "24hours_active" time. Within 24 hours (86,400,000
    // ms) the milestone events may fire; after that, every milestone flag is removed so the events
    // can fire again.
    Date date = new Date(System.currentTimeMillis());
    //判断当前时间是否在1天内
    if (date.getTime() - PreferencesUtil.getLong(appContext, "24hours_active")
        <= 24 * 60 * 60 * 1000) {
      // Thresholds are in seconds, e.g. 300 * 60 = 18000 s is 300 minutes. Each beat checks only
      // the highest tier reached, and that tier's flag makes its event fire once; at 18000 s only
      // day1_online_300m is considered.
      if (nativeOnlineDuration >= 300 * 60) {
        if (!PreferencesUtil.getBoolean(appContext, "day1_online_300m")) {
          ModuleAnalysis.logCustomEvent("day1_online_300m", null, true);
          PreferencesUtil.putBoolean(appContext, "day1_online_300m", true);
        }
      } else if (nativeOnlineDuration >= 240 * 60) {
        if (!PreferencesUtil.getBoolean(appContext, "day1_online_240m")) {
          ModuleAnalysis.logCustomEvent("day1_online_240m", null, true);
          PreferencesUtil.putBoolean(appContext, "day1_online_240m", true);
        }
      } else if (nativeOnlineDuration >= 180 * 60) {
        if (!PreferencesUtil.getBoolean(appContext, "day1_online_180m")) {
          ModuleAnalysis.logCustomEvent("day1_online_180m", null, true);
          PreferencesUtil.putBoolean(appContext, "day1_online_180m", true);
        }
      } else if (nativeOnlineDuration >= 150 * 60) {
        if (!PreferencesUtil.getBoolean(appContext, "day1_online_150m")) {
          ModuleAnalysis.logCustomEvent("day1_online_150m", null, true);
          PreferencesUtil.putBoolean(appContext, "day1_online_150m", true);
        }
      } else if (nativeOnlineDuration >= 120 * 60) {
        if (!PreferencesUtil.getBoolean(appContext, "day1_online_120m")) {
          ModuleAnalysis.logCustomEvent("day1_online_120m", null, true);
          PreferencesUtil.putBoolean(appContext, "day1_online_120m", true);
        }
      } else if (nativeOnlineDuration >= 90 * 60) {
        if (!PreferencesUtil.getBoolean(appContext, "day1_online_90m")) {
          ModuleAnalysis.logCustomEvent("day1_online_90m", null, true);
          PreferencesUtil.putBoolean(appContext, "day1_online_90m", true);
        }
      } else if (nativeOnlineDuration >= 60 * 60) {
        if (!PreferencesUtil.getBoolean(appContext, "day1_online_60m")) {
          ModuleAnalysis.logCustomEvent("day1_online_60m", null, true);
          PreferencesUtil.putBoolean(appContext, "day1_online_60m", true);
        }
      }
    } else {
      //超过1天后 清除相关的保存数据
      PreferencesUtil.removeKey(appContext, "day1_online_300m");
      PreferencesUtil.removeKey(appContext, "day1_online_240m");
      PreferencesUtil.removeKey(appContext, "day1_online_180m");
      PreferencesUtil.removeKey(appContext, "day1_online_150m");
      PreferencesUtil.removeKey(appContext, "day1_online_120m");
      PreferencesUtil.removeKey(appContext, "day1_online_90m");
      PreferencesUtil.removeKey(appContext, "day1_online_60m");
    }

    //跟防沉迷配合，防沉迷的同事给出弹框提示或强制退出
    List<SwitchingAddiction.OnlineTimeLimit> onlineTimeLimits = SwitchingAddiction.getInstance().getOnlineTimeLimits();
    // Requires the feature to be enabled, at least one limit to be configured and a non-blank
    // game-account-id header. Otherwise no per-account time is recorded on this beat.
    if (SwitchingAddiction.getInstance().isAddictionEnable() && onlineTimeLimits.size() > 0) {
      String accountId = (String) HeaderManager.getInstance().getHeadersMap().get("game-account-id");
      if (!StringUtil.isBlank(accountId)) {
        //防沉迷
        if (beginShow) {
          //获取当前时间
          Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Ho_Chi_Minh"));
          int year = calendar.get(Calendar.YEAR);//年
          int month = calendar.get(Calendar.MONTH) + 1;//月
          int day = calendar.get(Calendar.DAY_OF_MONTH);//日
          // The day key joins year, 1-based month and day in a fixed time zone by plain
          // concatenation, e.g. 2024, 3 and 5 give "202435". It prefixes the per-day total key and
          // the continue-flag keys.
          String dayStr = "" + year + month + day;
          LogUtil.i("HeartbeatHandler 当前时间：" + dayStr);
          String onlineTimeLimit_key = "onlineTimeLimit_key_" + accountId;
          String onlineTimeLimit_totalTime = dayStr + "_onlineTimeLimit_totalTime_" + accountId;

          HashSet<String> keys = new HashSet<>();
          // A comma-separated list of every preference key written for this account's limits, kept
          // so those keys can be removed when the day changes.
          String dataDay = PreferencesUtil.getString(appContext, onlineTimeLimit_key);
          //缓存文件中存在跟防沉迷有关的缓存，需要根据当前日期去判断这些缓存什么时候能删掉
          if (dataDay != null) {
            keys.addAll(Arrays.asList(dataDay.split(",\\s*")));
          }

          // When the stored day differs from today, every listed key is removed and the list
          // starts over, so totals and continue flags reset daily.
          if (!dayStr.equals(PreferencesUtil.getString(appContext, "onlineTimeLimit_daystring"))) {
            //不是同一天，需要清除数据
            for (String key : keys) {
              PreferencesUtil.removeKey(appContext, key);
            }
            keys.clear();
          }
          // 记录天信息
          PreferencesUtil.putString(appContext, "onlineTimeLimit_daystring", dayStr);
          keys.add("onlineTimeLimit_daystring");

          //保存在线时长
          long combineDuration = PreferencesUtil.getLong(appContext, onlineTimeLimit_totalTime, 0) + heatInterval[curPos];
          PreferencesUtil.putLong(appContext, onlineTimeLimit_totalTime, combineDuration);
          keys.add(onlineTimeLimit_totalTime);

          //判断在线时长是否达到配置时间
          for (SwitchingAddiction.OnlineTimeLimit onlineTimeLimit : onlineTimeLimits) {
            LogUtil.i("HeartbeatHandler onlineTimeLimit:" + onlineTimeLimit);

            // Limits are in minutes and the total is in seconds, so with 600 s a 10-minute limit
            // (600.0) is reached. Limits are checked in list order, and the first one that posts
            // an event ends the loop, so at most one event is posted per beat.
            if (combineDuration >= (onlineTimeLimit.getTime_minute() * 60.0F)) {
              //达到 给出弹框
              if ("return".equals(onlineTimeLimit.getRule()) && !showReturn) {
                //退出确认弹框
                LogUtil.i("HeartbeatHandler 达到阀值:退出游戏");
                EventBus.getDefault()
                    .post(
                        new SDKEventBusMsgInfo(SDKEventBusMsgType.ONLINE_TIME,
                            "return-" + onlineTimeLimit.getTime_minute()));
                showReturn = true;
                break;
              } else if ("continue".equals(onlineTimeLimit.getRule()) && !PreferencesUtil.getBoolean(appContext,
                  dayStr
                      + "_onlineTimeLimit_continue_"
                      + accountId
                      + onlineTimeLimit.getTime_minute())) {
                //继续游戏的弹框
                LogUtil.i("HeartbeatHandler 达到阀值：继续游戏");
                // The flag key combines day, account and limit minutes, so each continue limit is
                // posted once per day per account. The key is also added to the list so the day
                // rollover removes it.
                PreferencesUtil.putBoolean(appContext,
                    dayStr
                        + "_onlineTimeLimit_continue_"
                        + accountId
                        + onlineTimeLimit.getTime_minute(), true);
                keys.add(
                    dayStr
                        + "_onlineTimeLimit_continue_"
                        + accountId
                        + onlineTimeLimit.getTime_minute());
                EventBus.getDefault()
                    .post(
                        new SDKEventBusMsgInfo(SDKEventBusMsgType.ONLINE_TIME,
                            "continue-" + onlineTimeLimit.getTime_minute()));
                break;
              }
            }
          }

          // HashSet.toString gives "[a, b]"; stripping the brackets leaves "a, b", which the split
          // on a comma and optional spaces reads back. Set order is unspecified, which does not
          // matter here.
          PreferencesUtil.putString(appContext, onlineTimeLimit_key,
              keys.toString().substring(1, keys.toString().length() - 1));
        }
      }
    }

    // Restarts the cycle clock and advances the interval index, capped at the last entry, before
    // the next beat is scheduled.
    nextHeartCycleBeginTime = System.currentTimeMillis();
    if (curPos < maxPos) {
      curPos++;
    }
    nextTimeHeartIntervalSeconds = heatInterval[curPos] * 1000;
    // Each beat schedules the next one, so the loop continues until onStopHeartBeat removes the
    // pending message.
    this.sendEmptyMessageDelayed(MESSAGE_ON_LINE, nextTimeHeartIntervalSeconds);
    super.handleMessage(msg);
  }

  public long getDuration() {
    // Reads the persisted native total in seconds, not the in-memory duration field.
    return PreferencesUtil.getLong(GlobalContextHolder.get(), "native_online_duration");
  }

  /**
   * 在线弹框
   */
  public void onlineLimit(){
    // Setting beginShow lets every later beat run the anti-addiction checks. It also means the
    // inner beginShow test in this method always passes.
    beginShow = true;
    Context appContext = GlobalContextHolder.get();
    //跟防沉迷配合，防沉迷的同事给出弹框提示或强制退出
    List<SwitchingAddiction.OnlineTimeLimit> onlineTimeLimits = SwitchingAddiction.getInstance().getOnlineTimeLimits();
    if (SwitchingAddiction.getInstance().isAddictionEnable() && onlineTimeLimits.size() > 0) {
      String accountId = (String) HeaderManager.getInstance().getHeadersMap().get("game-account-id");
      if (!StringUtil.isBlank(accountId)) {
        //防沉迷
        if (beginShow) {
          //获取当前时间
          Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Ho_Chi_Minh"));
          int year = calendar.get(Calendar.YEAR);//年
          int month = calendar.get(Calendar.MONTH) + 1;//月
          int day = calendar.get(Calendar.DAY_OF_MONTH);//日
          String dayStr = "" + year + month + day;
          LogUtil.i("HeartbeatHandler 当前时间：" + dayStr);
          String onlineTimeLimit_key = "onlineTimeLimit_key_" + accountId;
          String onlineTimeLimit_totalTime = dayStr + "_onlineTimeLimit_totalTime_" + accountId;

          HashSet<String> keys = new HashSet<>();
          String dataDay = PreferencesUtil.getString(appContext, onlineTimeLimit_key);
          //缓存文件中存在跟防沉迷有关的缓存，需要根据当前日期去判断这些缓存什么时候能删掉
          if (dataDay != null) {
            keys.addAll(Arrays.asList(dataDay.split(",\\s*")));
          }

          if (!dayStr.equals(PreferencesUtil.getString(appContext, "onlineTimeLimit_daystring"))) {
            //不是同一天，需要清除数据
            for (String key : keys) {
              PreferencesUtil.removeKey(appContext, key);
            }
            keys.clear();
          }
          // 记录天信息
          PreferencesUtil.putString(appContext, "onlineTimeLimit_daystring", dayStr);
          keys.add("onlineTimeLimit_daystring");

          //保存在线时长
          long combineDuration = PreferencesUtil.getLong(appContext, onlineTimeLimit_totalTime, 0);
          PreferencesUtil.putLong(appContext, onlineTimeLimit_totalTime, combineDuration);
          keys.add(onlineTimeLimit_totalTime);

          //判断在线时长是否达到配置时间
          for (SwitchingAddiction.OnlineTimeLimit onlineTimeLimit : onlineTimeLimits) {
            LogUtil.i("HeartbeatHandler onlineTimeLimit:" + onlineTimeLimit);

            if (combineDuration >= (onlineTimeLimit.getTime_minute() * 60.0F)) {
              //达到 给出弹框
              if ("return".equals(onlineTimeLimit.getRule()) && !showReturn) {
                //退出确认弹框
                LogUtil.i("HeartbeatHandler 达到阀值:退出游戏");
                EventBus.getDefault()
                    .post(
                        new SDKEventBusMsgInfo(SDKEventBusMsgType.ONLINE_TIME,
                            "return-" + onlineTimeLimit.getTime_minute()));
                showReturn = true;
                break;
              } else if ("continue".equals(onlineTimeLimit.getRule()) && !PreferencesUtil.getBoolean(appContext,
                  dayStr
                      + "_onlineTimeLimit_continue_"
                      + accountId
                      + onlineTimeLimit.getTime_minute())) {
                //继续游戏的弹框
                LogUtil.i("HeartbeatHandler 达到阀值：继续游戏");
                PreferencesUtil.putBoolean(appContext,
                    dayStr
                        + "_onlineTimeLimit_continue_"
                        + accountId
                        + onlineTimeLimit.getTime_minute(), true);
                keys.add(
                    dayStr
                        + "_onlineTimeLimit_continue_"
                        + accountId
                        + onlineTimeLimit.getTime_minute());
                EventBus.getDefault()
                    .post(
                        new SDKEventBusMsgInfo(SDKEventBusMsgType.ONLINE_TIME,
                            "continue-" + onlineTimeLimit.getTime_minute()));
                break;
              }
            }
          }

          PreferencesUtil.putString(appContext, onlineTimeLimit_key,
              keys.toString().substring(1, keys.toString().length() - 1));
        }
      }
    }
  }
}
