/*
 * Weekly frequency gate for the payment guide popup. It passes while the show count stored under a
 * key made from the week's year and WEEK_OF_YEAR is below the limit. Where a week starts depends on the
 * Calendar returned by PaymentGuideManager.getCalendar.
 */
package com.branelin.sdk.purchase.func;

import com.valderia.core.config.GlobalContextHolder;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.io.PreferencesUtil;

import java.util.Calendar;

public class P1WFrequencies implements PaymentGuideManager.IFrequenciesStrategy {

    private int count;

    public P1WFrequencies(int count) {
        this.count = count;
    }

    @Override
    public boolean canPass() {
        Calendar calendar = PaymentGuideManager.getCalendar();
        calendar.setTimeInMillis(System.currentTimeMillis());
        int year = calendar.getWeekYear();
        int weekNumber = calendar.get(Calendar.WEEK_OF_YEAR);

        LogUtil.d("purchase", "current week---year:" + year + "---weekNumber:" + weekNumber);

        // A key that is absent reads as 0, so a new week starts at zero shows. A limit of 0 never
        // passes.
        int weekShowCount = PreferencesUtil.getInt(GlobalContextHolder.get(), "week_count_of_guide_popup_" + year + weekNumber, 0);
        LogUtil.d("purchase", "week show count:" + weekShowCount + "---limit count:" + count);

        return weekShowCount < count;
    }
}
