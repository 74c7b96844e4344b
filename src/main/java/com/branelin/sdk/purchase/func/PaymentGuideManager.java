/*
 * Decides after a purchase whether to show a payment guide and then displays it, using a cached
 * PaymentGuideInfo set through setGuideInfo. showPaymentFinishGuidePopup runs every configured
 * frequency rule through an IFrequenciesStrategy and stops at the first rule that fails. If all
 * rules pass, it posts an EventBus message that shows a guide UI, and that UI's dismiss callback
 * opens PaymentFinishGuidePopup. It then bumps per-day, per-month and per-week show counters in
 * preferences and removes the counters keyed to the previous day. A single static Calendar is
 * shared by every call.
 */
package com.branelin.sdk.purchase.func;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.greenrobot.eventbus.EventBus;
import com.valderia.core.config.GlobalContextHolder;
import com.valderia.core.event_bus.SDKEventBusMsgInfo;
import com.valderia.core.listener.SDKUIDismissListener;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.io.PreferencesUtil;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.sdk.event_bus.ShowPaymentGuidUIInfo;
import com.branelin.sdk.event_bus.SubSDKEventBusMsgType;
import com.branelin.sdk.purchase.PaymentGuideInfo;
import com.branelin.sdk.purchase.web.WebViewActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 支付引导管理器，负责管理支付引导的显示逻辑。
 */
public class PaymentGuideManager {

    /**
     * Private so the only instance is the one held by Holder.
     */
    private PaymentGuideManager() {
    }

    public static PaymentGuideManager getInstance() {
        return PaymentGuideManager.Holder.instance;
    }

    /**
     * The holder idiom creates the instance when getInstance first touches Holder, and the JVM's
     * class initialization makes that creation happen once.
     */
    private static class Holder {
        public static PaymentGuideManager instance = new PaymentGuideManager();
    }

    // 缓存一份引导数据
    private PaymentGuideInfo guideInfo;

    /**
     * 针对不同的引导频率类型，实现此接口，判断是否可以显示引导
     */
    interface IFrequenciesStrategy {
        /**
         * Returns true when this rule still allows one more popup in its period.
         */
        boolean canPass();
    }

    /**
     * One shared, mutable Calendar. showPaymentFinishGuidePopup resets it to the current time
     * before reading it and then steps it back a day, so anything else that reads it may see
     * either date.
     */
    private static final Calendar calendar = Calendar.getInstance();

    public static Calendar getCalendar() {
        return calendar;
    }

    /**
     * Package-private. Passing null turns the popup off, because showPaymentFinishGuidePopup
     * returns early when guideInfo is null.
     */
    void setGuideInfo(PaymentGuideInfo guideInfo) {
        this.guideInfo = guideInfo;
    }

    public PaymentGuideInfo getGuideInfo() {
        return guideInfo;
    }

