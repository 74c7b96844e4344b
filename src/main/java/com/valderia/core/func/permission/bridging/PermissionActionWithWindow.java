/*
 * Base for the dialog actions: it holds the mutual that the mutual's constructor sets, and in
 * askPermission it either shows the subclass's view or falls back when PermissionHelper says the
 * UI cannot be shown.
 */
package com.valderia.core.func.permission.bridging;

import android.content.Context;

import com.valderia.core.func.permission.bridging.mutual.BasePermissionMutual;
import com.valderia.core.func.permission.bridging.mutual.ForcePermissionMutual;
import com.valderia.core.func.permission.inner.PermissionHelper;
import com.valderia.core.func.permission.inner.PermissionManager;
import com.valderia.core.func.permission.inteface.IPermRequestCallBack;
import com.valderia.core.func.permission.inteface.IPermRequestCallBackExt;
import com.valderia.core.func.permission.inteface.IPermissionAction;

public abstract class PermissionActionWithWindow implements IPermissionAction {
    private BasePermissionMutual mMutual;

    public BasePermissionMutual getMutual() {
        return mMutual;
    }
    @Override
    public void setMutual(BasePermissionMutual mutual) {
        this.mMutual = mutual;
    }

    @Override
    public void askPermission(Context context, final IPermRequestCallBack callBack) {
        // mMutual must be set first, or this throws NullPointerException.
        if (PermissionHelper.isUiCanShow(context, mMutual.getPurposeBeans())) {
            //系统Dialog展示维度
            showView(context, callBack);
        } else {
            // If the dialog cannot be shown, force mode sends the user to the settings page;
            // non-force ends at once with onCancel if available, else onFinishPermissionAsk.
            if (mMutual instanceof ForcePermissionMutual) {//强制引导跳设置页
                PermissionManager.goToSetting(context, getMutual(), callBack);
            } else {//不强制引导跳设置页直接finish
                if (callBack instanceof IPermRequestCallBackExt) {
                    ((IPermRequestCallBackExt) callBack).onCancel();
                } else {
                    callBack.onFinishPermissionAsk();
                }
            }
        }
    }

}
