/*
 * HUAWEI ID login through the HMS account kit. login opens the kit's sign-in screen through
 * ActivityLauncher and reads the returned intent with AccountAuthManager: a HUAWEI ID becomes an
 * HmsAccount, status 2012 (the user backed out) becomes onCancel, and any other failure becomes
 * an error with the kit's status code (-1 without one) and message, as Google login reports them. Silent login is not offered, as for Google. logout signs
 * out of the kit and then reports success.
 */
package com.branelin.sdk.login.hms;

import android.app.Activity;
import android.content.Intent;

import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.BranelinSDKModuleInfo;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.base.ActivityLauncher;
import com.branelin.sdk.login.BaseAdditionLoginManager;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.account.AccountAuthManager;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.account.service.AccountAuthService;

public class HmsLoginManager extends BaseAdditionLoginManager<HmsAccount> {
    /**
     * Compared only with an ApiException's status code; any other exception maps to -1 in
     * onFailure and is reported as an error, never as a cancel.
     */
    private static final int SIGN_IN_CANCELLED = 2012;

    /**
     * Holder class: the instance is built when getInstance first touches it, and class
     * initialization makes that happen once.
     */
    private static class Instance {
        static HmsLoginManager instance = new HmsLoginManager();
    }

    private HmsLoginManager() {
    }

    public static HmsLoginManager getInstance() {
        return Instance.instance;
    }

    @Override
    public void login(Activity activity, final AdditionLoginListener<HmsAccount> listener) {
        BranelinSDKEvents.logSDKInfo("SDK_HmsLogin", new BranelinSDKModuleInfo("sdk", "hmslogin"));
        // The same default request params are used again in logout, so sign-out goes to a service
        // set up the same way.
        AccountAuthService service = AccountAuthManager.getService(activity, AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM);
        // The callback's resultCode is not read; success, cancel or error is decided only by
        // parsing the returned intent.
        ActivityLauncher.init(activity).startActivityForResult(service.getSignInIntent(), new ActivityLauncher.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                AccountAuthManager.parseAuthResultFromIntent(data)
                        .addOnSuccessListener(new OnSuccessListener<AuthAccount>() {
                            @Override
                            public void onSuccess(AuthAccount account) {
                                if (listener != null) {
                                    // The open id becomes the account id, the ID token the account
                                    // token and the display name the nickname.
                                    listener.onSucceed(new HmsAccount(account.getOpenId(), account.getIdToken(), account.getDisplayName()));
                                }
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                // With no listener a failure is dropped, as a success is above.
                                if (listener == null) {
                                    return;
                                }
                                // For example an ApiException with 2012 ends in onCancel, one with
                                // 2001 in onFail with code 2001, and a non-API exception in onFail
                                // with code -1.
                                int statusCode = e instanceof ApiException ? ((ApiException) e).getStatusCode() : -1;
                                if (statusCode == SIGN_IN_CANCELLED) {
                                    listener.onCancel();
                                } else {
                                    // The message is the exception text after the prefix; a null
                                    // message gives "Login Error:null" by string concatenation.
                                    listener.onFail(BranelinSDKError.newBuilder(statusCode).setClientMessage("Login Error:" + e.getMessage())
                                            .setErrorDomain("SDKErrorDomainSDKClient").build());
                                }
                            }
                        });
            }
        });
    }

    /**
     * The listener is never called, so a caller waiting on this gets no callback.
     */
    @Override
    public void silentLogin(Activity activity, AdditionLoginListener<HmsAccount> listener) {
        // 不处理
    }

    @Override
    public void logout(Activity activity, final AdditionLogoutListener listener) {
        // Only a success listener is attached; if sign-out fails, the listener is never called.
        AccountAuthManager.getService(activity, AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM).signOut()
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void result) {
                        if (listener != null) {
                            listener.onSucceed();
                        }
                    }
                });
    }
}
