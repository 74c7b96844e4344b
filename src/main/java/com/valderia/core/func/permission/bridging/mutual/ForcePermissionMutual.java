/*
 * Mutual for force mode: the user is led on until the permissions are granted or the user refuses
 * in the SDK's dialog (a system denial repeats the request, and when the dialog can no longer be
 * shown the user is sent to the settings page). The linked window action reads the mode from this
 * type; showView hands the step to that action.
 */
package com.valderia.core.func.permission.bridging.mutual;

import android.content.Context;

import com.valderia.core.func.permission.PermissionPurposeBean;
import com.valderia.core.func.permission.inteface.IPermRequestCallBack;
import com.valderia.core.func.permission.inteface.IPermissionAction;

public class ForcePermissionMutual extends BasePermissionMutual {

    public ForcePermissionMutual(IPermissionAction permissionAction, PermissionPurposeBean[] purposeBeans) {
        super(permissionAction, purposeBeans);
    }

    @Override
    public void showView(Context context, IPermRequestCallBack callBack) {
        mPermissionAction.askPermission(context, callBack);
    }
}
