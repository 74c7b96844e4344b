/*
 * Holds game-level settings in a process-wide singleton. parseSdkinitConfig copies the content
 * version and the "custom" map out of the init config. setRoleId records the role in memory, in
 * shared preferences and as the "cp_account_id" global parameter, then logs an SDK info event.
 * getLastRoleId reads the persisted value back, so it can differ from getCurrentRoleId, which
 * starts empty in each process.
 */
package com.branelin.sdk.config;

import android.content.Context;

import com.valderia.core.func.analysis.JMData;
import com.valderia.core.utils.device.FingerInfo;
import com.valderia.core.utils.io.PreferencesUtil;
import com.valderia.core.utils.text.StringUtil;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.BranelinSDKModuleInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GameConfigManager {
    String gameContentVersion = "";//游戏内容版本号
    Map<String, String> map = new HashMap<>();//sdkinit 配置中的 custom 数据
    String roleId = "";

    final String PREF_GAMECONFIG = "pref_game_config";
    final String KEY_ROLEID = "role_id";

    private GameConfigManager() {
    }

    public static GameConfigManager getInstance() {
        return GameConfigManager.Instance.instance;
    }

    /**
     * Each field is replaced only when its key holds the expected type; a missing or wrong-typed
     * entry keeps the previous value, e.g. {"gameContentVersion": 5} leaves the old version string
     * in place.
     */
    public void parseSdkinitConfig(Map<String, Object> map) {
        if (map == null) {
            return;
        }
        Object obj_ver = map.get("gameContentVersion");
        Object obj_map = map.get("custom");
        if (obj_ver != null && obj_ver instanceof String) {
            gameContentVersion = (String) obj_ver;
        }
        if (obj_map != null && obj_map instanceof Map) {
            // The map is stored as given; its values are not checked to be strings.
            this.map = (Map) obj_map;
        }
    }

    public String getGameContentVersion() {
        return gameContentVersion;
    }

    public Map<String, String> getMap() {
        return map;
    }


    public void setRoleId(Context context,final String roleId) {
        this.roleId = roleId;
        // A blank id is still set in memory and passed on, but storeRoleId skips persisting it, so
        // preferences keep the last non-blank id.
        storeRoleId(context, roleId);
        JMData.setGlobalParam("cp_account_id", roleId);

        BranelinSDKEvents.logSDKInfo("SDK_setRoleId", new HashMap<String, String>() {{
            put("roleId", roleId);
        }}, new BranelinSDKModuleInfo("sdk", "gameconfig"));
    }


    public String getCurrentRoleId() {
        return roleId;
    }

    public String getLastRoleId(Context context) {
        return PreferencesUtil.getString(context, PREF_GAMECONFIG, KEY_ROLEID, "");
    }

    private void storeRoleId(Context context, final String roleId) {
        if (StringUtil.isBlank(roleId)) {
            return;
        }
        PreferencesUtil.putString(context, PREF_GAMECONFIG, KEY_ROLEID, roleId);
    }

    public JSONObject getPackageInfoJson(Context context) {
        return new JSONObject(getPackageInfoMap(context));
    }

    public Map<String, Object> getPackageInfoMap(Context context) {
        Map<String, Object> map1 = new HashMap<>();
        map1.put("game_version", getInstance().getGameContentVersion());
        map1.put("package_name", null != context ? context.getPackageName() : "");
        // With a null context, both package fields become empty strings rather than being left out
        // of the map.
        map1.put("package_version", null != context ? FingerInfo.getFinger(context).getSelfvc() : "");
        return map1;
    }

    /**
     * Holder class: the instance is created the first time Instance is used, and the JVM's class
     * initialization makes that creation thread-safe.
     */
    static class Instance {
        static GameConfigManager instance = new GameConfigManager();
    }

}
