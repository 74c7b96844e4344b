/*
 * Builds and posts a high-priority, auto-cancelling notification whose tap opens
 * PushReceiveActivityLauncher with the caller's extras. Its icon and accent colour come from
 * integer meta-data in the app manifest. A counter stored through SPUtil gives every notification
 * a new id and PendingIntent request code, so earlier notifications stay visible. It also reports
 * whether the user allows notifications by calling hidden system methods through reflection, with
 * one path for API 26 and later and another for older versions.
 */
package com.ralradex.push.core.utils;

import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.ralradex.push.core.JodoPushHandler;
import com.ralradex.push.core.main.PushReceiveActivityLauncher;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class NotificationUtils {
    private static final String TAG = "NotificationUtils";

    public static void sendNotification(Context context, String title, String message, Bundle bundle) {
        // notifyId first holds the icon resource only to fill icon; it is replaced by the counter
        // just below.
        int notifyId = getIcon(context);
        int icon = notifyId;
        int color = getColor(context);
        // The counter starts at 0, so the first notification gets id 1; if 4 is stored, this one
        // uses 5, and 5 is saved after posting.
        notifyId = SPUtil.getIntData(context.getApplicationContext(),"NotifyId",0);
        notifyId = notifyId+1;
        Intent intent = new Intent(context, PushReceiveActivityLauncher.class);
        intent.putExtras(bundle);
        // The launch flags start a new task, which is needed when context is not an Activity, and
        // clear any existing task first.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Using notifyId as the request code keeps each PendingIntent distinct, so every
        // notification keeps its own extras; from Android 12 a mutability flag is required, so
        // FLAG_IMMUTABLE is used there.
        PendingIntent pIntent = PendingIntent.getActivity(context, notifyId, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
        String channelId = createNotificationChannel(context, "default_channel_ID", "default_notification");
        // Below API 26 no channel is created and the fallback id is passed, which the builder
        // ignores on those versions.
        channelId = channelId == null ? "default" : channelId;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(pIntent)
                .setSmallIcon(icon)
                .setColor(color)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true);

        // 显示通知
        Notification notification = builder.build();
        NotificationManagerCompat managerCompat = NotificationManagerCompat.from(context);
        // Posting under an existing id would replace that notification; the rising counter avoids
        // this.
        managerCompat.notify(notifyId, notification);
        JodoPushHandler.getInstance().getLogger().logInfo(TAG, "sendNotification successful");
        // The counter is saved only after a successful post, so an exception above leaves the
        // stored value unchanged.
        SPUtil.saveIntData(context,"NotifyId",notifyId);
    }

    private static String createNotificationChannel(Context context, String channelId, String channelName) {
        // Channels exist only from API 26; calling this again with the same id does not reset the
        // user's settings for that channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
            mManager.createNotificationChannel(channel);
            return channelId;
        }
        return null;
    }

    /**
     * Reads the notification_icon manifest meta-data integer; an absent key reads as 0.
     */
    public static int getIcon(Context context) {
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        int icon = applicationInfo.metaData.getInt("notification_icon");
        JodoPushHandler.getInstance().getLogger().logInfo(TAG, "fcm icon:" + icon);
        return icon;
    }

    /**
     * Reads the notification_color manifest meta-data integer; an absent key reads as 0.
     */
    public static int getColor(Context context) {
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        int color = applicationInfo.metaData.getInt("notification_color");
        JodoPushHandler.getInstance().getLogger().logInfo(TAG, "fcm color:" + color);
        return color;
    }

    public static boolean isUserNotificationEnable(Context context) {
        boolean enable = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            enable = isEnableV26(context);
        } else {
            enable = isEnabledV19(context);
        }
        return enable;
    }

    /**
     * Asks AppOpsManager's hidden checkOpNoThrow about its OP_POST_NOTIFICATION operation for this
     * uid and package; any reflection or invocation failure returns false.
     */
    private static boolean isEnabledV19(Context context) {
        AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;
        Class appOpsClass = null;

        try {
            appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", new Class[]{int.class, int.class, String.class});
            Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");

            // The field is static, so the argument to get is ignored.
            int value = (int) opPostNotificationValue.get(Integer.class);
            // Only MODE_ALLOWED counts as enabled; ignored or errored modes give false.
            return ((int) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Gets the notification service object from NotificationManager's hidden getService and calls
     * its areNotificationsEnabledForPackage for this package and uid. If any step fails, it
     * returns true, the opposite default to the older path.
     */
    private static boolean isEnableV26(Context context) {
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;
        try {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Method sServiceField = notificationManager.getClass().getDeclaredMethod("getService");
            sServiceField.setAccessible(true);
            Object sService = sServiceField.invoke(notificationManager);

            Method method = sService.getClass().getDeclaredMethod("areNotificationsEnabledForPackage"
                    , String.class, Integer.TYPE);
            method.setAccessible(true);
            return (boolean) method.invoke(sService, pkg, uid);
        } catch (Exception e) {
            return true;
        }
    }
}
