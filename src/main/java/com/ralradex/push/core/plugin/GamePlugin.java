/*
 * Static entry points a game calls through its plugin layer, each logged and then forwarded to
 * JodoPushClient or NotificationUtils. Push init results come back to the game as the named events
 * pushInitSuccess and pushInitFailed sent through LifeCycleBridge.
 */
package com.ralradex.push.core.plugin;

import com.ralradex.push.core.JodoInitCallback;
import com.ralradex.push.core.JodoPushClient;
import com.ralradex.push.core.JodoPushError;
import com.ralradex.push.core.utils.NotificationUtils;
import com.valderia.core.plugin.LifeCycleBridge;
import com.valderia.core.utils.LogUtil;

/**
 * 插件，游戏内使用
 */
public class GamePlugin {
    /**
     * 设置push初始化完成回调
     */
    public static void setOnPushInitCallback() {
        LogUtil.i("Plugin-setOnPushInitCallback");
        JodoPushClient.setJodoInitCallback(new JodoInitCallback() {
            @Override
            public void onSuccess(String s) {
                // The success string from the push client is forwarded to the game unchanged.
                LifeCycleBridge.callBackToPlugin("pushInitSuccess", s);
            }

            @Override
            public void onFail(JodoPushError jodoPushError) {
                // The error is flattened into one string carrying a fixed error domain plus the
                // push error's code and message.
                LifeCycleBridge.callBackToPlugin("pushInitFailed", LifeCycleBridge.transformErrorToStr(
                        "BranelinErrorDomainServer", jodoPushError.getErrorCode(), jodoPushError.getErrorMessage()));
            }
        });
    }

    public static void setAlias(String alias) {
        LogUtil.i("Plugin-setAlias：" + alias);
        JodoPushClient.setAlias(alias);
    }

    public static boolean isUserNotificationEnable(){
        LogUtil.i("Plugin-isUserNotificationEnable");
        // Uses the activity currently held by LifeCycleBridge as the context for the permission
        // check.
        return NotificationUtils.isUserNotificationEnable(LifeCycleBridge.mActivity);
    }
}
