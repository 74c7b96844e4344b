/*
 * The BaseView of QianGuo games (distributor qianguo): players sign in only through the
 * platform, so the login view and the login popup run the platform login (loginWithQianGuo) and
 * report it like a login from the login screen. The other screens are the oversea ones.
 */
package com.valderia.ui.oversea;

import android.app.Activity;

import com.branelin.authcore.BranelinSDKAccountType;
import com.branelin.authcore.BranelinSDKLoginManager;
import com.branelin.authcore.info.LoginRequest;

public class BaseViewAdapterQianGuo extends BaseViewAdapter {

    public BaseViewAdapterQianGuo(Activity activity) {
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
        loginWithPlatform(BranelinSDKAccountType.QIANGUO,
                (activity, callback) -> BranelinSDKLoginManager.getInstance().loginWithQianGuo(activity, request, callback));
    }
}
