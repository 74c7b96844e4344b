/*
 * The game role that just loaded, as the engine plugins pass it to BranelinSDKCore.onRoleLoaded:
 * server, role id, name and level (level as the engine's text), plus the chapter and numeric extras
 * such as combatValue.
 */
package com.branelin.authcore.info;

import android.app.Activity;

import com.IPublic;

import java.util.HashMap;
import java.util.Map;

public class BranelinSDKRoleInfo implements IPublic {
    private final Activity activity;
    private final String serverId;
    private final String serverName;
    private final String roleId;
    private final String roleName;
    private final String roleLevel;
    private String chapter;
    private Map<String, Number> ext = new HashMap<>();

    public BranelinSDKRoleInfo(Activity activity, String serverId, String serverName, String roleId, String roleName, String roleLevel) {
        this.activity = activity;
        this.serverId = serverId;
        this.serverName = serverName;
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
    }

    public Activity getActivity() {
        return activity;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getChapter() {
        return chapter;
    }

    public void setChapter(String chapter) {
        this.chapter = chapter;
    }

    public Map<String, Number> getExt() {
        return ext;
    }

    public void setExt(Map<String, Number> ext) {
        this.ext = ext == null ? new HashMap<String, Number>() : ext;
    }
}
