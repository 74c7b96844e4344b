/*
 * The mobile channel: init keeps the start info of the login or link task (number, SMS code or
 * password, one-click flag), and login / silentLogin hand back a MobileAccount made from it, as
 * EmailLoginManager does for email. Logout only logs an event.
 */
package com.branelin.sdk.login.mobile;

import android.app.Activity;

import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.BranelinSDKModuleInfo;
import com.branelin.sdk.commond.Info.MobileAuthCodeStartInfo;
import com.branelin.sdk.login.BaseAdditionLoginManager;

import java.util.HashMap;

public class MobileLoginManager extends BaseAdditionLoginManager<MobileAccount> {
    private static MobileLoginManager manager;
    private MobileAuthCodeStartInfo startInfo;

    private MobileLoginManager(MobileAuthCodeStartInfo startInfo) {
        this.startInfo = startInfo;
    }

    public static void init(MobileAuthCodeStartInfo startInfo) {
        if (manager == null) {
            manager = new MobileLoginManager(startInfo);
        } else {
            manager.startInfo = startInfo;
        }
    }

    public static MobileLoginManager getInstance() {
        return manager;
    }

    @Override
    public void login(Activity activity, AdditionLoginListener<MobileAccount> listener) {
        logLogin(false);
        if (listener != null)
            listener.onSucceed(new MobileAccount(startInfo));
    }

    @Override
    public void silentLogin(Activity activity, AdditionLoginListener<MobileAccount> listener) {
        logLogin(true);
        if (listener != null)
            listener.onSucceed(new MobileAccount(startInfo));
    }

    @Override
    public void logout(Activity activity, AdditionLogoutListener listener) {
        BranelinSDKEvents.logSDKInfo("SDK_MobileLogout", new BranelinSDKModuleInfo("sdk", "login"));
        if (listener != null)
            listener.onSucceed();
    }

    private void logLogin(final boolean silently) {
        BranelinSDKEvents.logSDKInfo("SDK_MobileLogin", new HashMap<String, Object>() {
            {
                put("isSilently", silently);
            }
        }, new BranelinSDKModuleInfo("sdk", "login"));
    }
}
