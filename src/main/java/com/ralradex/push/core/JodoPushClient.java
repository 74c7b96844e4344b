/*
 * Static entry point of the push module. The init overloads decide whether to ask for notification
 * permission, from the online params unless a flag is passed in. In the main process only, they
 * then hand registration to the MainPushManager singleton. Alias, tags, device id, init callback
 * and result reporting also go to MainPushManager. Host settings go to PushUrlManager, the logger
 * to AdditionPushManager, and the foreground notice flag to JodoPushHandler.
 */
package com.ralradex.push.core;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.ralradex.push.core.R;
import com.ralradex.push.core.base.IPushLogger;
import com.ralradex.push.core.internal.AdditionPushManager;
import com.ralradex.push.core.internal.MainPushManager;
import com.ralradex.push.core.network.PushUrlManager;
import com.ralradex.push.core.utils.ProcessUtils;
import com.valderia.core.func.open_params.OnlineParams;
import com.valderia.core.func.permission.PermissionFactory;
import com.valderia.core.func.permission.PermissionPurposeBean;
import com.valderia.core.func.permission.inteface.IPermRequestCallBack;
import com.valderia.core.utils.io.PreferencesUtil;

import java.util.Set;

/**
 * 初始化
 */
public class JodoPushClient {

    /**
     * Preference key that records whether the notification prompt is still pending. It defaults to
     * true and becomes false once a prompt finishes, so this method prompts at most once per
     * install.
     */
    private static final String POST_NOTIFICATIONS_PERMISSION_FIRST = "POST_NOTIFICATIONS_PERMISSION_FIRST";
    /**
     * 请求通知栏权限
     */
    public static void askNotificationPermission(Activity activity, IPermRequestCallBack permRequestCallBack) {
        boolean isFirst = PreferencesUtil.getBoolean(activity, POST_NOTIFICATIONS_PERMISSION_FIRST, true);
        boolean isAllow = ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
        // The prompt runs only on Android 13 (TIRAMISU) or later, when the permission is not yet
        // granted and no earlier prompt has finished. For example, on API 33 with the permission
        // denied after one prompt, isFirst is false and the callback fires at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !isAllow && isFirst) {
            PermissionPurposeBean purposeBean = new PermissionPurposeBean(activity.getString(R.string.notification_permission_popup_title), Manifest.permission.POST_NOTIFICATIONS);
            PermissionFactory.create(activity, new PermissionPurposeBean[]{purposeBean}).askPermission(activity, new IPermRequestCallBack() {
                @Override
                public void onFinishPermissionAsk() {
                    // The flag is cleared whatever the user chose, so a denial is never asked
                    // again through this method.
                    PreferencesUtil.putBoolean(activity, POST_NOTIFICATIONS_PERMISSION_FIRST, false);
                    if (permRequestCallBack != null) {
                        permRequestCallBack.onFinishPermissionAsk();
                    }
                }
            });
        } else {
            // The callback also fires when no prompt is needed, so init can always continue
            // registration from it.
            if (permRequestCallBack != null) {
                permRequestCallBack.onFinishPermissionAsk();
            }
        }
    }

    public static void init(Context context, String cgi, String openDeviceId) {
        init(context, cgi, openDeviceId, null);
    }

    /**
     * 按在线参数的通知开关决定是否请求通知权限
     */
    public static void init(Context context, String cgi, String openDeviceId, JodoInitCallback callback) {
        boolean isAsk = false;
        // Null notification settings, or a closed switch, mean no permission request.
        if (OnlineParams.getInstance().getNotification() != null && OnlineParams.getInstance().getNotification().isOpen()) {
            isAsk = true;
        }
        init(context, cgi, openDeviceId, isAsk, callback);
    }

    /**
     * 只允许在主进程初始化；context 为 Activity 且 isAsk 为 true 时先请求通知权限
     */
    public static void init(final Context context, final String cgi, final String openDeviceId, boolean isAsk, final JodoInitCallback callback) {
        // Outside the main process nothing is registered and the callback is never called; only an
        // error is logged.
        if (ProcessUtils.isMainProcess(context)) {
            // Registration waits for the prompt to finish. A non-Activity context skips the prompt
            // even when isAsk is true.
            if (isAsk && context instanceof Activity) {
                JodoPushClient.askNotificationPermission((Activity) context, new IPermRequestCallBack() {
                    @Override
                    public void onFinishPermissionAsk() {
                        MainPushManager.getInstance().register(context, cgi, openDeviceId, callback);
                    }
                });
            } else {
                MainPushManager.getInstance().register(context, cgi, openDeviceId, callback);
            }

        } else {
            JodoPushHandler.getInstance().getLogger().logError(AdditionPushManager.TAG, "只允许在主进程初始化", null);
        }
    }

    public static void setJodoInitCallback(JodoInitCallback jodoInitCallback) {
        MainPushManager.getInstance().setJodoInitCallback(jodoInitCallback);
    }

    /**
     * 设置用户别名 (可以是用户ID等)
     */
    public static void setAlias(String alias) {
        MainPushManager.getInstance().setAlias(alias);
    }

    /**
     * 获取用户设备id
     */
    public static String getDeviceId() {
        return MainPushManager.getInstance().getCurDeviceId();
    }

    /**
     * 设置用户标签 (可以是性别等)
     */
    public static void setTags(Set<String> set) {
        MainPushManager.getInstance().setTags(set);
    }

    public static void setSdkHost(String domain) {
        PushUrlManager.setSdkHost(domain);
    }

    public static void enableDebugHost(boolean isDebug) {
        PushUrlManager.setDebugHost(isDebug);
    }

    /**
     * 设置日志工具类
     */
    public static void setLogger(IPushLogger logger) {
        AdditionPushManager.getInstance().setLogger(logger);
    }


    /**
     * 广播方式的透传消息，附加前台通知
     */
    public static void frontShowNotice(boolean show) {
        JodoPushHandler.getInstance().setFrontShowNotice(show);
    }

    /**
     * 收到推送消息时，结果上报
     */
    public static void onPushMessageHandleSuccess(String taskId, boolean isClicked) {
        MainPushManager.getInstance().onPushMessageHandleSuccess(taskId, isClicked);
    }
}
