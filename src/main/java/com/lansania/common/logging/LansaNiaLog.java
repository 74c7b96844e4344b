/*
 * The ad SDK's log: fixed events (SdkLogEvent) written to logcat under the "LansaNia" tag, each
 * with its own level, and shown only when that level is at or above the level set with
 * setLogLevel (SdkConfiguration's log level, applied when the SDK starts). A Throwable passed as
 * the last argument is logged with its stack trace.
 */
package com.lansania.common.logging;

import android.util.Log;

import java.util.Arrays;

public class LansaNiaLog {
    private static final String TAG = "LansaNia";

    public enum LogLevel {
        DEBUG(Log.DEBUG), INFO(Log.INFO), NONE(Integer.MAX_VALUE);

        private final int priority;

        LogLevel(int priority) {
            this.priority = priority;
        }
    }

    public enum SdkLogEvent {
        INIT_STARTED(LogLevel.INFO, "SDK initialization started"),
        INIT_FINISHED(LogLevel.INFO, "SDK initialized and ready to display ads. Initialized adapters: %s"),
        CUSTOM(LogLevel.DEBUG, "%s"),
        ERROR(LogLevel.INFO, "%s");

        private final LogLevel level;
        private final String format;

        SdkLogEvent(LogLevel level, String format) {
            this.level = level;
            this.format = format;
        }
    }

    private static volatile LogLevel sLogLevel = LogLevel.INFO;

    public static void setLogLevel(LogLevel logLevel) {
        if (logLevel != null) {
            sLogLevel = logLevel;
        }
    }

    public static void log(SdkLogEvent event, Object... args) {
        if (event.level.priority < sLogLevel.priority) {
            return;
        }
        Throwable throwable = null;
        Object[] formatArgs = args;
        if (args.length > 0 && args[args.length - 1] instanceof Throwable) {
            throwable = (Throwable) args[args.length - 1];
            formatArgs = Arrays.copyOf(args, args.length - 1);
        }
        String message = formatArgs.length == 0 && event.format.contains("%s")
                ? event.format.replace("%s", "") : String.format(event.format, formatArgs);
        int priority = event == SdkLogEvent.ERROR ? Log.ERROR : event.level.priority;
        if (throwable != null) {
            message = message + "\n" + Log.getStackTraceString(throwable);
        }
        Log.println(priority, TAG, message);
    }
}
