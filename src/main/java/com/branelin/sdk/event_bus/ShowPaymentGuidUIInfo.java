/*
 * Event payload that passes an activity and dismiss listener to its SDKEventBusActivity base. It
 * carries one PaymentGuideInfo, stored as given and exposed through a getter.
 */
package com.branelin.sdk.event_bus;

import android.app.Activity;

import com.valderia.core.event_bus.SDKEventBusActivity;
import com.valderia.core.listener.SDKUIDismissListener;
import com.branelin.sdk.purchase.PaymentGuideInfo;

public class ShowPaymentGuidUIInfo extends SDKEventBusActivity {

    PaymentGuideInfo paymentGuideInfo;

    public ShowPaymentGuidUIInfo(Activity activity, PaymentGuideInfo paymentGuideInfo, SDKUIDismissListener l) {
        super(activity, l);
        this.paymentGuideInfo = paymentGuideInfo;
    }

    public PaymentGuideInfo getPaymentGuideInfo() {
        return paymentGuideInfo;
    }
}