    /**
     * 支付完成后展示支付引导弹窗，如果不满足频率限制或者未配置引导信息，则不展示。
     *
     * @param activity 触发此行为的activity
     */
    public void showPaymentFinishGuidePopup(Activity activity) {
        if (guideInfo == null) {
            LogUtil.d("purchase", "payment guide popup is not configured");
            return;
        }
        List<PaymentGuideInfo.Frequencies> frequenciesList = guideInfo.getFrequenciesList();
        // Starts as false, so an empty frequency list never shows the popup.
        boolean canPass = false;
        for (int i = 0; i < frequenciesList.size(); i++) {
            PaymentGuideInfo.Frequencies frequencies = frequenciesList.get(i);
            IFrequenciesStrategy strategy = null;
            // Only "P1D", "P1W" and "P30D" build a strategy. Any other period leaves strategy
            // null.
            switch (frequencies.getPeriod()) {
                case "P1D":
                    strategy = new P1DFrequencies(frequencies.getCount());
                    break;
                case "P1W":
                    strategy = new P1WFrequencies(frequencies.getCount());
                    break;
                case "P30D":
                    strategy = new P30DFrequencies(frequencies.getCount());
                    break;
            }
            // A null strategy leaves canPass unchanged. An unrecognized period as the first entry
            // therefore stops the loop with false, and later in the list it inherits the previous
            // rule's result.
            if (strategy != null) {
                canPass = checkFrequencies(strategy);
            }
            if (!canPass) {
                break;
            }
        }
        // All rules must pass, because the loop breaks at the first failing one.
        if (!canPass) {
            LogUtil.d("purchase", "no pass guide rules");
            return;
        }

        // 通知展示支付完成引导界面
        EventBus.getDefault().post(new SDKEventBusMsgInfo(SubSDKEventBusMsgType.SHOW_PAY_FINISH_GUID_UI, new ShowPaymentGuidUIInfo(activity, guideInfo, new SDKUIDismissListener() {
            @Override
            public void onDismiss(String msg) {
                // 界面关闭后，展示支付引导弹窗
                PaymentFinishGuidePopup popup = new PaymentFinishGuidePopup(activity, guideInfo, new PaymentFinishGuidePopup.OnGuideListener() {
                    @Override
                    public void onGuide(String url, String jumpType) {
                        // A jumpType of "1" opens the url in the SDK's WebViewActivity, and any
                        // other value, null included, hands it to the system.
                        if ("1".equals(jumpType)) { // webview
                            WebViewActivity.startActivity(activity, url);
                        } else {
                            try {
                                // An implicit ACTION_VIEW intent. The catch covers cases such as
                                // no app being able to handle the url, so the failure is only
                                // printed.
                                Intent intent = new Intent("android.intent.action.VIEW");
                                intent.setData(Uri.parse(url));
                                activity.startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onDismiss() {
                        // Double-brace initialization creates an anonymous HashMap subclass with
                        // the "from" entry already filled in.
                        BranelinSDKEvents.logCustomEvent("Boot_screen_closed", new HashMap() {{
                            put("from", "recharge");
                        }});
                    }
                });
                popup.show();
                // The view event is logged right after show(), inside the dismiss callback, so it
                // fires only once the first guide UI has closed.
                BranelinSDKEvents.logCustomEvent("Boot_screen_view", new HashMap() {{
                    put("from", "recharge");
                }});
            }
        })));

        // 当前时间
        Calendar calendar = getCalendar();
        // The counters are updated as soon as the message is posted, not when the popup actually
        // appears.
        calendar.setTimeInMillis(System.currentTimeMillis());

        // Calendar.MONTH is zero-based. For example, 2024 March 5 gives the day key
        // "day_count_of_guide_popup_" + "2024" + "2" + "5", which is
        // "day_count_of_guide_popup_202425".
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int weekNumber = calendar.get(calendar.WEEK_OF_YEAR);
        int weekYear = calendar.getWeekYear();

        // 获取当前次数
        int dayCount = PreferencesUtil.getInt(GlobalContextHolder.get(), "day_count_of_guide_popup_" + year + month + day, 0);
        int monthCount = PreferencesUtil.getInt(GlobalContextHolder.get(), "month_count_of_guide_popup_" + year + month, 0);
        int weekCount = PreferencesUtil.getInt(GlobalContextHolder.get(), "week_count_of_guide_popup_" + weekYear + weekNumber, 0);

        // 更新日、月、周次数
        Map<String, Integer> save = new HashMap<>();
        // Pre-increment stores the read value plus one, so the first show of a period writes 1.
        save.put("day_count_of_guide_popup_" + year + month + day, ++dayCount);
        save.put("month_count_of_guide_popup_" + year + month, ++monthCount);
        save.put("week_count_of_guide_popup_" + weekYear + weekNumber, ++weekCount);
        PreferencesUtil.putInts(GlobalContextHolder.get(), save);
        LogUtil.d("purchase", "update guide count for year:" + year + "---month:" + month + "---day:" + day + "---weekNumber:" + weekNumber);
        LogUtil.d("purchase", "update guide---dayCount:" + dayCount + "---weekCount:" + weekCount + "---monthCount:" + monthCount);

        // 删除前一天的记录
        calendar.add(Calendar.DAY_OF_MONTH, -1);

        // These fields describe yesterday, because the shared calendar has been moved back one
        // day.
        int lastYear = calendar.get(Calendar.YEAR);
        int lastMonth = calendar.get(Calendar.MONTH);
        int lastDay = calendar.get(Calendar.DAY_OF_MONTH);
        int lastWeekNum = calendar.get(calendar.WEEK_OF_YEAR);
        int lastWeekYear = calendar.getWeekYear();

        LogUtil.d("purchase", "last date---year:" + lastYear + "---month:" + lastMonth + "---weekNumber:" + lastWeekNum + "---day:" + lastDay);

        List<String> deleteKeys = new ArrayList<>();

        // Yesterday's day key is always deleted, since its date always differs from today. The
        // month key goes only on the first of a month: on 2024-01-01, lastYear 2023 and lastMonth
        // 11 remove "month_count_of_guide_popup_202311".
        if (lastYear != year || lastMonth != month || lastDay != day) {
            deleteKeys.add("day_count_of_guide_popup_" + lastYear + lastMonth + lastDay);
        }
        if (lastYear != year || lastMonth != month) {
            deleteKeys.add("month_count_of_guide_popup_" + lastYear + lastMonth);
        }
        // The week key is deleted only when the week number or its year changes between yesterday
        // and today.
        if (lastWeekYear != weekYear || lastWeekNum != weekNumber) {
            deleteKeys.add("week_count_of_guide_popup_" + lastWeekYear + lastWeekNum);
        }

        PreferencesUtil.removeKeys(GlobalContextHolder.get(), deleteKeys);
    }

    /**
     * Delegates to the strategy and adds nothing of its own.
     */
    private boolean checkFrequencies(IFrequenciesStrategy strategy) {
        return strategy.canPass();
    }
}
