/*
 * Singleton that turns the server's check response into announcement and update dialogs.
 * checkUpdate parses the update_info, update_info_v2, inactive_update_info_v2 and wallet_config
 * sections into fields and starts or stops the close timer through AnnouncementTimerManager. It
 * then tries the v2 flow before the v1 flow and reports through AnnouncementCheckCallback whether
 * a refresh is needed. Dialogs are not built here: an event carrying ShowUIV1Info or ShowUIV2Info
 * is posted on EventBus, and the receiver hands back the created AnnouncementUI through a create
 * listener. onActivityResume and checkUpdateForGame act on whatever info the last checkUpdate left
 * behind.
 */
package com.valderia.announcement.inner;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.view.View;

import org.greenrobot.eventbus.EventBus;
import com.valderia.announcement.event_bus.OnAnnouncementUICreateListener;
import com.valderia.announcement.event_bus.OnAnnouncementUIDismissListener;
import com.valderia.announcement.event_bus.ShowUIV1Info;
import com.valderia.announcement.event_bus.ShowUIV2Info;
import com.valderia.announcement.service.AnnouncementTimerInfo;
import com.valderia.announcement.service.AnnouncementTimerManager;
import com.valderia.core.event_bus.SDKEventBusMsgInfo;
import com.valderia.core.func.analysis.JMData;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.app.AppUtils;
import com.valderia.core.utils.app.PackageUtil;
import com.valderia.core.utils.app.StorageUtil;
import com.valderia.core.utils.io.PreferencesUtil;
import com.branelin.sdk.event_bus.AnnouncementCheckCallback;
import com.branelin.sdk.event_bus.SubSDKEventBusMsgType;
import com.branelin.sdk.service.TapTapManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AnnouncementDelegate {
    public static final String TAG = "update";
    /**
     * Filled by the create listener in ClickToOpen once the v1 dialog exists; it stays null until
     * then.
     */
    AnnouncementUI apkUpdateUIHelper;
    /**
     * Filled by the create listeners in ClickToOpenV2 and ClickToNormal; checkUpdate removes this
     * dialog at the start of every later check.
     */
    AnnouncementUI apkUpdateUIHelperV2;

    private ExtraAnnouncementInfo extraApkInfo;

    /**
     * Unlike the v2 fields, this is not cleared on each check, so v1 info from an earlier response
     * stays when a later response has no update_info.
     */
    private AnnouncementInfo updateInfo;
    private AnnouncementInfoV2 updateInfoV2;
    /**
     * Set only when the response has inactive_update_info_v2 but no update_info_v2; it is used
     * only to start the timer.
     */
    private AnnouncementInfoV2 inActiveUpdateInfoV2;

    private AnnouncementDelegate() {
    }

    /**
     * The JVM loads Holder, and so creates the instance, only on the first getInstance call; class
     * initialization makes that creation thread-safe.
     */
    private static class Holder {
        static AnnouncementDelegate instance = new AnnouncementDelegate();
    }

    public static AnnouncementDelegate getInstance() {
        return AnnouncementDelegate.Holder.instance;
    }

    /**
     * v2 info takes priority over v1 info; when the last check left neither, no resume event is
     * posted.
     */
    public void onActivityResume(Context context) {
        if (null != updateInfoV2) {
            LogUtil.d("ApkUpdateUIHelperV2---onActivityResume");
            EventBus.getDefault().post(new SDKEventBusMsgInfo(SubSDKEventBusMsgType.RESUME_UPDATE_UI_V2, context));
        } else if (null != updateInfo) {
            LogUtil.d("ApkUpdateUIHelper---onActivityResume");
            EventBus.getDefault().post(new SDKEventBusMsgInfo(SubSDKEventBusMsgType.RESUME_UPDATE_UI_V1, context));
        }
    }

    /**
     * @param jsonData 服务器返回的更新信息
     */
    public void checkUpdate(Context context, String jsonData, AnnouncementCheckCallback checkCallback) {
        // 先取消所有已经存在的公告或更新
        if (apkUpdateUIHelperV2 != null) {
            // A v2 dialog still on screen when a new check arrives is about to be closed without
            // any user action, so notice_auto_close is reported with its type and, when present,
            // its update method.
            if (apkUpdateUIHelperV2.isShow() && updateInfoV2 != null) {
                // 自动消失的，需要上报
                Map<String, String> data = new HashMap<>();
                data.put("type", updateInfoV2.getType());
                if (updateInfoV2.getUpdateInfo() != null) {
                    data.put("method", updateInfoV2.getUpdateInfo().getMethod());
                }
                JMData.onEvent("notice_auto_close", data);
            }
            apkUpdateUIHelperV2.remove();
        }
        // Initialised before any startUpdateTimer or stopUpdateTimer call below.
        AnnouncementTimerManager.getInstance().init(context);
        LogUtil.d(TAG, "testLogCheckUpdate:" + jsonData);
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            // optJSONObject yields null for a key that is missing or not an object, so every
            // section of the response is optional.
            JSONObject update_info = jsonObject.optJSONObject("update_info");
            JSONObject wallet_config = jsonObject.optJSONObject("wallet_config");
            if (null != wallet_config) {
                extraApkInfo = ExtraAnnouncementInfo.parse(wallet_config.toString());
            }
            if (null != update_info) {
                updateInfo = AnnouncementInfo.parse(update_info.toString());
            }
            JSONObject update_info_v2 = jsonObject.optJSONObject("update_info_v2");
            JSONObject inactive_update_info_v2 = jsonObject.optJSONObject("inactive_update_info_v2");

            // Both v2 fields are reset on every call, so v2 info from a previous response never
            // survives into this one.
            updateInfoV2 = null;
            inActiveUpdateInfoV2 = null;
            if (null != update_info_v2) {
                updateInfoV2 = AnnouncementInfoV2.parse(update_info_v2.toString());
                if (updateInfoV2 != null) {
                    // A display module other than "SDK" keeps the info for checkUpdateForGame and
                    // onActivityResume. The callback hears onAnnouncementUnRefresh and the method
                    // returns before the display step, so no dialog is shown.
                    if (!updateInfoV2.getDisplayModule().equals("SDK")) {//不是SDK的只保存，不展示
                        if (null != checkCallback) {
                            checkCallback.onAnnouncementUnRefresh();
                        }
                        return;
                    }

                    // 计时器
                    AnnouncementInfoV2.OpenOrCloseTimeConfig closeTimeConfig = updateInfoV2.getCloseTimeConfig();
                    // The timer runs only when a close-time config exists with enable equal to 1;
                    // otherwise any timer still running from an earlier check is stopped.
                    if (closeTimeConfig != null && closeTimeConfig.getEnable() == 1) {
                        AnnouncementTimerManager.getInstance().startUpdateTimer(new AnnouncementTimerInfo(updateInfoV2, null, checkCallback));
                    } else {
                        AnnouncementTimerManager.getInstance().stopUpdateTimer();
                    }
                }
            } else if (null != inactive_update_info_v2) {
                // Read only when update_info_v2 is absent. With display module "SDK", the timer
                // always starts, with no callback attached.
                inActiveUpdateInfoV2 = AnnouncementInfoV2.parse(inactive_update_info_v2.toString());
                if (inActiveUpdateInfoV2 != null) {
                    if (inActiveUpdateInfoV2.getDisplayModule().equals("SDK")) {//不是SDK的只保存，不展示
                        // 计时器
                        AnnouncementTimerManager.getInstance().startUpdateTimer(new AnnouncementTimerInfo(null, inActiveUpdateInfoV2, null));
                    }
                }
            } else {
                AnnouncementTimerManager.getInstance().stopUpdateTimer();
            }
        } catch (Exception e) {
            // A parse failure is only logged, and the display step still runs on whatever fields
            // were set before it. For example, update_info parsed earlier can still produce a v1
            // dialog.
            LogUtil.e(TAG, "parse_update_info_from_json_fail:" + e);
        }

        // v2 is tried first and v1 only when no v2 info exists; a true result means the callback
        // was already notified. When neither kind is present, or the context is null, the callback
        // gets onAnnouncementUnRefresh below.
        if (context != null) {
            if (!checkUpdateV2Internal(context, checkCallback)) {
                if (checkUpdateInternal(context, checkCallback)) {
                    return;
                }
            } else {
                return;
            }
        }
        if (null != checkCallback) {
            checkCallback.onAnnouncementUnRefresh();
        }
    }

    /**
     * Shows the v2 info stored by the last checkUpdate only when its display module is "GAME".
     * With no v2 info or a different module, the callback hears onAnnouncementNeedToRefresh and
     * nothing is shown.
     */
    public void checkUpdateForGame(Context context, AnnouncementCheckCallback checkCallback) {
        LogUtil.d(TAG, "testLogCheckUpdateForGame");

        try {
            if (null == updateInfoV2 || !updateInfoV2.getDisplayModule().equals("GAME")) {
                if (null != checkCallback) {
                    checkCallback.onAnnouncementNeedToRefresh();
                }
                return;
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "parse_update_info_from_json_fail:" + e);
        }
        if (context != null && checkUpdateV2Internal(context, checkCallback)) {
            return;
        }
        if (null != checkCallback) {
            checkCallback.onAnnouncementUnRefresh();
        }
    }

    /**
     * Returns true whenever v1 info exists, which means the callback has been notified; false
     * leaves notification to the caller. Only the "SHOP" method shows a dialog:
     * onAnnouncementNeedToRefresh fires right after posting it, and onAnnouncementUnRefresh fires
     * later when cancel is clicked. "DOWNLOAD" and any other method report onAnnouncementUnRefresh
     * at once.
     */
    private boolean checkUpdateInternal(Context context, AnnouncementCheckCallback checkCallback) {
        if (updateInfo != null) {
            LogUtil.d(TAG, "checkUpdateInternal:" + updateInfo);
            if ("DOWNLOAD".equals(updateInfo.getMethod())) {
                if (null != checkCallback) {
                    checkCallback.onAnnouncementUnRefresh();
                }
            } else if ("SHOP".equals(updateInfo.getMethod())) {
                ClickToOpen(context, updateInfo, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != checkCallback) {
                            checkCallback.onAnnouncementUnRefresh();
                        }
                    }
                });
                if (null != checkCallback) {
                    checkCallback.onAnnouncementNeedToRefresh();
                }
            } else {
                if (null != checkCallback) {
                    checkCallback.onAnnouncementUnRefresh();
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Same contract as checkUpdateInternal. Type "NORMAL" posts a dialog whose buttons both stop
     * the timer and report onAnnouncementUnRefresh, and no onAnnouncementNeedToRefresh is sent for
     * it. Every other type is routed by its update method.
     */
    private boolean checkUpdateV2Internal(Context context, AnnouncementCheckCallback checkCallback) {
        if (updateInfoV2 != null) {
            LogUtil.d(TAG, "checkUpdateV2Internal:" + updateInfoV2);
            if (updateInfoV2.getType().equals("NORMAL")) {
                ClickToNormal(context, updateInfoV2, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnnouncementTimerManager.getInstance().stopUpdateTimer();

                        if (null != checkCallback) {
                            checkCallback.onAnnouncementUnRefresh();
                        }
                    }
                });
            } else {
                // Types other than NORMAL need a non-null getUpdateInfo here.
                if ("DOWNLOAD".equals(updateInfoV2.getUpdateInfo().getMethod())) {
                    if (null != checkCallback) {
                        checkCallback.onAnnouncementUnRefresh();
                    }
                } else if ("SHOP".equals(updateInfoV2.getUpdateInfo().getMethod())) {
                    ClickToOpenV2(context, updateInfoV2, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AnnouncementTimerManager.getInstance().stopUpdateTimer();

                            if (null != checkCallback) {
                                checkCallback.onAnnouncementUnRefresh();
                            }
                        }
                    });
                    if (null != checkCallback) {
                        checkCallback.onAnnouncementNeedToRefresh();
                    }
                } else {
                    if (null != checkCallback) {
                        checkCallback.onAnnouncementUnRefresh();
                    }
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Posts a v1 dialog whose action button opens the shop URL and package name taken from the
     * info's shop_info.
     */
    private void ClickToOpen(final Context context, final AnnouncementInfo apkUpdateInfo, View.OnClickListener cancelListener) {
        LogUtil.d(TAG, "testLogClickToOpen");

        View.OnClickListener openListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PackageUtil.startAppWithUrl(context, apkUpdateInfo.getShop_info().getUrl(), apkUpdateInfo.getShop_info().getPackage_name());
            }
        };

        EventBus.getDefault().post(new SDKEventBusMsgInfo(SubSDKEventBusMsgType.SHOW_APK_UPDATE_UI_V1, new ShowUIV1Info(context, apkUpdateInfo, openListener, cancelListener, new OnAnnouncementUICreateListener() {
            @Override
            public void onCreate(AnnouncementUI apkUpdateUIHelper) {
                AnnouncementDelegate.this.apkUpdateUIHelper = apkUpdateUIHelper;
            }
        })));

    }

    /**
     * The handler of UPDATE_CHECK_EXTRA_APK (a linkage client that is not installed). Builds a v2
     * info from wallet_config, with type fixed to "UPDATE" and display module fixed to
     * "GAME", copying the shop info and the download file list. For "SHOP", display method
     * "HIDEUI" opens the store directly without a dialog; any other display method shows a store
     * dialog whose cancel only logs. Returns true whenever wallet info exists, including the
     * "DOWNLOAD" case, which does nothing here.
     */
    public boolean checkExtraApkInternal(Context context) {
        if (extraApkInfo != null) {
            LogUtil.d(TAG, "checkExtraApkInternal:" + extraApkInfo);
            boolean hideUi = extraApkInfo.getDisplayMethod().equals("HIDEUI");
            // 用wallet_config构造update_info_v2
            AnnouncementInfoV2 apkUpdateInfoV2 = new AnnouncementInfoV2();
            apkUpdateInfoV2.setBtnTitle(extraApkInfo.getBtnTitle());
            apkUpdateInfoV2.setContent(extraApkInfo.getContent());
            apkUpdateInfoV2.setDisplayMethod(extraApkInfo.getDisplayMethod());
            apkUpdateInfoV2.setImageUrl(extraApkInfo.getImageUrl());
            apkUpdateInfoV2.setCancelable(extraApkInfo.getCancelable());
            apkUpdateInfoV2.setWebUrl(extraApkInfo.getWebUrl());
            apkUpdateInfoV2.setType("UPDATE");
            apkUpdateInfoV2.setDisplayModule("GAME");
            apkUpdateInfoV2.setTitle(extraApkInfo.getTitle());
            AnnouncementInfoV2.UpdateInfo updateInfoBean = new AnnouncementInfoV2.UpdateInfo();
            updateInfoBean.setMethod(extraApkInfo.getUpdateInfo().getMethod());
            AnnouncementInfoV2.ShopInfo shopInfo = new AnnouncementInfoV2.ShopInfo();
            shopInfo.setPackage_name(extraApkInfo.getUpdateInfo().getShopInfo().package_name);
            shopInfo.setType(extraApkInfo.getUpdateInfo().getShopInfo().type);
            shopInfo.setUrl(extraApkInfo.getUpdateInfo().getShopInfo().url);
            updateInfoBean.setShopInfo(shopInfo);
            List<AnnouncementInfoV2.DownloadFileBean> download_files = new ArrayList<>();
            // The wallet config's download file list must be non-null, or this loop throws.
            for (ExtraAnnouncementInfo.DownloadFileBean downloadFileBean : extraApkInfo.getUpdateInfo().getDownload_files()) {
                AnnouncementInfoV2.DownloadFileBean downloadFileBean2 = new AnnouncementInfoV2.DownloadFileBean();
                downloadFileBean2.setMd5(downloadFileBean.getMd5());
                downloadFileBean2.setType(downloadFileBean.getType());
                downloadFileBean2.setUrl(downloadFileBean.getUrl());
                download_files.add(downloadFileBean2);
            }
            updateInfoBean.setDownload_files(download_files);
            apkUpdateInfoV2.setUpdateInfo(updateInfoBean);
            if ("DOWNLOAD".equals(extraApkInfo.getUpdateInfo().getMethod())) {

            } else if ("SHOP".equals(extraApkInfo.getUpdateInfo().getMethod())) {
                if (hideUi) {
                    ClickToOpenV2Direct(context, apkUpdateInfoV2);
                } else {
                    ClickToOpenV2(context, apkUpdateInfoV2, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LogUtil.e(TAG, "checkExtraApkInternal---shop cancel");
                        }
                    });
                }
            } else {
                LogUtil.e(TAG, "checkExtraApkInternal---method no match");
            }
            return true;
        }
        return false;
    }

    /**
     * The action button first caches the update method under cache_update_method and reports
     * notice_click_confirm, and only then leaves for the store. Both buttons come from the caller
     * only through cancelListener; the action listener is built here.
     */
    private void ClickToOpenV2(final Context context, final AnnouncementInfoV2 apkUpdateInfoV2, View.OnClickListener cancelListener) {
        LogUtil.d(TAG, "testLogClickToOpenV2");

        View.OnClickListener openListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 公告触发某种行为时，缓存更新类型
                PreferencesUtil.putString(context, "cache_update_method", apkUpdateInfoV2.getUpdateInfo().getMethod());

                JMData.onEvent("notice_click_confirm", new HashMap<String, String>() {
                    {
                        put("type", apkUpdateInfoV2.getType());
                        put("method", apkUpdateInfoV2.getUpdateInfo().getMethod());
                    }
                });

                // 特殊处理TapTap渠道
                if ("taptap".equals(apkUpdateInfoV2.getUpdateInfo().getShopInfo().getType()) && AppUtils.isTapTapChannel(context)) {
                    TapTapManager.goToUpdatePage((Activity) context);
                } else {
                    PackageUtil.startAppWithUrl(context, apkUpdateInfoV2.getUpdateInfo().getShopInfo().getUrl(), apkUpdateInfoV2.getUpdateInfo().getShopInfo().getPackage_name());
                }
            }
        };

        EventBus.getDefault().post(new SDKEventBusMsgInfo(SubSDKEventBusMsgType.SHOW_APK_UPDATE_UI_V2, new ShowUIV2Info(context, apkUpdateInfoV2, openListener, cancelListener, new OnAnnouncementUICreateListener() {
            @Override
            public void onCreate(AnnouncementUI apkUpdateUIHelperV2) {
                AnnouncementDelegate.this.apkUpdateUIHelperV2 = apkUpdateUIHelperV2;
            }
        })));
    }

    private void ClickToOpenV2Direct(final Context context, final AnnouncementInfoV2 apkUpdateInfoV2) {
        LogUtil.d(TAG, "testLogClickToOpenV2Direct");
        PackageUtil.startAppWithUrl(context, apkUpdateInfoV2.getUpdateInfo().getShopInfo().getUrl(), apkUpdateInfoV2.getUpdateInfo().getShopInfo().getPackage_name());
    }

    /**
     * The action listener simply delegates to cancelListener, so both buttons of a NORMAL notice
     * end the same way.
     */
    private void ClickToNormal(final Context context, final AnnouncementInfoV2 apkUpdateInfoV2, final View.OnClickListener cancelListener) {
        View.OnClickListener openListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelListener.onClick(v);
            }
        };

        EventBus.getDefault().post(new SDKEventBusMsgInfo(SubSDKEventBusMsgType.SHOW_APK_UPDATE_UI_V2, new ShowUIV2Info(context, apkUpdateInfoV2, openListener, cancelListener, new OnAnnouncementUICreateListener() {
            @Override
            public void onCreate(AnnouncementUI apkUpdateUIHelperV2) {
                AnnouncementDelegate.this.apkUpdateUIHelperV2 = apkUpdateUIHelperV2;
            }
        })));

        // Reads the field that the create listener above fills in, so it must be non-null by this
        // line.
        apkUpdateUIHelperV2.setUIDismissListener(new OnAnnouncementUIDismissListener() {
            @Override
            public void onDismiss() {
                LogUtil.d(TAG, "关闭公告弹窗");
            }
        });
    }

    /**
     * 获取可用空间
     */
    public static long getLeftStorageSpace() {
        // -1 is returned when getExternalFilesDir gives null, for example when external storage is
        // unavailable. Otherwise the parent of the app's Downloads directory, which is the app's
        // external files root, is measured.
        long storageSpace = -1;
        File dir = AppUtils.getApp().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir != null) {
            File fileDownloadDir = dir.getParentFile();
            if (fileDownloadDir != null) {
                storageSpace = StorageUtil.getSDcardAvailableSize(fileDownloadDir.getAbsolutePath());
            }
        }
        return storageSpace;
    }
}
