/*
 * Asks the user to confirm a payment. The confirm button calls onConfirm on the listener and then
 * closes with dismissNoFallback. The question button closes with plain dismiss and never calls
 * onConfirm. Both buttons are found by resource name at runtime.
 */
package com.branelin.sdk.purchase.func;

import android.app.Activity;
import android.view.View;

import com.valderia.core.config.GlobalContextHolder;
import com.valderia.core.utils.app.ResourceUtil;
import com.valderia.core.utils.io.ReflectUtil;
import com.branelin.sdk.special_popup.BasePopup;

public class PaymentConfirmPopup extends BasePopup {
    public PaymentConfirmPopup(Activity activity, OnConfirmListener listener) {
        super(activity, listener);
    }

    public static interface OnConfirmListener extends BasePopup.OnDismissListener {
        void onConfirm();
    }

    @Override
    public int getPopupLayoutId(Activity activity) {
        return ReflectUtil.getBaseViewLayoutId(activity, "payment_confirm");
    }

    @Override
    public void initView(View view) {
        // 确认按钮
        View btnConfirm = view.findViewById(ResourceUtil.getResourceViewID(GlobalContextHolder.get(), "btn_confirm"));

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast below holds because the only constructor accepts an OnConfirmListener,
                // and a null listener skips the call entirely.
                if (listener != null) {
                    ((OnConfirmListener) listener).onConfirm();
                }
                // The popup closes after onConfirm returns, whether or not a listener was present.
                dismissNoFallback();
            }
        });

        View btnQuestion = view.findViewById(ResourceUtil.getResourceViewID(GlobalContextHolder.get(), "btn_question"));
        btnQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
