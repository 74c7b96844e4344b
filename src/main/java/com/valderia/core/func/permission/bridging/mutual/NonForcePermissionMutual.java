/*
 * Mutual for non-force mode: the request is made once, and a denial ends the flow. The linked
 * window action reads the mode from this type; showView hands the step to that action.
 */
package com.valderia.core.func.permission.bridging.mutual;

import android.content.Context;

import com.valderia.core.func.permission.PermissionPurposeBean;
import com.valderia.core.func.permission.inteface.IPermRequestCallBack;
import com.valderia.core.func.permission.inteface.IPermissionAction;

public class NonForcePermissionMutual extends BasePermissionMutual {

    public NonForcePermissionMutual(IPermissionAction permissionAction, PermissionPurposeBean[] purposeBeans) {
        super(permissionAction, purposeBeans);
    }

    @Override
    public void showView(Context context, IPermRequestCallBack callBack) {
        mPermissionAction.askPermission(context, callBack);
    }
}
