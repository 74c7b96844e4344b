/*
 * What the game hands to BranelinSDKCore.SDKInit: its content version (the plugins pass "0" when
 * the engine gives none). toMap gives it under the key GameConfigManager.parseSdkinitConfig reads
 * ("gameContentVersion").
 */
package com.branelin.core.info;

import com.IPublic;

import java.util.HashMap;
import java.util.Map;

public class BranelinSDKConfiguration implements IPublic {
    private final String gameContentVersion;

    public BranelinSDKConfiguration(String gameContentVersion) {
        this.gameContentVersion = gameContentVersion;
    }

    public String getGameContentVersion() {
        return gameContentVersion;
    }

    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("gameContentVersion", gameContentVersion);
        return map;
    }

    @Override
    public String toString() {
        return "BranelinSDKConfiguration{gameContentVersion='" + gameContentVersion + "'}";
    }
}
