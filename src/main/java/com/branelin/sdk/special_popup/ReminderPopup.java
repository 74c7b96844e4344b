/*
 * Popup whose only action is a confirm button that closes it, calling the dismiss listener if one
 * was given.
 */
package com.branelin.sdk.special_popup;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.valderia.core.utils.io.ReflectUtil;
import com.branelin.sdk.R;

/**
 * 充值提醒弹窗
 */
public class ReminderPopup extends BasePopup {
    public ReminderPopup(Activity activity, OnDismissListener listener) {
        super(activity, listener);
    }

    @Override
    public int getPopupLayoutId(Activity activity) {
        // The layout id is looked up through ReflectUtil by the name popup_reminder instead of a
        // generated R constant.
        return ReflectUtil.getBaseViewLayoutId(activity, "popup_reminder");
    }

    @Override
    public void initView(View view) {
        TextView btnConfirm = (TextView) view.findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
}
