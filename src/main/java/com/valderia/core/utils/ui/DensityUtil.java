/*
 * Converts density-independent pixels to pixels with the context's display density, rounded.
 */
package com.valderia.core.utils.ui;

import android.content.Context;

public class DensityUtil {

    public static int dip2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
