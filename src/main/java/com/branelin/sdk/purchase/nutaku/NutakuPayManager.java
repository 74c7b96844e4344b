/*
 * Runs a Nutaku payment from order setup to server-side receipt validation, reporting each stage
 * to an OnPayResultInternalListener as an integer code. paymentInit registers one shared payment
 * event listener. startPay saves the activity and result listener, fetches payment parameters from
 * the backend and passes them to startNutakuPay, which creates the Nutaku payment in the
 * background and opens its transaction URL on the main thread. A completion event then triggers
 * validatePay, while cancel and error events fail at once. Every callback reads the fields set by
 * the latest startPay, and paymentInit must run first for events to arrive.
 */
package com.branelin.sdk.purchase.nutaku;

import android.app.Activity;
import android.content.Context;

import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.app.AppUtils;
import com.valderia.core.utils.app.ThreadUtil;
import com.nutaku.sdk.NutakuApi;
import com.nutaku.sdk.NutakuPaymentEvents;
import com.nutaku.sdk.gi.model.NutakuPayment;
import com.nutaku.sdk.gi.payment.NutakuCreatePaymentResponse;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.bean.ValidatePayResult;
import com.branelin.sdk.commond.task.CmdPurchaseGetPaymentParams;
import com.branelin.sdk.commond.task.CmdValidateNutakuPayReceipt;
import com.branelin.sdk.login.nutaku.NutakuLoginPayActivity;
import com.branelin.sdk.purchase.BranelinSDKPaymentParams;
import com.branelin.sdk.purchase.func.BasePayManager;
import com.branelin.sdk.purchase.func.BranelinPayInfo;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class NutakuPayManager extends BasePayManager {

    private final static String TAG = "NutakuPayManager";

    /**
     * Created lazily by getInstance; the private constructor keeps it the only instance, so the
     * fields below are shared by every caller.
     */
    private static NutakuPayManager instance;
    private NutakuPayManager(){}

    /**
     * Built on the first paymentInit and reused afterwards, so the remove-then-add below always
     * targets the same object.
     */
    private NutakuPaymentEvents.NutakuPaymentEventListener mPaymentEventListener;
    /**
     * Set only when backend parameters arrive in startPay; the event callbacks and validatePay use
     * this id, not the id string Nutaku hands to them.
     */
    private String mPaymentId;
    /**
     * Held weakly so a finished activity can still be collected; read only when Nutaku asks to
     * open a URL.
     */
    private WeakReference<Activity> mActivityRef;
    /**
     * Replaced on each startPay and read at event time, so events are reported to the listener of
     * the most recent startPay.
     */
    private OnPayResultInternalListener mPayInternalListener;

    @Override
    public void paymentInit(Context context, OnPayResultInternalListener listener) {
        if (mPaymentEventListener == null) {
            mPaymentEventListener = new NutakuPaymentEvents.NutakuPaymentEventListener() {
                @Override
                public void onCompletePayment(String s) {
                    LogUtil.d(TAG, "nutaku支付完成,paymentId=" + s);
                    // Completion alone is not reported as success; success is reported only after
                    // the backend validates mPaymentId.
                    validatePay();
                }

                @Override
                public void onErrorFromGamePaymentHandlerServer(String s) {
                    LogUtil.d(TAG, "支付服务器处理错误,paymentId=" + s);
                    if (mPayInternalListener != null) {
                        // Server handler errors and generic failures both report code 1 with
                        // domain code -1; only the domain message differs.
                        mPayInternalListener.onFail(1, BranelinSDKError.newBuilder(-1)
                                .setDomainCode(-1)
                                .setDomainMessage("pay server handle error")
                                .setErrorDomain("SDKErrorDomainSDKSystem")
                                .build(), mPaymentId);
                    }
                }

                @Override
                public void onCancelPayment(String s) {
                    LogUtil.d(TAG, "取消支付,paymentId=" + s);
                    if (mPayInternalListener != null) {
                        // Cancellation uses its own code 105 and a client-domain error with code
                        // 100001, apart from the system-domain failures.
                        mPayInternalListener.onFail(105, BranelinSDKError.newBuilder(100001)
                                .setDomainCode(100001)
                                .setDomainMessage("user cancel pay")
                                .setErrorDomain("SDKErrorDomainSDKClient")
                                .build(), mPaymentId);
                    }
                }

                @Override
                public void onGenericPaymentFailure(String s, String s1) {
                    //支付失败，检查s1
                    LogUtil.d(TAG, "支付失败:paymentId=" + s + ",message=" + s1);
                    if (mPayInternalListener != null) {
                        mPayInternalListener.onFail(1, BranelinSDKError.newBuilder(-1)
                                .setDomainCode(-1)
                                .setDomainMessage("nutaku pay failed:" + s1)
                                .setErrorDomain("SDKErrorDomainSDKSystem")
                                .build(), mPaymentId);
                    }
                }
            };
        }
        // Removing before adding means repeated paymentInit calls leave a single registration, so
        // one event is not handled twice.
        NutakuPaymentEvents.removeEventListener(mPaymentEventListener);
        NutakuPaymentEvents.addEventListener(mPaymentEventListener);
        if (listener != null) {
            // Init has no failure path: it always reports code 104 with a null payment id once the
            // listener is registered.
            listener.onSuccess(104, null);
        }
    }

    @Override
    public void startPay(Context context, final BranelinPayInfo info, boolean isSandbox, final OnPayResultInternalListener resultListener) {
        // The context must be an Activity; any other Context makes this cast throw
        // ClassCastException.
        Activity activity = (Activity) context;
        mActivityRef = new WeakReference<Activity>(activity);
        // Saved before the async request so that event callbacks fired later can reach this
        // listener.
        mPayInternalListener = resultListener;
        CmdPurchaseGetPaymentParams getPaymentParams = new CmdPurchaseGetPaymentParams();
        getPaymentParams.getPaymentParams(activity, new CmdPurchaseGetPaymentParams.PaymentParamsListener() {
            @Override
            public void onSucceed(BranelinSDKPaymentParams params) {
                mPaymentId = params.getPaymentId();
                startNutakuPay(params, info, resultListener);
            }

            @Override
            public void onFail(BranelinSDKError error) {
                if (resultListener != null) {
                    // A failed parameter request reports code 101 with the backend's error, and
                    // whatever id an earlier payment left in mPaymentId.
                    resultListener.onFail(101, error, mPaymentId);
                }
            }


        }, info.getSdkOrderId(), info.getPayLoad(), info.getPrice(), info.getCurrency(), info.getRegion());
    }

    /**
     * Success here only means the transaction URL was opened; the payment outcome arrives later
     * through the event listener registered in paymentInit.
     */
    private void startNutakuPay(final BranelinSDKPaymentParams paymentParams, final BranelinPayInfo info, final OnPayResultInternalListener listener) {
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject = paymentParams.getParams();
                NutakuPayment payment = new NutakuPayment();
                // Price arrives as text and is parsed, e.g. "500" becomes 500; text that is not an
                // integer makes parseInt throw NumberFormatException inside the background task,
                // and this method then calls no listener.
                payment.setPaymentCreationData(jsonObject.optString("skuId"),
                        jsonObject.optString("name"),
                        Integer.parseInt(jsonObject.optString("price")),
                        jsonObject.optString("imgUrl"),
                        jsonObject.optString("description"),
                        jsonObject.optString("message"));
                NutakuCreatePaymentResponse response = NutakuApi.createPayment(payment, true);
                if (response.isSuccess()) {
                    //创建订单成功
                    final NutakuPayment paymentResponse = response.getPayment();
                    // When Nutaku asks to show a URL, it is opened in NutakuLoginPayActivity with
                    // the saved activity and the argument 2.
                    paymentResponse.setOpenUrlListener(new NutakuPayment.OnOpenUrlListener() {
                        @Override
                        public void onOpenUrl(String s) {
                            NutakuLoginPayActivity.start(mActivityRef.get(), s, 2);
                        }
                    });
                    if (paymentResponse.canBeCompletedWithoutBrowser()) {
                        LogUtil.d(TAG, "不需要浏览器也能完成支付");
                    } else {
                        LogUtil.d(TAG, "需要打开浏览器");
                    }

                    // Opening the browser is posted to the main thread and uses the application
                    // context rather than the saved activity.
                    ThreadUtil.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            paymentResponse.openTransactionUrlInBrowser(AppUtils.getApp());
                        }
                    });


                } else {
                    if (listener != null) {
                        // A failed create reports code 1 with the id from paymentParams, the same
                        // value stored in mPaymentId in startPay.
                        listener.onFail(1, BranelinSDKError.newBuilder(-1)
                                .setClientMessage("pay failed: nutaku create payment failed")
                                .setErrorDomain("SDKErrorDomainSDKClient")
                                .build(), paymentParams.getPaymentId());
                    }
                }
            }
        });
    }



    public static NutakuPayManager getInstance() {
        if (instance == null) {
            instance = new NutakuPayManager();
        }
        return instance;
    }

    /**
     * Validates mPaymentId with the backend on a background thread and maps the result to listener
     * codes.
     */
    private void validatePay() {
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                ValidatePayResult result = new CmdValidateNutakuPayReceipt().validateNutakuPay(mPaymentId);
                if (result.isSuccess()) {
                    if (mPayInternalListener != null) {
                        // A valid receipt produces two success calls in order, code 104 then 106,
                        // both carrying the payment id.
                        mPayInternalListener.onSuccess(104, mPaymentId);
                        mPayInternalListener.onSuccess(106, mPaymentId);
                    }
                } else {
                    // Backend error 5013 fails with code 1 and any other error fails with code
                    // 103; both keep the backend error code as the domain code.
                    if (result.getErrorCode() == 5013) {
                        if (mPayInternalListener != null) {
                            BranelinSDKError error = BranelinSDKError.newBuilder(-1)
                                    .setErrorDomain("BranelinErrorDomainServer")
                                    .setDomainCode(result.getErrorCode())
                                    .setDomainMessage("validate nutaku pay failed")
                                    .build();
                            mPayInternalListener.onFail(1, error, mPaymentId);
                        }
                    } else {
                        if (mPayInternalListener != null) {
                            BranelinSDKError error = BranelinSDKError.newBuilder(-1)
                                    .setErrorDomain("BranelinErrorDomainServer")
                                    .setDomainCode(result.getErrorCode())
                                    .setDomainMessage("validate bazzar pay failed")
                                    .build();
                            mPayInternalListener.onFail(103, error, mPaymentId);
                        }
                    }
                }
            }
        });
    }


}
