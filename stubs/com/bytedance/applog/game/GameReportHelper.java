/*
 * Stand-in for ByteDance's GameReportHelper: keeps the registration and purchase reports as text
 * lines in {@link #received}.
 */
package com.bytedance.applog.game;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class GameReportHelper {
    public static final List<String> received = new CopyOnWriteArrayList<>();

    private GameReportHelper() {
    }

    public static void onEventRegister(String method, boolean isSuccess) {
        received.add("register " + method + " " + isSuccess);
    }

    /**
     * Only records a text line, where the real helper sends the purchase on as an AppLog event.
     */
    public static void onEventPurchase(String contentType, String contentName, String contentId, int contentNumber,
                                       String paymentChannel, String currency, boolean isSuccess, int currencyAmount) {
        received.add("purchase " + contentType + " " + contentName + " " + contentId + " x" + contentNumber + " "
                + paymentChannel + " " + currency + " " + currencyAmount + " " + isSuccess);
    }
}
