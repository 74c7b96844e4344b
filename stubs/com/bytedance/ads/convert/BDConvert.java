/*
 * Stand-in for ByteDance's BDConvert (conversion tracking bound to AppLog): keeps its init as a
 * text line in {@link #received}.
 */
package com.bytedance.ads.convert;

import android.content.Context;

import com.bytedance.applog.AppLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class BDConvert {
    public static final List<String> received = new CopyOnWriteArrayList<>();
    private static final BDConvert instance = new BDConvert();

    private BDConvert() {
    }

    public static BDConvert getInstance() {
        return instance;
    }

    public void init(Context context, AppLog appLog) {
        received.add("init " + context.getPackageName());
    }
}
