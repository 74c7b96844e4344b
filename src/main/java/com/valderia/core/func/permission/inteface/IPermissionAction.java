/*
 * A step of the permission flow. The mutual (force or non-force wrapper) and the window action
 * both implement it: askPermission starts the flow, showView shows this step's window, and
 * setMutual links an action back to the mutual that owns it.
 */
package com.valderia.core.func.permission.inteface;

import android.content.Context;

import com.IPublic;
import com.valderia.core.func.permission.bridging.mutual.BasePermissionMutual;

public interface IPermissionAction extends IPublic {
    void askPermission(Context context, IPermRequestCallBack callBack);

    void showView(Context context, IPermRequestCallBack callBack);

    void setMutual(BasePermissionMutual mutual);
}
