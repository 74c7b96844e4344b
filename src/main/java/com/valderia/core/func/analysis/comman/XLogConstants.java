/*
 * Resolves the event upload URL and the server time URL. A non-blank URL configured in
 * GlobalSettingImpl always wins; otherwise the configured host URL is joined with a fixed path.
 */
package com.valderia.core.func.analysis.comman;

import com.valderia.core.func.analysis.config.GlobalSettingImpl;
import com.valderia.core.utils.text.StringUtil;

public class XLogConstants {
    public final static String API_VERSION = "1";

    public static String url_send_event() {
        if (!StringUtil.isBlank(GlobalSettingImpl.getInstance().getPostUrl())) {
            return GlobalSettingImpl.getInstance().getPostUrl();
        } else {
            // Plain string concatenation adds no separator, so the host URL must already end with
            // one for the path to be well formed.
            return host_analyze() + "clientlog/light_client_log";
        }
    }

    public static String url_analyze_server_time() {
        if (!StringUtil.isBlank(GlobalSettingImpl.getInstance().getTimeUrl())) {
            return GlobalSettingImpl.getInstance().getTimeUrl();
        } else {
            return host_analyze() + "time";
        }
    }

    private static String host_analyze() {
        return GlobalSettingImpl.getInstance().getHostUrl();
    }
}
