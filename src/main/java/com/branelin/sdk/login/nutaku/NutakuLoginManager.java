/*
 * Runs Nutaku login and logout for the SDK's addition-login layer as a single shared instance.
 * login stores the activity, routes URLs the Nutaku SDK wants opened into NutakuLoginPayActivity,
 * and calls startLogin. startLogin either checks the cached user at once, or first tries an
 * automatic login in the background and otherwise sends the user to a browser login. When the
 * browser comes back, NutakuLoginPayActivity posts a CHECK_LOGIN event, which this object receives
 * and answers with checkLogin. checkLogin performs a game handshake in the background and reports
 * a JSON string of userId, nickName and nutakuAuthCode to the pending listener, which is shared
 * across these asynchronous steps.
 */
package com.branelin.sdk.login.nutaku;

import android.app.Activity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.valderia.core.config.info.BranelinCoreError;
import com.valderia.core.event_bus.SDKEventBusMsgInfo;
import com.valderia.core.event_bus.SDKEventBusMsgType;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.app.ThreadUtil;
import com.nutaku.sdk.NutakuAndroidSdk;
import com.nutaku.sdk.NutakuApi;
import com.nutaku.sdk.NutakuCurrentUser;
import com.nutaku.sdk.gi.gamehandshake.NutakuGameHandshakeResponse;
import com.nutaku.sdk.util.NutakuUtil;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.listener.OnCommonListener;
import com.branelin.sdk.login.BaseAdditionLoginManager;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class NutakuLoginManager extends BaseAdditionLoginManager<NutakuAccount> {
    private static final String TAG = "NutakuLoginManager";
    /**
     * Callback of the pending login. startLogin sets it, and checkLogin and the background failure
     * path read it, often on a worker thread; a later login call replaces it.
     */
    private OnCommonListener mNutakuLoginListener;
    /**
     * Kept in a field so the activity's finish callback reports to the listener of the most recent
     * logout call.
     */
    private AdditionLogoutListener mLogoutListener;
    /**
     * Weak, so the long-lived singleton does not keep the caller's activity alive; both the
     * open-URL listener and startLogin read it.
     */
    private WeakReference<Activity> mActivityRef;

    /**
     * Holder class: the JVM creates the instance when getInstance first touches Instance, and
     * class initialization makes that happen once.
     */
    private static class Instance {
        static NutakuLoginManager instance = new NutakuLoginManager();
    }

    @Override
    public void login(Activity activity, AdditionLoginListener<NutakuAccount> loginListener) {
        // The guard means repeated login calls register this object only once; it stays registered
        // so later CHECK_LOGIN events reach checkLogin.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        mActivityRef = new WeakReference<>(activity);
        // Pages the Nutaku SDK asks to open are shown in NutakuLoginPayActivity in LOGIN mode,
        // using the activity from the latest login call.
        NutakuAndroidSdk.setOpenUrlListener(new NutakuAndroidSdk.OnOpenUrlListener() {
            @Override
            public void onOpen(String url) {
                Activity context = mActivityRef.get();
                NutakuLoginPayActivity.start(context, url, NutakuLoginPayActivity.OpenMode.LOGIN);
            }
        });
        // Adapts startLogin's results for the caller: a JSON string becomes a NutakuAccount, and a
        // BranelinCoreError becomes a BranelinSDKError.
        startLogin(new OnCommonListener() {
            @Override
            public void onSuccess(String msg) {
                JSONObject jsonObject = new JSONObject();
                // If msg is not valid JSON, the empty object stays, so optString yields empty
                // strings and success is still reported. For {"userId":42,...},
                // optString("userId") gives the string 42.
                try {
                    jsonObject = new JSONObject(msg);
                } catch (Exception ignore) {
                }
                NutakuAccount nutakuAccount = new NutakuAccount(
                        jsonObject.optString("userId"),
                        jsonObject.optString("nickName"),
                        jsonObject.optString("nutakuAuthCode"));
                if (loginListener != null) {
                    loginListener.onSucceed(nutakuAccount);
                }
            }

            @Override
            public void onFailed(BranelinCoreError error) {
                if (loginListener != null) {
                    // Code and message are carried over, but the error domain is replaced with
                    // SDKErrorDomainSDKSystem.
                    BranelinSDKError sdkError = BranelinSDKError.newBuilder(error.getDomainCode())
                            .setErrorDomain("SDKErrorDomainSDKSystem")
                            .setDomainCode(error.getDomainCode())
                            .setDomainMessage(error.getDomainMessage())
                            .build();
                    loginListener.onFail(sdkError);
                }
            }
        });
    }

    @Override
    public void silentLogin(Activity activity, AdditionLoginListener<NutakuAccount> listener) {

    }

    @Override
    public void logout(final Activity context, AdditionLogoutListener logoutListener) {
        this.mLogoutListener = logoutListener;
        // Logout success is reported when NutakuLoginPayActivity finishes, not when the SDK call
        // returns. The listener clears itself first, so later finishes of that activity, such as a
        // login page, do not report logout again.
        NutakuLoginPayActivity.setFinishListener(new NutakuLoginPayActivity.OnFinishListener() {
            @Override
            public void onFinish() {
                NutakuLoginPayActivity.setFinishListener(null);
                if (NutakuLoginManager.this.mLogoutListener != null) {
                    NutakuLoginManager.this.mLogoutListener.onSucceed();
                }
            }
        });
        // The Nutaku SDK supplies the logout page URL here; it is shown in LOGOUT mode, where the
        // top bar is visible and Back closes the page.
        NutakuUtil.setLogoutListener(new NutakuUtil.OnLogoutListener() {

            @Override
            public void onLogout(String s) {
                NutakuLoginPayActivity.start(context, s, NutakuLoginPayActivity.OpenMode.LOGOUT);
            }

        });
        // Called only after both listeners are in place, because the logout page and the success
        // report depend on them.
        NutakuUtil.logoutAndExit(context);
    }

    public static NutakuLoginManager getInstance() {
        return Instance.instance;
    }

    /**
     * Chooses a path from the SDK's cached user: a valid, fresh user goes straight to checkLogin,
     * otherwise an automatic login is tried off the main thread. Failures before the background
     * work go to listener, later ones to mNutakuLoginListener.
     */
    private void startLogin(OnCommonListener listener) {

        try {
            Activity activity = mActivityRef.get();
            // mActivityRef was just set by login, so null means a null activity was passed or it
            // has already been collected.
            if (activity == null) {
                if (null != listener) {
                    listener.onFailed(new BranelinCoreError.Builder("BranelinErrorDomainClient")
                            .setDomainCode(-1)
                            .setDomainMessage("activity is null")
                            .build());
                }
                return;
            }
            // Saved before any asynchronous work, so checkLogin, including a later call from a
            // CHECK_LOGIN event, reports to this call's listener.
            this.mNutakuLoginListener = listener;
            if (!NutakuCurrentUser.isValidAndFresh()) {
                ThreadUtil.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Runs off the main thread; the cached user it may update is read back
                            // on the main thread below.
                            NutakuAndroidSdk.callAutoLoginApiIfNeeded();
                            ThreadUtil.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    // If the automatic login left no NUGT or a user id of 0, the
                                    // user logs in through the browser. Completion then returns
                                    // through NutakuLoginPayActivity's CHECK_LOGIN event, not
                                    // through this method.
                                    if (NutakuUtil.isEmpty(NutakuCurrentUser.getNUGT())
                                            || NutakuCurrentUser.getUserId() == 0) {
                                        NutakuAndroidSdk.openApkLoginPageInBrowser();//打开外网浏览器去登录
                                    } else {
                                        checkLogin();
                                    }
                                }
                            });
                        } catch (Exception e) {
                            // Reads the field rather than the parameter because this runs later on
                            // a worker thread; if login was called again meanwhile, the newer
                            // listener gets the failure.
                            if (null != mNutakuLoginListener) {
                                mNutakuLoginListener.onFailed(new BranelinCoreError.Builder("BranelinErrorDomainSystem")
                                        .setDomainCode(-1)
                                        .setDomainMessage("nutaku login failed:" + e)
                                        .build());
                            }
                        }
                    }
                });
            } else {
                checkLogin();
            }

        } catch (Exception e) {
            if (null != listener) {
                listener.onFailed(new BranelinCoreError.Builder("BranelinErrorDomainServer")
                        .setDomainCode(-1)
                        .setDomainMessage("nutaku login failed:" + e)
                        .build());
            }
        }
    }

    private void checkLogin() {
        // A user id of 0 means the SDK has no logged-in user, so the handshake is skipped. When an
        // event triggers this with no listener set, nothing is reported.
        if (NutakuCurrentUser.getUserId() == 0) {
            if (null != mNutakuLoginListener) {
                mNutakuLoginListener.onFailed(new BranelinCoreError.Builder("BranelinErrorDomainSystem")
                        .setDomainCode(-1)
                        .setDomainMessage("nutaku return userid zero")
                        .build());
            }
            return;
        }
        // The handshake runs in the background, so the listener's onSuccess or onFailed is called
        // on that worker thread, not the main thread.
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                LogUtil.d(TAG, "开始握手");
                try {
                    NutakuGameHandshakeResponse apiResponse = NutakuApi.postGameHandshake();
                    LogUtil.d(TAG, "Raw API Response Code: " + apiResponse.getResponseCode());
                    if (apiResponse.isSuccess()) {
                        LogUtil.d(TAG, "握手成功");
                        NutakuGameHandshakeResponse successResponse = apiResponse;

                        // The auth code is the body's message field. getString throws if that
                        // field is missing, and the catch below then reports a handshake failure.
                        JSONObject response = new JSONObject(successResponse.getBody());
                        String code = response.getString("message");

                        long userId = NutakuCurrentUser.getUserId();
                        String nickName = NutakuCurrentUser.getUserNickname();

                        //构建SDK需要的字符串
                        JSONObject jsonObject = new JSONObject();
                        // userId goes in as a number; login's listener reads it back with
                        // optString, so 12345 reaches NutakuAccount as the string 12345.
                        jsonObject.put("userId", userId);
                        jsonObject.put("nickName", nickName);
                        jsonObject.put("nutakuAuthCode", code);
                        if (mNutakuLoginListener != null) {
                            mNutakuLoginListener.onSuccess(jsonObject.toString());
                        }

                    } else {
                        LogUtil.e(TAG, "握手失败");
                        NutakuGameHandshakeResponse errorResponse = apiResponse;
                        LogUtil.e(TAG, "Handshake error. Nutaku Response Code: "
                                + errorResponse.getResponseCode()
                                + ". Nutaku Response message: "
                                + errorResponse.getErrorMessage());
                        // The Nutaku response code and message are only logged; the listener gets
                        // a fixed message with domain code -1.
                        if (mNutakuLoginListener != null) {
                            BranelinCoreError error = new BranelinCoreError.Builder("BranelinErrorDomainServer")
                                    .setDomainCode(-1)
                                    .setDomainMessage("nutaku handshake failed: jodo server response error")
                                    .build();

                            mNutakuLoginListener.onFailed(error);
                        }
                    }
                } catch (Exception e) {
                    // Exceptions from the handshake call or from parsing its body end here and are
                    // reported with the exception text.
                    LogUtil.e(TAG, "握手失败:" + e);
                    if (mNutakuLoginListener != null) {
                        BranelinCoreError error = new BranelinCoreError.Builder("BranelinErrorDomainServer")
                                .setDomainCode(-1)
                                .setDomainMessage("nutaku handshake failed:" + e)
                                .build();

                        mNutakuLoginListener.onFailed(error);
                    }
                }
            }
        });
    }


    /**
     * Receives the CHECK_LOGIN event that NutakuLoginPayActivity posts when the browser login
     * returns. ThreadMode.MAIN delivers it on the main thread, and other message types are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEventBusMsg(SDKEventBusMsgInfo msg) {
        if (msg == null) return;
        if (msg.getMsgType() == SDKEventBusMsgType.CHECK_LOGIN) {
            checkLogin();
        }
    }

}
