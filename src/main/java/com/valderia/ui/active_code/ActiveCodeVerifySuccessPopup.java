/*
 * Popup telling a player that the account was activated with its active code (shown once, after
 * an account created with an active code logs in for the first time). Its confirm button closes
 * it, and closing calls the dismiss listener, where the screen reports the login.
 */
package com.valderia.ui.active_code;

import android.app.Activity;
import android.view.View;

import com.valderia.ui.R;
import com.branelin.sdk.special_popup.BasePopup;

public class ActiveCodeVerifySuccessPopup extends BasePopup {

    public ActiveCodeVerifySuccessPopup(Activity activity, OnDismissListener listener) {
        super(activity, listener);
    }

    @Override
    public int getPopupLayoutId(Activity activity) {
        return R.layout.uicore_active_code_success;
    }

    @Override
    public void initView(View view) {
        view.findViewById(R.id.btn_confirm).setOnClickListener(v -> dismiss());
    }
}
