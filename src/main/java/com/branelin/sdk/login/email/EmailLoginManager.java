/*
 * Provides email login that reports success as soon as it is called. Both login paths log
 * SDK_EmailLogin with an isSilently flag. They then pass the listener an EmailAccount built from
 * the stored EmailAuthCodeStartInfo. init must supply that start info before getInstance returns
 * anything, and later init calls replace it on the existing instance.
 */
package com.branelin.sdk.login.email;

import android.app.Activity;

import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.BranelinSDKModuleInfo;
import com.branelin.sdk.commond.Info.EmailAuthCodeStartInfo;
import com.branelin.sdk.login.BaseAdditionLoginManager;

import java.util.HashMap;

public class EmailLoginManager extends BaseAdditionLoginManager<EmailAccount> {

    private static EmailLoginManager manager;
    EmailAuthCodeStartInfo startInfo;

    private EmailLoginManager(EmailAuthCodeStartInfo startInfo) {
        this.startInfo = startInfo;
    }

    /**
     * The first call creates the singleton. Each later call only swaps startInfo, so accounts
     * created afterwards carry the new info.
     */
    static public void init(EmailAuthCodeStartInfo startInfo) {
        if(manager == null) {
            manager = new EmailLoginManager(startInfo);
        } else {
            manager.startInfo = startInfo;
        }
    }

    public static EmailLoginManager getInstance() {

        // Returns null until init has run at least once.
        return manager;
    }


    @Override
    public void login(Activity activity,AdditionLoginListener<EmailAccount> listener) {
        BranelinSDKEvents.logSDKInfo(
                "SDK_EmailLogin",
                new HashMap() {
                    {
                        this.put("isSilently",false);
                    }
                },
                new BranelinSDKModuleInfo("sdk","login")
        );
        if(listener!=null)
            listener.onSucceed(new EmailAccount(startInfo));
    }

    @Override
    public void silentLogin(Activity activity,AdditionLoginListener<EmailAccount> listener) {
        BranelinSDKEvents.logSDKInfo(
                "SDK_EmailLogin",
                new HashMap() {
                    {
                        this.put("isSilently",true);
                    }
                },
                new BranelinSDKModuleInfo("sdk","login")
        );
        if(listener!=null)
            listener.onSucceed(new EmailAccount(startInfo));
    }

    @Override
    public void logout(Activity activity,AdditionLogoutListener listener) {
        BranelinSDKEvents.logSDKInfo(
                "SDK_EmailLogout",
                new BranelinSDKModuleInfo("sdk","login")
        );
        if(listener!=null)
            listener.onSucceed();
    }

}
