/*
 * Holds process-wide analytics settings in one eagerly created instance: inject copies values from
 * a JMConfiguration, filling gaps with a device puid and a default analysis host, and the getters
 * return them afterwards. Until inject runs, cpid, gameid, hostUrl and puid read as empty strings,
 * while postUrl, timeUrl and postMaskKey are null.
 */
package com.valderia.core.func.analysis.config;

import android.content.Context;

import com.valderia.core.func.analysis.JMConfiguration;
import com.valderia.core.func.analysis.config.Interface.IGlobalSetting;
import com.valderia.core.network.CoreUrlManager;
import com.valderia.core.utils.device.Puid;
import com.valderia.core.utils.text.StringUtil;

public class GlobalSettingImpl implements IGlobalSetting {

    private static final GlobalSettingImpl impl = new GlobalSettingImpl();

    public static GlobalSettingImpl getInstance() {
        return impl;
    }

    private String cpid = "";
    private String gameid = "";
    private String hostUrl = "";
    private String puid = "";
    private String postUrl;
    private String timeUrl;
    private String postMaskKey;

    public void inject(Context mContext, JMConfiguration config) {
        this.puid = config.getPuid();
        // A configured puid that StringUtil.isBlank rejects falls back to one derived from the
        // context.
        if (StringUtil.isBlank(puid)) {
            puid = Puid.getPuid(mContext);
        }
        postUrl = config.getPostUrl();
        timeUrl = config.getTimeUrl();
        postMaskKey = config.getPostMaskKey();
        hostUrl = config.getHost();
        if (StringUtil.isBlank(hostUrl)) {
            hostUrl = CoreUrlManager.getAnalyzeHost();
        }
        // Ending the host with a slash lets callers append a path directly; for example "host"
        // becomes "host/", while "host/" is kept as it is.
        if (!hostUrl.endsWith("/")) {
            hostUrl = hostUrl + "/";
        }
        cpid = config.getCpid();
        gameid = config.getGameid();
    }

    public String getCpid() {
        return cpid;
    }

    public String getGameid() {
        return gameid;
    }

    public String getPuid() {
        return puid;
    }

    public String getHostUrl() {
        return hostUrl;
    }

    public String getPostUrl() {
        return postUrl;
    }

    public String getTimeUrl() {
        return timeUrl;
    }

    public String getPostMaskKey() {
        return postMaskKey;
    }

}
