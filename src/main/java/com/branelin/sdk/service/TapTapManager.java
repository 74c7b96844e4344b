/*
 * Opens TapTap's game update flow for the given activity. The only callback handled is
 * cancellation, which is just logged.
 */
package com.branelin.sdk.service;

import android.app.Activity;

import com.valderia.core.utils.LogUtil;
import com.taptap.sdk.update.TapTapUpdate;
import com.taptap.sdk.update.TapTapUpdateCallback;

public class TapTapManager {
    public static void goToUpdatePage(Activity activity) {
        TapTapUpdate.updateGame(activity, new TapTapUpdateCallback() {
            @Override
            public void onCancel() {
                LogUtil.d("taptap更新取消");
            }
        });
    }
}
