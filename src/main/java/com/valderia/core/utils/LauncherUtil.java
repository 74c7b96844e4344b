/*
 * Records app launches in the launch_pre preferences: a total launch count, the number of distinct
 * launch days, a consecutive-day streak, the last launch time and first-launch flags. onLauncher
 * is the only writer per launch; it reads the previous launch time before overwriting it and then
 * compares calendar days to update the day counters. The getters read the same keys with fixed
 * defaults, and all date comparisons use the device's default time zone.
 */
package com.valderia.core.utils;

import android.content.Context;
import android.util.Log;

import com.valderia.core.utils.io.PreferencesUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class LauncherUtil {

    public static final String PRE_NAME = "launch_pre";

    public final static long TIME_ONEMINUTE = 1000 * 60;
    public final static long TIME_ONEHOUSE = TIME_ONEMINUTE * 60;
    public final static long TIME_ONEDAY = TIME_ONEHOUSE * 24;

    public static void onLauncher(Context context) {

        // Keys are written one by one with no rollback, so a failure part-way leaves earlier
        // writes, such as the incremented count, in place.
        try {
            int count = getLauncherCount(context);
            PreferencesUtil.putInt(context, PRE_NAME, "lc_count", count + 1);


            long curTime = System.currentTimeMillis();
            // Read before the next line overwrites it; this is the previous launch, 0 on a fresh
            // install.
            long lastTime = PreferencesUtil.getLong(context, PRE_NAME, KEY_LAST_LAUNCH_TIME, 0l);

            PreferencesUtil.putLong(context, PRE_NAME, KEY_LAST_LAUNCH_TIME, curTime);


            // On the first launch the day count becomes 1 and both first-launch flags are cleared;
            // the streak key is not written, so its getter falls back to 1.
            if (isFirstLaunchApp(context)) {
                PreferencesUtil.putLong(context, PRE_NAME, KEY_LAST_LAUNCH_TIME, curTime);
                LauncherUtil.setLauncherDayCount(context, 1);
                setNotFirstLaunchCursion(context);
            } else {
                if (isFirstLaunchCurVersion(context)) {
                    setNotFirstLaunchCursion(context);
                }

                int oldNum = getLauncherDayCount(context);

                // Relaunches on the same date change neither day counter. Example: last launch
                // Monday 23:30, now Tuesday 08:00, so the day count rises and the streak grows; a
                // Thursday launch after Monday resets the streak to 1.
                if (!isSameDate(lastTime, curTime)) {
                    LauncherUtil.setLauncherDayCount(context, oldNum + 1);

                    if (isYesterday(lastTime, curTime)) {
                        setContinuLauncherDayCount(context, getContinuLauncherDayCount(context) + 1);
                    } else {
                        setContinuLauncherDayCount(context, 1);
                    }

                }

            }


        } catch (Throwable e) {
            e.printStackTrace();
        }

    }


    /**
     * Whole days since the stored launch time, truncated: 47 hours gives 1. Since onLauncher
     * overwrites that time, calling this after onLauncher gives 0.
     */
    public static int getNotLaunchDayCount(Context context) {
        long delTime = System.currentTimeMillis() - PreferencesUtil.getLong(context, PRE_NAME, KEY_LAST_LAUNCH_TIME, 0l);
        if (delTime <= 0) {
            return 0;
        }
        return (int) (delTime / TIME_ONEDAY);
    }

    public static int getLauncherDayCount(Context context) {
        return PreferencesUtil.getInt(context, PRE_NAME, KEY_LAUNCH_DAY_COUNT, 0);
    }

    public static void setLauncherDayCount(Context context, int count) {
        PreferencesUtil.putInt(context, PRE_NAME, KEY_LAUNCH_DAY_COUNT, count);
    }

    /**
     * Defaults to 1, matching the streak after a first launch that never stores it.
     */
    public static int getContinuLauncherDayCount(Context context) {
        return PreferencesUtil.getInt(context, PRE_NAME, KEY_CONTINU_LAUNCH_DAY_COUNT, 1);
    }

    public static void setContinuLauncherDayCount(Context context, int count) {
        Log.d("DialogAskToRate", "setContinuLauncherDayCount---------" + count);
        PreferencesUtil.putInt(context, PRE_NAME, KEY_CONTINU_LAUNCH_DAY_COUNT, count);
    }

    public static long getLastLaunchTime(Context context) {
        return PreferencesUtil.getLong(context, PRE_NAME, KEY_LAST_LAUNCH_TIME, 0l);
    }

    /**
     * 获取启动次数
     */
    public static int getLauncherCount(Context context) {
        try {
            return PreferencesUtil.getInt(context, PRE_NAME, "lc_count", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 是否安装app后第一次启动
     *
     * @param context
     * @return
     */
    public static boolean isFirstLaunchApp(Context context) {
        return PreferencesUtil.getBoolean(context, PRE_NAME, KEY_FIRST_LAUNCH, true);
    }

    /**
     * 是否是当前版本APK的第一次启动
     *
     * @param context
     * @return
     */
    public static boolean isFirstLaunchCurVersion(Context context) {
        try {
            // The key is first_launch followed by the versionCode, e.g. first_launch42; if the
            // package lookup fails the launch counts as first.
            return PreferencesUtil.getBoolean(context, PRE_NAME, KEY_FIRST_LAUNCH + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode, true);
        } catch (Exception e) {
            LogUtil.e(new Throwable().getStackTrace()[0].toString() + " Exception ", e);
        }
        return true;
    }

    /**
     * 设置非第一次启动
     *
     * @param context
     */
    public static void setNotFirstLaunchCursion(Context context) {
        // Clears the install-wide flag and the current version's flag together, so after the first
        // launch of an install both checks return false for that version.
        PreferencesUtil.putBoolean(context, PRE_NAME, KEY_FIRST_LAUNCH, false);
        // 当前versionCode也保存一份
        try {
            PreferencesUtil.putBoolean(context, PRE_NAME, KEY_FIRST_LAUNCH + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断时间是否为同一天
     *
     * @param time1
     * @param time2
     * @return
     */
    private static boolean isSameDate(long time1, long time2) {
        // Compares year, month and day in the default time zone, so two instants minutes apart
        // across midnight are different dates.
        Date date1 = new Date(time1);
        Date date2 = new Date(time2);

        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date1);

        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date2);
        boolean isSameYear = cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR);
        boolean isSameMonth = isSameYear && cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH);
        boolean isSameDay = isSameMonth && cal1.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH);

        return isSameDay;
    }


    /**
     * 判断两个毫秒数是否是相邻的两天
     *
     * @param time1
     * @param time2
     * @return
     */
    private static boolean isYesterday(long time1, long time2) {
        // Truncates time2 to its local midnight by formatting and reparsing as yyyy-MM-dd, then
        // accepts time1 at most one day before that midnight. Example: time1 Sunday 23:00, time2
        // Tuesday 10:00 gives a 25 hour delay, so false; time1 Monday 00:00 gives exactly one day,
        // so true.
        Date date1 = new Date(time1);
        Date date2 = new Date(time2);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String str = sdf.format(date2);
        // If parsing fails, the delay is measured from the current time instead of midnight.
        date2 = new Date();
        try {
            date2 = sdf.parse(str);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long delay = date2.getTime() - date1.getTime();

        if (delay <= 0) {
            return false;
        }
        if (delay > 0 && delay <= TIME_ONEDAY) {
            return true;
        }


        return false;
    }


    /*accessKey*/
    final static String KEY_FIRST_LAUNCH = "first_launch";
    /**
     * These strings are the stored preference names, so changing one leaves existing data under
     * the old name unread.
     */
    final static String KEY_LAST_LAUNCH_TIME = "last_launch_time";
    final static String KEY_CONTINU_LAUNCH_DAY_COUNT = "continu_launch_day_count";
    final static String KEY_LAUNCH_DAY_COUNT = "launch_day_count";
    public final static String KEY_LAST_SHARE_TIME = "last_share_time";

}
