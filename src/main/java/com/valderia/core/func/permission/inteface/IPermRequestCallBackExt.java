/*
 * A permission request callback that also hears about a refusal: onCancel replaces
 * onFinishPermissionAsk when the user refuses in the SDK's dialog or the request ends without the
 * permissions.
 */
package com.valderia.core.func.permission.inteface;

public interface IPermRequestCallBackExt extends IPermRequestCallBack {
    void onCancel();
}
