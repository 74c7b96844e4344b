/*
 * Short-lived host activity for a web checkout. It builds a WebPayment from the Intent's pay info
 * and the listener that start passes through a static field, then closes when the payment calls
 * exit.
 */
package com.branelin.sdk.purchase.web;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.branelin.sdk.purchase.BasePayActivity;
import com.branelin.sdk.purchase.func.BasePayManager;
import com.branelin.sdk.purchase.func.PaymentAction;
import com.branelin.sdk.purchase.func.BranelinPayInfo;

public class WebPayActivity extends BasePayActivity implements PaymentAction.PaymentUIAction {
    /**
     * Set by start and read in onCreate; a later start replaces it.
     */
    private static BasePayManager.OnPayResultInternalListener resultListener;

    PaymentAction payment;
    public static void start(Context context, BranelinPayInfo branelinPayInfo, BasePayManager.OnPayResultInternalListener listener) {
        resultListener = listener;
        Intent intent = new Intent(context, WebPayActivity.class);
        intent.putExtra("payInfo", branelinPayInfo);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            BranelinPayInfo info = intent.getParcelableExtra("payInfo");
            payment = new WebPayment(info, this, resultListener);
            payment.onActivityCreate(this, savedInstanceState);
        }
    }

    @Override
    public void exit() {
        // Zero animations make the activity disappear without a close transition.
        overridePendingTransition(0, 0);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // payment is null when onCreate saw no Intent, which is why this method and onDestroy
        // check for it.
        if (payment != null) {
            payment.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (payment != null) {
            payment.onActivityDestroy(this);
        }
    }


}
