/*
 * App-level facts the SDK branches on: the application context, version, debuggable flag, main
 * process, the channel the package is released for (read from sdkinfo.res through
 * SDKConfigManager), whether optional store/ads SDKs are present, the CN SDK host and its backup,
 * and switching the UI language.
 *
 * Channel rules: a CN game has release_channel "cn"; the market group channels are those in
 * ConstData.MARKET_GROUP_CHANNELS; TapTap and Baidu channels carry that name in their distributor.
 * A URL is a CN SDK URL when it starts with the cn_sdk_host setting; its backup swaps that host for
 * cn_sdk_backup_host. Without those settings no URL counts as a CN SDK URL.
 */
package com.valderia.core.utils.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Process;

import com.valderia.core.config.GlobalContextHolder;
import com.valderia.core.config.SDKConfigManager;
import com.valderia.core.data.ConstData;
import com.valderia.core.utils.text.StringUtil;

import java.util.List;
import java.util.Locale;

public class AppUtils {

    /**
     * The application context: the one held by GlobalContextHolder, or else the running
     * Application found through ActivityThread (available before the SDK has been given a
     * context, e.g. in Application.onCreate).
     */
    public static Context getApp() {
        Context context = GlobalContextHolder.get();
        if (context != null) {
            return context;
        }
        try {
            Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            if (app instanceof Application) {
                GlobalContextHolder.holdContext((Application) app);
                return (Application) app;
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAppName(Context context) {
        try {
            ApplicationInfo info = context.getApplicationInfo();
            return String.valueOf(context.getPackageManager().getApplicationLabel(info));
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isDebugApp(Context context) {
        if (context == null) {
            return false;
        }
        try {
            return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * True when this process's name is the package name, or when the process list cannot be read.
     */
    public static boolean isMainProcess(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
            if (processes == null) {
                return true;
            }
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    return context.getPackageName().equals(info.processName);
                }
            }
        } catch (Exception ignored) {
        }
        return true;
    }

    /**
     * Finishes the activity's task and ends the process.
     */
    public static void forceCloseApp(Activity activity) {
        if (activity != null) {
            activity.finishAffinity();
        }
        Process.killProcess(Process.myPid());
    }

    public static boolean isWDGooglePackage(Context context) {
        return context != null && ConstData.WD_GOOGLE_PACKAGE_NAME.equals(context.getPackageName());
    }

    public static boolean isCNGame(Context context) {
        String releaseChannel = SDKConfigManager.getInstance().getStringConfig("release_channel", context);
        return "cn".equalsIgnoreCase(releaseChannel == null ? "" : releaseChannel.trim());
    }

    public static boolean isMarketGroupChannel() {
        Context context = getApp();
        if (context == null) {
            return false;
        }
        return ConstData.MARKET_GROUP_CHANNELS.contains(SDKConfigManager.getInstance().getFinalDistributor(context));
    }

    public static boolean isTapTapChannel(Context context) {
        return distributorContains(context, "taptap");
    }

    public static boolean isBaiduChannel(Context context) {
        return distributorContains(context, "baidu");
    }

    private static boolean distributorContains(Context context, String name) {
        if (context == null) {
            return false;
        }
        String distributor = SDKConfigManager.getInstance().getFinalDistributor(context);
        return distributor != null && distributor.toLowerCase(Locale.ROOT).contains(name);
    }

    /**
     * True when the app ships Google Play Billing.
     */
    public static boolean isSupportGooglePay() {
        return hasClass("com.android.billingclient.api.BillingClient");
    }

    /**
     * True when the app ships the Baidu OCPC action SDK.
     */
    public static boolean isSupportBaiduOcpcSDK() {
        return hasClass("com.baidu.mobads.action.BaiduAction");
    }

    private static boolean hasClass(String name) {
        try {
            Class.forName(name);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    public static boolean isCNSDKUrl(String url) {
        String host = cnSdkHost("cn_sdk_host");
        return url != null && !StringUtil.isBlank(host) && url.startsWith(host);
    }

    /**
     * The same URL on the backup host; unchanged when it is not a CN SDK URL or no backup is set.
     */
    public static String getBackUpCNSDKUrl(String url) {
        String backup = cnSdkHost("cn_sdk_backup_host");
        if (!isCNSDKUrl(url) || StringUtil.isBlank(backup)) {
            return url;
        }
        return backup + url.substring(cnSdkHost("cn_sdk_host").length());
    }

    private static String cnSdkHost(String key) {
        Context context = getApp();
        if (context == null) {
            return null;
        }
        return SDKConfigManager.getInstance().getStringConfig(key, context);
    }

    /**
     * Sets the given language ("en", "zh-CN", "pt_BR" ...) on the context's resources, so text
     * loaded afterwards comes in that language. A blank language changes nothing.
     */
    @SuppressWarnings("deprecation")
    public static void switchLanguage(Context context, String language) {
        if (context == null || StringUtil.isBlank(language)) {
            return;
        }
        String[] parts = language.trim().split("[-_]");
        Locale locale = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
