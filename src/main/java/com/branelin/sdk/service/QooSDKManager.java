/*
 * Wraps the QooApp open SDK for distributor detection, init, login, logout and purchase. Each call
 * is moved to the main thread, and each QooApp callback is turned into an OnCommonListener or
 * OnThirdPayListener call. Every error built here has domain code -1. QooApp SDK errors during
 * purchase use the server domain, while a completed purchase without success status uses the
 * client domain. No state is kept between calls, so the methods can be called in any order the
 * QooApp SDK accepts.
 */
package com.branelin.sdk.service;

import android.app.Activity;
import android.content.Context;

import com.IPublic;
import com.valderia.core.config.SDKConfigManager;
import com.valderia.core.config.info.BranelinCoreError;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.app.ThreadUtil;
import com.qooapp.opensdk.QooAppOpenSDK;
import com.qooapp.opensdk.common.PaymentCallback;
import com.qooapp.opensdk.common.QooAppCallback;
import com.branelin.sdk.listener.OnCommonListener;
import com.branelin.sdk.listener.OnThirdPayListener;

import java.util.Locale;

import org.json.JSONObject;

/**
 * qoo sdk
 */
public class QooSDKManager implements IPublic {
    private static final String TAG = "QooSDKManager";

    /**
     * This is an eagerly created, stateless singleton.
     */
    private static final QooSDKManager sInstance = new QooSDKManager();

    public static QooSDKManager getInstance() {
        return sInstance;
    }

    /**
     * 是否为qooapp的包
     */
    public boolean isQooPackage(Context context) {
        String tempDistributor = SDKConfigManager.getInstance().getFinalDistributor(context);
        String tempDistributorLowerCase = tempDistributor.toLowerCase(Locale.getDefault());
        String distributor = "QOOAPP";
        String distributorLowerCase = distributor.toLowerCase(Locale.getDefault());
        // This is a case-insensitive substring test, so a distributor such as "QooApp_HK" returns
        // true.
        return tempDistributorLowerCase.contains(distributorLowerCase);
    }

    /**
     * 初始化
     */
    public void initSDK(final Activity activity, final OnCommonListener listener) {
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Init is a static QooApp call. On success, its string is passed to the listener
                // unchanged.
                QooAppOpenSDK.initialize(new QooAppCallback() {
                    public void onSuccess(String s) {
                        if (listener != null) {
                            listener.onSuccess(s);
                        }
                    }

                    public void onError(String s) {
                        // Init errors are passed on with a prefix and are not retried.
                        BranelinCoreError branelinError = BranelinCoreError.newBuilder("BranelinErrorDomainClient")
                                .setDomainCode(-1)
                                .setDomainMessage("qoo app sdk init error:" + s)
                                .build();
                        if (listener != null) {
                            listener.onFailed(branelinError);
                        }
                    }
                }, activity);
            }
        });
    }

    /**
     * 登录
     */
    public void login(final Activity activity, final OnCommonListener listener) {
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                QooAppOpenSDK.getInstance().login(new QooAppCallback() {
                    public void onSuccess(String s) {
                        JSONObject userInfoJson = new JSONObject();
                        try {
                            // The listener receives only the "data" object of the login response.
                            // If s is not JSON or has no "data" object, the exception is swallowed
                            // and the listener gets "{}".
                            JSONObject jsonObject = new JSONObject(s);
                            userInfoJson = jsonObject.getJSONObject("data");
                        } catch (Exception e) {
                            // do nothing
                        }

                        if (listener != null) {
                            listener.onSuccess(userInfoJson.toString());
                        }
                    }

                    public void onError(String s) {
                        // The QooApp error string is kept after the prefix so callers can see it.
                        BranelinCoreError branelinError = BranelinCoreError.newBuilder("BranelinErrorDomainClient")
                                .setDomainCode(-1)
                                .setDomainMessage("qoo app sdk login error:" + s)
                                .build();
                        if (listener != null) {
                            listener.onFailed(branelinError);
                        }
                    }
                }, activity);
            }
        });
    }

    /**
     * 登出
     */
    public void logout(final Activity activity, final OnCommonListener listener) {
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Unlike login, logout is a static call, and its success string is passed through
                // unchanged.
                QooAppOpenSDK.logout(new QooAppCallback() {
                    public void onSuccess(String s) {
                        if (listener != null) {
                            listener.onSuccess(s);
                        }
                    }

                    public void onError(String s) {
                        BranelinCoreError branelinError = BranelinCoreError.newBuilder("BranelinErrorDomainClient")
                                .setDomainCode(-1)
                                .setDomainMessage("qoo app sdk logout error:" + s)
                                .build();
                        if (listener != null) {
                            listener.onFailed(branelinError);
                        }
                    }
                }, activity);
            }
        });
    }

    /**
     * 发起充值
     */
    public void startPay(final Activity activity, final String productId, final String cpOrderId, final String developerPayload, final OnThirdPayListener listener) {
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.d(TAG, "正在拉取QooApp支付");
                // The SDK receives the product id, CP order id and developer payload in that
                // order, with the callback first.
                QooAppOpenSDK.getInstance().purchase(new PaymentCallback() {
                    public void onComplete(String s) {

                        try {
                            // This starts empty so that a response without a parsable "data"
                            // object falls through to the failure branch.
                            JSONObject payResult = new JSONObject();
                            try {
                                // 无论是失败还是成功，都要将相关信息返回
                                payResult = new JSONObject(s).getJSONObject("data");
                            } catch (Exception e) {
                                // do nothing
                            }

                            // optString gives an empty string for a missing status, so only an
                            // exact "success" counts. On success the listener gets the raw
                            // response s, not the data object.
                            if (payResult.optString("status").equals("success")) {
                                if (listener != null) {
                                    listener.onPaySuccess(s);
                                }
                            } else {
                                if (listener != null) {
                                    // Any status other than "success" is reported with the full
                                    // raw response in the message.
                                    BranelinCoreError branelinError = BranelinCoreError.newBuilder("BranelinErrorDomainClient")
                                            .setDomainCode(-1)
                                            .setDomainMessage("qoo app sdk pay failed:" + s)
                                            .build();
                                    listener.onPayFailed(branelinError);
                                }
                            }
                        } catch (Exception e) {
                            // This is reached when something in the block above throws, such as a
                            // listener callback, and is reported as a server-domain error.
                            if (listener != null) {
                                BranelinCoreError branelinError = BranelinCoreError.newBuilder("BranelinErrorDomainServer")
                                        .setDomainCode(-1)
                                        .setDomainMessage("qoo app sdk pay failed:" + s)
                                        .build();
                                listener.onPayFailed(branelinError);
                            }
                        }
                    }

                    // SDK errors use the server domain, while non-success completions above use
                    // the client domain.
                    public void onError(String s) {
                        if (listener != null) {
                            BranelinCoreError branelinError = BranelinCoreError.newBuilder("BranelinErrorDomainServer")
                                    .setDomainCode(-1)
                                    .setDomainMessage("qoo app sdk pay failed:" + s)
                                    .build();
                            listener.onPayFailed(branelinError);
                        }
                    }

                    public void onCancel() {
                        if (listener != null) {
                            // Cancellation is forwarded with no error object.
                            listener.onCancel();
                        }
                    }
                }, activity, productId, cpOrderId, developerPayload);
            }
        });
    }

}
