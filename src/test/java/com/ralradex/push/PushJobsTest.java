/*
 * The push jobs as a game runs them, against the stand-in server: init with server init and
 * pass-through init, alias and tags, a notification message shown and its tap reported, a
 * pass-through message with its front notice.
 */
package com.ralradex.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.service.notification.StatusBarNotification;

import com.ralradex.push.core.JodoPushClient;
import com.ralradex.push.core.JodoPushHandler;
import com.ralradex.push.core.JodoPushMessage;
import com.ralradex.push.core.main.PushReceiveActivityLauncher;
import com.ralradex.push.core.plugin.GamePlugin;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.LinkedHashSet;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

    @Test
    public void initRegistersWithServerAndCallsBack() throws Exception {
        // initOnce returns the device id of a single init that these tests share.
        String deviceId = PushTestSupport.initOnce();
        // The assertion message shows the init error's text whenever one was recorded.
        assertNull(String.valueOf(PushTestSupport.initError()), PushTestSupport.initError());
        StubServer s = StubServer.start();
        JSONObject init = firstBody(s, "v1/init");
        assertEquals("hms", init.getString("platform"));
        assertEquals("open-device-test", init.getString("openDeviceId"));
        // The server stores devices under "reg:" plus the regId sent in the init body.
        JSONObject device = (JSONObject) s.store("push_devices").get("reg:" + init.getString("regId"));
        assertEquals(device.getString("deviceId"), deviceId);
        assertEquals(deviceId, JodoPushClient.getDeviceId());
        // After init: the pass-through channel is initialised with the init's bearer token, and
        // the tag set before init is replayed.
        assertTrue(PushTestSupport.idleUntil(() -> !s.received("v1/passThrough").isEmpty(), 8000));
        // Only the first pass-through request is checked for the bearer header.
        assertTrue(s.received("v1/passThrough").get(0).header("Authorization").startsWith("Bearer "));
        // All setTags bodies are joined, so the replayed tag is found in whichever request carried
        // it.
        assertTrue(PushTestSupport.idleUntil(() -> bodies(s, "v1/setTags").contains(PushTestSupport.QUEUED_TAG), 8000));
    }

    @Test
    public void aliasAndTagsReachServer() {
        String deviceId = PushTestSupport.initOnce();
        StubServer s = StubServer.start();
        GamePlugin.setAlias("player-42");
        // LinkedHashSet keeps vip before pvp, which is the order the stored array is compared
        // against below.
        JodoPushClient.setTags(new LinkedHashSet<>(Arrays.asList("vip", "pvp")));
        // The requests are asynchronous, so the device record is polled for up to 10 seconds until
        // both the alias and the tags are stored.
        assertTrue(PushTestSupport.idleUntil(() -> {
            JSONObject d = deviceOf(s, deviceId);
            return d != null && "player-42".equals(d.optString("alias"))
                    && String.valueOf(d.optJSONArray("tags")).equals("[\"vip\",\"pvp\"]");
        }, 10000));
    }

    @Test
    public void notificationMessageIsShownAndTapReported() {
        PushTestSupport.initOnce();
        Application app = RuntimeEnvironment.getApplication();
        // The notification message carries no extra and task id task-7, which the tap report must
        // return.
        JodoPushHandler.getInstance().getPushReceiver().onNotificationMessageArrived(app,
                new JodoPushMessage("Energy", "Your energy is full", null), "task-7");

        Notification n = posted(app, "Energy");
        assertNotNull(n);
        assertEquals("Your energy is full", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));

        // The intent saved in the notification's content PendingIntent is the one a tap would
        // launch. Starting the launcher activity with it stands in for a tap.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        Robolectric.buildActivity(PushReceiveActivityLauncher.class, tap).setup();
        Intent report = lastMessageBroadcast(app);
        assertNotNull(report);
        // "ui" marks a tapped notification, while a pass-through message reports "pt".
        assertEquals("ui", report.getStringExtra("command"));
        assertEquals("task-7", report.getStringExtra("task_id"));
        assertEquals("Energy", ((JodoPushMessage) report.getParcelableExtra("info")).getTitle());
    }

    @Test
    public void passThroughMessageReachesGameWithFrontNotice() {
        PushTestSupport.initOnce();
        Application app = RuntimeEnvironment.getApplication();
        // With the front notice switched on, a pass-through message is expected to post a
        // notification as well. The switch is turned off again at the end of the test.
        JodoPushClient.frontShowNotice(true);
        JodoPushHandler.getInstance().getPassThroughReceiver().onReceiveMessage(app,
                new JodoPushMessage("Event", "Double drop", "{\"scene\":\"shop\"}"), "task-8");

        Intent report = lastMessageBroadcast(app);
        assertNotNull(report);
        assertEquals("pt", report.getStringExtra("command"));
        assertEquals("{\"scene\":\"shop\"}", ((JodoPushMessage) report.getParcelableExtra("info")).getExtra());
        assertNotNull(posted(app, "Event"));
        JodoPushClient.frontShowNotice(false);
    }

    /** The JSON body of the first request under the key (the SDK sends it as a JSON string). */
    private static JSONObject firstBody(StubServer s, String key) throws Exception {
        assertTrue(PushTestSupport.idleUntil(() -> !s.received(key).isEmpty(), 8000));
        String body = s.received(key).get(0).body.trim();
        // JSONTokener returns a String when the body is a quoted JSON string, which is then parsed
        // a second time into an object.
        Object value = new JSONTokener(body).nextValue();
        return value instanceof String ? new JSONObject((String) value) : (JSONObject) value;
    }

    private static String bodies(StubServer s, String key) {
        StringBuilder b = new StringBuilder();
        for (StubServer.Req r : s.received(key)) b.append(r.body);
        return b.toString();
    }

    private static JSONObject deviceOf(StubServer s, String deviceId) {
        // The search goes by the deviceId field. It returns null until the server has stored the
        // device, which lets the polling caller retry.
        for (Object o : s.store("push_devices").values()) {
            JSONObject d = (JSONObject) o;
            if (deviceId.equals(d.optString("deviceId"))) return d;
        }
        return null;
    }

    private static Notification posted(Context context, String title) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        for (StatusBarNotification sbn : nm.getActiveNotifications()) {
            // String.valueOf turns a missing title into "null", so a notification without a title
            // never matches a real title.
            if (title.equals(String.valueOf(sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE)))) {
                return sbn.getNotification();
            }
        }
        return null;
    }

    private static Intent lastMessageBroadcast(Application app) {
        Intent last = null;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            // The last matching intent is kept, so the newest message broadcast is returned.
            if ("com.ralradex.push.intent.RECEIVE_MESSAGE".equals(i.getAction())) last = i;
        }
        return last;
    }
}
