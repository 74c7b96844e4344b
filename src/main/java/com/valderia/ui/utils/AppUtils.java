/*
 * App-level helpers of the SDK's screens. forceCloseApp ends the game when the anti-addiction
 * screens refuse entry (a minor outside the allowed play time, a forced logout): it finishes the
 * activity's task and ends the process, as the core AppUtils does.
 */
package com.valderia.ui.utils;

import android.app.Activity;

public class AppUtils {
    private AppUtils() {
    }

    public static void forceCloseApp(Activity activity) {
        com.valderia.core.utils.app.AppUtils.forceCloseApp(activity);
    }
}
