/*
 * Shows the app's own explanatory dialog before the system permission prompt, with title and
 * content built from the mutual's purpose beans. Tapping allow asks PermissionManager to request
 * the permissions from the Activity. A tap on refuse, or a denial in non-force mode, ends the flow
 * through the callback: onCancel when the callback is an IPermRequestCallBackExt,
 * onFinishPermissionAsk otherwise. In force mode a system denial starts a new two-window mutual
 * whose loopRequestPermission shows this dialog again. This repeats until every permission is
 * granted or the user taps refuse. Both dialogs consume every key and are not cancelable, so they
 * close only through their buttons.
 */
package com.valderia.core.func.permission.bridging;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.valderia.core.func.permission.PermissionFactory;
import com.valderia.core.func.permission.PermissionPurposeBean;
import com.valderia.core.func.permission.bridging.mutual.BasePermissionMutual;
import com.valderia.core.func.permission.bridging.mutual.ForcePermissionMutual;
import com.valderia.core.func.permission.inner.PermissionHelper;
import com.valderia.core.func.permission.inner.PermissionManager;
import com.valderia.core.func.permission.inteface.IPermRequestCallBack;
import com.valderia.core.func.permission.inteface.IPermRequestCallBackExt;
import com.valderia.core.func.permission.inteface.PermissionCallBack;
import com.valderia.core.utils.app.ResourceUtil;

import java.util.List;

public class PermissionActionWithTwoWindow extends PermissionActionWithWindow {
    @Override
    public void showView(final Context context, final IPermRequestCallBack callBack) {
        // Decided from the mutual's type, so setMutual must already have run; the
        // BasePermissionMutual constructor does this.
        final boolean isForce = getMutual() instanceof ForcePermissionMutual;

        PermissionPurposeBean[] purposeBeans = getMutual().getPurposeBeans();
        String title = PermissionHelper.getTitle(context , purposeBeans);
        String content = PermissionHelper.getContent(context , purposeBeans);
        String allowText = ResourceUtil.getResourceString(context, "mobile_permission_allow");
        String cancelText = ResourceUtil.getResourceString(context , "mobile_permission_refuse");

        // The two branches differ only in what follows a system denial: force loops, non-force
        // reports back.
        if (isForce) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert);
            builder.setTitle(title)
                    .setMessage(content)
                    .setPositiveButton(allowText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The cast requires context to be an Activity; any other Context type
                            // throws ClassCastException here.
                            PermissionManager.requestPermission((Activity) context, new PermissionCallBack() {
                                @Override
                                public void onGranted() {
                                    callBack.onFinishPermissionAsk();
                                }

                                @Override
                                public void onDenied(List<String> deniedList) {//再次循环拉起权限申请,直到用户同意为止
                                    // A fresh mutual goes through loopRequestPermission, which
                                    // skips askPermission's one-second guard and does not reset
                                    // the step counter, so the repeat dialog always appears unless
                                    // everything is already granted.
                                    BasePermissionMutual mutual = PermissionFactory.createLoopMutual(context, getMutual().getPurposeBeans());
                                    mutual.loopRequestPermission(context , callBack);
                                }
                            }, getMutual().getPurposeBeans());

                        }
                    })
                    .setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            // Returning true consumes every key event, including Back, so keys
                            // cannot close the dialog.
                            return true;
                        }
                    })
                    .setCancelable(false);
            builder.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Refusing in force mode does not open settings; it ends the flow the same way
                    // the non-force branch does.
                    if (callBack instanceof IPermRequestCallBackExt) {
                        ((IPermRequestCallBackExt) callBack).onCancel();
                    } else {
                        callBack.onFinishPermissionAsk();
                    }
                }
            });
            Dialog alertDialog = builder.create();
            alertDialog.show();
            // Applied after show() so it acts on the dialog that is actually displayed.
            PermissionHelper.fixXibanya(context, alertDialog);
        } else {
            Dialog alertDialog = new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert)
                    .setTitle(title)
                    .setMessage(content)
                    .setPositiveButton(allowText, new DialogInterface.OnClickListener() {//确定
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            PermissionManager.requestPermission((Activity) context, new PermissionCallBack() {
                                @Override
                                public void onGranted() {
                                    callBack.onFinishPermissionAsk();
                                }

                                @Override
                                public void onDenied(List<String> deniedList) {
                                    // In non-force mode a denial ends the flow at once, with no
                                    // second attempt.
                                    if (callBack instanceof IPermRequestCallBackExt) {
                                        ((IPermRequestCallBackExt) callBack).onCancel();
                                    } else {
                                        callBack.onFinishPermissionAsk();
                                    }
                                }
                            }, getMutual().getPurposeBeans());

                        }
                    })
                    .setNegativeButton(cancelText, new DialogInterface.OnClickListener() {//取消
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (callBack instanceof IPermRequestCallBackExt) {
                                ((IPermRequestCallBackExt) callBack).onCancel();
                            } else {
                                callBack.onFinishPermissionAsk();
                            }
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
    }
}
