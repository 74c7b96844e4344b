/*
 * Passes QooApp login and logout to QooSDKManager and adapts its OnCommonListener callbacks to the
 * addition login listeners. On login success, the returned JSON is parsed into a QooAppAccount. On
 * failure, the core error's domain code and message are copied into a BranelinSDKError. Silent
 * login is empty, so its listener is never called. The single instance is held in a lazily loaded
 * holder class.
 */
package com.branelin.sdk.login.qooapp;

import android.app.Activity;

import com.valderia.core.config.info.BranelinCoreError;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.listener.OnCommonListener;
import com.branelin.sdk.login.BaseAdditionLoginManager;
import com.branelin.sdk.service.QooSDKManager;

import org.json.JSONObject;

public class QooAppLoginManager extends BaseAdditionLoginManager<QooAppAccount> {
    @Override
    public void login(Activity activity, AdditionLoginListener<QooAppAccount> loginListener) {
        QooSDKManager.getInstance().login(activity, new OnCommonListener() {
            @Override
            public void onSuccess(String json) {
                // Starting from an empty object means unparseable JSON still produces an account.
                // optString then returns "" for every field instead of throwing.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject = new JSONObject(json);
                } catch (Exception e) {

                }
                // The SDK's "user_id" key becomes the account's qooUid, which is also its account
                // id.
                QooAppAccount account = new QooAppAccount(jsonObject.optString("user_id"), jsonObject.optString("name"), jsonObject.optString("avatar"));
                if (loginListener != null) {
                    loginListener.onSucceed(account);
                }
            }

            @Override
            public void onFailed(BranelinCoreError e) {
                if (loginListener != null) {
                    // The core domain code is used both as the builder code and as the domain
                    // code, and the error domain is set to the client domain.
                    BranelinSDKError error = BranelinSDKError.newBuilder(e.getDomainCode())
                            .setErrorDomain("SDKErrorDomainSDKClient")
                            .setDomainCode(e.getDomainCode())
                            .setDomainMessage(e.getDomainMessage())
                            .build();
                    loginListener.onFail(error);
                }
            }
        });
    }

    @Override
    public void logout(Activity activity, AdditionLogoutListener logoutListener) {
        QooSDKManager.getInstance().logout(activity, new OnCommonListener() {
            @Override
            public void onSuccess(String s) {
                if (logoutListener != null) {
                    logoutListener.onSucceed();
                }
            }

            @Override
            public void onFailed(BranelinCoreError e) {
                if (logoutListener != null) {
                    // Unlike the login failure path, this error is built without an error domain.
                    BranelinSDKError error = BranelinSDKError.newBuilder(e.getDomainCode())
                            .setDomainCode(e.getDomainCode())
                            .setDomainMessage(e.getDomainMessage())
                            .build();
                    logoutListener.onFail(error);
                }
            }
        });
    }

    public static QooAppLoginManager getInstance() {
        return Instance.instance;
    }

    /**
     * Empty: the listener never receives success, failure or cancel.
     */
    @Override
    public void silentLogin(Activity activity, AdditionLoginListener<QooAppAccount> listener) {


    }

    private static class Instance {
        static QooAppLoginManager instance = new QooAppLoginManager();
    }

}
