/*
 * Entry point for runtime permission requests and for the dialog that sends the user to system
 * settings. requestPermission returns at once when PermissionHelper.hasAllPermission passes.
 * Otherwise it finds or adds the tagged PermissionDelegateFragment and wraps the caller's
 * callback, so the fragment is removed after either outcome. goToSetting shows a dialog that
 * cannot be cancelled. Its positive button finishes at once when everything is granted; otherwise
 * it opens settings and registers an app-wide lifecycle listener that finishes on the first resume
 * with all permissions granted. A flag held by each listener keeps
 * that listener from reporting twice.
 */
package com.valderia.core.func.permission.inner;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.valderia.core.func.permission.PermissionPurposeBean;
import com.valderia.core.func.permission.bridging.mutual.BasePermissionMutual;
import com.valderia.core.func.permission.inteface.IPermRequestCallBack;
import com.valderia.core.func.permission.inteface.IPermRequestCallBackExt;
import com.valderia.core.func.permission.inteface.PermissionCallBack;
import com.valderia.core.func.permission.jump.IntentUtils;
import com.valderia.core.utils.app.ResourceUtil;
import com.valderia.core.utils.app.ThreadUtil;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 权限动态申请处理入口类
 */

public class PermissionManager {

    public static AtomicInteger sStepAtomicInteger = new AtomicInteger(0);
    /**
     * Lets repeated calls on one activity reuse the same delegate instead of adding another.
     */
    private static final String DELEGATE_FRAGMENT_TAG = "delegateFragment";
    /**
     * Shared by every goToSetting call; each call resets it before building its dialog.
     */
    private static boolean isCallBackHasRunned = false;


    private static PermissionDelegateFragment findDelegate(Activity activity) {
        PermissionDelegateFragment mslPermDelegateFragment = null;
        // A null or finishing activity gives null, and requestPermission then does nothing, so no
        // callback fires.
        if (activity != null && !activity.isFinishing()) {
            android.app.FragmentManager fm = activity.getFragmentManager();
            mslPermDelegateFragment = (PermissionDelegateFragment) fm.findFragmentByTag(DELEGATE_FRAGMENT_TAG);
            if (mslPermDelegateFragment == null) {
                mslPermDelegateFragment = new PermissionDelegateFragment();
                // The commit runs asynchronously, so the new fragment has no view yet; it queues
                // its work until onViewCreated. Allowing state loss avoids an exception after the
                // activity state has been saved.
                fm.beginTransaction()
                        .add(android.R.id.content, mslPermDelegateFragment, DELEGATE_FRAGMENT_TAG)
                        .commitAllowingStateLoss();
            }
        }
        return mslPermDelegateFragment;
    }


    private static void removePermissionDelegate(Activity activity, PermissionDelegateFragment delegate) {
        if (activity != null) {
            android.app.FragmentManager fm = activity.getFragmentManager();
            fm.beginTransaction().remove(delegate).commitAllowingStateLoss();
        }
    }


    public static void requestPermission(final Activity activity, final PermissionCallBack callBack, final PermissionPurposeBean[] permissionPurposeBeans) {
        // When everything is already granted or checks do not apply, onGranted fires synchronously
        // and no fragment is added.
        if(PermissionHelper.hasAllPermission(activity,permissionPurposeBeans)){
            callBack.onGranted();
            return;
        }
        PermissionDelegateFragment delegate = findDelegate(activity);
        if (delegate != null) {
            delegate.requestPermission(activity, new PermissionCallBack() {
                @Override
                public void onGranted() {
                    callBack.onGranted();
                    // The caller is told the outcome before the delegate is removed from the
                    // activity.
                    removePermissionDelegate(activity, delegate);
                }

                @Override
                public void onDenied(List<String> deniedList) {
                    callBack.onDenied(deniedList);
                    removePermissionDelegate(activity, delegate);
                }
            }, permissionPurposeBeans);
        }
    }

