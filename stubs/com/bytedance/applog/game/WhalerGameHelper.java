/*
 * Stand-in for ByteDance's WhalerGameHelper: keeps ad show and show-end reports as text lines in
 * {@link #received}.
 */
package com.bytedance.applog.game;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class WhalerGameHelper {
    public static final List<String> received = new CopyOnWriteArrayList<>();

    private WhalerGameHelper() {
    }

    public static void adShow(String adType, String adName, String adId, HashMap params) {
        received.add("adShow " + adType + " " + adName + " " + adId + " " + params);
    }

    public static void adShowEnd(String adType, String adName, String adId, String adResult, HashMap params) {
        received.add("adShowEnd " + adType + " " + adName + " " + adId + " " + adResult + " " + params);
    }
}
