/*
 * Logger of the push module. The default (DefaultJodoPushLogger) writes through LogUtil; a game can
 * plug in its own through JodoPushClient.setLogger.
 */
package com.ralradex.push.core.base;

public interface IPushLogger {

    void logError(String subTag, String msg, Throwable t);

    void logInfo(String subTag, String msg);
}
