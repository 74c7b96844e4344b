/*
 * Connects the game to the LD overseas channel SDK: it checks the distributor, starts the SDK,
 * forwards lifecycle events, reports logins and launches payments. Every SDK call is moved to the
 * main thread through ThreadUtil. After a successful init it starts a silent login, which shows
 * the float view and turns LD logouts into event-bus logout requests. The activity passed to
 * initSDK is the one piece of shared state, and the lifecycle hooks compare against it, so initSDK
 * must run first. Until it does, those hooks do nothing. A not-logged-in payment error opens the
 * regular login view and then retries the same payment.
 */
package com.branelin.sdk.service;

import android.app.Activity;
import android.content.Context;

import com.IPublic;
import org.greenrobot.eventbus.EventBus;
import com.ld.sdk.LDSdkManager;
import com.ld.sdk.core.bean.LdGamePayInfo;
import com.ld.sdk.internal.LDCallback;
import com.ld.sdk.internal.LDException;
import com.ld.sdk.internal.LDLoginCallback;
import com.ld.sdk.internal.LDNotLoginException;
import com.ld.sdk.internal.LDPayCallback;
import com.valderia.core.config.SDKConfigManager;
import com.valderia.core.config.info.BranelinCoreError;
import com.valderia.core.event_bus.SDKEventBusMsgInfo;
import com.valderia.core.event_bus.SDKEventBusMsgType;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.app.ThreadUtil;
import com.branelin.authcore.BranelinSDKAccessToken;
import com.branelin.sdk.listener.OnCommonListener;
import com.branelin.sdk.listener.OnThirdPayListener;

import java.lang.ref.WeakReference;
import java.util.Locale;

import org.json.JSONObject;

public class LDSDKManager implements IPublic {
    private static final String TAG = "LDSDKManager";

    /**
     * The instance is created eagerly and getInstance always returns it, so every caller shares
     * the same mInitActivityRef.
     */
    private static final LDSDKManager sInstance = new LDSDKManager();

    /**
     * Only initSDK sets this field. It is held weakly so this long-lived singleton does not keep
     * the activity alive. It stays null until initSDK runs, and while it is null the lifecycle
     * hooks skip their SDK calls.
     */
    private WeakReference<Activity> mInitActivityRef;

    public static LDSDKManager getInstance() {
        return sInstance;
    }

    /**
     * 是否为雷电的包
     */
    public boolean isLDPackage(Context context) {
        String tempDistributor = SDKConfigManager.getInstance().getFinalDistributor(context);
        String tempDistributorLowerCase = tempDistributor.toLowerCase(Locale.getDefault());
        String distributor = "LD_OVERSEA";
        String distributorLowerCase = distributor.toLowerCase(Locale.getDefault());
        // This is a case-insensitive substring test using the default locale on both sides. A
        // distributor of "ld_oversea_tw" contains "ld_oversea" and returns true, while "LD" alone
        // returns false.
        return tempDistributorLowerCase.contains(distributorLowerCase);
    }

