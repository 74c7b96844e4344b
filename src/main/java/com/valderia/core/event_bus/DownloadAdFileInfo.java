/*
 * Carries the download URL, app name and ad info map for an ad file download as one event-bus
 * payload; the values are fixed at construction, and the class has no setters.
 */
package com.valderia.core.event_bus;

import com.IPublic;

import java.util.Map;

/**
 * @desc : 以事件总线形式构建数据类
 */
public class DownloadAdFileInfo implements IPublic {

    private String downloadUrl;
    private String appName;
    private Map<String,Object> adInfo;

    public DownloadAdFileInfo(String downloadUrl, String appName, Map<String, Object> adInfo) {
        this.downloadUrl = downloadUrl;
        this.appName = appName;
        this.adInfo = adInfo;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getAppName() {
        return appName;
    }

    /**
     * Returns the same map that was passed to the constructor, not a copy.
     */
    public Map<String, Object> getAdInfo() {
        return adInfo;
    }
}
