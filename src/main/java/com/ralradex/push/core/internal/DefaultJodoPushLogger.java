/*
 * Default logger that prefixes each sub-tag with the module tag. It forwards to the handler's
 * callLogger when one is set, and otherwise writes through LogUtil.
 */
package com.ralradex.push.core.internal;

import com.ralradex.push.core.JodoPushHandler;
import com.ralradex.push.core.base.IPushLogger;
import com.valderia.core.utils.LogUtil;

public class DefaultJodoPushLogger implements IPushLogger {

    private JodoPushHandler handler;

    public DefaultJodoPushLogger(JodoPushHandler handler) {
        this.handler = handler;
    }

    @Override
    public void logError(String subTag, String msg, Throwable t) {
        // The contains check prevents a double prefix, e.g. "receiver" becomes TAG-receiver once.
        // subTag must not be null here.
        if (!subTag.contains(AdditionPushManager.TAG)){
            subTag = AdditionPushManager.TAG + "-" + subTag;
        }
        // callLogger is read on every call, so a logger set later takes effect at once.
        if (handler.callLogger != null) {
            handler.callLogger.logError(subTag, msg, t);
        } else {
            if (t != null) {
                LogUtil.e(subTag, msg + "---error:" + t);
                t.printStackTrace();
            } else {
                LogUtil.e(subTag, msg);
            }
        }
    }

    @Override
    public void logInfo(String subTag, String msg) {
        if (!subTag.contains(AdditionPushManager.TAG)){
            subTag = AdditionPushManager.TAG + "-" + subTag;
        }
        if (handler.callLogger != null) {
            handler.callLogger.logInfo(subTag, msg);
        } else {
            LogUtil.i(subTag, msg);
        }
    }

}
