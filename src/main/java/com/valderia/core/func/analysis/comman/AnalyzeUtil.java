/*
 * Values every analytics request carries: the game's cgi and the client timestamp in seconds.
 */
package com.valderia.core.func.analysis.comman;

import android.content.Context;

import com.valderia.core.config.SDKConfigManager;
import com.valderia.core.func.analysis.config.GlobalSettingImpl;
import com.valderia.core.utils.text.StringUtil;

public class AnalyzeUtil {

    /**
     * The game id given at analytics init, prefixed with the caller id ("cpid_gameid") when one
     * was given; before init, the game_id setting.
     */
    public static String getCGI(Context context) {
        String gameId = GlobalSettingImpl.getInstance().getGameid();
        if (StringUtil.isBlank(gameId)) {
            return context == null ? "" : SDKConfigManager.getInstance().getStringConfig("game_id", context, "");
        }
        String cpid = GlobalSettingImpl.getInstance().getCpid();
        return StringUtil.isBlank(cpid) ? gameId : cpid + "_" + gameId;
    }

    /**
     * Current client time in whole seconds.
     */
    public static long getTimeStamp() {
        return System.currentTimeMillis() / 1000L;
    }
}
