/*
 * Stand-in for the Alipay SDK's PayTask. payV2 blocks as the real one does (callers run it off the
 * main thread) and answers as Alipay does: resultStatus "6001", the user left the cashier, unless
 * a test sets paid: then "9000" with a trade number in alipay_trade_app_pay_response.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class PayTask {
    /** Set only by tests: payments then succeed. */
    public static volatile boolean paid = false;

    private static final AtomicInteger TRADES = new AtomicInteger();

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        if (paid) {
            result.put("resultStatus", "9000");
            result.put("result", "{\"alipay_trade_app_pay_response\":{\"code\":\"10000\",\"trade_no\":\"stand-in-trade-"
                    + TRADES.incrementAndGet() + "\"}}");
            result.put("memo", "");
        } else {
            result.put("resultStatus", "6001");
            result.put("result", "");
            result.put("memo", "用户中途取消 (stand-in)");
        }
        return result;
    }
}
