/*
 * Login through the market group platform (JodoGroupSDK, the channel SDK of the market group
 * distributors such as HUAWEI_CN). login asks the group SDK to log the user in; its JSON answer
 * (open_id, token, nickname) becomes a MarketGroupAccount, and its error becomes a BranelinSDKError
 * with the group SDK's code as code and domain code, as MarketGroupPayManager reports pay errors.
 * The group SDK has no cancel of its own, so a backed-out login arrives as its error. Silent login
 * is not offered, and logout only reports success.
 */
package com.branelin.sdk.login.market_group;

import android.app.Activity;

import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.BranelinSDKModuleInfo;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.login.BaseAdditionLoginManager;
import com.ralradex.market_group_sdk.JodoGroupSDK;
import com.ralradex.market_group_sdk.bean.SDKErrorInfo;
import com.ralradex.market_group_sdk.listener.OnCommonListener;

import org.json.JSONObject;

public class MarketGroupLoginManager extends BaseAdditionLoginManager<MarketGroupAccount> {

    private static class Instance {
        static MarketGroupLoginManager instance = new MarketGroupLoginManager();
    }

    private MarketGroupLoginManager() {
    }

    public static MarketGroupLoginManager getInstance() {
        return Instance.instance;
    }

    @Override
    public void login(Activity activity, final AdditionLoginListener<MarketGroupAccount> listener) {
        BranelinSDKEvents.logSDKInfo("SDK_MarketGroupLogin", new BranelinSDKModuleInfo("sdk", "marketgrouplogin"));
        JodoGroupSDK.getInstance().login(activity, new OnCommonListener() {
            public void onSuccess(String result) {
                JSONObject json = new JSONObject();
                try {
                    json = new JSONObject(result);
                } catch (Exception ignore) {
                }
                if (listener != null) {
                    listener.onSucceed(new MarketGroupAccount(json.optString("open_id"), json.optString("token"), json.optString("nickname")));
                }
            }

            public void onFailed(SDKErrorInfo sdkErrorInfo) {
                if (listener != null) {
                    listener.onFail(BranelinSDKError.newBuilder(sdkErrorInfo.getErrorCode()).setErrorDomain("SDKErrorDomainSDKClient")
                            .setDomainCode(sdkErrorInfo.getErrorCode()).setDomainMessage(sdkErrorInfo.getErrorMsg()).build());
                }
            }
        });
    }

    @Override
    public void silentLogin(Activity activity, AdditionLoginListener<MarketGroupAccount> listener) {
        // 不处理
    }

    @Override
    public void logout(Activity activity, AdditionLogoutListener listener) {
        if (listener != null) {
            listener.onSucceed();
        }
    }
}
