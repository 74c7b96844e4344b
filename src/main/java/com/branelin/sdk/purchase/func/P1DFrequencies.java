/*
 * Daily frequency gate for the payment guide popup. It passes while the show count stored for
 * today, under a shared-preferences key made from the current year, zero-based month and day, is
 * below the limit set at construction.
 */
package com.branelin.sdk.purchase.func;

import com.valderia.core.config.GlobalContextHolder;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.io.PreferencesUtil;

import java.util.Calendar;

public class P1DFrequencies implements PaymentGuideManager.IFrequenciesStrategy{

    private final int count;

    public P1DFrequencies(int count) {
        this.count = count;
    }

    @Override
    public boolean canPass() {
        Calendar calendar = PaymentGuideManager.getCalendar();
        calendar.setTimeInMillis(System.currentTimeMillis());
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        LogUtil.d("purchase","current date---year:"+year+"---month:"+month+"---day:"+day);

        // A key that is absent reads as 0. The first check of a day therefore passes whenever
        // count is above 0, and with count 0 it never passes.
        int dayShowCount = PreferencesUtil.getInt(GlobalContextHolder.get(), "day_count_of_guide_popup_" + year + month + day, 0);
        LogUtil.d("purchase","today show count:"+dayShowCount+"---limit count:"+count);
        return dayShowCount < count;
    }
}
