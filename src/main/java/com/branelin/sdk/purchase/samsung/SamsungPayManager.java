/*
 * Runs Samsung in-app purchases as a small state machine kept in one persisted boolean per user.
 * The flag is set before a purchase starts. It is cleared only when the bought item is consumed,
 * when the server rejects the receipt with 5013, or when a query finds no owned items. paymentInit
 * runs a recovery pass once, and startPay runs one whenever the flag is found set: owned items are
 * listed, each is validated with the server, then consumed, and only after that does a new
 * purchase begin. Samsung helper calls are posted to the main thread, server validation runs in
 * the background, and results reach the caller as status codes.
 */
package com.branelin.sdk.purchase.samsung;

import android.app.Activity;
import android.content.Context;

import com.IPublic;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.app.AppUtils;
import com.valderia.core.utils.app.ThreadUtil;
import com.valderia.core.utils.io.PreferencesUtil;
import com.samsung.android.sdk.iap.lib.constants.HelperDefine;
import com.samsung.android.sdk.iap.lib.helper.IapHelper;
import com.samsung.android.sdk.iap.lib.listener.OnConsumePurchasedItemsListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetOwnedListListener;
import com.samsung.android.sdk.iap.lib.listener.OnPaymentListener;
import com.samsung.android.sdk.iap.lib.vo.ConsumeVo;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;
import com.branelin.authcore.BranelinSDKAccessToken;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.bean.ValidatePayResult;
import com.branelin.sdk.commond.task.CmdPurchaseGetPaymentParams;
import com.branelin.sdk.commond.task.CmdValidateSamsungPayReceipt;
import com.branelin.sdk.purchase.BranelinSDKPaymentInfo;
import com.branelin.sdk.purchase.BranelinSDKPaymentParams;
import com.branelin.sdk.purchase.func.BasePayManager;
import com.branelin.sdk.purchase.func.BranelinPayInfo;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 三星支付管理类
 */
public class SamsungPayManager extends BasePayManager {
    private static final String TAG = "SamsungPayManager";
    private BranelinSDKPaymentInfo mSDKPaymentInfo;
    /**
     * Set once in the constructor. The null checks before each helper call guard every use of it.
     */
    private IapHelper mHelper;
    /**
     * Holds the id from the most recent successful parameter fetch. It is reported with validation
     * and consume results, including those for items recovered at init, where it is still empty or
     * left over from an earlier fetch.
     */
    private String mPaymentId = "";
    /**
     * Read and written only inside a main-thread runnable, so the init check runs at most once per
     * process however often paymentInit is called.
     */
    private volatile boolean isInit;

    /**
     * init
     */
    private SamsungPayManager() {
        // The helper is bound to the application context, so it does not depend on which activity
        // is showing. Debug builds select test mode and all others production mode.
        mHelper = IapHelper.getInstance(AppUtils.getApp());
        if (AppUtils.isDebugApp(AppUtils.getApp())) {
            mHelper.setOperationMode(HelperDefine.OperationMode.OPERATION_MODE_TEST);
        } else {
            mHelper.setOperationMode(HelperDefine.OperationMode.OPERATION_MODE_PRODUCTION);
        }

    }

    /**
     * Eager singleton; the constructor is private, so this is the only instance and the helper
     * setup runs when the class loads.
     */
    private static final SamsungPayManager sInstance = new SamsungPayManager();

    public static SamsungPayManager getInstance() {
        return sInstance;
    }


