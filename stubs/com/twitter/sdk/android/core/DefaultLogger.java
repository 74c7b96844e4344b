/*
 * Stand-in for the Twitter kit's DefaultLogger: the log level the kit is configured with.
 */
package com.twitter.sdk.android.core;

public class DefaultLogger {
    private final int logLevel;

    public DefaultLogger(int logLevel) {
        this.logLevel = logLevel;
    }
}
