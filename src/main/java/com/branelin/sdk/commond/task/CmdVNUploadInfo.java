/*
 * Uploads a player-history record (e.g. a character was created or logged in) for games run under
 * the Vietnamese rules: only when the online switching params enable addiction control with the
 * VN login UI. The record names the history type and carries the current account and the saved
 * character (server, role id, name, level). The outcome is only logged.
 */
package com.branelin.sdk.commond.task;

import android.content.Context;

import com.valderia.core.func.open_params.SwitchingAddiction;
import com.valderia.core.network.HeaderManager;
import com.valderia.core.utils.LogUtil;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.Info.CharacterStartInfo;
import com.branelin.sdk.login.account.CommonAccount;
import com.branelin.sdk.login.account.CommonAccountManager;
import com.branelin.sdk.network.SdkUrlManager;
import com.branelin.sdk.network.routers.SdkCoreRequest;

import org.json.JSONObject;

public class CmdVNUploadInfo {

    public enum HistoryType {
        PlayerCharacter
    }

    public void upload(Context context, final HistoryType type) {
        if (context == null || !SwitchingAddiction.getInstance().isAddictionEnable() || !SwitchingAddiction.getInstance().isLoginUIVN()) {
            return;
        }
        String body;
        try {
            CharacterStartInfo character = new CharacterStartInfo(context);
            CommonAccount account = CommonAccountManager.getInstance(context).getCurrentAccount();
            JSONObject json = new JSONObject();
            json.put("history_type", type.name());
            json.put("game_account_id", account == null ? "" : account.getGameAccountId());
            json.put("server_id", character.getServerId());
            json.put("server_name", character.getServerName());
            json.put("character_id", character.getCharacterId());
            json.put("character_name", character.getCharacterName());
            json.put("character_level", character.getCharacterLevel());
            body = AccountRequest.bodyOf(json);
        } catch (Exception e) {
            LogUtil.e("CmdVNUploadInfo body error:" + e);
            return;
        }
        AccountRequest.enqueue(SdkUrlManager.getOriginRetrofit().create(SdkCoreRequest.class)
                .vnUploadInfo(HeaderManager.getInstance().getHeaderSign(body), body), "vnUploadInfoNetworkError",
                new AccountRequest.DataListener() {
                    @Override
                    public void onData(String data) {
                        LogUtil.i("CmdVNUploadInfo " + type + " uploaded");
                    }

                    @Override
                    public void onError(BranelinSDKError error) {
                        LogUtil.e("CmdVNUploadInfo " + type + " failed:" + error);
                    }
                });
    }
}
