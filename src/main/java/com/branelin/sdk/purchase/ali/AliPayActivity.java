/*
 * Hosts the Alipay flow as a screen. start() keeps the result listener in a static field and
 * passes the pay info and the isFromInit flag through the Intent. onCreate rebuilds
 * AliNativePayment with this activity as its UI action and then forwards each lifecycle call to
 * it. exit() clears the static listener and finishes the activity.
 */
package com.branelin.sdk.purchase.ali;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alipay.sdk.app.EnvUtils;
import com.valderia.core.utils.LogUtil;
import com.branelin.sdk.purchase.BasePayActivity;
import com.branelin.sdk.purchase.func.BasePayManager;
import com.branelin.sdk.purchase.func.PaymentAction;
import com.branelin.sdk.purchase.func.BranelinPayInfo;

public class AliPayActivity extends BasePayActivity implements PaymentAction.PaymentUIAction {

    private PaymentAction payment;
    /**
     * The listener is kept static rather than in the Intent, so a second start() before creation
     * replaces the first caller's listener.
     */
    private static BasePayManager.OnPayResultInternalListener resultListener;
    private static final String IS_FROM_INIT_KEY = "isFromInit";

    public static void start(Context context, BranelinPayInfo payInfo, boolean isFromInit, BasePayManager.OnPayResultInternalListener listener) {
        // This assignment must happen before startActivity, since onCreate reads the field.
        resultListener = listener;
        final Intent intent = new Intent(context, AliPayActivity.class);
        intent.putExtra(IS_FROM_INIT_KEY, isFromInit);
        intent.putExtra("payInfo", payInfo);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.d("AliPay---Env = " + EnvUtils.geEnv());
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent == null) {
            // Without an intent, onCreate returns before any payment is built.
            return;
        }
        boolean isFromInit = intent.getBooleanExtra(IS_FROM_INIT_KEY, false);
        BranelinPayInfo payInfo = intent.getParcelableExtra("payInfo");
        // The static listener is captured here; the payment keeps this reference even after exit()
        // clears the field.
        payment = new AliNativePayment(payInfo, this, isFromInit,resultListener);
        payment.onActivityCreate(this, savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        payment.onActivityResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        payment.onActivityPause(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        payment.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        payment.onActivityDestroy(this);
    }

    @Override
    public void exit() {
        // Clearing the static field stops it from holding the listener after the screen closes.
        resultListener = null;
        finish();
    }
}
