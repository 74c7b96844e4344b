/*
 * Receiver of the notification channel. Push providers report to JodoPushHandler's receiver: a
 * finished registration, a notification message that arrived while the app runs, and a tapped
 * notification (PushReceiveActivityLauncher reports the tap). Every method does nothing by default,
 * so a subclass overrides only what it needs. "from" is the task id of the push that carried the
 * message.
 */
package com.ralradex.push.core.base;

import android.content.Context;

import com.ralradex.push.core.JodoPushMessage;
import com.ralradex.push.core.JodoPushPlatform;

public abstract class BasePushReceiver {

    public void onRegisterSucceed(Context context, JodoPushPlatform platform) {
    }

    public void onNotificationMessageArrived(Context context, JodoPushMessage message, String from) {
    }

    public void onNotificationMessageClicked(Context context, JodoPushMessage message, String from) {
    }
}
