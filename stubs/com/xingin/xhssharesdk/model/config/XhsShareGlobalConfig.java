/*
 * Stand-in for the Xiaohongshu share SDK's XhsShareGlobalConfig: the registration settings (cache
 * clearing, logging, the app's file provider authority). Only holds what it is given.
 */
package com.xingin.xhssharesdk.model.config;

public class XhsShareGlobalConfig {
    private boolean clearCacheWhenShareComplete;
    private boolean enableLog;
    private String fileProviderAuthority;

    public XhsShareGlobalConfig setClearCacheWhenShareComplete(boolean clear) {
        this.clearCacheWhenShareComplete = clear;
        return this;
    }

    public XhsShareGlobalConfig setEnableLog(boolean enableLog) {
        this.enableLog = enableLog;
        return this;
    }

    public XhsShareGlobalConfig setFileProviderAuthority(String authority) {
        this.fileProviderAuthority = authority;
        return this;
    }

    @Override
    public String toString() {
        return "XhsShareGlobalConfig{clearCache=" + clearCacheWhenShareComplete + ", log=" + enableLog
                + ", authority='" + fileProviderAuthority + "'}";
    }
}
