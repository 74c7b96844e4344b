/*
 * Stand-in for Huawei's ads SDK entry point: init is kept. What the stand-in's ads are asked and
 * what they answer is kept in {@link #received}, one text line each, so a run can print it.
 */
package com.huawei.hms.ads;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class HwAds {
    /** Calls the stand-in's SDK and ads received and the callbacks they made, oldest first. */
    public static final List<String> received = new CopyOnWriteArrayList<>();

    public static void init(Context context) {
        received.add("init " + context.getClass().getSimpleName());
    }

}
