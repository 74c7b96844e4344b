/*
 * Simulates a payment inside an Activity without any store purchase. start saves the listener in a
 * static field and launches the activity with the pay info; onCreate reads it back and fetches
 * server payment parameters, and the payment id is then validated through
 * CmdValidateMockPayReceipt. Every callback path finishes the activity and reports to the static
 * listener, so start must run before the activity is created, and each call replaces the previous
 * listener.
 */
package com.branelin.sdk.purchase.mock_pay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.valderia.core.utils.LogUtil;
import com.branelin.core.BranelinSDKCallback;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.BranelinSDKModuleInfo;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.task.CmdPurchaseGetPaymentParams;
import com.branelin.sdk.commond.task.CmdValidateMockPayReceipt;
import com.branelin.sdk.purchase.BasePayActivity;
import com.branelin.sdk.purchase.BranelinSDKPaymentParams;
import com.branelin.sdk.purchase.func.BasePayManager;
import com.branelin.sdk.purchase.func.BranelinPayInfo;

import java.util.HashMap;

/**
 * 模拟支付Activity
 * <p>
 * 拉取支付参数后直接验单，并回调结果
 */
public class MockPayActivity extends BasePayActivity {

    /**
     * Empty until parameters arrive, so a fetch failure reports an empty payment id.
     */
    private String mPaymentId = "";
    BranelinPayInfo mCurrentInfo;
    /**
     * Static so the listener survives the Intent hop to the new activity; it is cleared once the
     * result is reported.
     */
    private static BasePayManager.OnPayResultInternalListener resultListener;

    private static BasePayManager.OnPayResultInternalListener takeListener() {
        BasePayManager.OnPayResultInternalListener listener = resultListener;
        resultListener = null;
        return listener;
    }

    /**
     * payInfo travels as a Parcelable extra under "payInfo", which onCreate reads back under the
     * same key.
     */
    public static void start(Context context, BranelinPayInfo payInfo, BasePayManager.OnPayResultInternalListener listener) {
        resultListener = listener;
        Intent intent = new Intent(context, MockPayActivity.class);
        intent.putExtra("payInfo", payInfo);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // When there is no intent, nothing is fetched, and the listener is never called.
        if (savedInstanceState != null) {
            // The first instance's pending request still reports the result.
            finish();
        } else if (intent != null) {
            mCurrentInfo = intent.getParcelableExtra("payInfo");
            onPaymentParamsFetch();
        }
    }

    private void onPaymentParamsFetch() {
        CmdPurchaseGetPaymentParams cmdPurchaseGetPaymentParams = new CmdPurchaseGetPaymentParams();
        cmdPurchaseGetPaymentParams.getPaymentParams(this, new CmdPurchaseGetPaymentParams.PaymentParamsListener() {
                    @Override
                    public void onSucceed(final BranelinSDKPaymentParams paymentParams) {
                        mPaymentId = paymentParams.getPaymentId() ;
                        LogUtil.d("MockPayActivity——拉取支付参数成功，发起支付");
                        BranelinSDKEvents.logSDKInfo("SDK_fetchPaymentParamsSuc", new HashMap<String, Object>() {{
                            put("sdkOrderID", mCurrentInfo.getSdkOrderId());
                        }}, new BranelinSDKModuleInfo("sdk", "purchase"));

                        //验证
                        CmdValidateMockPayReceipt cmdValidateMockPayReceipt = new CmdValidateMockPayReceipt();
                        cmdValidateMockPayReceipt.validate(paymentParams.getPaymentId(), new BranelinSDKCallback<String>() {
                            @Override
                            public void success(String s) {
                                // finish is called before the callback, so the listener runs while
                                // the activity is already finishing.
                                finish();
                                //回调onSuccess
                                takeListener().onSuccess(104 , paymentParams.getPaymentId());
                            }

                            @Override
                            public void failure(BranelinSDKError sdkError) {
                                finish();
                                //回调onFail
                                BranelinSDKEvents.logSDKError("SDK_validateEPointPayReceiptFail", new HashMap<String, Object>() {{
                                    // Falls back to an empty item id when mCurrentInfo is null.
                                    put("itemID", mCurrentInfo != null ? mCurrentInfo.getItemId() : "");
                                }}, sdkError, new BranelinSDKModuleInfo("sdk", "purchase"));

                                LogUtil.e("验证失败：" + sdkError.toString());
                                // A validation failure is reported as 103 with the fetched payment
                                // id, while success above reports 104.
                                takeListener().onFail(103, sdkError,paymentParams.getPaymentId());
                            }
                        });


                    }

                    @Override
                    public void onFail(BranelinSDKError sdkError) {
                        BranelinSDKEvents.logSDKError("SDK_fetchPaymentParamsError", new HashMap<String, Object>() {{
                            put("sdkOrderID", mCurrentInfo.getSdkOrderId());
                        }}, sdkError, new BranelinSDKModuleInfo("sdk", "purchase"));
                        finish();
                        // A fetch failure reports 101 with mPaymentId, which is still empty at
                        // this point.
                        takeListener().onFail(101, sdkError,mPaymentId);
                    }
                },
                mCurrentInfo.getSdkOrderId(),
                mCurrentInfo.getPayLoad(),
                mCurrentInfo.getPrice(),
                mCurrentInfo.getCurrency(),
                mCurrentInfo.getRegion());
    }

}
