/*
 * Stand-in for the YaYaWan SDK (the qianguo distribution's SDK). Answers come on the main thread.
 * login answers as the YaYaWan login would, with a user made from the app's package (uid "yyw<n>",
 * a token naming the uid, "yyw-token-<uid>", and a user name), or, when code among the tests or the
 * example sets {@link #cancel}, with onCancel. pay answers unpaid: the pay screen is left. The
 * launch animation plays and exit confirms. Role data given to setData is kept in {@link #roles};
 * the lifecycle forwards have nothing to do.
 */
package com.yayawan.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.yayawan.callback.YYWAnimCallBack;
import com.yayawan.callback.YYWExitCallback;
import com.yayawan.callback.YYWPayCallBack;
import com.yayawan.callback.YYWUserCallBack;
import com.yayawan.domain.YYWOrder;
import com.yayawan.domain.YYWUser;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class YaYaWan {
    /** Set to make the next logins end as if the user closed the YaYaWan login. */
    public static volatile boolean cancel = false;
    /** The role data the game reported, one list of values per call. */
    public static final List<List<String>> roles = new CopyOnWriteArrayList<>();

    private static final YaYaWan instance = new YaYaWan();

    public static YaYaWan getInstance() {
        return instance;
    }

    public void initSdk(Activity activity) {
    }

    public void anim(Activity activity, final YYWAnimCallBack callback) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onAnimSuccess("played", null);
            }
        });
    }

    public void launchActivityOnCreate(Activity activity) {
    }

    public void launchActivityonOnNewIntent(Intent intent) {
    }

    public void onCreate(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onRestart(Activity activity) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void login(Activity activity, final YYWUserCallBack callback) {
        final String uid = "yyw" + Math.abs(activity.getPackageName().hashCode());
        post(new Runnable() {
            @Override
            public void run() {
                if (cancel) {
                    callback.onCancel();
                    return;
                }
                YYWUser user = new YYWUser();
                user.uid = uid;
                user.token = "yyw-token-" + uid;
                user.userName = "yyw_user_" + uid;
                callback.onLoginSuccess(user, null);
            }
        });
    }

    public void logout(Activity activity) {
    }

    public void setData(Activity activity, String gameRegion, String gameLevel, String serverId, String serverName,
                        String vipLevel, String balance, String roleId) {
        roles.add(Arrays.asList(gameRegion, gameLevel, serverId, serverName, vipLevel, balance, roleId));
    }

    public void exit(Activity activity, final YYWExitCallback callback) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onExit();
            }
        });
    }

    public void pay(Activity activity, final YYWOrder order, final YYWPayCallBack callback) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onPayCancel("not paid", order.orderId);
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