    /**
     * 初始化sdk
     */
    public void initSDK(final Activity activity, final OnCommonListener listener) {
        // The reference is stored before the main-thread hop, so lifecycle callbacks that arrive
        // while init is still pending already match this activity.
        mInitActivityRef = new WeakReference<>(activity);

        // 切换到主线程进行初始化
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                LDSdkManager.getInstance().init(activity, new LDCallback<Boolean>() {
                    @Override
                    public void done(Boolean aBoolean, LDException e) {
                        // A null exception is the only success signal; the Boolean result is never
                        // inspected.
                        if (e == null) {
                            LogUtil.d(TAG, "雷电SDK初始化成功");
                            // The caller hears of success, with an empty string, before silent
                            // login begins, so init success does not depend on the login outcome.
                            // Silent login gets a null listener, so its result is only logged.
                            if (listener != null) {
                                listener.onSuccess("");
                            }
                            // 初始化完成之后静默登录
                            slightLogin(activity, null);
                        } else {
                            LogUtil.e(TAG, "雷电SDK初始化失败:" + e);
                            // An init failure becomes a client-domain error with code -1 that
                            // carries the exception text, and no silent login is attempted.
                            BranelinCoreError branelinError = BranelinCoreError.newBuilder("BranelinErrorDomainClient")
                                    .setDomainCode(-1)
                                    .setDomainMessage("ld sdk init error:" + e)
                                    .build();
                            if (listener != null) {
                                listener.onFailed(branelinError);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * onResume监听事件
     */
    public void onActivityResume(Activity activity) {
        // This is an identity comparison, so only the activity given to initSDK is forwarded. If
        // that activity has been collected, get() returns null and no non-null argument matches.
        if (mInitActivityRef != null && mInitActivityRef.get() == activity) {
            LDSdkManager.getInstance().onResume(activity);
        }
    }

    /**
     * onPause监听事件
     */
    public void onActivityPause(Activity activity) {
        if (mInitActivityRef != null && mInitActivityRef.get() == activity) {
            LDSdkManager.getInstance().onPause(activity);
        }
    }

    /**
     * onDestroy监听事件
     */
    public void onActivityDestroy(Activity activity) {
        if (mInitActivityRef != null && mInitActivityRef.get() == activity) {
            // This tears down the LD SDK for the init activity. The weak reference is not cleared
            // here, so only a later initSDK call replaces it.
            LDSdkManager.getInstance().unInit(activity);
        }
    }

    /**
     * 登录成功之后，上报登录行为
     */
    public void reportLogin() {
        // The Branelin access token supplies the uid. With no current token, nothing is reported.
        BranelinSDKAccessToken accessToken = BranelinSDKAccessToken.currentAccessToken();
        if (accessToken == null) {
            return;
        }
        String userId = accessToken.getUid();
        // The outcome is only logged, and callers receive no result.
        LDSdkManager.getInstance().reportCpLogin(userId, new LDCallback<Boolean>() {
            @Override
            public void done(Boolean ok, LDException e) {
                if (e == null) {
                    LogUtil.d(TAG, "雷电上报登录行为成功");
                } else {
                    LogUtil.e(TAG, "雷电上报登录行为失败:" + e);
                }
            }
        });
    }

    /**
     * 充值
     */
    public void startPay(final Activity activity, final String payParams, final OnThirdPayListener listener) {
        try {
            // Parsing runs on the calling thread, before the main-thread hop. getString and
            // getLong throw when a key is missing, so tradeName, cpOrderId, productId, cpUserId,
            // currencyType, commodityPrice and transparentParams are all required. Any such
            // exception goes to the outer catch and is logged.
            JSONObject payParamsJson = new JSONObject(payParams);
            String tradeName = payParamsJson.getString("tradeName");
            String cpOrderId = payParamsJson.getString("cpOrderId");
            String productId = payParamsJson.getString("productId");
            String cpUserId = payParamsJson.getString("cpUserId");
            String currencyType = payParamsJson.getString("currencyType");
            long commodityPrice = payParamsJson.getLong("commodityPrice");
            String transparentParams = payParamsJson.getString("transparentParams");
            final LdGamePayInfo ldGamePayInfo = new LdGamePayInfo();
            ldGamePayInfo.tradeName = tradeName;
            ldGamePayInfo.cpOrderId = cpOrderId;
            ldGamePayInfo.productId = productId;
            ldGamePayInfo.currencyType = currencyType;
            ldGamePayInfo.commodityPrice = commodityPrice;
            ldGamePayInfo.transparentParams = transparentParams;
            ldGamePayInfo.cpUserId = cpUserId;
            // 切换到主线程中进行支付
            ThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    LogUtil.d(TAG, "开始拉起雷电支付");
                    LDSdkManager.getInstance().showChargeView(activity, ldGamePayInfo, new LDPayCallback() {
                        public void onSuccess(String userId, String orderId) {
                            LogUtil.d(TAG, "雷电支付成功");
                            if (listener != null) {
                                // The listener receives a JSON string with userId and orderId,
                                // e.g. {"userId":"u1","orderId":"o9"}. A put failure is ignored,
                                // leaving fewer keys.
                                JSONObject payResultInfoJson = new JSONObject();
                                try {
                                    payResultInfoJson.put("userId", userId);
                                    payResultInfoJson.put("orderId", orderId);
                                } catch (Exception e) {
                                    // do nothing
                                }

                                listener.onPaySuccess(payResultInfoJson.toString());
                            }
                        }

                        public void onError(LDException e) {
                            LogUtil.e(TAG, "雷电支付出错:" + e);
                            // A not-logged-in error opens LD's interactive login. On success,
                            // startPay is called again with the original payParams, so the JSON is
                            // parsed again and a fresh charge view opens. If the retry also
                            // reports not-logged-in, the cycle repeats.
                            if (e instanceof LDNotLoginException) {
                                // 如果是没有登录，则重新进行登录
                                showLoginView(activity, new OnCommonListener() {
                                    @Override
                                    public void onSuccess(String s) {
                                        // 登录成功之后进行调起支付
                                        startPay(activity, payParams, listener);
                                    }

                                    @Override
                                    public void onFailed(BranelinCoreError branelinError) {
                                        // A failed login ends the payment with the login error
                                        // itself, whose message is the LD login error text.
                                        if (listener != null) {
                                            listener.onPayFailed(branelinError);
                                        }
                                    }
                                });
                            } else {
                                if (listener != null) {
                                    // Any other LD error becomes a client-domain pay failure with
                                    // code -1 that carries the exception text.
                                    BranelinCoreError branelinError = new BranelinCoreError.Builder("BranelinErrorDomainClient")
                                            .setDomainCode(-1)
                                            .setDomainMessage("ld sdk pay failed:" + e)
                                            .build();
                                    listener.onPayFailed(branelinError);
                                }
                            }
                        }

                        public void onCancel() {
                            LogUtil.d(TAG, "雷电支付取消");
                            // Cancellation is forwarded as is, with no error object.
                            if (listener != null) {
                                listener.onCancel();
                            }
                        }
                    });
                }
            });
        } catch (Exception e) {
            LogUtil.e(TAG, "处理支付参数出现异常:" + e);
            if (listener != null) {
                BranelinCoreError branelinError = new BranelinCoreError.Builder("BranelinErrorDomainClient")
                        .setDomainCode(-1)
                        .setDomainMessage("ld sdk pay params error:" + e)
                        .build();
                listener.onPayFailed(branelinError);
            }
        }
    }

    /**
     * 静默登录
     */
    private void slightLogin(final Activity activity, final OnCommonListener listener) {
        // Silent login runs on the main thread. Its only caller is initSDK, which passes a null
        // listener, so there the only effects are logging, the float view and logout forwarding.
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.d(TAG, "雷电SDK开始静默登录");
                LDSdkManager.getInstance().silentLogin(activity, new LDLoginCallback() {
                    public void onSuccess(String userId, String token) {
                        // The float view is shown on every successful silent login, whether or not
                        // a listener is present.
                        LogUtil.d(TAG, "雷电SDK静默登录成功，展示悬浮球");
                        // 登录成功之后，显示悬浮球
                        LDSdkManager.getInstance().showFloatView(activity);

                        if (listener != null) {
                            JSONObject userInfoJson = new JSONObject();
                            try {
                                userInfoJson.put("userId", userId);
                                userInfoJson.put("token", token);
                            } catch (Exception e) {
                                // do nothing
                            }

                            // The result is a JSON string with userId and token, matching the
                            // shape showLoginView produces.
                            listener.onSuccess(userInfoJson.toString());
                        }
                    }

                    public void onError(String errorMsg) {
                        LogUtil.e(TAG, "雷电SDK静默登录失败:" + errorMsg);
                        // Errors arrive as plain strings, so the message is used as is under
                        // client domain code -1.
                        if (listener != null) {
                            BranelinCoreError branelinError = new BranelinCoreError.Builder("BranelinErrorDomainClient")
                                    .setDomainCode(-1)
                                    .setDomainMessage(errorMsg)
                                    .build();
                            listener.onFailed(branelinError);
                        }
                    }

                    public void onLogout() {
                        LogUtil.d(TAG, "雷电SDK退出静默登录");
                        // An LD-side logout is posted on the event bus as REQUEST_SDK_LOGOUT with
                        // the activity attached. Subscribers to that type handle the rest.
                        EventBus.getDefault().post(new SDKEventBusMsgInfo(SDKEventBusMsgType.REQUEST_SDK_LOGOUT, activity));
                    }
                });
            }
        });
    }

