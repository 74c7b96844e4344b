/*
 * Contract of one login channel (device, visitor, email, mobile, account, Facebook, Google ...):
 * login with UI, silent login and logout, each answering through the nested listeners.
 * CommonLoginManager picks the channel's manager by account type, takes the channel account from
 * onSucceed and logs in with the SDK's server.
 */
package com.branelin.sdk.login;

import android.app.Activity;

import com.branelin.core.info.BranelinSDKError;

public abstract class BaseAdditionLoginManager<T extends BaseAdditionAccount> {

    public abstract void login(Activity activity, AdditionLoginListener<T> listener);

    public abstract void silentLogin(Activity activity, AdditionLoginListener<T> listener);

    public abstract void logout(Activity activity, AdditionLogoutListener listener);

    /**
     * Outcome of a channel login: the channel account, an error, or a cancel by the user.
     */
    public interface AdditionLoginListener<T> {
        void onSucceed(T account);

        void onFail(BranelinSDKError error);

        void onCancel();
    }

    /**
     * Outcome of a channel logout.
     */
    public interface AdditionLogoutListener {
        void onSucceed();

        void onFail(BranelinSDKError error);
    }
}
