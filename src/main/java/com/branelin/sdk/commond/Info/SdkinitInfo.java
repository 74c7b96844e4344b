/*
 * Start info of the SDK init tasks (CmdSdkinit, CmdAppinit): the context and the game content
 * version the game passed to SDKInit. Tasks that only wait for init pass null as the version.
 */
package com.branelin.sdk.commond.Info;

import android.content.Context;

import com.branelin.sdk.task.BaseTaskStartInfo;

public class SdkinitInfo extends BaseTaskStartInfo {
    private final String gameContentVersion;

    public SdkinitInfo(Context context, String gameContentVersion) {
        super(context);
        this.gameContentVersion = gameContentVersion;
    }

    public String getGameContentVersion() {
        return gameContentVersion;
    }
}
