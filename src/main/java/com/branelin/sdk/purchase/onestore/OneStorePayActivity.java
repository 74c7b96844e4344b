/*
 * Hosts a user-started payment. start keeps the listener in a static field and passes the pay info
 * and type through the intent. onCreate builds a non-init OneStoreNativePayment with this activity
 * as its UI action, and onDestroy ends that payment's connection. exit clears the listener and
 * finishes, which is how every final payment path closes the screen.
 */
package com.branelin.sdk.purchase.onestore;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.branelin.sdk.purchase.BasePayActivity;
import com.branelin.sdk.purchase.func.BasePayManager;
import com.branelin.sdk.purchase.func.PaymentAction;
import com.branelin.sdk.purchase.func.BranelinPayInfo;

public class OneStorePayActivity extends BasePayActivity implements PaymentAction.PaymentUIAction {

    private static final String IS_IN_APP = "isInApp";
    /**
     * Static because the listener cannot travel in the intent. Each start overwrites it and exit
     * clears it.
     */
    private static BasePayManager.OnPayResultInternalListener resultListener;

    @Override
    public void exit() {
        // Cleared before finishing so the stored listener does not outlive this payment.
        resultListener = null;
        finish();
    }
    OneStoreNativePayment payment;


    public static void start(Context context, BranelinPayInfo info, boolean isInApp, BasePayManager.OnPayResultInternalListener resultListener) {
        OneStorePayActivity.resultListener = resultListener;
        Intent starter = new Intent(context, OneStorePayActivity.class);
        starter.putExtra(IS_IN_APP, isInApp);
        starter.putExtra("payInfo", info);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if(intent != null) {
            BranelinPayInfo info = intent.getParcelableExtra("payInfo");
            boolean isInApp = intent.getBooleanExtra(IS_IN_APP, false);
            // Reads the static listener, so start must have set it. isInit false enables the full
            // purchase flow.
            payment = new OneStoreNativePayment(info, isInApp, OneStorePayActivity.this, resultListener, false);
            payment.onActivityCreate(this, null);
        } else {
            // Without an intent there is nothing to pay for, so the screen closes right away.
            exit();
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(payment != null) {
            // Ends the billing connection when the screen goes away.
            payment.onActivityDestroy(this);
        }
        payment = null;
    }
}
