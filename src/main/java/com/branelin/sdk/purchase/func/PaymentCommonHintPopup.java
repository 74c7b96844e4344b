/*
 * Shows a reminder popup with one message and one button label. Both are handed to BasePopup as an
 * extraText map under the keys mainContent and btnText, and initView reads them back. The text
 * button closes with dismiss, and the image view closes with dismissNoFallback. How each path
 * affects the dismiss listener is decided by BasePopup.
 */
package com.branelin.sdk.purchase.func;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.valderia.core.utils.io.ReflectUtil;
import com.branelin.sdk.R;
import com.branelin.sdk.special_popup.BasePopup;

import java.util.HashMap;

public class PaymentCommonHintPopup extends BasePopup {
    public PaymentCommonHintPopup(Activity activity, String mainContent, String btnText, OnDismissListener listener) {
        // The map keys must match the ones initView reads, or the views receive null text.
        super(activity, new HashMap<String, String>() {
            {
                put("mainContent", mainContent);
                put("btnText", btnText);
            }
        }, listener);
    }

    @Override
    public int getPopupLayoutId(Activity activity) {
        return ReflectUtil.getBaseViewLayoutId(activity, "popup_reminder");
    }

    @Override
    public void initView(View view) {
        String mainContent = extraText.get("mainContent");
        String btnConfirm = extraText.get("btnText");

        TextView txtContent = view.findViewById(R.id.textView4);
        txtContent.setText(mainContent);

        TextView btnSure = view.findViewById(R.id.btn_confirm);
        btnSure.setText(btnConfirm);
        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        view.findViewById(R.id.imageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This uses dismissNoFallback rather than dismiss, so the image view and the
                // button can end the popup differently.
                dismissNoFallback();
            }
        });
    }
}
