/*
 * The handler's own notification-channel receiver, the one push providers report to. It logs each
 * report and passes it on to the handler's callPushReceiver (the receiver MainPushManager installs
 * through AdditionPushManager) when one is set. A notification message that arrives while the app
 * runs is also shown through NotificationUtils, with the message and its task id in the extras, so
 * that tapping it reaches onNotificationMessageClicked through PushReceiveActivityLauncher.
 */
package com.ralradex.push.core.internal;

import android.content.Context;
import android.os.Bundle;

import com.ralradex.push.core.JodoPushHandler;
import com.ralradex.push.core.JodoPushMessage;
import com.ralradex.push.core.JodoPushPlatform;
import com.ralradex.push.core.base.BasePushReceiver;
import com.ralradex.push.core.base.IPushLogger;
import com.ralradex.push.core.utils.NotificationUtils;

public class DefaultPushReceiver extends BasePushReceiver {
    private static final String TAG = "receiver";

    private final JodoPushHandler handler;
    private final IPushLogger logger;

    public DefaultPushReceiver(JodoPushHandler handler, IPushLogger logger) {
        this.handler = handler;
        this.logger = logger;
    }

    @Override
    public void onRegisterSucceed(Context context, JodoPushPlatform platform) {
        logger.logInfo(TAG, "onRegisterSucceed:" + platform);
        if (handler.callPushReceiver != null) {
            handler.callPushReceiver.onRegisterSucceed(context, platform);
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, JodoPushMessage message, String from) {
        logger.logInfo(TAG, "onNotificationMessageArrived:" + message + " from:" + from);
        NotificationUtils.sendNotification(context, message.getTitle(), message.getContent(), messageExtras(message, from));
        if (handler.callPushReceiver != null) {
            handler.callPushReceiver.onNotificationMessageArrived(context, message, from);
        }
    }

    @Override
    public void onNotificationMessageClicked(Context context, JodoPushMessage message, String from) {
        logger.logInfo(TAG, "onNotificationMessageClicked:" + message + " from:" + from);
        if (handler.callPushReceiver != null) {
            handler.callPushReceiver.onNotificationMessageClicked(context, message, from);
        }
    }

    /**
     * The extras a shown notification carries: the message under "info" and its task id under
     * "task_id", the keys PushReceiveActivityLauncher reads back.
     */
    static Bundle messageExtras(JodoPushMessage message, String from) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("info", message);
        bundle.putString("task_id", from);
        return bundle;
    }
}
