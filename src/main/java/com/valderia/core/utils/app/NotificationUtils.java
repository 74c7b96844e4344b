/*
 * Whether the user lets this app show notifications, and opening the system's notification
 * settings page for this app.
 */
package com.valderia.core.utils.app;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.valderia.core.utils.LogUtil;

public class NotificationUtils {

    public static boolean isUserNotificationEnable(Context context) {
        if (context == null) {
            return false;
        }
        // Without the notification service the answer is false; otherwise the system's per-app
        // notification switch decides.
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return manager != null && manager.areNotificationsEnabled();
    }

    public static void openSystemNotificationSetting(Context context) {
        if (context == null) {
            return;
        }
        try {
            // The app's own notification settings page is tried first; if starting it throws, the
            // app's general details page opens instead, and a failure there is only logged.
            Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
            // NEW_TASK lets a non-activity context, such as the application, start this screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", context.getPackageName(), null));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (Exception e2) {
                LogUtil.e("NotificationUtils", "openSystemNotificationSetting error:" + e2);
            }
        }
    }
}
