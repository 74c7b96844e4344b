/*
 * Stand-in for the JueFeng (JF) SDK. init reports success to the listener it is given and keeps
 * it for later events; syncUserId (the game's login) succeeds; role reports are kept in a list a
 * run can print. showPay ends with a payment failure ("user cancelled"), unless a test sets paid:
 * then it reports the order paid. Lifecycle calls are accepted and ignored. Events come on the
 * main thread.
 */
package com.juefeng.sdk.juefengsdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.juefeng.sdk.juefengsdk.interf.SDKEventListener;
import com.juefeng.sdk.juefengsdk.services.bean.JfOrderInfo;
import com.juefeng.sdk.juefengsdk.services.bean.JfRoleInfo;
import com.juefeng.sdk.juefengsdk.services.bean.PayFaildInfo;
import com.juefeng.sdk.juefengsdk.services.bean.PaySuccessInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class JFSDK {
    /** Set only by tests: payments then succeed. */
    public static volatile boolean paid = false;
    /** Role reports received, as "type:roleId:level". */
    public static final List<String> ROLE_REPORTS = new CopyOnWriteArrayList<>();

    private static final JFSDK INSTANCE = new JFSDK();
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile SDKEventListener listener;

    public static JFSDK getInstance() {
        return INSTANCE;
    }

    public void init(Activity activity, SDKEventListener eventListener) {
        listener = eventListener;
        main.post(() -> eventListener.onInitSuccess("init success (stand-in)", false));
    }

    public void syncUserId(String uid, String sessionToken) {
        final SDKEventListener l = listener;
        if (l != null) {
            main.post(l::onSyncSuccess);
        }
    }

    public void syncInfo(JfRoleInfo roleInfo) {
        ROLE_REPORTS.add(roleInfo.getType() + ":" + roleInfo.getRoleId() + ":" + roleInfo.getGameRoleLevel());
    }

    public void showPay(Activity activity, final JfOrderInfo orderInfo) {
        final SDKEventListener l = listener;
        if (l == null) {
            return;
        }
        if (paid) {
            final PaySuccessInfo info = new PaySuccessInfo();
            info.orderId = orderInfo.getCpOrderId();
            info.gameRole = orderInfo.getRoleName();
            info.gameArea = orderInfo.getServerName();
            info.productName = orderInfo.getGoodsName();
            info.productDesc = orderInfo.getGoodsDes();
            info.remark = orderInfo.getRemark();
            main.post(() -> l.onPaySuccessCallback(info));
        } else {
            main.post(() -> l.onPayFaildCallback(new PayFaildInfo("-1", "user cancelled (stand-in)")));
        }
    }

    public void logoutLogin(Activity activity) {
        final SDKEventListener l = listener;
        if (l != null) {
            main.post(l::onLogoutLogin);
        }
    }

    public void applicationOnCreate(Application application) {
    }

    public void onCreate(Activity activity, Bundle savedInstanceState) {
    }

    public void onStart(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onRestart(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void onNewIntent(Activity activity, Intent intent) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public void onWindowFocusChanged(boolean hasFocus) {
    }

    public void onBackPressed(Activity activity) {
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }
}
