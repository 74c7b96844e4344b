/*
 * Carries a game character's id, name, level and server for a task, and stores it in preferences
 * as a JSON array under player_info_key. saveCharacterInfo appends an entry for the current
 * account and keeps at most two entries. The constructor that takes only a Context reads the
 * newest entry back when it belongs to the current account, and hasHistoryCharacterInfo tells
 * whether anything was restored.
 */
package com.branelin.sdk.commond.Info;

import android.content.Context;

import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.io.PreferencesUtil;
import com.valderia.core.utils.text.JsonUtil;
import com.valderia.core.utils.text.StringUtil;
import com.branelin.sdk.login.account.CommonAccount;
import com.branelin.sdk.login.account.CommonAccountManager;
import com.branelin.sdk.task.BaseTaskStartInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CharacterStartInfo extends BaseTaskStartInfo {
    private String characterName;
    private String characterId;
    private int characterLevel;
    private String serverName;
    private String serverId;
    private Map extraData;

    private String cpScene;

    public void setCpScene(String cpScene) {
        this.cpScene = cpScene;
    }

    public String getCpScene() {
        return cpScene;
    }

    public CharacterStartInfo(Context context, String characterId, String characterName, String serverId, String serverName) {
        // Short form: the level becomes 0 and extraData null, so saveCharacterInfo writes no
        // extraData key.
        this(context, characterId, characterName, 0, serverId, serverName, null);
    }

    public CharacterStartInfo(Context context, String characterId, String characterName, int characterLevel, String serverId, String serverName, Map extraData) {
        super(context);
        this.characterId = characterId;
        this.characterName = characterName;
        this.serverId = serverId;
        this.serverName = serverName;
        this.characterLevel = characterLevel;
        this.extraData = extraData;
    }

    public String getCharacterId() {
        return characterId;
    }

    public void setCharacterId(String characterId) {
        this.characterId = characterId;
    }

    public String getCharacterName() {
        return characterName;
    }

    public void setCharacterName(String characterName) {
        this.characterName = characterName;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public int getCharacterLevel() {
        return characterLevel;
    }

    public void setCharacterLevel(int characterLevel) {
        this.characterLevel = characterLevel;
    }

    public Map getExtraData() {
        return extraData;
    }

    /**
     * Key shared by saveCharacterInfo and the restoring constructor; it is public, static and not
     * final, so reassigning it moves both the reads and the writes.
     */
    public static String player_info_key = "player_info_key";

    public void saveCharacterInfo() {
        Map playerMap = new HashMap();
        playerMap.put("characterName", characterName);//角色名称
        playerMap.put("characterID", characterId);//角色ID
        // The level is stored as a string, which is why the restoring constructor reads it back
        // with Integer.parseInt.
        playerMap.put("characterLevel", String.valueOf(characterLevel));//角色等级，如有
        playerMap.put("serverName", serverName);//服务器名称
        playerMap.put("server_name", serverName);//服务器名称
        playerMap.put("serverID", serverId);//服务器ID
        playerMap.put("server_id", serverId);//服务器ID
        if (extraData != null) {
            // extraData is nested as a JSONObject; the restoring constructor never reads it back.
            JSONObject extra = new JSONObject(extraData);
            playerMap.put("extraData", extra);//bean 扩展
        }

        JSONArray playerJsonArray;
        String playerInfo = PreferencesUtil.getString(getContext(), player_info_key);
        try {
            if (!StringUtil.isBlank(playerInfo)) {
                playerJsonArray = new JSONArray(playerInfo);
            } else {
                playerJsonArray = new JSONArray();
            }
            CommonAccount currentAccount = CommonAccountManager.getInstance(getContext()).getCurrentAccount();
            // With no current account nothing is appended, but the array is still trimmed and
            // written back.
            if (currentAccount != null) {
                // the character fields are kept as they are and also stored as a string under the account key
                JSONObject jsonObject = new JSONObject(playerMap);
                // For account id 42 the entry gains the key "name-42", whose value is the JSON
                // text of the map built before that key was added.
                jsonObject.put("name-" + currentAccount.getGameAccountId(), jsonObject.toString());
                LogUtil.i("player_info_key:" + jsonObject);
                playerJsonArray.put(jsonObject);
            }

            // Only one entry is removed per call, and each call adds at most one, so for example
            // [a, b] plus c becomes [a, b, c] and then [b, c].
            if (playerJsonArray.length() > 2) {
                playerJsonArray.remove(0);
            }

            PreferencesUtil.putString(getContext(), player_info_key, playerJsonArray.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public CharacterStartInfo(Context context) {
        super(context);

        String playerJsonStr = PreferencesUtil.getString(context, player_info_key);
        // With nothing stored, every field keeps its default (null, level 0), so
        // hasHistoryCharacterInfo returns false.
        if (StringUtil.isBlank(playerJsonStr)) {
            return;
        }
        try {
            JSONArray playerJsonArray = new JSONArray(playerJsonStr);
            if (playerJsonArray.length() < 1) {
                return;
            }

            // Only the newest entry is checked; if the last save was for another account, older
            // entries for the current account are not searched.
            JSONObject playerJsonObject = playerJsonArray.getJSONObject(playerJsonArray.length() - 1);
            CommonAccount currentAccount = CommonAccountManager.getInstance(null).getCurrentAccount();
            if (currentAccount == null) {
                return;
            }
            if (!playerJsonObject.has("name-" + currentAccount.getGameAccountId())) {
                return;
            }
            // The stored string is parsed into a string map; a missing level throws
            // NullPointerException from requireNonNull and a non-numeric one throws
            // NumberFormatException, and neither is caught by the JSONException handler.
            Map<String, String> stringStringMap = JsonUtil.parseKeyAndValueToMap(playerJsonObject.getString("name-" + currentAccount.getGameAccountId()));
            characterName = stringStringMap.get("characterName");
            characterId = stringStringMap.get("characterID");
            characterLevel = Integer.parseInt(Objects.requireNonNull(stringStringMap.get("characterLevel")));
            serverName = stringStringMap.get("serverName");
            serverId = stringStringMap.get("serverID");

        } catch (JSONException e) {
            //ignore
        }
    }

    public boolean hasHistoryCharacterInfo() {
        // True when any field holds data; for example a character saved with level 0 but a name
        // still counts as history.
        return !StringUtil.isBlank(characterId) ||
                !StringUtil.isBlank(characterName) ||
                characterLevel != 0 ||
                !StringUtil.isBlank(serverId) ||
                !StringUtil.isBlank(serverName);
    }
}
