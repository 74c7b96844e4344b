/*
 * Listener of the oversea account center: an account linked from it, the account switched or
 * deleted from it, and the customer-service unread state changing while it is known.
 */
package com.valderia.ui.listener;

import com.branelin.authcore.BranelinSDKAccountType;

public interface AccentCenterViewListener {

    void linkSuccessful(BranelinSDKAccountType accountType);

    void switchSuccessful();

    void deleteSuccessful();

    void onUnreadMessageUpdate();

    void onUnreadMessageNull();
}
