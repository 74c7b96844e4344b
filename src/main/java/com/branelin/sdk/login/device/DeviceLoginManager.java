/*
 * Provides device-based login that reports success at once. login and silentLogin each log an
 * SDK_DeviceLogin event that differs only in the isSilently flag. Each then hands the listener a
 * DeviceAccount built from Puid.getPuid for the activity. logout logs SDK_DeviceLogout and reports
 * success, and one lazily created instance is shared through getInstance.
 */
package com.branelin.sdk.login.device;

import android.app.Activity;

import com.valderia.core.utils.device.Puid;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.BranelinSDKModuleInfo;
import com.branelin.sdk.login.BaseAdditionLoginManager;

import java.util.HashMap;

public class DeviceLoginManager extends BaseAdditionLoginManager<DeviceAccount> {
    private static DeviceLoginManager manager;
    private DeviceLoginManager() {
    }

    public static DeviceLoginManager getInstance() {
        // The instance is built on the first call and reused on every later call.
        if (manager == null)
            manager = new DeviceLoginManager();
        return manager;
    }

    @Override
    public void login(Activity activity,AdditionLoginListener<DeviceAccount> listener) {
        BranelinSDKEvents.logSDKInfo(
                "SDK_DeviceLogin",
                new HashMap() {
                    {
                        this.put("isSilently",false);
                    }
                },
                new BranelinSDKModuleInfo("sdk","login")
        );
        // With a null listener the event is still logged, but no account is built and Puid is not
        // queried.
        if(listener!=null)
            listener.onSucceed(new DeviceAccount(Puid.getPuid(activity)));
    }

    @Override
    public void silentLogin(Activity activity,AdditionLoginListener<DeviceAccount> listener) {
        BranelinSDKEvents.logSDKInfo(
                "SDK_DeviceLogin",
                new HashMap() {
                    {
                        this.put("isSilently",true);
                    }
                },
                new BranelinSDKModuleInfo("sdk","login")
        );
        if(listener!=null)
            listener.onSucceed(new DeviceAccount(Puid.getPuid(activity)));
    }

    @Override
    public void logout(Activity activity,AdditionLogoutListener listener) {
        BranelinSDKEvents.logSDKInfo(
                "SDK_DeviceLogout",
                new BranelinSDKModuleInfo("sdk","login")
        );
        // Nothing is cleared here: logout only logs the event and reports success.
        if(listener!=null)
            listener.onSucceed();
    }

}
