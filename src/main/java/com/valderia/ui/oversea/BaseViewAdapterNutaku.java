/*
 * The BaseView of Nutaku games (distributor NUTAKU): players sign in only through the
 * platform, so the login view and the login popup run the platform login (loginWithNutaku) and
 * report it like a login from the login screen. The other screens are the oversea ones.
 */
package com.valderia.ui.oversea;

import android.app.Activity;

import com.branelin.authcore.BranelinSDKAccountType;
import com.branelin.authcore.BranelinSDKLoginManager;
import com.branelin.authcore.info.LoginRequest;

public class BaseViewAdapterNutaku extends BaseViewAdapter {

    public BaseViewAdapterNutaku(Activity activity) {
        super(activity);
    }

    @Override
    public void showLoginView() {
        loginPopView();
    }

    @Override
    public void loginPopView() {
        LoginRequest request = new LoginRequest();
        request.setCreateAccount(true);
        loginWithPlatform(BranelinSDKAccountType.NUTAKU,
                (activity, callback) -> BranelinSDKLoginManager.getInstance().loginWithNutaku(activity, request, callback));
    }
}
