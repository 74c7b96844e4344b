/*
 * A content provider used only as a startup hook: when the platform creates it, it subscribes
 * itself to the default EventBus and records a global analytics parameter, while its data methods
 * do nothing. The real work is in handleSDKEventBusMsg, which receives SDK messages on the main
 * thread and branches on the message type to show payment screens, error toasts, login notices,
 * announcement and update dialogs, to hand the SDK's announcement and extra-app checks to
 * AnnouncementDelegate, or to run logout. Most branches cast the payload to an info
 * object holding an Activity, stop if that activity is gone, and then call the BaseView that
 * BranelinSDKUIManager returns for that activity. Both update dialog versions share one
 * AnnouncementUIManager, created lazily and kept in a field.
 */
package com.valderia.ui;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.valderia.announcement.event_bus.ShowUIV1Info;
import com.valderia.announcement.event_bus.ShowUIV2Info;
import com.valderia.announcement.inner.AnnouncementDelegate;
import com.valderia.core.ModuleAnalysis;
import com.valderia.core.event_bus.SDKEventBusActivity;
import com.valderia.core.event_bus.SDKEventBusMsgInfo;
import com.valderia.core.event_bus.SDKEventBusMsgType;
import com.valderia.core.listener.SDKUIDismissListener;
import com.valderia.core.utils.io.PreferencesUtil;
import com.valderia.ui.chn.AnnouncementUIHelper;
import com.valderia.ui.chn.AnnouncementUIHelperV2;
import com.valderia.ui.chn.AnnouncementUIManager;
import com.valderia.ui.chn.WechatBarcodePayActivity;
import com.valderia.ui.listener.UIListener;
import com.branelin.authcore.BranelinSDKLoginManager;
import com.branelin.sdk.event_bus.CheckAnnouncementInfo;
import com.branelin.sdk.event_bus.ShowPayMethodListUIInfo;
import com.branelin.sdk.event_bus.ShowPaymentGuidUIInfo;
import com.branelin.sdk.event_bus.ShowSDKErrorUIInfo;
import com.branelin.sdk.event_bus.SubSDKEventBusMsgType;
import com.branelin.sdk.event_bus.WechatBarCodePayInfo;

import java.util.HashMap;

public class BaseUIProvider extends ContentProvider {

    /**
     * Created on the first update-dialog message and then reused, so V1 and V2 dialogs go through
     * the same manager instance.
     */
    private AnnouncementUIManager mAPKUpdateUIManager;

    public BaseUIProvider() {

    }

    @Override
    public boolean onCreate() {
        // The check keeps this instance from being registered a second time if onCreate runs
        // again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        //设置SDK版本，日志埋点使用
        ModuleAnalysis.setGlobalParams(new HashMap<String, Object>() {
            {
                put("uiCore_VersionName", "2.3.60");
            }
        });

        return false;
    }

