/*
 * Event payload of UPDATE_EXECUTE_INSTALL_APK: asks the update UI to install an app package the
 * SDK downloaded earlier (for linkage purchase, the linkage client that was not installed yet). It
 * carries the context to start the installer from and the stored install entry of the package.
 */
package com.branelin.sdk.event_bus;

import android.content.Context;

public class UpdateExecuteInstallAPKInfo {
    private final Context context;
    private final String apkInfo;

    public UpdateExecuteInstallAPKInfo(Context context, String apkInfo) {
        this.context = context;
        this.apkInfo = apkInfo;
    }

    public Context getContext() {
        return context;
    }

    public String getApkInfo() {
        return apkInfo;
    }
}
