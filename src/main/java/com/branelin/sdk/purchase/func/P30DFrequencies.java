/*
 * Monthly frequency gate for the payment guide popup. It counts per calendar month rather than
 * over a rolling 30 days: the key holds the year and the zero-based month, so the count starts
 * fresh on the first day of each month.
 */
package com.branelin.sdk.purchase.func;

import com.valderia.core.config.GlobalContextHolder;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.io.PreferencesUtil;

import java.util.Calendar;

public class P30DFrequencies implements PaymentGuideManager.IFrequenciesStrategy{

    private int count;
    public P30DFrequencies(int count) {
        this.count = count;
    }

    @Override
    public boolean canPass() {
        Calendar calendar = PaymentGuideManager.getCalendar();
        calendar.setTimeInMillis(System.currentTimeMillis());
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        LogUtil.d("purchase","current month---year:"+year+"---month:"+month);

        int monthShowCount = PreferencesUtil.getInt(GlobalContextHolder.get(),"month_count_of_guide_popup_" + year + month, 0);
        LogUtil.d("purchase","month show count:"+monthShowCount+"---limit count:"+count);

        // A month with no stored count reads as 0 and passes whenever count is above 0.
        return monthShowCount < count;
    }
}
