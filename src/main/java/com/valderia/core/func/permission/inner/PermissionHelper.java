/*
 * Static helpers behind the permission flow. They decide whether runtime checks apply, test the
 * granted state, keep refusal flags in the sdk_game_info preferences file, build dialog title and
 * message text from purpose beans, and check manifest declarations. PermissionDelegateFragment
 * writes the refusal flags through setPermissionRefused and setHasRefused after each result;
 * isUiCanShow and isHasRefused read them back. getTitle and getContent supply the text for the
 * settings dialog in PermissionManager.goToSetting. sPermissionBean is a single static slot shared
 * across the process.
 */
package com.valderia.core.func.permission.inner;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.TextView;

import com.valderia.core.R;
import com.valderia.core.func.permission.PermissionPurposeBean;
import com.valderia.core.func.permission.info.PermissionBean;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.app.ResourceUtil;
import com.valderia.core.utils.io.PreferencesUtil;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import branelin.androidx.core.content.ContextCompat;

public class PermissionHelper {


    /**
     * Preferences file that holds the global refused flag and one refusal entry per permission,
     * keyed by the permission name itself.
     */
    public static String sfXmlName = "sdk_game_info";
    public static String cancel = "cancel";
    public static String retry = "retry";
    public static String setting = "setting";
    /**
     * Preference key of the global flag that records whether any request was ever refused.
     */
    public static String isHasRefused = "isHasRefused";
    public static PermissionBean sPermissionBean;


