/*
 * Stand-in for the YaYaWan SDK's YYWUserCallBack: login succeeded, failed or was cancelled, or the
 * user switched account.
 */
package com.yayawan.callback;

import com.yayawan.domain.YYWUser;

public interface YYWUserCallBack {
    void onLoginSuccess(YYWUser user, Object data);

    void onLoginFailed(String message, Object data);

    void onCancel();

    void onLogout(Object data);
}
