/*
 * Drives in-app payment through JodoGroupSDK and, when the final distributor is HUAWEI_CN, checks
 * each receipt with CmdValidateHuaweiPayReceipt before consuming it through the Huawei IAP client.
 * paymentInit starts a dedicated HandlerThread and asks JodoGroupSDK to initialise payment. It
 * posts the returned list of earlier purchases to that thread, where each one is validated and
 * consumed, and the stored init listener gets 104 if any passed. startPay fetches server payment
 * parameters, records mPaymentId, launches the purchase and hands a successful result to
 * validatePay, which validates on a background thread and then calls consumeHuaweiPay. mPaymentId
 * is shared by all these callbacks, so it holds the id from the last startPay whose parameters
 * arrived.
 */
package com.branelin.sdk.purchase.market_group;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.ralradex.market_group_sdk.JodoGroupSDK;
import com.ralradex.market_group_sdk.bean.PayInfo;
import com.ralradex.market_group_sdk.bean.SDKErrorInfo;
import com.ralradex.market_group_sdk.listener.OnCommonListener;
import com.ralradex.market_group_sdk.utils.LogUtils;
import com.valderia.core.config.SDKConfigManager;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.app.AppUtils;
import com.valderia.core.utils.app.ThreadUtil;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.bean.ValidatePayResult;
import com.branelin.sdk.commond.task.CmdPurchaseGetPaymentParams;
import com.branelin.sdk.commond.task.CmdValidateHuaweiPayReceipt;
import com.branelin.sdk.purchase.BranelinSDKPaymentInfo;
import com.branelin.sdk.purchase.BranelinSDKPaymentItemDetails;
import com.branelin.sdk.purchase.BranelinSDKPaymentParams;
import com.branelin.sdk.purchase.func.BasePayManager;
import com.branelin.sdk.purchase.func.SDKPurchaseDelegate;
import com.branelin.sdk.purchase.func.BranelinPayInfo;

import org.json.JSONArray;
import org.json.JSONObject;

// 内部实现了初始化消耗单 + 支付发起 + 支付验单 + 支付消耗的功能
public class MarketGroupPayManager extends BasePayManager {

    // 使用 HandlerThread 保证初始化后的验单在同一个线程里面执行
    private static final int PROCESS_VALIDATE_PAY_EVENT = 1;
    /**
     * Created on the first successful initPay callback and bound to mPayInitThread's looper, so
     * every pending-purchase check runs one at a time on that single thread.
     */
    private Handler mPayInitHandler;
    /**
     * Started on the first paymentInit call and reused by later calls; this class never stops it.
     */
    private HandlerThread mPayInitThread;

    /**
     * Starts empty, so failure callbacks that fire before any parameters arrive pass an empty
     * string rather than null; each successful parameter fetch in startPay overwrites it.
     */
    private String mPaymentId = "";
    private BranelinSDKPaymentInfo mSDKPaymentInfo;
    /**
     * Replaced on every paymentInit call, and notified only when at least one pending purchase
     * passes validation.
     */
    private OnPayResultInternalListener mInitResultInternalListener;
    /**
     * Eagerly created single instance returned by getInstance, so every caller shares the state
     * above.
     */
    private static final MarketGroupPayManager sInstance = new MarketGroupPayManager();