    /**
     * 只有在上下文的targetSdkVersion >= 23且运行系统apk版本大于等于23才需要走动态权限申请逻辑
     *
     * @param context 上下文
     * @return 是否需要动态权限检测
     */
    public static boolean isneedCheck(Context context) {
        // Both the app's target and the device must be at least API 23. Example: target 22 on an
        // API 30 device gives false, so hasAllPermission reports true without checking.
        return context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * 让AlertDialog的标题和内容支持多行显示
     *
     * @param context 上下文
     * @param dialog  AlertDialog
     */
    public static void fixXibanya(Context context, Dialog dialog) {
        // Reads the dialog's private mAlert controller by reflection and turns off single-line
        // mode on its message view, then its title view. Any failure is printed and stops at that
        // point, so a change already made stays. PermissionManager calls it after show().
        try {
            Field field = AlertDialog.class.getDeclaredField("mAlert");
            field.setAccessible(true);
            Object object = field.get(dialog);

            Field field3 = object.getClass().getDeclaredField("mMessageView");
            field3.setAccessible(true);
            TextView messageText = (TextView) field3.get(object);
            messageText.setSingleLine(false);

            Field field2 = object.getClass().getDeclaredField("mTitleView");
            field2.setAccessible(true);
            TextView titleText = (TextView) field2.get(object);
            titleText.setSingleLine(false);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 检测是否已拥有全部权限
     *
     * @param context      上下文
     * @param permRequests 待检测权限数组
     * @return 无需检测或全部已授权时返回true
     */
    public static boolean hasAllPermission(Context context, PermissionPurposeBean[] permRequests) {
        // When runtime checks do not apply, the answer is true without looking at the array; an
        // empty array also gives true.
        boolean isNeed = isneedCheck(context);
        if (isNeed) {
            for (PermissionPurposeBean res : permRequests) {
                // Only PERMISSION_DENIED counts as missing, and the first such permission ends the
                // loop with false.
                if (ContextCompat.checkSelfPermission(context, res.getPermissionName()) == PackageManager.PERMISSION_DENIED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 数组转换为字符串
     *
     * @param permissions
     */
    public static String array2String(String[] permissions) {
        // Null or empty input gives an empty string.
        if (permissions == null || permissions.length == 0) {
            return "";
        }
        StringBuilder result = new StringBuilder();
        // Names are joined with no separator, so {"a","b"} gives "ab"; the fragment uses the
        // result as a callback key.
        for (int i = 0; i < permissions.length; i++) {
            result.append(permissions[i]);
        }
        return result.toString();
    }

    public static boolean isHasRefused(Context context) {
        return PreferencesUtil.getBoolean(context, sfXmlName, isHasRefused, false);
    }

    public static void setHasRefused(Context context) {
        // Only ever writes true.
        PreferencesUtil.putBoolean(context, sfXmlName, isHasRefused, true);
    }

    public static boolean setPermissionRefused(Context context, String key, boolean isHasRefused) {
        // Returns whatever PreferencesUtil.putBoolean reports for the write.
        return PreferencesUtil.putBoolean(context, sfXmlName, key, isHasRefused);
    }

    public static boolean isPermissionRefused(Context context, String key) {
        return PreferencesUtil.getBoolean(context, sfXmlName, key, false);
    }

    public static boolean isUiCanShow(Context context, PermissionPurposeBean[] permRequests) {
        // Returns false as soon as one permission has a stored refusal flag, and true otherwise;
        // an empty array gives true.
        boolean uiCanShow = false;
        for (PermissionPurposeBean res : permRequests) {
            if (PermissionHelper.isPermissionRefused(context, res.getPermissionName())) {
                uiCanShow = true;
                break;
            }
        }
        return !uiCanShow;
    }


    /**
     * 检测权限是否在安卓清单文件中注册
     *
     * @param context
     * @param permRequests
     * @throws IllegalStateException
     */
    public static void checkPermissionInManifest(Context context, PermissionPurposeBean[] permRequests) {

        try {
            // A missing package is only printed. A bean absent from the declared permissions
            // throws IllegalStateException naming the uses-permission line to add, and the
            // remaining beans are not checked.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            List<String> declaredPermissions = Arrays.asList(packageInfo.requestedPermissions);

            LogUtil.i("declare permission name:" + declaredPermissions);

            for (PermissionPurposeBean res : permRequests) {
                if (!declaredPermissions.contains(res.getPermissionName()))
                    throw new IllegalStateException("Please declare <uses-permission android:name=\"" + res.getPermissionName() + "\"/> in AndroidManifest.xml");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static String getContent(Context context, PermissionPurposeBean[] permRequests) {
        // The message starts with the localized mobile_permission_for text and a CRLF, followed by
        // the purpose titles separated by commas.
        String forReason = ResourceUtil.getResourceString(context, "mobile_permission_for") + "\r\n";
        StringBuilder contentBuilder = new StringBuilder(forReason);
        for (PermissionPurposeBean bean : permRequests) {
            contentBuilder.append(bean.getPurposeTitle());
            contentBuilder.append(",");
        }
        // Removes the trailing comma, so titles A and B give the prefix, CRLF, then "A,B".
        contentBuilder.deleteCharAt(contentBuilder.length() - 1);
        return contentBuilder.toString();
    }

    public static String getTitle(Context context, PermissionPurposeBean[] permRequests) {
        StringBuilder titleBuilder = new StringBuilder();
        for (PermissionPurposeBean bean : permRequests) {
            // Permissions missing from the switch keep the unknown label; a null name throws from
            // the String switch.
            int id = R.string.mobile_permission_unknown;
            switch (bean.getPermissionName()) {
                case Manifest.permission.READ_CALENDAR:
                    id = R.string.mobile_permission_read_calendar;
                    break;
                case Manifest.permission.WRITE_CALENDAR:
                    id = R.string.mobile_permission_write_calendar;
                    break;
                case Manifest.permission.CAMERA:
                    id = R.string.mobile_permission_camera;
                    break;

                case Manifest.permission.READ_CONTACTS:
                    id = R.string.mobile_permission_read_contacts;
                    break;
                case Manifest.permission.WRITE_CONTACTS:
                    id = R.string.mobile_permission_write_contacts;
                    break;
                case Manifest.permission.GET_ACCOUNTS:
                    id = R.string.mobile_permission_get_accounts;
                    break;

                case Manifest.permission.ACCESS_FINE_LOCATION:
                    id = R.string.mobile_permission_access_fine_location;
                    break;
                case Manifest.permission.ACCESS_COARSE_LOCATION:
                    id = R.string.mobile_permission_access_coarse_location;
                    break;

                case Manifest.permission.READ_PHONE_STATE:
                    id = R.string.mobile_permission_phone_status;
                    break;
                case Manifest.permission.CALL_PHONE:
                    id = R.string.mobile_permission_call_phone;
                    break;

                case Manifest.permission.BODY_SENSORS:
                    id = R.string.mobile_permission_body_sensors;
                    break;

                case Manifest.permission.SEND_SMS:
                    id = R.string.mobile_permission_send_sms;
                    break;
                case Manifest.permission.RECEIVE_SMS:
                    id = R.string.mobile_permission_receive_sms;
                    break;
                case Manifest.permission.READ_SMS:
                    id = R.string.mobile_permission_read_sms;
                    break;

                case Manifest.permission.READ_EXTERNAL_STORAGE:
                    id = R.string.mobile_permission_read_storage;
                    break;
                case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                    id = R.string.mobile_permission_write_storage;
                    break;
            }

            titleBuilder.append(context.getResources().getString(id));
            titleBuilder.append(",");
        }
        // Drops the last comma. An empty array makes this deleteCharAt(-1), which throws
        // StringIndexOutOfBoundsException, so at least one bean is needed.
        titleBuilder.deleteCharAt(titleBuilder.length() - 1);
        // The comma-joined labels become the format argument of the mobile_permission_title
        // string.
        return context.getResources().getString(R.string.mobile_permission_title, titleBuilder.toString());
    }


    public static PermissionBean getPermissionBean() {
        return sPermissionBean;
    }

    public static void setPermissionBean(PermissionBean permissionBean) {
        sPermissionBean = permissionBean;
    }


    /**
     * Ignores context and always returns true.
     */
    public static boolean isForce(Context context) {
        return true;
    }



    /**
     * Ignores context and always returns false.
     */
    public static boolean isWithTwoWindow(Context context) {
        return false;
    }

}
