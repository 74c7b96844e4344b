/*
 * Runs one HMS payment flow in its own activity. The static start methods put the caller's
 * listener in a static field, because it cannot travel in the Intent, and pass the other options
 * as extras. onCreate reads the extras and builds an HmsNativePayment either for a purchase or for
 * restoring subscriptions. Each lifecycle callback and activity result is then forwarded to that
 * payment, which closes the screen through exit().
 */
package com.branelin.sdk.purchase.hms;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.BranelinSDKModuleInfo;
import com.branelin.sdk.purchase.BasePayActivity;
import com.branelin.sdk.purchase.func.BasePayManager;
import com.branelin.sdk.purchase.func.PaymentAction;
import com.branelin.sdk.purchase.func.BranelinPayInfo;

public class HmsPayActivity extends BasePayActivity implements PaymentAction.PaymentUIAction {
    private PaymentAction payment;
    private static final String IS_FROM_INIT_KEY = "isFromInit";
    private static final String IS_IN_APP = "isInApp";
    private static final String RETURN_SUBS_KEY = "returnSubs";

    private static BasePayManager.OnPayResultInternalListener resultListener;

    private static BasePayManager.OnRestoreSubsResultListener subsListener;

    /**
     * Replaces any listener left by an earlier call, so if two starts overlap, only the latest
     * caller receives results.
     */
    public static void start(Context context, BranelinPayInfo payInfo, boolean isInApp, boolean isFromInit, BasePayManager.OnPayResultInternalListener resultListener) {
        HmsPayActivity.resultListener = resultListener;
        Intent intent = new Intent(context, HmsPayActivity.class);
        intent.putExtra(IS_FROM_INIT_KEY, isFromInit);
        intent.putExtra(IS_IN_APP, isInApp);
        intent.putExtra("payInfo", payInfo);
        context.startActivity(intent);
    }

    /**
     * Sets only the returnSubs flag, so onCreate finds no payInfo and takes the restore branch.
     */
    public static void start(Context context, BasePayManager.OnRestoreSubsResultListener listener) {
        HmsPayActivity.subsListener = listener;
        Intent intent = new Intent(context, HmsPayActivity.class);
        intent.putExtra(RETURN_SUBS_KEY, true);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            BranelinPayInfo payInfo = intent.getParcelableExtra("payInfo");
            boolean isFromInit = intent.getBooleanExtra(IS_FROM_INIT_KEY, false);
            boolean isInApp = intent.getBooleanExtra(IS_IN_APP, false);
            boolean isReturnSubs = intent.getBooleanExtra(RETURN_SUBS_KEY, false);
            // Missing extras default to false, so an Intent from the purchase start() always takes
            // this branch.
            if (!isReturnSubs) {
                payment = new HmsNativePayment(payInfo, isInApp, this, isFromInit, resultListener);
            } else {
                payment = new HmsNativePayment(this, subsListener);
            }
            payment.onActivityCreate(this, savedInstanceState);
            BranelinSDKEvents.logSDKInfo("HmsActivityCreated", new BranelinSDKModuleInfo("sdk", "purchase"));
        }
    }

    /**
     * Left empty so Back cannot close the screen mid-flow; the activity ends only through exit().
     */
    @Override
    public void onBackPressed() {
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
        // Every result is passed on, so request codes started from this activity reach the
        // payment.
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
