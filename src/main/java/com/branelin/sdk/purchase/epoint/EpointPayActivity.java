/*
 * Runs one Epoint purchase in an activity that shows no layout of its own. start keeps the result
 * listener in a static field and passes the pay info as an intent extra. onCreate reads the pay
 * info back and fetches payment parameters from the server. If that succeeds, the payment id from
 * the response is sent for receipt validation. Every outcome first finishes the activity and then
 * reports to the stored listener: failure with code 112, success with code 104 and then 106.
 */
package com.branelin.sdk.purchase.epoint;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.valderia.core.utils.LogUtil;
import com.branelin.core.BranelinSDKCallback;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.BranelinSDKModuleInfo;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.task.CmdPurchaseGetPaymentParams;
import com.branelin.sdk.commond.task.CmdValidateEpointPayReceipt;
import com.branelin.sdk.purchase.BasePayActivity;
import com.branelin.sdk.purchase.BranelinSDKPaymentParams;
import com.branelin.sdk.purchase.func.BasePayManager;
import com.branelin.sdk.purchase.func.BranelinPayInfo;

import java.util.HashMap;

public class EpointPayActivity extends BasePayActivity {
    /**
     * Static because a listener object cannot travel inside an Intent. Each call to start
     * overwrites it, so only the most recent purchase receives callbacks.
     */
    private static BasePayManager.OnPayResultInternalListener resultListener;
    BranelinPayInfo mCurrentInfo;
    /**
     * Stays empty until the parameter fetch succeeds, so a failed fetch reports an empty payment
     * id to the listener.
     */
    private String mPaymentId = "";

    public static void start(Context context, BranelinPayInfo payInfo, BasePayManager.OnPayResultInternalListener listener) {
        resultListener = listener;
        Intent intent = new Intent(context, EpointPayActivity.class);
        intent.putExtra("payInfo", payInfo);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            // Must be set before the fetch starts, because every callback below reads the order id
            // or item id from it.
            mCurrentInfo = intent.getParcelableExtra("payInfo");
            onPaymentParamsFetch();
        }
    }

    private void onPaymentParamsFetch () {
        new CmdPurchaseGetPaymentParams().getPaymentParams(this, new CmdPurchaseGetPaymentParams.PaymentParamsListener() {

            @Override
            public void onSucceed(BranelinSDKPaymentParams params) {
                mPaymentId = params.getPaymentId();
                LogUtil.d("EpointPayActivity——拉取支付参数成功，发起支付");

                BranelinSDKEvents.logSDKInfo("SDK_fetchPaymentParamsSuc", new HashMap() {
                    {
                        put("sdkOrderID", mCurrentInfo.getSdkOrderId());
                    }
                }, new BranelinSDKModuleInfo("sdk", "purchase"));
                // Validation can start only here, since the payment id it needs comes from this
                // response.
                epointNotify(params.getPaymentId());
            }

            @Override
            public void onFail(BranelinSDKError error) {
                BranelinSDKEvents.logSDKError("SDK_fetchPaymentParamsError", new HashMap() {
                    {
                        put("sdkOrderID", mCurrentInfo.getSdkOrderId());
                    }
                }, error, new BranelinSDKModuleInfo("sdk", "purchase"));
                // The activity is finished before the listener is called, so the screen is already
                // closing when the caller reacts.
                finish();
                resultListener.onFail(112, error, mPaymentId);
            }
        }, mCurrentInfo.getSdkOrderId(),
                mCurrentInfo.getPayLoad(),
                mCurrentInfo.getPrice(),
                mCurrentInfo.getCurrency(),
                mCurrentInfo.getRegion());
    }

    // Epoint 支付验证
    private void epointNotify(final String paymentId) {
        CmdValidateEpointPayReceipt validateEpointPayReceipt = new CmdValidateEpointPayReceipt();
        // Both callbacks close the activity before reporting, and both pass the payment id
        // received from the parameter fetch.
        validateEpointPayReceipt.validate(paymentId, new BranelinSDKCallback<String>() {
            @Override
            public void success(String s) {
                finish();
                // Success is reported twice for the same payment id, first as 104 and then as 106,
                // so a listener that watches either code sees it.
                resultListener.onSuccess(104, paymentId);
                resultListener.onSuccess(106, paymentId);

            }

            @Override
            public void failure(BranelinSDKError branelinSDKError) {
                finish();
                BranelinSDKEvents.logSDKError("SDK_validateEPointPayReceiptFail", new HashMap() {
                    {
                        // The null guard means this logging step cannot throw before the failure
                        // reaches the listener.
                        put("itemID", mCurrentInfo != null ? mCurrentInfo.getItemId() : "");
                    }
                }, branelinSDKError, new BranelinSDKModuleInfo("sdk", "purchase"));
                LogUtil.e("验证失败：" + branelinSDKError.toString());
                resultListener.onFail(112, branelinSDKError, paymentId);
            }
        });
    }

}
