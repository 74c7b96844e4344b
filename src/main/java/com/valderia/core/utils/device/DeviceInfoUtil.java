/*
 * The device's web user agent: the system WebView's default agent, or the VM's http.agent when no
 * WebView is available.
 */
package com.valderia.core.utils.device;

import android.content.Context;
import android.webkit.WebSettings;

public class DeviceInfoUtil {

    public static String getUserAgent(Context context) {
        try {
            String agent = WebSettings.getDefaultUserAgent(context);
            if (agent != null && agent.length() > 0) {
                return agent;
            }
        } catch (Throwable ignored) {
        }
        String agent = System.getProperty("http.agent");
        return agent == null ? "" : agent;
    }
}
