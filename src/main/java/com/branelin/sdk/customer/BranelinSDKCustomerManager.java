/*
 * Static entry point for the customer-service features, forwarding page launches to CSerManager.
 * Overloads without an orientation argument default to vertical. It also holds the current
 * CommonAccount as set by the caller. A shared list of unread-message callbacks is handed to
 * CSerLoopManager and CSerManager.
 */
package com.branelin.sdk.customer;

import android.content.Context;

import com.IPublic;
import com.branelin.sdk.login.account.CommonAccount;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BranelinSDKCustomerManager implements IPublic {
    /**
     * Orientation codes are passed through unchanged to CSerManager; vertical (1) is the default
     * used by the shorter overloads.
     */
    public static final int CUSTOMER_ORIENTATION_AUTO = 0;
    public static final int CUSTOMER_ORIENTATION_HORIZONTAL = 2;
    public static final int CUSTOMER_ORIENTATION_VERTICAL = 1;
    /**
     * Static and shared by all callers; every registration hands this whole list onward, not just
     * the newly added callback.
     */
    private static List<BranelinSDKCustomerUnreadMessageCallback> customerUnreadMessageCallbackList = new ArrayList<>();
    private static CommonAccount commonAccount;

    public static void setCommonAccount(CommonAccount commonAccount) {
        BranelinSDKCustomerManager.commonAccount = commonAccount;
    }

    public static CommonAccount getCommonAccount() {
        return commonAccount;
    }

    /**
     * This page always opens in vertical orientation, with no overload to change it.
     */
    public static void openDeleteAccountPage(Context context) {
        CSerManager.openDeleteAccountPage(context, CUSTOMER_ORIENTATION_VERTICAL);
    }

    public static void launchCustomer(Context context) {
        launchCustomer(context, CUSTOMER_ORIENTATION_VERTICAL);
    }

    public static void launchCustomer(Context context, int orientation) {
        CSerManager.launchCustomer(context, orientation);
    }
    
    public static void launchCustomerWithTransitPage(Context context, String areaId, String serverId, Map<String, String> groupIdAndName) {
        launchCustomerWithTransitPage(context, areaId, serverId, groupIdAndName, CUSTOMER_ORIENTATION_VERTICAL);
    }
    
    public static void launchCustomerWithTransitPage(Context context, String areaId, String serverId, Map<String, String> groupIdAndName, int orientation) {
        CSerManager.launchCustomerWithTransitPage(context, areaId, serverId, groupIdAndName, orientation);
    }
    
    public static void removeCustomerUnreadMessageCallback(BranelinSDKCustomerUnreadMessageCallback customerUnreadMessageCallback) {
        // Only this list is changed; no call to CSerLoopManager or CSerManager follows.
        // List.remove drops just the first matching entry.
        if (customerUnreadMessageCallback != null) customerUnreadMessageCallbackList.remove(customerUnreadMessageCallback);
    }
    
    /**
     * A null callback is ignored. Duplicates are not checked, so adding the same callback twice
     * stores it twice and needs two removals.
     */
    public static void setCustomerUnreadMessageCallback(BranelinSDKCustomerUnreadMessageCallback callback) {
        if (callback != null) {
            customerUnreadMessageCallbackList.add(callback);
            //注册一个获取未读消息数的回调
            CSerLoopManager.getInstance().setListener(customerUnreadMessageCallbackList);
            //注册未读消息数变化时候的回调
            CSerManager.setCallback(customerUnreadMessageCallbackList);
        }
    }
}
