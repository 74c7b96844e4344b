/*
 * Package helpers: this app's version code, whether a package is installed, and opening a store
 * or download URL (in the given store package when it is installed).
 */
package com.valderia.core.utils.app;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.text.StringUtil;

public class PackageUtil {

    public static int getAppVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        if (context == null || StringUtil.isBlank(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the URL for viewing; when packageName is installed the intent goes to that app (for
     * example a store app), otherwise to whatever handles the URL.
     */
    public static void startAppWithUrl(Context context, String url, String packageName) {
        if (context == null || StringUtil.isBlank(url)) {
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (isPackageInstalled(context, packageName)) {
                intent.setPackage(packageName);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtil.e("PackageUtil", "startAppWithUrl error:" + e);
        }
    }
}
