/*
 * Routes push messages between the module and the app. onSendAction packs a message into a
 * RECEIVE_MESSAGE broadcast and sends it only when this package declares the first matching
 * receiver; otherwise it launches the APP_ENTRANCE activity. onJPushMessageReceive unpacks that
 * broadcast in a JodoPushMessageReceiver and dispatches it by command.
 */
package com.ralradex.push.core.internal;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.ralradex.push.core.JodoPushHandler;
import com.ralradex.push.core.JodoPushMessage;
import com.ralradex.push.core.JodoPushMessageReceiver;
import com.ralradex.push.core.utils.ManifestUtils;
import com.ralradex.push.core.utils.StringUtils;
import com.valderia.core.func.analysis.JMData;

import java.util.HashMap;
import java.util.List;

public class ActionHelper {
    private static ActionHelper helper;

    private ActionHelper() {
        super();
    }

    public static ActionHelper getInstance() {
        if (helper == null) {
            helper = new ActionHelper();
        }
        return helper;
    }

    public void onJPushMessageReceive(Context context, JodoPushMessageReceiver jPushMessageReceiver, Intent intent) {
        JodoPushHandler.getInstance().getLogger().logInfo("receiver", "Receive the message action and start processing...");
        final String command = intent.getStringExtra("command");
        final String taskId = intent.getStringExtra("task_id");
        JodoPushMessage message = intent.getParcelableExtra("info");
        // A missing or blank command drops the message with no callback. The message itself may be
        // null if the info extra is absent.
        if (!StringUtils.isBlank(command)) {
            // "ui" means a notification click, and its boolean result is reported as an analytics
            // event with the task id and current device id. Any other non-blank command is treated
            // as a pass-through message.
            if (command.equals("ui")) {
                final boolean res = jPushMessageReceiver.onNotificationClick(context, message);
                JMData.onEvent("push_notification_clicked_finish", new HashMap<String, String>() {
                    {
                        put("push_device_id", MainPushManager.getInstance().getCurDeviceId());
                        put("task_id", taskId);
                        put("clicked_result", String.valueOf(res));
                    }
                });
            } else {
                jPushMessageReceiver.onPassThroughMessageArrived(context, message);
            }
        }
    }

    public void onSendAction(Context context, JodoPushMessage message, String command, String taskId) {
        Intent intent = new Intent();
        intent.setAction("com.ralradex.push.intent.RECEIVE_MESSAGE");
        intent.putExtra("command", command);
        intent.putExtra("info", message);
        intent.putExtra("task_id", taskId);
        List<ResolveInfo> resolveInfos = context.getPackageManager().queryBroadcastReceivers(intent, 0);
        JodoPushHandler.getInstance().getLogger().logInfo("receiver", "onSendAction");
        JodoPushHandler.getInstance().getLogger().logInfo("receiver", "Forward message action:" + command + "---message:" + message);
        JodoPushHandler.getInstance().getLogger().logInfo("receiver", "resolveInfo size:" + resolveInfos.size());

        ResolveInfo ownInfo = null;
        for (ResolveInfo info : resolveInfos) {
            JodoPushHandler.getInstance().getLogger().logInfo("receiver", "resolveInfo packageName:" + info.activityInfo.packageName);
            if (ownInfo == null && info.activityInfo.packageName.equals(context.getPackageName())) {
                ownInfo = info;
            }
        }

        // The first matching receiver in this package is used. The broadcast requires a permission named
        // after the package, e.g. com.example.app.zz.receiver, so only receivers holding it get
        // the message.
        if (ownInfo != null) {
            String permission = context.getPackageName() + ".zz.receiver";

            context.sendBroadcast(intent, permission);
            JodoPushHandler.getInstance().getLogger().logInfo("receiver", "External receiver is declared:" + ownInfo.activityInfo.name + " " + ownInfo.activityInfo.packageName);
        } else {
            JodoPushHandler.getInstance().getLogger().logInfo("receiver", "External receiver is not declared");
            // Without such a receiver, the activity named by the APP_ENTRANCE meta-data is started
            // with no message extras. NEW_TASK is needed because the context may not be an
            // Activity.
            String entrance = ManifestUtils.getMetaData(context, "APP_ENTRANCE");
            if (!StringUtils.isBlank(entrance)) {
                Intent intentEntrance = new Intent();
                intentEntrance.setClassName(context.getPackageName(), entrance);
                intentEntrance.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                context.startActivity(intentEntrance);
            } else {
                JodoPushHandler.getInstance().getLogger().logInfo("receiver", "App default entry is not configured");
            }
        }
    }

}