    @Override
    public void paymentInit(final Context context, final OnPayResultInternalListener internalListener) {
        // Testing and setting isInit happen together in one main-thread task, so two early calls
        // cannot both start the recovery check.
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (isInit) {
                    //不用重复初始化
                    return;
                }
                isInit = true;
                LogUtil.d(TAG, "三星支付服务开始初始化");
                //检测是否有未完成的订单
                checkUnCompleteOrder(internalListener);
            }
        });

    }

    /**
     * Every owned item is validated with the same listener. With two owned items, for example, the
     * listener receives two rounds of 110 and 104, each followed by 106 or a failure. A null or
     * empty list means nothing is pending.
     */
    private void checkUnCompleteOrder(final OnPayResultInternalListener internalListener) {
        queryUnConsumeOrder(new OnQueryUnFinishOrderListener() {
            @Override
            public void onFinish(ArrayList<OwnedProductVo> list) {
                if (list != null && list.size() > 0) {
                    for (OwnedProductVo ownedProductVo : list) {
                        String purchaseId = ownedProductVo.getPurchaseId();
                        validatePay(purchaseId, internalListener);
                    }
                } else {
                    // Clearing the flag here is what lets a later startPay skip the recovery pass
                    // and go straight to realStartPay.
                    PreferencesUtil.putBoolean(AppUtils.getApp(), getValidatePayKey(), false);
                    if (internalListener != null) {
                        internalListener.onSuccess(106, "");
                    }
                }
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                if (internalListener != null) {
                    // A failed query reports status 1. The Samsung code serves as both builder
                    // code and domain code, and the text from getErrorInfo is used as both domain
                    // and client message.
                    internalListener.onFail(1,
                            new BranelinSDKError.Builder(errCode).setErrorDomain("SDKErrorDomainSDKClient")
                                    .setDomainCode(errCode)
                                    .setDomainMessage(errMsg)
                                    .setClientMessage(errMsg)
                                    .build(),
                            "");
                }
            }
        });
    }

    /**
     * 查询未处理成功的消耗订单
     *
     * @param listener
     */
    private void queryUnConsumeOrder(final OnQueryUnFinishOrderListener listener) {
        // If the helper is missing, this returns without calling the listener, so the caller gets
        // no result at all.
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                //判断三星支付为空情况
                if (mHelper == null) {
                    return;
                }
                // The product type "item" is passed to getOwnedList exactly as written.
                mHelper.getOwnedList("item", new OnGetOwnedListListener() {
                    @Override
                    public void onGetOwnedProducts(ErrorVo errorVo, ArrayList<OwnedProductVo> ownedItemList) {
                        // Error code 0 is the only success value. The owned list passed on may be
                        // null, which onFinish in checkUnCompleteOrder treats the same as an empty
                        // list.
                        if (errorVo.getErrorCode() == 0) {
                            //查询成功
                            if (listener != null) {
                                listener.onFinish(ownedItemList);
                            }
                        } else {
                            //查询失败
                            if (listener != null) {
                                listener.onFailed(errorVo.getErrorCode(), getErrorInfo(errorVo));
                            }
                        }
                    }
                });
            }
        });
    }

    @Override
    public void setSDKPaymentInfo(BranelinSDKPaymentInfo sdkPaymentInfo) {
        mSDKPaymentInfo = sdkPaymentInfo;
    }

    @Override
    public void startPay(final Context context, final BranelinPayInfo payInfo, final boolean reInitiate, final OnPayResultInternalListener internalListener) {
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Without a helper the purchase fails at once with status 1 and code -1, and the
                // current mPaymentId is reported.
                if(mHelper==null){
                    if(internalListener!=null){
                        internalListener.onFail(1,
                                BranelinSDKError.newBuilder(-1)
                                        .setClientMessage("samsung pay not init")
                                        .setErrorDomain("SDKErrorDomainSDKClient")
                                        .build(),
                                mPaymentId);
                    }
                    return;
                }
                // A set flag means an earlier purchase ended without being consumed or finally
                // rejected, so pending items are drained before a new charge.
                if (PreferencesUtil.getBoolean(AppUtils.getApp(), getValidatePayKey(), false)) {
                    //上次支付未完成，先处理未完成订单再发起支付
                    LogUtil.d(TAG, "检测是否有未完成订单");
                    // This wrapper drops success statuses other than 106, such as the 110 and 104
                    // sent during validation, and starts the real purchase on each 106. Any
                    // failure from the query, validation or consume goes to the caller, and no new
                    // purchase starts.
                    checkUnCompleteOrder(new OnPayResultInternalListener() {
                        @Override
                        public void onSuccess(int status, String paymentId) {
                            //只在未完成订单处理完毕后发起支付
                            if (status != 106) {
                                return;
                            }
                            LogUtil.d(TAG, "实际发起支付1");
                            realStartPay(context, payInfo, reInitiate, internalListener);
                        }

                        @Override
                        public void onFail(int status, BranelinSDKError exception, String paymentId) {
                            if (internalListener != null) {
                                internalListener.onFail(status, exception, paymentId);
                            }
                        }
                    });

                } else {
                    LogUtil.d(TAG, "实际发起支付2");
                    // The flag is clear, so nothing is pending and the purchase starts directly.
                    realStartPay(context, payInfo, reInitiate, internalListener);
                }
            }
        });

    }

    /**
     * 实际发起支付
     */
    private void realStartPay(final Context context, final BranelinPayInfo payInfo, final boolean reInitiate, final OnPayResultInternalListener internalListener) {
        // The flag is written before the server call. A kill, crash or failure anywhere between
        // here and a successful consume leaves it set, so the next startPay runs recovery first.
        PreferencesUtil.putBoolean(AppUtils.getApp(), getValidatePayKey(), true);
        CmdPurchaseGetPaymentParams cmdPurchaseGetPaymentParams = new CmdPurchaseGetPaymentParams();
        // The context is cast to Activity, so startPay callers must pass an Activity.
        cmdPurchaseGetPaymentParams.getPaymentParams(
                (Activity) context,
                new CmdPurchaseGetPaymentParams.PaymentParamsListener() {
                    @Override
                    public void onSucceed(final BranelinSDKPaymentParams paymentParams) {
                        mPaymentId = paymentParams.getPaymentId();
                        LogUtil.d(TAG, "当前paymentId为:" + mPaymentId);
                        final JSONObject paramObject = paymentParams.getParams();
                        LogUtil.d(TAG, "当前的参数对象为:" + paramObject.toString());
                        // The helper call is posted back to the main thread, as every other helper
                        // call in this class is.
                        ThreadUtil.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mHelper != null) {
                                    mHelper.startPayment(
                                            paramObject.optString("itemId"),
                                            paramObject.optString("obfuscatedAccountId"),
                                            paramObject.optString("obfuscatedProfileId"),
                                            new OnPaymentListener() {
                                                @Override
                                                public void onPayment(ErrorVo errorVo, PurchaseVo purchaseVo) {
                                                    // Code 0 with a purchase leads to server validation,
                                                    // and code 0 without one is reported as status 1.
                                                    // Code 1 is handled as a cancel, status 105 with
                                                    // 100001. Every other code gives status 1 with the
                                                    // full ErrorVo text. No failure branch clears the
                                                    // flag, so the next startPay queries owned items
                                                    // first.
                                                    if (errorVo.getErrorCode() == 0) {
                                                        if (purchaseVo != null) {
                                                            //校验三星订单号的信息
                                                            String purchaseId = purchaseVo.getPurchaseId();
                                                            // Success is not reported at this point; the caller
                                                            // first hears 110 and 104 after the server accepts
                                                            // the receipt, then 106 after the consume.
                                                            validatePay(purchaseId, internalListener);
                                                        } else {
                                                            //支付失败
                                                            if (internalListener != null) {
                                                                internalListener.onFail(1,
                                                                        BranelinSDKError.newBuilder(-1)
                                                                                .setClientMessage("pay failed:" + getErrorInfo(errorVo))
                                                                                .setErrorDomain("SDKErrorDomainSDKClient")
                                                                                .build(),
                                                                        paymentParams.getPaymentId());
                                                            }
                                                        }
                                                    } else if (errorVo.getErrorCode() == 1) {
                                                        //支付已取消
                                                        if (internalListener != null) {
                                                            internalListener.onFail(105,
                                                                    BranelinSDKError.newBuilder(100001)
                                                                            .setClientMessage("user cancel pay")
                                                                            .setErrorDomain("SDKErrorDomainSDKClient")
                                                                            .build(),
                                                                    paymentParams.getPaymentId());
                                                        }
                                                    } else {
                                                        //支付失败
                                                        if (internalListener != null) {
                                                            internalListener.onFail(1,
                                                                    BranelinSDKError.newBuilder(-1)
                                                                            .setClientMessage("pay failed:" + getErrorInfo(errorVo))
                                                                            .setErrorDomain("SDKErrorDomainSDKClient")
                                                                            .build(),
                                                                    paymentParams.getPaymentId());
                                                        }
                                                    }
                                                }
                                            }
                                    );
                                }
                            }
                        });


                    }

                    @Override
                    public void onFail(BranelinSDKError error) {
                        // A failed parameter fetch reports 101 with the previous or empty
                        // mPaymentId. The flag was already set above, so the next startPay begins
                        // with the owned-item check.
                        if (internalListener != null) {
                            internalListener.onFail(
                                    101,
                                    error, mPaymentId);
                        }
                    }
                },
                payInfo.getSdkOrderId(),
                payInfo.getPayLoad(),
                payInfo.getPrice(),
                payInfo.getCurrency(),
                payInfo.getRegion());
    }

    /**
     * 消耗订单
     *
     * @param purchaseId
     * @param internalListener
     */
    private void consume(final String purchaseId, final OnPayResultInternalListener internalListener) {
        // A successful consume is the normal end of a purchase: it clears the flag and reports 106
        // with mPaymentId. A failure reports status 2 with an empty id and leaves the flag set, so
        // the next recovery lists and validates the item again.
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (mHelper == null) {
                    return;
                }
                // The item is consumed by its purchase id; the returned ConsumeVo list is not
                // read, only the error code.
                mHelper.consumePurchasedItems(purchaseId, new OnConsumePurchasedItemsListener() {
                    @Override
                    public void onConsumePurchasedItems(ErrorVo errorVo, ArrayList<ConsumeVo> list) {
                        if (errorVo.getErrorCode() == 0) {
                            //成功
                            LogUtil.d(TAG, "三星支付消耗成功");
                            //到这里就关闭状态机
                            PreferencesUtil.putBoolean(AppUtils.getApp(), getValidatePayKey(), false);
                            if (internalListener != null) {
                                internalListener.onSuccess(106, mPaymentId);
                            }
                        } else {
                            //失败
                            if (internalListener != null) {
                                internalListener.onFail(2,
                                        BranelinSDKError.newBuilder(-1)
                                                .setClientMessage("samsung pay consume failed:" + getErrorInfo(errorVo))
                                                .setErrorDomain("SDKErrorDomainSDKClient")
                                                .build(),
                                        "");
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * 验证三星支付订单，成功后消耗
     *
     * @param purchaseId                订单号
     * @param onPayResultBaseListener 验单信息和消耗信息
     */
    private void validatePay(final String purchaseId, final OnPayResultInternalListener onPayResultBaseListener) {
        // The server validation call returns its result directly, so it runs on a background
        // thread. The listener gets 110 and 104 on that thread, and the consume is then posted to
        // the main thread.
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                CmdValidateSamsungPayReceipt validateGooglePayReceipt = new CmdValidateSamsungPayReceipt();
                ValidatePayResult result = validateGooglePayReceipt.validateSamsungPay(purchaseId);
                if (result.isSuccess()) {
                    //验单成功
                    LogUtil.d(TAG, "三星支付验单成功");
                    if (onPayResultBaseListener != null) {
                        onPayResultBaseListener.onSuccess(110, mPaymentId);
                        onPayResultBaseListener.onSuccess(104, mPaymentId);
                    }
                    //去消耗
                    ThreadUtil.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            consume(purchaseId, onPayResultBaseListener);
                        }
                    });
                } else {
                    //验单失败
                    LogUtil.d(TAG, "samsung验单失败: " + "errorCode = " + result.getErrorCode() + " errorMsg = " + result.getErrorMsg());
                    // Result code 5013 clears the flag and reports status 1, so that purchase is
                    // not tried again. Any other failure reports 103 and keeps the flag, so the
                    // next startPay or the init pass validates it once more. Both cases use code
                    // -1, the server error domain and the result code as domain code.
                    if (result.getErrorCode() == 5013) {
                        PreferencesUtil.putBoolean(AppUtils.getApp(), getValidatePayKey(), false);
                        if (onPayResultBaseListener != null) {
                            onPayResultBaseListener.onFail(1,
                                    BranelinSDKError.newBuilder(-1)
                                            .setErrorDomain("BranelinErrorDomainServer")
                                            .setDomainCode(result.getErrorCode())
                                            .setDomainMessage("validate samsung pay failed").build(),
                                    mPaymentId);
                        }

                    } else {
                        if (onPayResultBaseListener != null) {
                            onPayResultBaseListener.onFail(103,
                                    BranelinSDKError.newBuilder(-1)
                                            .setErrorDomain("BranelinErrorDomainServer")
                                            .setDomainCode(result.getErrorCode())
                                            .setDomainMessage("validate samsung pay failed").build(),
                                    mPaymentId);
                        }
                    }
                }
            }
        });
    }

    /**
     * The flag key is per user: uid "42" gives "42samsungvalidate_pay_state". Without an access
     * token the key is just the suffix, shared by every session without a token, and a flag
     * written under one user is not seen after switching to another.
     */
    private String getValidatePayKey() {
        BranelinSDKAccessToken accessToken = BranelinSDKAccessToken.currentAccessToken();
        String uid = "";
        if (accessToken != null) {
            uid = accessToken.getUid();
        }
        return uid + "samsung" + "validate_pay_state";
    }


    /**
     * Callback used by queryUnConsumeOrder. onFinish receives the owned list, which may be null,
     * and onFailed receives the ErrorVo code with the text from getErrorInfo.
     */
    public interface OnQueryUnFinishOrderListener extends IPublic {
        /**
         * 查询未完成的订单的成功回调
         *
         * @param list
         */
        void onFinish(ArrayList<OwnedProductVo> list);

        /**
         * 查询未完成的订单的失败回调
         *
         * @param errCode
         * @param errMsg
         */
        void onFailed(int errCode, String errMsg);
    }

    /**
     * 拼接 ErrorVo 的错误信息
     * @param errorVo
     * @return
     */
    private String getErrorInfo(ErrorVo errorVo) {
        // Joins the four ErrorVo fields with "---": code 2 with string "a", details "b" and extra
        // "c" gives "2---a---b---c". Through string concatenation a null field appears as "null".
        return errorVo.getErrorCode() +
                "---" +
                errorVo.getErrorString() +
                "---" +
                errorVo.getErrorDetailsString() +
                "---" +
                errorVo.getExtraString();
    }
}
