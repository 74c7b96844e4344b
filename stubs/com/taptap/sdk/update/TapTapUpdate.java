/*
 * Stand-in for TapTap's update module: there is no TapTap store here to update through, so the
 * update page is left at once, as a user's cancel.
 */
package com.taptap.sdk.update;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class TapTapUpdate {
    private TapTapUpdate() {
    }

    public static void updateGame(Activity activity, final TapTapUpdateCallback callback) {
        new Handler(Looper.getMainLooper()).post(callback::onCancel);
    }
}
