/*
 * Hosts a WeChatNativePayment as a screen. start keeps the result listener in a static field and
 * passes the pay info through the Intent. onCreate builds the payment with this activity as its UI
 * action and forwards each lifecycle call to it: leaving for the WeChat app and coming back closes
 * the screen, and the QR-code page (when the server gives a code url) opens on top of it. exit
 * clears the static listener and finishes.
 */
package com.branelin.sdk.purchase.wechat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.branelin.sdk.purchase.BasePayActivity;
import com.branelin.sdk.purchase.func.BasePayManager;
import com.branelin.sdk.purchase.func.BranelinPayInfo;
import com.branelin.sdk.purchase.func.PaymentAction;

public class WeChatPayActivity extends BasePayActivity implements PaymentAction.PaymentUIAction {

    private PaymentAction payment;
    /**
     * Static because the listener cannot travel in the Intent; a second start before onCreate
     * replaces it.
     */
    private static BasePayManager.OnPayResultInternalListener resultListener;

    public static void start(Context context, BranelinPayInfo payInfo, BasePayManager.OnPayResultInternalListener listener) {
        resultListener = listener;
        Intent intent = new Intent(context, WeChatPayActivity.class);
        intent.putExtra("payInfo", payInfo);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        BranelinPayInfo payInfo = intent.getParcelableExtra("payInfo");
        payment = new WeChatNativePayment(payInfo, this, false, resultListener);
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
        resultListener = null;
        finish();
    }
}
