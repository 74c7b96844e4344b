/*
 * Process-wide singleton holding the module's logger, notification receiver and pass-through
 * receiver, plus the flag that decides whether front messages become notifications. The
 * constructor builds the defaults with a reference back to this handler. The public call* fields
 * let callers plug in their own implementations, which the defaults can consult, as the default
 * logger does with callLogger.
 */
package com.ralradex.push.core;

import android.content.Context;
import android.os.Bundle;

import com.ralradex.push.core.base.BasePushReceiver;
import com.ralradex.push.core.base.IPushLogger;
import com.ralradex.push.core.base.IPushPassThroughReceiver;
import com.ralradex.push.core.internal.DefaultJodoPushLogger;
import com.ralradex.push.core.internal.DefaultPassThroughReceiver;
import com.ralradex.push.core.internal.DefaultPushReceiver;
import com.ralradex.push.core.utils.NotificationUtils;

public class JodoPushHandler {

    /**
     * Holder idiom: the instance is created on the first getInstance call, and class
     * initialization makes that creation thread-safe.
     */
    private static class Holder {
        static JodoPushHandler handler = new JodoPushHandler();
    }

    private JodoPushHandler() {
        this.logger = new DefaultJodoPushLogger(this);
        this.pushReceiver = new DefaultPushReceiver(this, logger);
        this.passThroughReceiver = new DefaultPassThroughReceiver(this, logger);
    }

    public static JodoPushHandler getInstance() {
        return Holder.handler;
    }

    private boolean frontShowNotice = false;

    private IPushLogger logger;

    private BasePushReceiver pushReceiver;

    private IPushPassThroughReceiver passThroughReceiver;

    public IPushLogger callLogger;

    public IPushPassThroughReceiver callPassThroughReceiver;

    public BasePushReceiver callPushReceiver;

    public IPushLogger getLogger() {
        return logger;
    }

    public BasePushReceiver getPushReceiver() {
        return pushReceiver;
    }

    public IPushPassThroughReceiver getPassThroughReceiver() {
        return passThroughReceiver;
    }

    public void setFrontShowNotice(boolean frontShowNotice) {
        this.frontShowNotice = frontShowNotice;
    }

    public boolean isFrontShowNotice() {
        return frontShowNotice;
    }

    /**
     * Does nothing unless frontShowNotice has been turned on; it starts as false.
     */
    public void handlerFrontMessage(Context context, String title, String content, Bundle extra) {
        if (frontShowNotice) {
            NotificationUtils.sendNotification(context, title, content, extra);
        }
    }

}
