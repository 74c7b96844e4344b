/*
 * Stand-in for the JueFeng (JF) SDK: the one listener that gets all of its events.
 */
package com.juefeng.sdk.juefengsdk.interf;

import com.juefeng.sdk.juefengsdk.services.bean.CreatOrderInfo;
import com.juefeng.sdk.juefengsdk.services.bean.LoginErrorMsg;
import com.juefeng.sdk.juefengsdk.services.bean.LogincallBack;
import com.juefeng.sdk.juefengsdk.services.bean.PayFaildInfo;
import com.juefeng.sdk.juefengsdk.services.bean.PaySuccessInfo;

public interface SDKEventListener {
    void onInitSuccess(String msg, boolean isDebug);

    void onInitFaild(String msg);

    void onLoginSuccess(LogincallBack logincallBack);

    void onLoginFailed(LoginErrorMsg loginErrorMsg);

    void onCancleExit(String msg);

    void onExit(String msg);

    void onPaySuccessCallback(PaySuccessInfo paySuccessInfo);

    void onPayFaildCallback(PayFaildInfo payFaildInfo);

    void onCreatedOrder(CreatOrderInfo creatOrderInfo);

    void onLogoutLogin();

    void onGameSwitchAccount();

    void onSwitchAccountSuccess(LogincallBack logincallBack);

    void onSyncSuccess();

    void onSyncFailure(String msg);
}
