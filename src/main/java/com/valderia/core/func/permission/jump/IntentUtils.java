/*
 * Opens this app's page in the system settings, where the user can grant permissions.
 */
package com.valderia.core.func.permission.jump;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.valderia.core.utils.LogUtil;

public class IntentUtils {

    /**
     * Opens the system's application details screen for this package, addressed by a "package:"
     * URI.
     */
    public static void gotoPermissionSetting(Context context) {
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", context.getPackageName(), null));
            // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK;
            // otherwise startActivity throws.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtil.e("permission", "gotoPermissionSetting error:" + e);
        }
    }
}