    /**
     * The provider serves no data: query, insert, delete, update and getType all return null or 0
     * without reading their arguments.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * MAIN thread mode delivers every message on the UI thread, which every branch needs because
     * each one touches views or starts activities. The payload type depends on msgType, and a
     * payload that does not match its cast throws ClassCastException. A type that matches no
     * branch is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleSDKEventBusMsg(SDKEventBusMsgInfo msgInfo) {

        // Message types are compared against constants from both SubSDKEventBusMsgType and
        // SDKEventBusMsgType, so the values of the two sets must not collide.
        int msgType = msgInfo.getMsgType();
        if (msgType == SubSDKEventBusMsgType.SHOW_PAY_BIND_FACEBOOK_EMAIL_UI) {

            SDKEventBusActivity sdkEventBusActivity = (SDKEventBusActivity) msgInfo.getObject();
            Activity activity = sdkEventBusActivity.getActivity();
            // A null, finishing or destroyed activity drops the message silently, so no UI is
            // attached to a window that is going away.
            if (!isActivityRunning(activity)) {
                return;
            }
            SDKUIDismissListener listener = sdkEventBusActivity.getDismissListener();
            BranelinSDKUIManager.getInstance().getBaseView(activity).showPayBindFacebookEmailUI(true,
                    listener);

        } else if (msgType == SubSDKEventBusMsgType.SHOW_PAY_FINISH_GUID_UI) {
            ShowPaymentGuidUIInfo guidUIInfo = (ShowPaymentGuidUIInfo) msgInfo.getObject();
            Activity activity = guidUIInfo.getActivity();
            if (!isActivityRunning(activity)) {
                return;
            }

            BranelinSDKUIManager.getInstance().getBaseView(activity).showPayFinishGuidUI(guidUIInfo);
        } else if (msgType == SubSDKEventBusMsgType.SHOW_PAY_METHOD_LIST) {
            ShowPayMethodListUIInfo payMethodListUIInfo = (ShowPayMethodListUIInfo) msgInfo.getObject();
            Activity activity = payMethodListUIInfo.getActivity();
            if (!isActivityRunning(activity)) {
                return;
            }
            BranelinSDKUIManager.getInstance().getBaseView(activity).showPayMethodListUI(payMethodListUIInfo);
        } else if (msgType == SubSDKEventBusMsgType.SDKERRORTOAST) {
            ShowSDKErrorUIInfo sdkErrorUIInfo = (ShowSDKErrorUIInfo) msgInfo.getObject();
            Activity activity = sdkErrorUIInfo.getActivity();
            if (!isActivityRunning(activity)) {
                return;
            }
            BranelinSDKUIManager.getInstance().getBaseView(activity).SDKErrorToast(sdkErrorUIInfo.getError());
        } else if (msgType == SubSDKEventBusMsgType.SHOW_WECHAT_BARCODE_PAY_UI) {

            WechatBarCodePayInfo wechatBarcodePayInfo = (WechatBarCodePayInfo) msgInfo.getObject();
            Activity activity = wechatBarcodePayInfo.getActivity();
            if (!isActivityRunning(wechatBarcodePayInfo.getActivity())) {
                return;
            }
            // This branch starts its own activity from the caller's activity instead of showing a
            // view through BaseView.
            WechatBarcodePayActivity.startActivity(activity, wechatBarcodePayInfo);
        } else if (msgType == SubSDKEventBusMsgType.LOGIN_NOTICE) {

            SDKEventBusActivity sdkEventBusActivity = (SDKEventBusActivity) msgInfo.getObject();
            Activity activity = sdkEventBusActivity.getActivity();
            if (!isActivityRunning(activity)) {
                return;
            }
            BaseView mUIView = BranelinSDKUIManager.getInstance().getBaseView(activity);
            mUIView.showLoginNotice(sdkEventBusActivity.getDismissListener());
        } else if (msgType == SubSDKEventBusMsgType.SHOW_TOPUP_UI) {
            SDKEventBusActivity sdkEventBusActivity = (SDKEventBusActivity) msgInfo.getObject();
            Activity activity = sdkEventBusActivity.getActivity();
            if (!isActivityRunning(activity)) {
                return;
            }
            BranelinSDKUIManager.getInstance().getBaseView(activity).showFloatButtonUI();
        } else if (msgType == SubSDKEventBusMsgType.CHECK_UPDATE) {
            CheckAnnouncementInfo checkInfo = (CheckAnnouncementInfo) msgInfo.getObject();
            AnnouncementDelegate.getInstance().checkUpdate(checkInfo.getContext(), checkInfo.getData(), checkInfo.getCheckCallback());
        } else if (msgType == SubSDKEventBusMsgType.UPDATE_CHECK_EXTRA_APK) {
            AnnouncementDelegate.getInstance().checkExtraApkInternal((Context) msgInfo.getObject());
        } else if (msgType == SubSDKEventBusMsgType.RESUME_UPDATE_UI_V2) {
            // Resume messages carry a bare Context rather than an info object, and they skip the
            // running check.
            AnnouncementUIHelperV2.onActivityResume((Context) msgInfo.getObject());
        } else if (msgType == SubSDKEventBusMsgType.RESUME_UPDATE_UI_V1) {
            AnnouncementUIHelper.onActivityResume((Context) msgInfo.getObject());
        } else if (msgType == SubSDKEventBusMsgType.SHOW_APK_UPDATE_UI_V1) {
            getApkUpdateUIManager().showUIV1Dialog((ShowUIV1Info) msgInfo.getObject());
        } else if (msgType == SubSDKEventBusMsgType.SHOW_APK_UPDATE_UI_V2) {
            getApkUpdateUIManager().showUIV2Dialog((ShowUIV2Info) msgInfo.getObject());
        } else if (msgType == SDKEventBusMsgType.ONLINE_TIME) {
            // The no-argument getBaseView is used here, and its result is null-checked, so the
            // message is dropped when no view exists. The payload is a String.
            BaseView mUIView = BranelinSDKUIManager.getInstance().getBaseView();
            if (mUIView != null) {
                String onlineTime = (String) msgInfo.getObject();
                mUIView.showYueNanOnlineView(onlineTime);
            }
        } else if (msgType == SubSDKEventBusMsgType.FRONT_DELETE_ACCOUNT_SUCCESS) {
            // 前端主动删除注销账号成功后，通知所有页面关闭
            BaseView mUIView = BranelinSDKUIManager.getInstance().getBaseView();
            if (mUIView != null) {
                mUIView.notifyDeleteAccountSuccess();
            }
        } else if (msgType == SubSDKEventBusMsgType.REQUEST_SDK_LOGOUT) {
            // sdk logout
            Activity activity = (Activity) msgInfo.getObject();
            // Login info is cleared and the flag is stored before the listener is told, so a
            // callback that reads login state already sees the user as logged out. This message
            // carries a bare Activity and does not go through isActivityRunning.
            BranelinSDKLoginManager.getInstance().clearLoginInfo(activity);
            PreferencesUtil.putBoolean(activity, "main_login_ui_status", true);
            BaseView baseView = BranelinSDKUIManager.getInstance().getBaseView(activity);
            if (baseView.uiListener != null) {
                baseView.uiListener.onCallBack(UIListener.CallBackType.Logout, "");
            }
            // logoutFinishUI runs whether or not a uiListener is set.
            baseView.logoutFinishUI();
        }

    }

    private boolean isActivityRunning(Activity activity) {
        // Returns true only for a non-null activity that is neither finishing nor destroyed.
        // Activity.isDestroyed requires API level 17 or later.
        return !(activity == null || activity.isFinishing() || activity.isDestroyed());
    }

    private AnnouncementUIManager getApkUpdateUIManager() {
        // No locking is needed because the only caller is the main-thread handler.
        if (mAPKUpdateUIManager == null) {
            mAPKUpdateUIManager = new AnnouncementUIManager();
        }
        return mAPKUpdateUIManager;
    }

}
