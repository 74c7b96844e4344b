/*
 * The three-window permission flow, counted by PermissionManager.sStepAtomicInteger (reset to 0
 * by each fresh ask):
 *   window 1 - the system permission prompt, asked at once;
 *   window 2 - after a denial, the SDK's purpose dialog (title and content from the purpose
 *              beans); allow asks the system again, refuse ends the flow;
 *   window 3 - after a second denial, force mode shows PermissionManager's settings dialog, and
 *              non-force mode ends the flow.
 * When the mutual's PermissionBean says the SDK window comes first, the flow starts at window 2.
 * A grant at any point ends the flow with onFinishPermissionAsk; an end without the permissions
 * calls onCancel when the callback is an IPermRequestCallBackExt, onFinishPermissionAsk otherwise.
 * The purpose dialog consumes every key and is not cancelable, so only its buttons close it.
 */
package com.valderia.core.func.permission.bridging;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.valderia.core.func.permission.PermissionPurposeBean;
import com.valderia.core.func.permission.bridging.mutual.ForcePermissionMutual;
import com.valderia.core.func.permission.info.PermissionBean;
import com.valderia.core.func.permission.inner.PermissionHelper;
import com.valderia.core.func.permission.inner.PermissionManager;
import com.valderia.core.func.permission.inteface.IPermRequestCallBack;
import com.valderia.core.func.permission.inteface.IPermRequestCallBackExt;
import com.valderia.core.func.permission.inteface.PermissionCallBack;
import com.valderia.core.utils.app.ResourceUtil;

import java.util.List;

public class PermissionActionWithThreeWindow extends PermissionActionWithWindow {

    @Override
    public void showView(final Context context, final IPermRequestCallBack callBack) {
        int step = PermissionManager.sStepAtomicInteger.incrementAndGet();
        PermissionBean bean = getMutual().getBean();
        int window = (bean != null && bean.isSdkWindowFirst()) ? step + 1 : step;
        if (window <= 1) {
            requestSystem(context, callBack);
        } else if (window == 2) {
            showPurposeDialog(context, callBack);
        } else if (getMutual() instanceof ForcePermissionMutual) {
            PermissionManager.goToSetting(context, getMutual(), callBack);
        } else {
            end(callBack);
        }
    }

    private void requestSystem(final Context context, final IPermRequestCallBack callBack) {
        PermissionManager.requestPermission((Activity) context, new PermissionCallBack() {
            @Override
            public void onGranted() {
                callBack.onFinishPermissionAsk();
            }

            @Override
            public void onDenied(List<String> deniedList) {
                showView(context, callBack);
            }
        }, getMutual().getPurposeBeans());
    }

    private void showPurposeDialog(final Context context, final IPermRequestCallBack callBack) {
        PermissionPurposeBean[] purposeBeans = getMutual().getPurposeBeans();
        String title = PermissionHelper.getTitle(context, purposeBeans);
        String content = PermissionHelper.getContent(context, purposeBeans);
        String allowText = ResourceUtil.getResourceString(context, "mobile_permission_allow");
        String cancelText = ResourceUtil.getResourceString(context, "mobile_permission_refuse");
        Dialog alertDialog = new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert)
                .setTitle(title)
                .setMessage(content)
                .setPositiveButton(allowText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestSystem(context, callBack);
                    }
                })
                .setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        end(callBack);
                    }
                })
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        return true;
                    }
                })
                .setCancelable(false)
                .create();
        alertDialog.show();
        PermissionHelper.fixXibanya(context, alertDialog);
    }

    private static void end(IPermRequestCallBack callBack) {
        if (callBack instanceof IPermRequestCallBackExt) {
            ((IPermRequestCallBackExt) callBack).onCancel();
        } else {
            callBack.onFinishPermissionAsk();
        }
    }
}
