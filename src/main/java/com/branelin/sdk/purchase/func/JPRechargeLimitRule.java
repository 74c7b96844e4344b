/*
 * Decides whether the current user may pay a given price, using age-based monthly caps. The birth
 * time, the start of the paying month and the month's running total are kept in shared
 * preferences, each under the user id plus a fixed suffix. Users aged 18 or older always pass.
 * Users aged 16 to 17 are capped at 20000 and younger users at 5000, checked against the total
 * stored for the current calendar month.
 */
package com.branelin.sdk.purchase.func;

import com.valderia.core.config.GlobalContextHolder;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.io.PreferencesUtil;
import com.branelin.authcore.BranelinSDKAccessToken;

import java.util.Calendar;

public class JPRechargeLimitRule implements IRechargeLimitRule {
    private static final String AGE_KEY_SUFFIX = "_jp_rechargeLimitAge";
    private static final String AMOUNTS_KEY_SUFFIX = "_jp_rechargeLimitAmounts";
    private static final String START_PAY_DATE_SUFFIX = "_jp_rechargeLimitStartDate";

    // 充值限额
    @Override
    public boolean checkLimitRule(long price) {
        String uid = BranelinSDKAccessToken.currentAccessToken().getUid();
        long ageTime = PreferencesUtil.getLong(GlobalContextHolder.get(), uid + AGE_KEY_SUFFIX);
        Calendar nowCalendar = Calendar.getInstance();
        nowCalendar.setTimeInMillis(System.currentTimeMillis());
        int nowYear = nowCalendar.get(Calendar.YEAR);
        int nowMonth = nowCalendar.get(Calendar.MONTH) + 1;
        int nowDay = nowCalendar.get(Calendar.DAY_OF_MONTH);
        // The same Calendar is reused, first for the stored birth time and then in
        // checkAmountsByDay, which resets it again before reading it.
        nowCalendar.setTimeInMillis(ageTime);
        int ageYear = nowCalendar.get(Calendar.YEAR);
        int ageMonth = nowCalendar.get(Calendar.MONTH) + 1;
        int ageDay = nowCalendar.get(Calendar.DAY_OF_MONTH);

        // Starts from the year difference minus one and adds a year once the birthday month and
        // day have been reached. Example: born on month 6 day 10, twenty years earlier, the base
        // is 19; on month 6 day 10 or later it becomes 20, while on month 6 day 9 it stays 19.
        int age = nowYear - ageYear - 1;
        if (nowMonth > ageMonth) age++;
        if (nowMonth == ageMonth) {
            if (nowDay >= ageDay) age++;
        }

        LogUtil.i("popup", "JPRechargeLimitRule---age:" + age);
        // 成人无金额上限
        if (age >= 18) {
            LogUtil.i("popup", "JPRechargeLimitRule---no limit");
            return true;
        }

        int limitAmount = 5000;
        if (age >= 16) limitAmount = 20000;

        return checkAmountsByDay(price, limitAmount, uid, nowCalendar, uid + AMOUNTS_KEY_SUFFIX);
    }

    private boolean checkAmountsByDay(long price, int limitAmount, String uid, Calendar calendar, String amountsCacheKey) {
        String startPayDate = uid + START_PAY_DATE_SUFFIX;
        calendar.setTimeInMillis(PreferencesUtil.getLong(GlobalContextHolder.get(), startPayDate));
        int startPayYear = calendar.get(Calendar.YEAR);
        int startPayMonth = calendar.get(Calendar.MONTH);
        calendar.setTimeInMillis(System.currentTimeMillis());
        int nowYear = calendar.get(Calendar.YEAR);
        int nowMonth = calendar.get(Calendar.MONTH);

        LogUtil.i("popup", "JPRechargeLimitRule---limitAmount:" + limitAmount + "---startPayYear:" + startPayYear + "---startPayMonth:" + startPayMonth);

        // In a year or month that differs from the stored start, the start is reset to now and the
        // total to 0. The purchase then passes without comparing its price to the cap.
        if (startPayYear != nowYear || startPayMonth != nowMonth) {
            PreferencesUtil.putLong(GlobalContextHolder.get(), startPayDate, System.currentTimeMillis());
            PreferencesUtil.putLong(GlobalContextHolder.get(), amountsCacheKey, 0L);
            return true;
        }

        long totalAmount = PreferencesUtil.getLong(GlobalContextHolder.get(), amountsCacheKey);
        // The total plus the price must stay strictly below the cap. With a 5000 cap and 3000
        // already stored, a price of 1999 passes but 2000 does not. This method only reads the
        // total and never adds the price to it.
        return totalAmount + price < limitAmount;
    }
}
