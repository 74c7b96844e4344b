/*
 * Event payload for showing the payment-method list. It passes the activity and dismiss listener
 * to its SDKEventBusActivity base. It carries the order ID, item details, candidate payment
 * methods and a PaymentListAction for the receiver to read.
 */
package com.branelin.sdk.event_bus;

import android.app.Activity;

import com.valderia.core.event_bus.SDKEventBusActivity;
import com.valderia.core.listener.SDKUIDismissListener;
import com.branelin.sdk.purchase.BranelinSDKPaymentItemDetails;
import com.branelin.sdk.purchase.BranelinSDKPaymentMethods;
import com.branelin.sdk.purchase.func.PaymentListManager;

import java.util.ArrayList;

public class ShowPayMethodListUIInfo extends SDKEventBusActivity {

    /**
     * These fields are package-private, so other classes in this package can read or reassign them
     * directly, bypassing the getters.
     */
    String sdkOrderId;
    ArrayList<BranelinSDKPaymentMethods> listBranelinSDKPaymentMethods;
    PaymentListManager.PaymentListAction action;
    BranelinSDKPaymentItemDetails details;

    public String getSdkOrderId() {
        return sdkOrderId;
    }

    public ArrayList<BranelinSDKPaymentMethods> getListBranelinSDKPaymentMethods() {
        return listBranelinSDKPaymentMethods;
    }

    public PaymentListManager.PaymentListAction getAction() {
        return action;
    }

    public BranelinSDKPaymentItemDetails getDetails() {
        return details;
    }

    public ShowPayMethodListUIInfo(Activity activity, BranelinSDKPaymentItemDetails details, String sdkOrderId, ArrayList<BranelinSDKPaymentMethods> listBranelinSDKPaymentMethods, PaymentListManager.PaymentListAction action, SDKUIDismissListener l) {
        super(activity, l);
        this.details = details;
        this.sdkOrderId = sdkOrderId;
        // The list reference is stored as passed, so later changes the caller makes to it show
        // through getListBranelinSDKPaymentMethods.
        this.listBranelinSDKPaymentMethods = listBranelinSDKPaymentMethods;
        this.action = action;
    }
}
