/*
 * The handler's own pass-through receiver, the one the pass-through provider reports to. It logs
 * each report and passes it on to the handler's callPassThroughReceiver when one is set. A
 * pass-through message is first offered to the handler as a front notice, which becomes a
 * notification only when JodoPushClient.frontShowNotice(true) was called.
 */
package com.ralradex.push.core.internal;

import android.content.Context;

import com.ralradex.push.core.JodoPushHandler;
import com.ralradex.push.core.JodoPushMessage;
import com.ralradex.push.core.JodoPushPlatform;
import com.ralradex.push.core.base.IPushLogger;
import com.ralradex.push.core.base.IPushPassThroughReceiver;

public class DefaultPassThroughReceiver implements IPushPassThroughReceiver {
    private static final String TAG = "receiver";

    private final JodoPushHandler handler;
    private final IPushLogger logger;

    public DefaultPassThroughReceiver(JodoPushHandler handler, IPushLogger logger) {
        this.handler = handler;
        this.logger = logger;
    }

    @Override
    public void onRegisterSucceed(Context context, JodoPushPlatform platform) {
        logger.logInfo(TAG, "pass-through onRegisterSucceed:" + platform);
        if (handler.callPassThroughReceiver != null) {
            handler.callPassThroughReceiver.onRegisterSucceed(context, platform);
        }
    }

    @Override
    public void onReceiveMessage(Context context, JodoPushMessage message, String from) {
        logger.logInfo(TAG, "pass-through onReceiveMessage:" + message + " from:" + from);
        handler.handlerFrontMessage(context, message.getTitle(), message.getContent(),
                DefaultPushReceiver.messageExtras(message, from));
        if (handler.callPassThroughReceiver != null) {
            handler.callPassThroughReceiver.onReceiveMessage(context, message, from);
        }
    }
}
