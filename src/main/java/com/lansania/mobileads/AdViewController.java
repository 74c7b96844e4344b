/*
 * Sizing rule for the banner views that network adapters hand to the banner host. An adapter
 * calls setShouldHonorServerDimensions on its view when the view already carries the size the
 * network serves (its own layout params, e.g. 320 by 50), so the view keeps that size instead of
 * being stretched to the container. The marks are held weakly, so a destroyed banner view is not
 * kept alive by them.
 */
package com.lansania.mobileads;

import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

public class AdViewController {
    private static final Map<View, Boolean> sViewShouldHonorServerDimensions = new WeakHashMap<>();

    public static void setShouldHonorServerDimensions(View view) {
        synchronized (sViewShouldHonorServerDimensions) {
            sViewShouldHonorServerDimensions.put(view, true);
        }
    }
}
