/*
 * Stand-in for the vivo union SDK's VivoAccountCallback: login (nickname, open id, auth token),
 * logout and login cancel.
 */
package com.vivo.unionsdk.open;

public interface VivoAccountCallback {
    void onVivoAccountLogin(String nickname, String openid, String authToken);

    void onVivoAccountLogout(int result);

    void onVivoAccountLoginCancel();
}
