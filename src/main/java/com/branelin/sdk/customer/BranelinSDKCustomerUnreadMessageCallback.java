/*
 * What a game (or the SDK's own account screens) hears from customer service: the unread message
 * counts when the server reports some (keyed by message group, e.g. {"ticket":2}), that there are
 * none (onUnreadMessageNull), and that the player deleted the account from the customer page and
 * went back to sign-in (deleteAccountSuccess). Registered through
 * BranelinSDKCustomerManager.setCustomerUnreadMessageCallback.
 */
package com.branelin.sdk.customer;

import com.IPublic;

import java.util.Map;

public interface BranelinSDKCustomerUnreadMessageCallback extends IPublic {

    void onUnreadMessageUpdate(Map<String, Integer> unreadMessageInfos);

    void onUnreadMessageNull();

    void deleteAccountSuccess();
}