    /**
     * 展示登陆的界面
     */
    private void showLoginView(final Activity activity, final OnCommonListener listener) {
        // 切换到主线程中进行~
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The callback mapping matches slightLogin, but this shows LD's interactive login
                // view and does not show the float view on success. Its only caller is the
                // not-logged-in branch of startPay.
                LogUtil.d(TAG, "雷电SDK开始普通登录");
                LDSdkManager.getInstance().showLoginView(activity, new LDLoginCallback() {
                    public void onSuccess(String userId, String token) {
                        if (listener != null) {
                            JSONObject userInfoJson = new JSONObject();
                            try {
                                userInfoJson.put("userId", userId);
                                userInfoJson.put("token", token);
                            } catch (Exception e) {
                                // do nothing
                            }

                            // On success, startPay is re-entered with the original payment
                            // parameters.
                            listener.onSuccess(userInfoJson.toString());
                        }
                    }

                    public void onError(String errorMsg) {
                        LogUtil.e(TAG, "雷电SDK普通登录失败:" + errorMsg);
                        if (listener != null) {
                            BranelinCoreError branelinError = new BranelinCoreError.Builder("BranelinErrorDomainClient")
                                    .setDomainCode(-1)
                                    .setDomainMessage(errorMsg)
                                    .build();
                            listener.onFailed(branelinError);
                        }
                    }

                    public void onLogout() {
                        LogUtil.d(TAG, "雷电SDK退出普通登录");
                        // A logout during this login is forwarded the same way as in silent login.
                        EventBus.getDefault().post(new SDKEventBusMsgInfo(SDKEventBusMsgType.REQUEST_SDK_LOGOUT, activity));
                    }
                });
            }
        });
    }

}