    public static void requestPermission(final Fragment fragment, final PermissionCallBack callBack, final PermissionPurposeBean[] permissionPurposeBeans) {
        // Uses the host activity; a detached fragment gives null and nothing happens.
        requestPermission(fragment.getActivity(), callBack, permissionPurposeBeans);
    }


    public static void goToSetting(final Context context, BasePermissionMutual mutual,final IPermRequestCallBack callBack) {
        isCallBackHasRunned = false;
        final PermissionPurposeBean[] permissionPurposeBeans = mutual.getPurposeBeans();
        String content = PermissionHelper.getContent(context,permissionPurposeBeans);
        // The message is the purpose list, then the settings hint after a CRLF.
        content += "\r\n" + ResourceUtil.getResourceString(context, "mobile_permission_setting_content");
        String title = PermissionHelper.getTitle(context,permissionPurposeBeans);
        String setting = ResourceUtil.getResourceString(context, "mobile_permission_setting_deauthorize");
        String cancel = ResourceUtil.getResourceString(context, "mobile_permission_setting_cancel");
        AlertDialog.Builder builder2 = new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert)
                .setTitle(title)
                .setMessage(content)
                .setPositiveButton(setting, null)
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Consumes every key, back included, so with setCancelable(false) the two
                        // buttons are the only way out.
                        return true;
                    }
                })
                .setCancelable(false);

        builder2.setNegativeButton(cancel, null);

        final AlertDialog dialog = builder2.create();
        dialog.show();
        // getButton returns the buttons only after show(), which is why the click handlers below
        // come after this.
        dialog.getWindow().getDecorView().bringToFront();
        // 让标题和内容支持多行显示
        PermissionHelper.fixXibanya(context, dialog);


        // Registered only when the user is sent to settings; every activity resume then rechecks
        // the permissions.
        final Application.ActivityLifecycleCallbacks listenter = new Application.ActivityLifecycleCallbacks() {
            private boolean hasRunned = false;

            @Override
            public void onActivityResumed(Activity activity) {

                // After one success, later resumes do nothing until the delayed unregister takes
                // effect.
                if(isCallBackHasRunned || hasRunned){
                    return;
                }
                boolean hasPermission = PermissionHelper.hasAllPermission(context, permissionPurposeBeans);
                if (hasPermission) {
                    dialog.dismiss();
                    callBack.onFinishPermissionAsk();

                    final Application.ActivityLifecycleCallbacks inner = this;
                    // Unregistration is posted to the main thread one second later, reaching the
                    // Application through the resumed activity.
                    ThreadUtil.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.getApplication().unregisterActivityLifecycleCallbacks(inner);
                        }
                    },1000);

                    isCallBackHasRunned = true;
                    hasRunned = true;
                }


            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        };
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // If the user granted everything elsewhere, finish without leaving the app.
                // Otherwise the listener is registered before settings open, so the resume on
                // return is seen; a repeated click replaces the earlier registration.
                boolean hasPermission = PermissionHelper.hasAllPermission(context, permissionPurposeBeans);
                if (hasPermission) {
                    dialog.dismiss();
                    callBack.onFinishPermissionAsk();
                }else{
                    Application application = ((Application)context.getApplicationContext());
                    application.unregisterActivityLifecycleCallbacks(listenter);
                    application.registerActivityLifecycleCallbacks(listenter);
                    IntentUtils.gotoPermissionSetting(context);
                }


            }
        });

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses, notifies, then also unregisters the listener in case settings were
                // opened earlier.
                dialog.dismiss();
                // Callbacks of the extended type get onCancel instead of onFinishPermissionAsk.
                if(callBack instanceof IPermRequestCallBackExt){
                    ((IPermRequestCallBackExt)callBack).onCancel();
                }else{
                    callBack.onFinishPermissionAsk();
                }
                ((Application)context.getApplicationContext()).unregisterActivityLifecycleCallbacks(listenter);

            }
        });
    }


}
