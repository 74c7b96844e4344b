/*
 * A translucent mask with a spinner over the game's screen while a payment waits for the catalog
 * or for its channel. It swallows touches so the game cannot be used meanwhile; show and dismiss
 * may be called from any thread.
 */
package com.branelin.sdk.purchase.func;

import android.app.Activity;
import android.view.View;

import com.branelin.sdk.R;
import com.branelin.sdk.special_popup.BasePopup;

public class MaskedPopup extends BasePopup {
    public MaskedPopup(Activity activity, OnDismissListener listener) {
        super(activity, listener);
    }

    @Override
    public int getPopupLayoutId(Activity activity) {
        return R.layout.branelin_popup_masked;
    }

    @Override
    public void initView(View view) {
    }
}
