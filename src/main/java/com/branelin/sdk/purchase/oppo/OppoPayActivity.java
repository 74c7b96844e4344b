/*
 * Runs an Oppo payment inside a bare loading screen that has no title bar and keeps the display
 * on. The static start method stores the result listener in a static field and launches the
 * activity with the pay info as an extra. onCreate builds an OppoNativePayment from the pay info
 * and that listener, then forwards every lifecycle and activity-result callback to it. The payment
 * object ends the screen through exit, which also drops the shared listener.
 */
package com.branelin.sdk.purchase.oppo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.BranelinSDKModuleInfo;
import com.branelin.sdk.R;
import com.branelin.sdk.purchase.func.BasePayManager;
import com.branelin.sdk.purchase.func.PaymentAction;
import com.branelin.sdk.purchase.func.BranelinPayInfo;

public class OppoPayActivity  extends Activity implements PaymentAction.PaymentUIAction {

    private PaymentAction mPayment;
    /**
     * Static so that start can pass the listener to the instance the system creates later; a
     * second start before exit replaces it.
     */
    private static BasePayManager.OnPayResultInternalListener mOnPayResultInternalListener;

    public static void start(Context context, BranelinPayInfo payInfo,
                             BasePayManager.OnPayResultInternalListener resultInternalListener){
        mOnPayResultInternalListener = resultInternalListener;
        Intent intent = new Intent(context,OppoPayActivity.class);
        // NEW_TASK is required when the given context is not an Activity, such as the application
        // context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("payInfo",payInfo);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Android only accepts requestWindowFeature before setContentView, so these two calls must
        // keep this order.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.branelin_activity_loading_view);
        Intent intent = getIntent();
        if(intent!=null){
            BranelinPayInfo payInfo = intent.getParcelableExtra("payInfo");
            // The payment receives this activity as its UI action, so it can call exit when it is
            // done.
            mPayment = new OppoNativePayment(payInfo,this, mOnPayResultInternalListener);
            mPayment.onActivityCreate(this, savedInstanceState);
            BranelinSDKEvents.logSDKInfo("OppoPayActivityCreated",new BranelinSDKModuleInfo("sdk","purchase"));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPayment.onActivityResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPayment.onActivityPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPayment.onActivityDestroy(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mPayment.onActivityResult(this,requestCode,resultCode,data);
    }

    @Override
    public void exit() {
        // Clearing the static field releases the caller's listener once the payment ends, so a
        // finished flow does not keep it alive.
        mOnPayResultInternalListener = null;
        finish();
    }
}
