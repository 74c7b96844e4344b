/*
 * Builds the object that drives a permission request: a dialog action (two-window or three-window)
 * paired with a mutual wrapper that either forces the user to the settings page or does not. The
 * wrapper is returned, and the caller starts the request on it. The Context-only create takes both
 * choices from PermissionHelper, while the four-argument create takes them as flags.
 * createLoopMutual restarts a forced request after a system denial.
 */
package com.valderia.core.func.permission;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.valderia.core.func.permission.bridging.PermissionActionWithThreeWindow;
import com.valderia.core.func.permission.bridging.PermissionActionWithTwoWindow;
import com.valderia.core.func.permission.bridging.PermissionActionWithWindow;
import com.valderia.core.func.permission.bridging.mutual.BasePermissionMutual;
import com.valderia.core.func.permission.bridging.mutual.ForcePermissionMutual;
import com.valderia.core.func.permission.bridging.mutual.NonForcePermissionMutual;
import com.valderia.core.func.permission.inner.PermissionHelper;
import com.valderia.core.func.permission.inteface.IPermissionAction;
import com.valderia.core.utils.LogUtil;

public class PermissionFactory {
    public static final String TAG = "permission";

    /**
     * Clears each permission's refused mark first so an earlier refusal does not block this
     * request, then runs the manifest check and picks the window style; purposeBeans must be
     * non-null for the loop.
     */
    public static IPermissionAction create(Context context, PermissionPurposeBean[] purposeBeans) {
        for (PermissionPurposeBean purposeBean : purposeBeans) {
            PermissionHelper.setPermissionRefused(context, purposeBean.getPermissionName(), false);
        }
        PermissionHelper.checkPermissionInManifest(context, purposeBeans);
        PermissionActionWithWindow actionWithWindow;
        if (PermissionHelper.isWithTwoWindow(context)) {
            actionWithWindow = new PermissionActionWithTwoWindow();
        } else {
            actionWithWindow = new PermissionActionWithThreeWindow();
        }
        return doCreate(actionWithWindow, context, purposeBeans);
    }

    /**
     * Always two-window, and unlike create it leaves refused marks and the manifest check alone;
     * force mode still comes from PermissionHelper.isForce.
     */
    public static BasePermissionMutual createLoopMutual(Context context, PermissionPurposeBean[] purposeBeans) {
        return doCreate(new PermissionActionWithTwoWindow(), context, purposeBeans);
    }

    /**
     * The wrapper's constructor calls setMutual on the action, so the returned pair is already
     * linked.
     */
    public static BasePermissionMutual doCreate(IPermissionAction actionWithWindow, Context context, PermissionPurposeBean[] purposeBeans) {
        if (PermissionHelper.isForce(context)) {
            return new ForcePermissionMutual(actionWithWindow, purposeBeans);
        } else {
            return new NonForcePermissionMutual(actionWithWindow, purposeBeans);
        }
    }

    /**
     * The caller picks the window style and force mode directly; no manifest check is made on this
     * path.
     */
    public static BasePermissionMutual create(Context context, boolean isTwoWindow, boolean isForceGoToSetting, PermissionPurposeBean[] purposeBeans) {
        for (PermissionPurposeBean purposeBean : purposeBeans) {
            PermissionHelper.setPermissionRefused(context, purposeBean.getPermissionName(), false);
        }
        PermissionActionWithWindow actionWithWindow;
        if (isTwoWindow) {
            actionWithWindow = new PermissionActionWithTwoWindow();
        } else {
            actionWithWindow = new PermissionActionWithThreeWindow();
        }
        if (isForceGoToSetting) {
            return new ForcePermissionMutual(actionWithWindow, purposeBeans);
        } else {
            return new NonForcePermissionMutual(actionWithWindow, purposeBeans);
        }
    }

    /**
     * Returns the package's requested permissions, or null after logging when the package name is
     * not found.
     */
    public static String[] readPermissionFromManifest(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            return packageInfo.requestedPermissions;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(TAG, e.getMessage());
        }
        return null;
    }
}
