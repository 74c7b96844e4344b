/*
 * Runs one LD payment in two stages: it fetches payment parameters from the server, passes their
 * string form to LDSDKManager, and when the SDK succeeds reads the LD order id from its JSON
 * result and checks the receipt in a background task. Outcomes reach the caller's
 * OnPayResultInternalListener as a numeric status plus payment id, with 110 sent on SDK success
 * and 104 then 106 after a passing validation. The latest payment id is also kept in a field of
 * the shared singleton, but validation reports the id passed to it.
 */
package com.branelin.sdk.purchase.ld;

import android.app.Activity;
import android.content.Context;

import com.valderia.core.config.info.BranelinCoreError;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.app.ThreadUtil;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.bean.ValidatePayResult;
import com.branelin.sdk.commond.task.CmdPurchaseGetPaymentParams;
import com.branelin.sdk.commond.task.CmdValidateLDPayReceipt;
import com.branelin.sdk.listener.OnThirdPayListener;
import com.branelin.sdk.purchase.BranelinSDKPaymentInfo;
import com.branelin.sdk.purchase.BranelinSDKPaymentParams;
import com.branelin.sdk.purchase.func.BasePayManager;
import com.branelin.sdk.purchase.func.BranelinPayInfo;
import com.branelin.sdk.service.LDSDKManager;

import org.json.JSONObject;

public class LDSDKPayManager extends BasePayManager {
    /**
     * Overwritten by each successful parameter response and passed into validatePay; starts empty.
     */
    private String mPaymentId = "";
    private BranelinSDKPaymentInfo mSDKPaymentInfo;
    private static final String TAG = "LDSDKPayManager";

    @Override
    public void setSDKPaymentInfo(BranelinSDKPaymentInfo sdkPaymentInfo) {
        mSDKPaymentInfo = sdkPaymentInfo;
    }

    @Override
    public void startPay(final Context context, BranelinPayInfo payInfo, final boolean sharedPayParams, final OnPayResultInternalListener resultListener) {
        final CmdPurchaseGetPaymentParams cmdPurchaseGetPaymentParams = new CmdPurchaseGetPaymentParams();

        // Casting to Activity throws ClassCastException for any other Context; the request uses
        // payInfo's order id, payload, price, currency and region.
        cmdPurchaseGetPaymentParams.getPaymentParams((Activity) context, new CmdPurchaseGetPaymentParams.PaymentParamsListener() {
            @Override
            public void onSucceed(final BranelinSDKPaymentParams paymentParams) {
                mPaymentId = paymentParams.getPaymentId();
                //继续完成支付请求
                final String payParams = paymentParams.getParams().toString();
                LogUtil.d(TAG, "支付参数为:" + paymentParams.getParams().toString());
                // Each of the three SDK callbacks below becomes exactly one listener call, plus
                // validation on success.
                LDSDKManager.getInstance().startPay((Activity) context, payParams, new OnThirdPayListener() {
                    @Override
                    public void onPaySuccess(String result) {

                        if (resultListener != null) {
                            // Status 110 goes out before the receipt is checked.
                            resultListener.onSuccess(110, paymentParams.getPaymentId());
                        }
                        try {

                            // The SDK result must be a JSON object; if it is not, the
                            // JSONException is caught, nothing more is reported and validation
                            // never starts.
                            final JSONObject jsonObject = new JSONObject(result);
                            // optString yields "" when orderId is absent, so validation then runs
                            // with an empty LD order id.
                            String ldOrderId = jsonObject.optString("orderId");

                            validatePay(mPaymentId, ldOrderId, resultListener);
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onPayFailed(BranelinCoreError err) {
                        if (resultListener != null) {
                            // The SDK's domain code is reused as both error code and domain code
                            // under the SDK server domain, with status 1.
                            resultListener.onFail(1, BranelinSDKError.newBuilder(err.getDomainCode())
                                    .setDomainCode(err.getDomainCode())
                                    .setDomainMessage(err.getDomainMessage())
                                    .setErrorDomain("SDKErrorDomainSDKServer")
                                    .build(), paymentParams.getPaymentId());
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (resultListener != null) {
                            // A user cancel becomes status 105 with client error 100001.
                            resultListener.onFail(105, BranelinSDKError.newBuilder(100001)
                                    .setClientMessage("Operate Canceled")
                                    .setErrorDomain("SDKErrorDomainSDKClient")
                                    .build(), paymentParams.getPaymentId());
                        }
                    }
                });
            }

            @Override
            public void onFail(BranelinSDKError error) {
                if (resultListener != null) {
                    // Parameter failures report status 101 with an empty id, since no payment id
                    // exists yet for this attempt.
                    resultListener.onFail(101, error, "");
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
     * Created eagerly at class load and shared by all callers, together with mPaymentId.
     */
    private static final LDSDKPayManager sInstance = new LDSDKPayManager();

    public static LDSDKPayManager getInstance() {
        return sInstance;
    }

    /**
     * Both ids are sent to the server in one synchronous receipt check inside the runnable, so
     * callbacks come from the thread ThreadUtil.runInBackground uses.
     */
    private void validatePay(final String paymentId, String ldOrderId, final OnPayResultInternalListener resultInternalListener) {
        ThreadUtil.runInBackground(new Runnable() {
            public void run() {
                ValidatePayResult validationResponse = new CmdValidateLDPayReceipt().validateLDPay(paymentId, ldOrderId);
                if (validationResponse.isSuccess()) {
                    if (resultInternalListener != null) {
                        // A passing check reports 104 then 106, in that order, both with the
                        // paymentId argument.
                        resultInternalListener.onSuccess(104, paymentId);
                        resultInternalListener.onSuccess(106, paymentId);
                    }
                } else {
                    // Server error 5013 maps to status 1; every other code maps to 103, e.g. code
                    // 4001 gives onFail(103, ...), keeping the server code as domain code.
                    if (validationResponse.getErrorCode() == 5013) {
                        if (resultInternalListener != null) {
                            resultInternalListener.onFail(1,
                                    BranelinSDKError.newBuilder(-1)
                                            .setErrorDomain("BranelinErrorDomainServer")
                                            .setDomainCode(validationResponse.getErrorCode())
                                            .setDomainMessage("validate ld pay failed")
                                            .build(), paymentId);
                        }

                    } else {
                        if (resultInternalListener != null) {
                            resultInternalListener.onFail(103,
                                    BranelinSDKError.newBuilder(-1)
                                            .setErrorDomain("BranelinErrorDomainServer")
                                            .setDomainCode(validationResponse.getErrorCode())
                                            .setDomainMessage("validate ld pay failed")
                                            .build(), paymentId);
                        }
                    }

                }
            }
        });
    }

    /**
     * No setup is needed for this channel; the listener is never called.
     */
    @Override
    public void paymentInit(Context context, OnPayResultInternalListener resultListener) {}
}
