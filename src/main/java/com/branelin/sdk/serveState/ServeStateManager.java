/*
 * Shows a full-screen stop-service notice over the current activity when a polling looper reports
 * that the server has stopped. One instance, created on the first getInstance call, registers a
 * ServeStateTaskLooper listener. That listener inflates the notice, fills it from the reported
 * ServeInfo and attaches it to the activity's content view. Polling starts only after
 * setOpenServeState(true) has been called and an account is logged in; stopLoop halts it.
 */
package com.branelin.sdk.serveState;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.IPublic;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.app.ThreadUtil;
import com.valderia.core.utils.text.StringUtil;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.sdk.R;
import com.branelin.sdk.base.ServeStateTaskLooper;
import com.branelin.sdk.login.account.CommonAccountManager;

import java.lang.ref.WeakReference;

/**
 * 轮询服务状态，停服时在当前界面显示停服提示。
 */
@Deprecated
public class ServeStateManager implements IPublic {
    private final ServeStateTaskLooper looper;
    private static ServeStateManager manager;

    /**
     * Global switch read by startLoop. It defaults to false, so polling stays off until
     * setOpenServeState(true) is called.
     */
    private static boolean isOpenServeState = false;


    private ServeStateManager(Context context) {
        // Held weakly so the singleton does not keep the activity alive. Once the activity is
        // collected, serverStop returns without showing anything.
        final WeakReference<Context> weakContext = new WeakReference<>(context);

        this.looper = new ServeStateTaskLooper(60);
        looper.setListener(new ServeStateTaskLooper.ServeStateListener() {
            @Override
            public void serverStop(final ServeStateTaskLooper.ServeInfo info) {

                final Context current = weakContext.get();
                if (current == null) {
                    return;
                }
                // The captured context must be an Activity, because it is cast to reach the
                // content FrameLayout that the notice is added to.
                final FrameLayout rootView = (FrameLayout) ((Activity) current).findViewById(android.R.id.content);
                final View vStopServe = View.inflate(current, R.layout.view_stop_serve, null);
                // mutate gives this view its own drawable state, so the alpha of 175 out of 255
                // does not change other users of the same background resource.
                vStopServe.findViewById(R.id.ll_main).getBackground().mutate().setAlpha(175);
                TextView hint = (TextView) vStopServe.findViewById(R.id.tv_hint);
                TextView serveContent = (TextView) vStopServe.findViewById(R.id.serve_content);
                TextView serveUrl = (TextView) vStopServe.findViewById(R.id.serve_url);
                Button btnConfirm = (Button) vStopServe.findViewById(R.id.btn_confirm);
                hint.setText(info.getTitle());
                serveContent.setText(info.getContent());
                serveUrl.setText(info.getUrl());
                // The URL text becomes clickable only when it is non-blank; otherwise it is shown
                // without an action.
                if (!StringUtil.isBlank(info.getUrl())) {
                    serveUrl.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setAction("android.intent.action.VIEW");
                            Uri content_url = Uri.parse(info.getUrl());
                            intent.setData(content_url);
                            // FLAG_ACTIVITY_NEW_TASK allows the view intent to start from whatever
                            // Context was captured.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            weakContext.get().startActivity(intent);
                        }
                    });
                }

                btnConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Confirming closes the app: every task of this app is finished and
                        // removed, then the process is killed.
                        ActivityManager mActivityManager = (ActivityManager) weakContext.get().getSystemService(Context.ACTIVITY_SERVICE);
                        for (ActivityManager.AppTask task : mActivityManager.getAppTasks()) {
                            task.finishAndRemoveTask();
                        }
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                });

                // Adding the view is posted to the main thread, because the view hierarchy may
                // only change there. The event is logged once the notice has been added.
                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        rootView.addView(vStopServe);
                        BranelinSDKEvents.logCustomEvent("show_close_serve", null);
                    }
                });


            }

        });
    }

    public static void setOpenServeState(boolean openServeState) {
        isOpenServeState = openServeState;
    }

    public static boolean isOpenServeState() {
        return isOpenServeState;
    }

    /**
     * Double-checked creation under the class lock. Only the context from the first call is kept;
     * later arguments are ignored.
     */
    public static ServeStateManager getInstance(Context context) {
        if (manager == null) {
            synchronized (ServeStateManager.class) {
                if (manager == null) {
                    manager = new ServeStateManager(context);
                }
            }
        }
        return manager;
    }

    /**
     * Does nothing when no account is logged in or the static switch is off. Otherwise it starts
     * polling and logs announcement_open on every such call.
     */
    public void startLoop() {
        if (CommonAccountManager.getInstance(null).getCurrentAccount() == null) {
            return;
        }
        if (ServeStateManager.isOpenServeState()) {
            LogUtil.d("ServeStateManager---start loop");
            looper.startLoop();
            BranelinSDKEvents.logCustomEvent("announcement_open", null);
        }
    }

    /**
     * Stops the looper unconditionally, whether or not startLoop actually started it.
     */
    public void stopLoop() {
        LogUtil.d("ServeStateManager---stopLoop");
        looper.stopLoop();
    }
}
