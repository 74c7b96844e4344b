/*
 * Stand-in for the market group platform SDK (JodoGroupSDK): initApp keeps the application; login
 * answers with a platform account made from the app it is called from (open id and token named
 * after the package, nickname "market_player"); initPay answers that nothing is owned (an empty
 * purchase_data_list); startPay answers as the player cancelling, so a payment stays unpaid. Every
 * call is kept as a text line in {@link #received}; answers come on the main thread.
 */
package com.ralradex.market_group_sdk;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.ralradex.market_group_sdk.bean.PayInfo;
import com.ralradex.market_group_sdk.bean.SDKErrorInfo;
import com.ralradex.market_group_sdk.listener.OnCommonListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class JodoGroupSDK {
    public static final List<String> received = new CopyOnWriteArrayList<>();
    /** Set to make the next logins end as if the player closed the platform login (an error). */
    public static volatile boolean cancel = false;
    private static final JodoGroupSDK instance = new JodoGroupSDK();

    private Application application;

    private JodoGroupSDK() {
    }

    public static JodoGroupSDK getInstance() {
        return instance;
    }

    public void initApp(Application application) {
        this.application = application;
        received.add("initApp " + application.getPackageName());
    }

    public void login(final Activity activity, final OnCommonListener listener) {
        received.add("login " + activity.getPackageName());
        final String pkg = activity.getPackageName();
        post(new Runnable() {
            @Override
            public void run() {
                if (cancel) {
                    listener.onFailed(new SDKErrorInfo(60001, "user cancelled login"));
                    return;
                }
                listener.onSuccess("{\"open_id\":\"mg_" + pkg + "\",\"token\":\"mg-token-" + pkg + "\",\"nickname\":\"market_player\"}");
            }
        });
    }

    public void initPay(Activity activity, final OnCommonListener listener) {
        received.add("initPay " + activity.getPackageName());
        post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess("{\"purchase_data_list\":[]}");
            }
        });
    }

    public void startPay(Activity activity, PayInfo payInfo, final OnCommonListener listener) {
        received.add("startPay " + payInfo.getProductId());
        post(new Runnable() {
            @Override
            public void run() {
                listener.onFailed(new SDKErrorInfo(60000, "user cancelled"));
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
