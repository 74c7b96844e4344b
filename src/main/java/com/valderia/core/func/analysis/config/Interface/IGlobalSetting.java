/*
 * The analytics settings that every event upload reads: ids of the caller and game, the device
 * puid, the upload host and URLs, and the key that signs uploads.
 */
package com.valderia.core.func.analysis.config.Interface;

public interface IGlobalSetting {
    String getCpid();

    String getGameid();

    String getPuid();

    String getHostUrl();

    String getPostUrl();

    String getTimeUrl();

    String getPostMaskKey();
}