    /**
     * The context must be an Activity because it is cast for initPay and again for
     * consumeHuaweiPay. An init failure is only logged, so the stored listener is not called on
     * that path.
     */
    @Override
    public void paymentInit(final Context context, OnPayResultInternalListener resultInternalListener) {
        if (mPayInitThread == null) {
            mPayInitThread = new HandlerThread("group_pay_init");
            mPayInitThread.start();
        }
        mInitResultInternalListener = resultInternalListener;
        JodoGroupSDK.getInstance().initPay((Activity) context, new OnCommonListener() {
            public void onSuccess(String result) {
                LogUtils.d("初始化华为支付成功:" + result);
                // Built only once, inside the success callback, when mPayInitThread is already
                // running; repeated successful inits reuse the same handler and thread.
                if (mPayInitHandler == null) {
                    mPayInitHandler = new Handler(mPayInitThread.getLooper()) {
                        @Override
                        public void handleMessage(Message msg) {
                            if (msg.what == PROCESS_VALIDATE_PAY_EVENT) {
                                // result is the raw initPay string and must be JSON holding a
                                // purchase_data_list array; any parse or validation exception in
                                // this block is caught and only logged.
                                String result = (String) msg.obj ;
                                try {
                                    JSONObject jsonObject = new JSONObject(result);
                                    JSONArray purchaseList = jsonObject.getJSONArray("purchase_data_list");
                                    boolean hasInit = false ;
                                    for (int i = 0; i < purchaseList.length(); i++) {
                                        JSONObject object = purchaseList.getJSONObject(i);
                                        // The distributor is checked for each entry, so for any
                                        // distributor other than HUAWEI_CN every entry is skipped
                                        // and the init listener is not called.
                                        if ("HUAWEI_CN".equals(SDKConfigManager.getInstance().getFinalDistributor(AppUtils.getApp()))) {
                                            String purchaseData = object.getString("purchase_data");
                                            InAppPurchaseData data = new InAppPurchaseData(purchaseData);
                                            String signature = object.getString("signature");
                                            String algorithm = object.getString("algorithm");
                                            CmdValidateHuaweiPayReceipt cmdValidateHuaweiPayReceipt = new CmdValidateHuaweiPayReceipt();
                                            // The server check returns its result directly, so it
                                            // blocks this handler thread until it completes; only
                                            // the purchase token and product id are sent.
                                            ValidatePayResult validatePayResult = cmdValidateHuaweiPayReceipt.validateHmsPayReceipt(data.getPurchaseToken(), data.getProductId());
                                            if (validatePayResult.isSuccess()) {
                                                // Consume results for pending purchases are only
                                                // logged, and the init listener does not wait for
                                                // them.
                                                consumeHuaweiPay((Activity) context, purchaseData, new OnPayResultInternalListener() {
                                                    @Override
                                                    public void onSuccess(int resultCode, String paymentId) {
                                                        LogUtil.d("huawei pay consume success");
                                                    }
                                                    @Override
                                                    public void onFail(int resultCode, BranelinSDKError sdkError, String paymentId) {
                                                        LogUtil.d("huawei pay consume failed:" + sdkError);
                                                    }
                                                });
                                                // Turns true as soon as one purchase validates,
                                                // whether or not its consume later succeeds.
                                                hasInit = true ;
                                            }
                                        }
                                    }
                                    // Example: with three pending entries where only the second
                                    // validates, the listener receives onSuccess(104, null) once
                                    // after the loop; when none validates, it is not called.
                                    if (hasInit && mInitResultInternalListener != null) {
                                        mInitResultInternalListener.onSuccess(104,null);
                                    }
                                } catch (Exception e) {
                                    LogUtils.d("初始化华为Pay验单失败:" + e);
                                }
                            }
                        }
                    };
                }
                // Each successful init posts a fresh message carrying its result string, so
                // batches of pending purchases are processed in arrival order on the handler
                // thread.
                Message message = Message.obtain();
                message.what = PROCESS_VALIDATE_PAY_EVENT ;
                message.obj = result ;
                mPayInitHandler.sendMessage(message);
            }

            public void onFailed(SDKErrorInfo sdkErrorInfo) {
                LogUtils.d("初始化HuaweiPay失败:" + sdkErrorInfo);
            }
        });
    }

    @Override
    public void setSDKPaymentInfo(BranelinSDKPaymentInfo sdkPaymentInfo) {
        mSDKPaymentInfo = sdkPaymentInfo ;
    }

