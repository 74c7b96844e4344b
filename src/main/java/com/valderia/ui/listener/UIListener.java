/*
 * The game's listener for the SDK screens: every screen reports what it did through onCallBack,
 * with a type and a message (the login token as JSON for LoginSuccess, the linked account type for
 * LinkSuccessful, empty otherwise). BaseView keeps one in uiListener.
 */
package com.valderia.ui.listener;

public interface UIListener {

    void onCallBack(CallBackType callBackType, String msg);

    /**
     * What happened: a login from a screen, a logout (switch account, relogin, deleted account),
     * an account linked from the account center, the real-name results and the consent guide
     * agreed.
     */
    enum CallBackType {
        LoginSuccess,
        Logout,
        LinkSuccessful,
        Addiction,
        AddictionNormal,
        GuidAgree
    }
}
