/*
 * Hosts a GoogleNativePaymentV2 purchase in its own activity. start keeps the result listener in a
 * static field and passes the item and product type as intent extras. onCreate builds the payment
 * with isFromInit false and starts it. exit, which the payment calls on every ending path, closes
 * billing, clears the listener and finishes.
 */
package com.branelin.sdk.purchase.googlepay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.branelin.sdk.purchase.BasePayActivity;
import com.branelin.sdk.purchase.func.BasePayManager;
import com.branelin.sdk.purchase.func.PaymentAction;
import com.branelin.sdk.purchase.func.BranelinPayInfo;

public class GooglePayActivity extends BasePayActivity implements PaymentAction.PaymentUIAction {

	private BranelinPayInfo mCurrentInfo;
	private boolean mIsInApp;
	private GoogleNativePaymentV2 payment;

	private static final String IS_IN_APP = "isInApp";

	/**
	 * Static so the activity the system creates later can reach it; a second start before exit
	 * replaces it.
	 */
	private static BasePayManager.OnPayResultInternalListener resultListener;
	
	public static void start(Context ctx, 
			BranelinPayInfo payInfo, 
			boolean isInApp, boolean isFromInit, 
			BasePayManager.OnPayResultInternalListener listener) {
		
		resultListener = listener;
		
		Intent intent = new Intent(ctx, GooglePayActivity.class);
		
		intent.putExtra(IS_IN_APP, isInApp);
		intent.putExtra("payInfo", payInfo);
		ctx.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		// Without an intent, no payment is created.
		if (intent == null) return;
		
		mCurrentInfo = intent.getParcelableExtra("payInfo");

		mIsInApp = intent.getBooleanExtra(IS_IN_APP, false);
		// preRegister and validate default to false here.
		payment = new GoogleNativePaymentV2(mCurrentInfo, mIsInApp, this, false, resultListener);
        payment.onActivityCreate(this, null);
	}

	@Override
	public void exit() {
		payment.onActivityDestroy(this);
		resultListener = null;
		finish();
	}
}
