/*
 * Hosts a VivoNativePayment while a vivo purchase or a startup receipt check runs, showing a
 * loading layout and forwarding lifecycle calls to it. Callers use start, which passes the pay
 * info and mode in the Intent. The result listener goes through a static field that onCreate reads
 * and exit clears.
 */
package com.branelin.sdk.purchase.vivo;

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

public class VivoPayActivity extends Activity implements PaymentAction.PaymentUIAction {
    private static final String IS_FROM_INIT_KEY = "isFromInit";
    /**
     * Static because the listener is not put in the Intent; a second start before onCreate
     * replaces the first listener.
     */
    private static BasePayManager.OnPayResultInternalListener resultListener;

    private PaymentAction payment;

    /**
     * vivo支付入口
     */
    public static void start(Context context, BranelinPayInfo branelinPayInfo, boolean isFromInit, BasePayManager.OnPayResultInternalListener listener) {
        resultListener = listener;
        Intent intent = new Intent(context, VivoPayActivity.class);
        // Lets start accept any Context, because Android requires a new task when an activity is
        // started from a non-Activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // isFromInit:  true 来自Init的自动检测     false 来自用户手动调起SDK进行支付
        intent.putExtra(IS_FROM_INIT_KEY, isFromInit);
        intent.putExtra("payInfo", branelinPayInfo);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//保持常亮
        // Must come before setContentView, because Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.branelin_activity_loading_view);
        Intent intent = getIntent();
        if (intent != null) {
            boolean isFromInit = intent.getBooleanExtra(IS_FROM_INIT_KEY, false);
            BranelinPayInfo info = intent.getParcelableExtra("payInfo");
            // The payment gets this activity as its UI action, so its exit calls finish this
            // activity.
            payment = new VivoNativePayment(info, this, isFromInit, resultListener);
            payment.onActivityCreate(this, savedInstanceState);

            BranelinSDKEvents.logSDKInfo("OppoPayActivityCreated", new BranelinSDKModuleInfo("sdk", "purchase"));
        }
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
    protected void onDestroy() {
        super.onDestroy();
        payment.onActivityDestroy(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        payment.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void exit() {
        // Drops the static reference so a finished launch does not keep the listener. The payment
        // holds its own copy, so callbacks still in flight are unaffected.
        resultListener = null;
        finish();
    }
}
