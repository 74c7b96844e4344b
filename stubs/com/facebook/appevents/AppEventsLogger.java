/*
 * Stand-in for Facebook's AppEventsLogger: keeps every logged event and purchase as text lines in
 * {@link #received}.
 */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AppEventsLogger {
    public static final List<String> received = new CopyOnWriteArrayList<>();

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    /**
     * Only records the text, where Facebook's logger queues the event and sends it to Facebook.
     */
    public void logEvent(String eventName, Bundle parameters) {
        received.add("logEvent " + eventName + " " + parameters);
    }

    public void logPurchase(BigDecimal amount, Currency currency, Bundle parameters) {
        received.add("logPurchase " + amount + " " + currency + " " + parameters);
    }
}
