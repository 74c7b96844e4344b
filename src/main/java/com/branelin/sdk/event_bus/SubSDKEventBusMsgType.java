/*
 * Message type codes for this SDK's event bus. Each is a fixed offset from a base that
 * EventBusHelper returns for the key "sdk", so every code shifts together if that base changes.
 */
package com.branelin.sdk.event_bus;

import com.valderia.core.event_bus.EventBusHelper;
import com.valderia.core.event_bus.SDKEventBusMsgType;

public interface SubSDKEventBusMsgType extends SDKEventBusMsgType {

    /**
     * Computed once, when this interface is initialized; every constant below depends on it.
     */
    int SDK_BASE_MSG_TYPE = EventBusHelper.getBaseMsgType("sdk");
    /**
     * Offsets run contiguously from 0 to 19. A new type should take offset 20, since reusing an
     * offset would make two messages carry the same code.
     */
    int SHOW_PAY_METHOD_LIST                = SDK_BASE_MSG_TYPE;
    int SHOW_PAY_BIND_FACEBOOK_EMAIL_UI     = SDK_BASE_MSG_TYPE + 1;
    int SHOW_PAY_FINISH_GUID_UI             = SDK_BASE_MSG_TYPE + 2;
    int SDKERRORTOAST                       = SDK_BASE_MSG_TYPE + 3;
    int SHOW_WECHAT_BARCODE_PAY_UI          = SDK_BASE_MSG_TYPE + 4;
    int LOGIN_NOTICE                        = SDK_BASE_MSG_TYPE + 5;
    int SHOW_TOPUP_UI                       = SDK_BASE_MSG_TYPE + 6;

    int CHECK_UPDATE                        = SDK_BASE_MSG_TYPE + 7;
    int RESUME_UPDATE_UI_V1                 = SDK_BASE_MSG_TYPE + 8;
    int RESUME_UPDATE_UI_V2                 = SDK_BASE_MSG_TYPE + 9;
    int SHOW_APK_UPDATE_UI_V1               = SDK_BASE_MSG_TYPE + 10;
    int SHOW_APK_UPDATE_UI_V2               = SDK_BASE_MSG_TYPE + 11;
    int CHECK_UPDATE_FOR_GAME               = SDK_BASE_MSG_TYPE + 12;
    int UPDATE_ON_RESUME                    = SDK_BASE_MSG_TYPE + 13;
    int UPDATE_EXECUTE_INSTALL_APK          = SDK_BASE_MSG_TYPE + 14;
    int UPDATE_CHECK_EXTRA_APK =  SDK_BASE_MSG_TYPE + 15;
    int CLOSE_APK_UPDATE_UI_V2 =  SDK_BASE_MSG_TYPE + 16;
    int FRONT_DELETE_ACCOUNT_SUCCESS = SDK_BASE_MSG_TYPE + 17;
    int NOTIFY_PRE_GOOGLE_REGISTER_USER = SDK_BASE_MSG_TYPE + 18;
    int REPORT_PAY_INFO = SDK_BASE_MSG_TYPE + 19;
}
