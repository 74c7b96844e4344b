/*
 * View size helper: density-independent pixels to pixels, rounded.
 */
package com.valderia.core.utils.ui;

import android.content.Context;

public class ViewUtils {

    public static int dip2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
