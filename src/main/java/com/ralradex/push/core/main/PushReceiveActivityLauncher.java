/*
 * The screen a tapped push notification opens (NotificationUtils puts it in the notification's
 * PendingIntent). It has no view: it reads the message ("info") and its task id ("task_id") from
 * the extras, reports the tap to JodoPushHandler's push receiver, and closes.
 */
package com.ralradex.push.core.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ralradex.push.core.JodoPushHandler;
import com.ralradex.push.core.JodoPushMessage;

public class PushReceiveActivityLauncher extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        JodoPushMessage message = intent.getParcelableExtra("info");
        String taskId = intent.getStringExtra("task_id");
        JodoPushHandler.getInstance().getLogger().logInfo("launcher", "notification clicked:" + message + " task:" + taskId);
        JodoPushHandler.getInstance().getPushReceiver().onNotificationMessageClicked(getApplicationContext(), message, taskId);
        finish();
    }
}
