/*
 * Whether new accounts of the CN login screens go through the active-code step: then a mobile
 * login first asks the server only to verify the number (user verify), and the account is created
 * by a second login that carries the verify result's auth code and the active code. init reads the
 * switch from the CN online parameters (cn_sdk_params.enable_active_code, 1 = on); it is off when
 * the parameter is missing.
 */
package com.valderia.ui.active_code;

import android.app.Activity;

import com.valderia.core.func.open_params.OnlineParams;

import org.json.JSONObject;

public class ActiveCodeManager {
    private boolean needUserVerify;

    private ActiveCodeManager() {
    }

    private static final class InstanceHolder {
        static final ActiveCodeManager instance = new ActiveCodeManager();
    }

    public static ActiveCodeManager getInstance() {
        return InstanceHolder.instance;
    }

    public void init(Activity activity) {
        JSONObject cnSDKParamObject = OnlineParams.getInstance().getCnSDKParamObject();
        needUserVerify = cnSDKParamObject != null && cnSDKParamObject.optInt("enable_active_code", 0) == 1;
    }

    public boolean isNeedUserVerify() {
        return needUserVerify;
    }
}
