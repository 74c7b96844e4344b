/*
 * Base of the guide screens shown after a purchase (PayFinishGuidUI and the WoJu variant): a
 * subclass builds its overlay from the PaymentGuideInfo that the guide event carries and adds it to
 * the host view; the host view, the activity and adding / removing the overlay come from
 * BaseViewHolder.
 */
package com.valderia.ui.oversea;

import com.valderia.ui.BaseView;
import com.valderia.ui.inner.BaseViewHolder;
import com.branelin.sdk.event_bus.ShowPaymentGuidUIInfo;

public abstract class BasePayFinishGuidUI extends BaseViewHolder {

    public BasePayFinishGuidUI(BaseView baseView) {
        super(baseView);
    }

    public abstract void showPayFinishGuidUI(ShowPaymentGuidUIInfo showPaymentGuidUIInfo);
}
