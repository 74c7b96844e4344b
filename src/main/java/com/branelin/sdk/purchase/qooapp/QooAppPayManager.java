/*
 * Runs a QooApp purchase in two stages. A server request first obtains payment parameters for the
 * order, and the QooApp SDK manager is then asked to charge the store item named in them. Every
 * outcome becomes a status code, with an error where one applies, sent to the caller's listener
 * together with the payment id the server issued. The singleton keeps the payment info given to
 * setSDKPaymentInfo and the id from the latest parameter fetch, so setSDKPaymentInfo must be
 * called before a purchase's parameters arrive. No setup is needed, which is why paymentInit does
 * nothing.
 */
package com.branelin.sdk.purchase.qooapp;

import android.app.Activity;
import android.content.Context;

import com.valderia.core.config.info.BranelinCoreError;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.task.CmdPurchaseGetPaymentParams;
import com.branelin.sdk.listener.OnThirdPayListener;
import com.branelin.sdk.purchase.BranelinSDKPaymentInfo;
import com.branelin.sdk.purchase.BranelinSDKPaymentParams;
import com.branelin.sdk.purchase.func.BasePayManager;
import com.branelin.sdk.purchase.func.BranelinPayInfo;
import com.branelin.sdk.service.QooSDKManager;

public class QooAppPayManager extends BasePayManager {

    /**
     * Read only inside the parameter success callback, where its CP extra data is forwarded to
     * QooApp.
     */
    private BranelinSDKPaymentInfo mSDKPaymentInfo;
    /**
     * Starts empty and is overwritten on every successful parameter fetch, so it always holds the
     * id of the most recent one.
     */
    private String mPaymentId = "";

    @Override
    public void paymentInit(Context context,OnPayResultInternalListener internalListener) {
    }

    @Override
    public void setSDKPaymentInfo(BranelinSDKPaymentInfo sdkPaymentInfo) {
        mSDKPaymentInfo = sdkPaymentInfo;
    }

    @Override
    public void startPay(Context context, BranelinPayInfo payInfo, boolean reInitiate, OnPayResultInternalListener internalListener) {
        CmdPurchaseGetPaymentParams cmdPurchaseGetPaymentParams = new CmdPurchaseGetPaymentParams();
        // The context is cast to Activity here and again for the QooApp call, so callers must pass
        // an Activity. The order fields from payInfo go in the trailing arguments.
        cmdPurchaseGetPaymentParams.getPaymentParams(
                (Activity) context,
                new CmdPurchaseGetPaymentParams.PaymentParamsListener() {
                    @Override
                    public void onSucceed(final BranelinSDKPaymentParams paymentParams) {
                        mPaymentId = paymentParams.getPaymentId();
                        // The store item id issued by the server is the product code QooApp
                        // charges, so the catalogue mapping lives on the server side.
                        String product_code = paymentParams.getStore_item_id();
                        QooSDKManager.getInstance().startPay((Activity) context,
                                product_code,
                                paymentParams.getPaymentId(),
                                mSDKPaymentInfo.getCpExtraData(),
                                new OnThirdPayListener() {
                                    @Override
                                    public void onPaySuccess(String extraData) {
                                        // One successful purchase is reported as three onSuccess
                                        // calls in fixed order, 110, then 104, then 106, each
                                        // carrying the same payment id.
                                        if (internalListener != null) {
                                            internalListener.onSuccess(110,  paymentParams.getPaymentId());
                                        }
                                        if (internalListener != null) {
                                            internalListener.onSuccess(104,  paymentParams.getPaymentId());
                                        }
                                        if (internalListener != null) {
                                            internalListener.onSuccess(106,  paymentParams.getPaymentId());
                                        }
                                    }

                                    @Override
                                    public void onPayFailed(BranelinCoreError error) {
                                        if (internalListener != null) {
                                            // A store-side failure maps to status 1. The QooApp
                                            // error's domain code serves as both builder code and
                                            // domain code, and the error domain is set to the
                                            // server domain.
                                            internalListener.onFail(
                                                    1,
                                                    BranelinSDKError.newBuilder(error.getDomainCode())
                                                            .setDomainCode(error.getDomainCode())
                                                            .setDomainMessage(error.getDomainMessage())
                                                            .setErrorDomain("SDKErrorDomainSDKServer")
                                                            .build(),
                                                    paymentParams.getPaymentId());
                                        }
                                    }

                                    @Override
                                    public void onCancel() {
                                        if (internalListener != null) {
                                            // A user cancel gives status 105 with client code
                                            // 100001 and the message "Operate Canceled" in the
                                            // client domain.
                                            internalListener.onFail(
                                                    105,
                                                    BranelinSDKError.newBuilder(100001)
                                                            .setClientMessage("Operate Canceled")
                                                            .setErrorDomain("SDKErrorDomainSDKClient").build(),
                                                    paymentParams.getPaymentId());
                                        }
                                    }
                                });
                    }

                    @Override
                    public void onFail(BranelinSDKError error) {
                        if (internalListener != null) {
                            // A failed parameter fetch yields no new id, so the reported id is the
                            // one left by the previous successful fetch on this singleton, or
                            // empty if there was none.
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
     * Eager singleton created at class load, holding the shared payment info and payment id used
     * above.
     */
    private static final QooAppPayManager sInstance = new QooAppPayManager();

    public static QooAppPayManager getInstance() {
        return sInstance;
    }

}
