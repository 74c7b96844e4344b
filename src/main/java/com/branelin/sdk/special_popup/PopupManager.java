/*
 * Singleton that decides whether to show each popup. The recharge limit popup appears only while
 * the current account has no stored answer; otherwise the listener runs at once, so the caller
 * continues either way. Reminder popups always show, with no listener.
 */
package com.branelin.sdk.special_popup;

import android.app.Activity;

import com.valderia.core.utils.io.PreferencesUtil;
import com.branelin.authcore.BranelinSDKAccessToken;

public class PopupManager {
    private PopupManager() {
    }

    public static PopupManager getInstance() {
        return Holder.instance;
    }

    public void showJPRechargeLimitPopup(Activity activity, BasePopup.OnDismissListener listener) {
        BranelinSDKAccessToken token = BranelinSDKAccessToken.currentAccessToken();
        String uid = token.getUid();
        String key = uid + "_isShowJPRechargeLimitPopup";
        if (!PreferencesUtil.containsKey(activity, key)) {
            // 还没填写出生年月日
            JPRechargeLimitPopup popup = new JPRechargeLimitPopup(activity, listener);
            popup.show();
        } else {
            // 已经填写出生年月日，直接调用回调
            listener.onDismiss();
        }
    }

    public void showRechargeLimitReminderPopup(Activity activity) {
        ReminderPopup popup = new ReminderPopup(activity, null);
        popup.show();
    }

    /**
     * The holder class loads on the first getInstance call, so the single instance is created
     * lazily and thread-safely.
     */
    private static class Holder {
        static PopupManager instance = new PopupManager();
    }
}
