/*
 * Starts the push SDK and runs its follow-up steps. register hands the app context to
 * AdditionPushManager. The receivers that initAdditionPushCallback installs turn a successful
 * platform registration into a server init command. A successful init sets the bearer token, marks
 * the SDK as inited, replays queued alias and tag requests, stores the push device id and reports
 * to the init callback. For platforms other than fcm, the "self" provider is then registered for
 * pass-through, and a five-second timeout is armed that its own registration callback cancels.
 * startInit is reached only through those receivers, so initAdditionPushCallback must run before
 * registration succeeds.
 */
package com.ralradex.push.core.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ralradex.push.core.BaseJodoPushProvider;
import com.ralradex.push.core.JodoInitCallback;
import com.ralradex.push.core.JodoPushError;
import com.ralradex.push.core.JodoPushHandler;
import com.ralradex.push.core.JodoPushMessage;
import com.ralradex.push.core.JodoPushPlatform;
import com.ralradex.push.core.JodoPushRegisterType;
import com.ralradex.push.core.base.BasePushReceiver;
import com.ralradex.push.core.base.IPushPassThroughReceiver;
import com.ralradex.push.core.network.commond.CmdPassThroughInit;
import com.ralradex.push.core.network.commond.CmdSdkInit;
import com.ralradex.push.core.network.commond.CmdSetAlias;
import com.ralradex.push.core.network.commond.CmdSetTags;
import com.ralradex.push.core.network.commond.info.SdkInitInfo;
import com.ralradex.push.core.utils.NotificationUtils;
import com.valderia.core.config.GlobalContextHolder;
import com.valderia.core.func.analysis.JMData;
import com.valderia.core.network.HeaderManager;
import com.valderia.core.utils.io.PreferencesUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