    /**
     * Fetches server payment parameters for the order in payInfo, then launches the store
     * purchase. Every outcome reaches resultInternalListener with mPaymentId, which still holds
     * the previous value, or empty, if the fetch fails.
     */
    @Override
    public void startPay(final Context context, final BranelinPayInfo payInfo, boolean isSubscribe, final OnPayResultInternalListener resultInternalListener) {
        CmdPurchaseGetPaymentParams cmdPurchaseGetPaymentParams = new CmdPurchaseGetPaymentParams();
        cmdPurchaseGetPaymentParams.getPaymentParams((Activity) context, new CmdPurchaseGetPaymentParams.PaymentParamsListener() {
                    @Override
                    public void onSucceed(BranelinSDKPaymentParams paymentParams) {
                        LogUtil.d("market pay params:" + paymentParams);
                        // Set before the purchase starts, so the later validation and consume
                        // callbacks report this payment's id.
                        mPaymentId = paymentParams.getPaymentId() ;
                        // Item details come from SDKPurchaseDelegate's cache, keyed by the
                        // caller's item id; if the item is not cached, the product name,
                        // description and type stay unset on the PayInfo.
                        BranelinSDKPaymentItemDetails sdkPaymentItemDetails = (BranelinSDKPaymentItemDetails) SDKPurchaseDelegate.getInstance().getCachedPaymentItemMap().get(payInfo.getItemId());
                        PayInfo info = new PayInfo();
                        info.setProductId(paymentParams.getSku());
                        if (null != sdkPaymentItemDetails) {
                            info.setProductName(sdkPaymentItemDetails.getDisplayName());
                            info.setProductDes(sdkPaymentItemDetails.getDisplayName());
                            // For example, a cached type of "1" gives product type 1, while "2" or
                            // a null type gives 2.
                            if ("1".equals(sdkPaymentItemDetails.getType())) {
                                info.setProductType(1);
                            }else {
                                info.setProductType(2);
                            }
                        }
                        info.setDeveloperPayLoad(paymentParams.getDeveloperPayload());
                        JodoGroupSDK.getInstance().startPay((Activity) context, info, new OnCommonListener() {
                            public void onSuccess(String result) {
                                LogUtil.d("TestHuaweiPay","华为支付成功:" + result);
                                // A successful store result must still pass server validation and
                                // consumption before the listener hears of success.
                                validatePay(context,resultInternalListener,result,payInfo);
                            }

                            public void onFailed(SDKErrorInfo sdkErrorInfo) {
                                LogUtil.d("TestHuaweiPay","华为支付失败:" + sdkErrorInfo);
                                if (resultInternalListener != null) {
                                    // The JodoGroupSDK error code serves as both the error code
                                    // and the domain code, with its message as the domain message;
                                    // it is reported with result code 1.
                                    BranelinSDKError branelinSDKError = BranelinSDKError.newBuilder(sdkErrorInfo.getErrorCode()).setErrorDomain("SDKErrorDomainSDKClient").setDomainCode(sdkErrorInfo.getErrorCode()).setDomainMessage(sdkErrorInfo.getErrorMsg()).build();
                                    resultInternalListener.onFail(1 , branelinSDKError,mPaymentId);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFail(BranelinSDKError sdkError) {
                        if (resultInternalListener != null) {
                            // A parameter fetch failure is reported with 101 before any store
                            // purchase starts.
                            resultInternalListener.onFail(101, sdkError,mPaymentId);
                        }
                    }
                },
                payInfo.getSdkOrderId(),
                payInfo.getPayLoad(),
                payInfo.getPrice(),
                payInfo.getCurrency(),
                payInfo.getRegion());
    }

    public static MarketGroupPayManager getInstance() {
        return sInstance;
    }

    /**
     * Expects payResult to be JSON with a platform_pay_info object; if parsing fails, platformInfo
     * stays an empty object and the optString reads below yield empty strings.
     */
    public void validatePay(final Context context,final OnPayResultInternalListener resultInternalListener, String payResult, final BranelinPayInfo payInfo) {

        JSONObject platformInfo = new JSONObject();
        try {
            JSONObject jsonObject = new JSONObject(payResult);
            platformInfo = jsonObject.getJSONObject("platform_pay_info");
        } catch (Exception e) {
        }

        // Outside HUAWEI_CN nothing is validated, and resultInternalListener is never called.
        if ("HUAWEI_CN".equals(SDKConfigManager.getInstance().getFinalDistributor(AppUtils.getApp()))) {
            final String purchaseData = platformInfo.optString("purchase_data");
            String signature = platformInfo.optString("signature");
            String algorithm = platformInfo.optString("algorithm");
            // The receipt check returns its result directly, so it runs on a background thread; an
            // exception inside the task is caught, and no listener is called.
            ThreadUtil.runInBackground(new Runnable() {
                @Override
                public void run() {
                    try {
                        InAppPurchaseData data = new InAppPurchaseData(purchaseData);
                        CmdValidateHuaweiPayReceipt cmdValidateHuaweiPayReceipt = new CmdValidateHuaweiPayReceipt();
                        final ValidatePayResult validatePayResult = cmdValidateHuaweiPayReceipt.validateHmsPayReceipt(data.getPurchaseToken(), data.getProductId());
                        // After a successful validation, consumption decides the final callback:
                        // 106 if consume succeeds, 2 if it fails.
                        if (validatePayResult.isSuccess()) {
                            consumeHuaweiPay((Activity) context, purchaseData, resultInternalListener);
                            return;
                        } else {
                            final BranelinSDKError branelinSDKError = BranelinSDKError.newBuilder(-1).setErrorDomain("SDKErrorDomainSDKServer").setDomainCode(validatePayResult.getErrorCode()).setDomainMessage(validatePayResult.getErrorMsg()).build();
                            // Server error code 5013 is reported with result code 1, and every
                            // other validation failure with 103; both carry the server code and
                            // message in the error.
                            if (validatePayResult.getErrorCode() == 5013) {
                                if (resultInternalListener != null) {
                                    resultInternalListener.onFail(1, branelinSDKError,mPaymentId);
                                }
                            } else {
                                if (resultInternalListener != null) {
                                    resultInternalListener.onFail(103,branelinSDKError,mPaymentId);
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    /**
     * Consumes the owned purchase through the Huawei IAP client; it serves both new purchases from
     * validatePay and pending purchases found during init.
     */
    public void consumeHuaweiPay(final Activity activity, String purchaseData, final OnPayResultInternalListener resultInternalListener) {
        final ConsumeOwnedPurchaseReq req = new ConsumeOwnedPurchaseReq();

        // parse the InAppPurchaseData to inAppPurchaseData object that includes the purchaseToken information
        try {
            // If purchaseData does not parse, the exception is dropped and the request goes out
            // without a purchase token, leaving the outcome to the IAP task callbacks.
            InAppPurchaseData inAppPurchaseData = new InAppPurchaseData(purchaseData);
            req.setPurchaseToken(inAppPurchaseData.getPurchaseToken());
        } catch (Exception e) {

        }

        Iap.getIapClient(activity).consumeOwnedPurchase(req).addOnSuccessListener(new OnSuccessListener<ConsumeOwnedPurchaseResult>() {
            @Override
            public void onSuccess(ConsumeOwnedPurchaseResult result) {
                // A return code of 0 counts as consumed and reports 106; any other code reports 2,
                // carrying the IAP return code and message.
                if (result.getReturnCode() == 0) {
                    LogUtil.d("market consume pay success");
                   if (resultInternalListener != null) {
                       resultInternalListener.onSuccess(106,mPaymentId);
                   }
                } else {
                    LogUtil.d("market consume pay failed:" + result.getReturnCode() + ":" + result.getErrMsg());
                    BranelinSDKError sdkError = BranelinSDKError
                            .newBuilder(-1)
                            .setErrorDomain("BranelinErrorDomainServer")
                            .setDomainCode(result.getReturnCode())
                            .setDomainMessage(result.getErrMsg())
                            .build();
                    if (resultInternalListener != null) {
                        resultInternalListener.onFail(2,sdkError,mPaymentId);
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // A task failure is also reported as 2, with domain code -1 and the exception text
                // as the message.
                LogUtil.d("market consume pay failed:" + e);
                BranelinSDKError sdkError = BranelinSDKError
                        .newBuilder(-1)
                        .setErrorDomain("BranelinErrorDomainServer")
                        .setDomainCode(-1)
                        .setDomainMessage(e+"")
                        .build();
                if (resultInternalListener != null) {
                    resultInternalListener.onFail(2,sdkError,mPaymentId);
                }
            }
        });
    }
}