public class MainPushManager {
    /**
     * Milliseconds between the pass-through registration request and the timeout event, so 5000 is
     * five seconds.
     */
    private static final long TIMEOUT_DELAY = 5000;
    /**
     * Set to true only in the init success path and never cleared here. It is volatile so the
     * threads that read it in register, setAlias and setTags see the update.
     */
    private static volatile boolean isSdkInited;
    private JodoInitCallback initCallback;
    /**
     * Posted on the main handler after the self provider is asked to register. The pass-through
     * onRegisterSucceed removes it, so it only logs and reports if that callback has not arrived
     * within TIMEOUT_DELAY.
     */
    private final Runnable ptTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            JodoPushHandler.getInstance().getLogger().logInfo(AdditionPushManager.TAG, "push_passthrough_init_timeout");
            JMData.onEvent("push_passthrough_init_timeout", new HashMap<String, String>() {{
                put("open_device_id", openDeviceId);

            }});

        }
    };

    private String cgi;
    private String openDeviceId;
    /**
     * Tags are held one by one before init. checkWaitingQueue merges them into a single set when
     * it flushes.
     */
    private final Queue<String> setTagWaitingQueue = new ConcurrentLinkedQueue<>();
    private final Queue<String> setAliasWaitingQueue = new ConcurrentLinkedQueue<>();
    /**
     * Read from preferences at construction and replaced after each successful init. It stays null
     * if GlobalContextHolder had no context when the instance was built.
     */
    private String curDeviceId;
    /**
     * Bound to the main looper, so the timeout runnable runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());


    /**
     * Loading the stored id here lets getCurDeviceId return the previous device id before a new
     * init completes.
     */
    private MainPushManager() {
        loadPushDeviceId();
    }

    /**
     * Holder idiom. The nested class is initialised on the first getInstance call, and JVM class
     * initialisation builds exactly one instance without explicit locking.
     */
    private static class Instance {
        static MainPushManager mainPushManager = new MainPushManager();
    }


    public static MainPushManager getInstance() {
        return MainPushManager.Instance.mainPushManager;
    }

    public String getCgi() {
        return cgi;
    }

    public void setJodoInitCallback(JodoInitCallback initCallback) {
        this.initCallback = initCallback;
    }


    /**
     * Does nothing once init has succeeded. Before that, each call overwrites openDeviceId, cgi
     * and the callback, and startInit reads them later. Only the application context is passed on,
     * so no Activity is held.
     */
    public void register(final Context context, String cgi, String openDeviceId, JodoInitCallback initCallback) {
        if (isSdkInited) return;
        this.openDeviceId = openDeviceId;
        this.cgi = cgi;
        this.initCallback = initCallback;
        logEnableNotificationPermission(context.getApplicationContext());
        AdditionPushManager.getInstance().registerPlatform(context.getApplicationContext());

    }

    /**
     * Reports the notification permission as status 1 when enabled and 0 otherwise.
     */
    private void logEnableNotificationPermission(final Context context) {
        JMData.onEvent("push_authorization", new HashMap<String, Integer>() {{
            put("status", NotificationUtils.isUserNotificationEnable(context) ? 1 : 0);

        }});
    }

    /**
     * Replaces both receivers. Clicked notifications reach ActionHelper tagged "ui", and
     * pass-through messages are tagged "pt".
     */
    public void initAdditionPushCallback() {
        AdditionPushManager.getInstance().setPushReceiver(new BasePushReceiver() {
            @Override
            public void onRegisterSucceed(Context context, JodoPushPlatform platform) {
                startInit(context, platform.getPlatformName(), platform.getRegId());
            }

            @Override
            public void onNotificationMessageClicked(Context context, JodoPushMessage message, String from) {
                ActionHelper.getInstance().onSendAction(context, message, "ui", from);
            }
        });

        AdditionPushManager.getInstance().setPassThroughReceiver(new IPushPassThroughReceiver() {
            @Override
            public void onRegisterSucceed(Context context, JodoPushPlatform platform) {
                // Cancels the pending timeout before the pass-through init command is sent, so the
                // timeout event is not reported.
                handler.removeCallbacks(ptTimeoutRunnable);
                startPassThroughInit(platform.getPlatformName(), platform.getRegId());
            }

            @Override
            public void onReceiveMessage(Context context, JodoPushMessage message, String from) {

                ActionHelper.getInstance().onSendAction(context, message, "pt", from);
            }
        });

    }

    private void startInit(Context context, final String platform, final String regId) {
        new CmdSdkInit().init(context, openDeviceId, cgi, platform, regId, new CmdSdkInit.CmdSdkInitListener() {
            @Override
            public void onSucceed(final SdkInitInfo initInfo) {
                JodoPushHandler.getInstance().getLogger().logInfo(AdditionPushManager.TAG, "sdk init platform:" + platform);
                JodoPushHandler.getInstance().getLogger().logInfo(AdditionPushManager.TAG, "sdk init success：" + initInfo);
                // The header is set before isSdkInited and the queue flush, so the alias and tag
                // commands sent from checkWaitingQueue run after the token is in place.
                HeaderManager.getInstance().putHeader("Authorization", "Bearer " + initInfo.getAccessToken());
                isSdkInited = true;
                // Must follow setting the flag. Otherwise setAlias and setTags inside the flush
                // would queue the entries again into the queues being drained.
                checkWaitingQueue();
                //如果是fcm通道不走自研透传通道
                if (!"fcm".equals(platform)) {
                    BaseJodoPushProvider provider = AdditionPushManager.getInstance().getPlatformProvider("self");
                    if (provider != null) {
                        provider.register(context, JodoPushRegisterType.passThrough, new HashMap<String, String>() {{
                            put("keep_alive_url", initInfo.getUrl());
                            put("cur_platform", platform);
                        }});
                        // Armed only when the self provider exists. The failure branch reports
                        // error 1005 instead.
                        handler.postDelayed(ptTimeoutRunnable, TIMEOUT_DELAY);
                    } else {
                        if (initCallback != null)
                            initCallback.onFail(new JodoPushError(1005, "请检查jodo-push-self库是否集成了"));
                    }
                }
                JMData.onEvent("push_sdk_init", new HashMap<String, String>() {{

                    put("reg_id", regId);
                    put("push_device_id", initInfo.getDeviceId());
                    put("open_device_id", openDeviceId);
                    put("cgi", cgi);

                }});
                // Stored before onSuccess so the callback receives the new id, not the one loaded
                // from preferences.
                updatePushDeviceId(initInfo.getDeviceId());
                if (initCallback != null) initCallback.onSuccess(curDeviceId);
            }

            @Override
            public void onFail(final JodoPushError error) {
                JodoPushHandler.getInstance().getLogger().logError(AdditionPushManager.TAG, "sdk init fail：" + error, null);
                JMData.onEvent("push_configuration_failed", new HashMap<String, String>() {{
                    put("reg_id", regId);
                    put("open_device_id", openDeviceId);
                    put("errMsg", "init failed:" + error.toString());
                }});
                if (initCallback != null) initCallback.onFail(error);
            }
        });
    }

    /**
     * A success is only logged. A failure reports the same push_configuration_failed event as
     * init, with a "passthrough failed:" prefix in errMsg to tell them apart.
     */
    private void startPassThroughInit(final String platform, final String regId) {
        new CmdPassThroughInit().init(platform, regId, new CmdPassThroughInit.CmdPassThroughInitListener() {
            @Override
            public void onSucceed(String resultInfo) {
                JodoPushHandler.getInstance().getLogger().logInfo(AdditionPushManager.TAG, "sdk pt init success");
            }

            @Override
            public void onFail(final JodoPushError error) {
                JodoPushHandler.getInstance().getLogger().logError(AdditionPushManager.TAG, "sdk pt init fail：" + error, null);
                JMData.onEvent("push_configuration_failed", new HashMap<String, String>() {{
                    put("reg_id", regId);
                    put("open_device_id", openDeviceId);
                    put("errMsg", "passthrough failed:" + error.toString());
                }});

            }
        });
    }


    /**
     * Sent at once after init, otherwise queued. A failure is silently ignored, and only a success
     * is reported.
     */
    public void setAlias(final String alias) {
        if (isSdkInited)
            new CmdSetAlias().setAlias(alias, new CmdSetAlias.CmdSetAliasCallback() {
                @Override
                public void onSuccess() {
                    JMData.onEvent("push_set_alias", new HashMap<String, String>() {{
                        put("alias_name", alias);
                    }});
                }

                @Override
                public void onFail(JodoPushError e) {
                }
            });
        else {
            setAliasWaitingQueue.offer(alias);
            if (isSdkInited) checkWaitingQueue();
        }
    }

    /**
     * After init the whole set goes as one string from toString, for example {a, b} becomes "[a,
     * b]". Before init each tag is queued separately, and duplicates remain until the flush.
     */
    public void setTags(final Set<String> tags) {
        if (isSdkInited)
            new CmdSetTags().setTags(tags.toString(), new CmdSetTags.CmdSetTagsCallback() {
                @Override
                public void onSuccess() {
                    JMData.onEvent("push_set_tags", new HashMap<String, String>() {{
                        put("tags_name", tags.toString());
                    }});
                }

                @Override
                public void onFail(JodoPushError e) {
                }
            });
        else {
            for (String tag : tags) setTagWaitingQueue.offer(tag);
            if (isSdkInited) checkWaitingQueue();
        }

    }

    /**
     * Reads the id saved by updatePushDeviceId under the "jodo_push_device_id" key.
     */
    private void loadPushDeviceId() {
        Context context = GlobalContextHolder.get();
        if (context != null) {
            curDeviceId = PreferencesUtil.getString(context, "jodo_push_device_id");
        }
    }

    /**
     * The in-memory id changes even when there is no context to persist it.
     */
    private void updatePushDeviceId(String deviceId) {
        curDeviceId = deviceId;
        Context context = GlobalContextHolder.get();
        if (context != null)
            PreferencesUtil.putString(context, "jodo_push_device_id", deviceId);

    }

    public String getCurDeviceId() {
        return curDeviceId;
    }

    /**
     * Replays work deferred while isSdkInited was false. It must only run after the flag is set.
     */
    private void checkWaitingQueue() {
        String alias;
        // Aliases are replayed one call each, in arrival order, and each is taken off the queue as
        // it is sent.
        while ((alias = setAliasWaitingQueue.poll()) != null) {
            setAlias(alias);
        }
        if (setTagWaitingQueue.size() > 0) {
            // Duplicate tags collapse in first-seen order. Queued a, b, a becomes one setTags call
            // with {a, b}.
            Set<String> tags = new LinkedHashSet<>();
            String tag;
            while ((tag = setTagWaitingQueue.poll()) != null) tags.add(tag);
            if (!tags.isEmpty()) setTags(tags);
        }
    }


    /**
     * isPt picks the pass-through or notification event name, and curDeviceId ties the task to the
     * device.
     */
    public void onPushMessageHandleSuccess(final String taskId, boolean isPt) {
        JMData.onEvent(isPt ? "push_passthrough_handle_success" : "push_notification_handle_success", new HashMap<String, String>() {{
            put("push_device_id", curDeviceId);
            put("task_id", taskId);
        }});
    }
}
