/*
 * The example start's actions for the SDK's push part, all under the action name "push":
 *   push init [plugin]           JodoPushClient.init -> server init -> init callback; with 'plugin'
 *                                as an engine game: the push GamePlugin callback answers the engine
 *   push alias <a>               JodoPushClient.setAlias, answered by the push host
 *   push tags <t1,t2>            JodoPushClient.setTags, answered by the push host
 *   push message <title> <body>  a notification message delivered to the push receiver: the
 *                                notification is read back and tapped, the game receiver reports it
 *   push passthrough <json>      a pass-through message ({"title","content",...}) delivered to the
 *                                pass-through receiver, with its front notice tapped
 *   push local <title> <delaySec> BranelinSDKPushManager.addLocalNotification
 *   push friend <uid>            BranelinSDKPushManager.friendPush (needs a logged-in account)
 * GamePushReceiver is the game's JodoPushMessageReceiver, declared in example/AndroidManifest.xml.
 */
package com.example.game.actions;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.service.notification.StatusBarNotification;

import com.branelin.sdk.push.BranelinSDKLocalMsg;
import com.branelin.sdk.push.BranelinSDKPushManager;
import com.example.game.Example;
import com.ralradex.push.core.JodoInitCallback;
import com.ralradex.push.core.JodoPushClient;
import com.ralradex.push.core.JodoPushError;
import com.ralradex.push.core.JodoPushHandler;
import com.ralradex.push.core.JodoPushMessage;
import com.ralradex.push.core.JodoPushMessageReceiver;
import com.ralradex.push.core.base.IPushLogger;
import com.ralradex.push.core.plugin.GamePlugin;
import com.valderia.core.config.info.BranelinCoreCallback;
import com.valderia.core.config.info.BranelinCoreError;
import com.valderia.core.plugin.LifeCycleBridge;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import stubserver.StubServer;

/**
 * Registers the "push" example action, whose sub-actions drive JodoPushClient, GamePlugin and
 * BranelinSDKPushManager the way a game would, and then print what came back. Each sub-action adds
 * a button to the example game, clicks it, and waits on an Example.Waiter or a polled condition
 * with a timeout before printing. Notification and pass-through messages are handed straight to
 * the receivers JodoPushHandler holds. A posted notification is found by comparing
 * NotificationManager ids before and after, then tapped through its content intent.
 * GamePushReceiver's list and pushLog are the shared state the checks poll, and init has to
 * succeed first so that taps reach the game receiver and alias or tag checks find a device id.
 */
final class PushActions {
    private PushActions() {
    }

    /** The game's push message receiver: keeps what it was told, and reports every click handled. */
    public static class GamePushReceiver extends JodoPushMessageReceiver {
        /**
         * Filled from the SDK's callbacks and polled from this class, so every read and write
         * locks on the list itself. Entries are never removed, so the size only grows within a
         * run. receivedCount compares it against an earlier size to spot a new entry, and
         * lastReceived reads that entry.
         */
        static final List<String> received = new ArrayList<>();

        @Override
        public void onPassThroughMessageArrived(Context context, JodoPushMessage message) {
            synchronized (received) {
                received.add("pass-through: " + message);
            }
        }

        @Override
        public boolean onNotificationClick(Context context, JodoPushMessage message) {
            synchronized (received) {
                received.add("clicked: " + message + " -> reported clicked_result=true");
            }
            // True is the result the entry above records as clicked_result=true;
            // tapNewNotification later prints the clicked_result that the analytics event carries
            // for this tap.
            return true;
        }
    }

    /**
     * Every line the installed IPushLogger receives, kept for the whole run; init polls it through
     * logged() for the pass-through init outcome.
     */
    private static final List<String> pushLog = new ArrayList<>();
    /**
     * Source of the "task-N" ids. It is pre-incremented, so the first message of a run is task-1,
     * and the id ties a tap to its analytics event.
     */
    private static int taskIds;
    /**
     * Set on the first init call, before the SDK answers, so a second "push init" in the same run
     * only prints the device id, even if the first init failed.
     */
    private static boolean inited;

    static void register() {
        Example.register("push", (ex, args) -> {
            // With no words after "push", sub is "" and falls to the default branch, which lists
            // the sub-actions.
            String sub = args.length > 0 ? args[0] : "";
            switch (sub) {
                case "init":
                    init(ex, "plugin".equals(arg(args, 1, "")));
                    break;
                case "alias":
                    alias(ex, arg(args, 1, "player-1"));
                    break;
                case "tags":
                    tags(ex, arg(args, 1, "vip,female"));
                    break;
                case "message":
                    // The title is one word and the body is all the rest: "push message Hi gift is
                    // ready" gives title "Hi" and body "gift is ready".
                    message(ex, arg(args, 1, "Hello"), join(args, 2, "Your energy is full"));
                    break;
                case "passthrough":
                    // All remaining words are joined back with single spaces, so JSON typed with
                    // spaces survives the split into words.
                    passThrough(ex, join(args, 1, "{\"title\":\"Event\",\"content\":\"Double drop today\",\"scene\":\"shop\"}"));
                    break;
                case "local": {
                    // The last word is the delay when it is a number; the words before it are the title.
                    boolean delayGiven = args.length > 2 && args[args.length - 1].matches("-?\\d+");
                    // Trace: "push local Come back 120" has 4 words and "120" matches, so delay is
                    // 120 and the title is "Come back". "push local 120" has only 2 words, so 120
                    // becomes the title and the delay stays 3600.
                    int delay = delayGiven ? Integer.parseInt(args[args.length - 1]) : 3600;
                    String title = String.join(" ", Arrays.copyOfRange(args, 1, delayGiven ? args.length - 1 : args.length));
                    // "push local" alone copies an empty range, so the title is "" and the default
                    // "Come back" is used.
                    local(ex, title.isEmpty() ? "Come back" : title, delay);
                    break;
                }
                case "friend":
                    // Several uids can be given separated by commas; friend splits them into the
                    // list it sends.
                    friend(ex, arg(args, 1, "10002"));
                    break;
                default:
                    ex.print("push: unknown sub-action '" + sub + "' (init, alias, tags, message, passthrough, local, friend)");
            }
        });
    }

    private static void init(Example ex, boolean plugin) {
        if (inited) {
            // MainPushManager registers once per process; a second init calls no callback.
            ex.print("push init already ran in this run: push device id " + JodoPushClient.getDeviceId());
            return;
        }
        // Set before any work, so an init that fails or times out is not retried in this run.
        inited = true;
        // A game's own logger shows what the push module does (server answers included).
        JodoPushClient.setLogger(new IPushLogger() {
            @Override
            public void logError(String subTag, String msg, Throwable t) {
                log(subTag + " E " + msg + (t == null ? "" : " " + t));
            }

            @Override
            public void logInfo(String subTag, String msg) {
                log(subTag + " I " + msg);
            }
        });
        // One waiter serves both branches; the shared ex.await below bounds the wait at 15 s.
        Example.Waiter w = ex.waiter();
        if (plugin) {
            // An engine game: it starts push from Java, then sets the push GamePlugin's callback,
            // which answers the engine through LifeCycleBridge (pushInitSuccess / pushInitFailed).
            LifeCycleBridge.pluginType = LifeCycleBridge.PluginType.UNITY;
            // Any entry past this count arrived after the click; the newest one is printed as
            // first.second(third).
            int before = UnityPlayer.MESSAGES.size();
            ex.game.addButton("Push init (plugin)", () -> {
                JodoPushClient.init(ex.game, "1001", "open-device-example");
                // Called after init inside the same click, so the callback is in place while init
                // is still running.
                GamePlugin.setOnPushInitCallback();
            }).performClick();
            ex.awaitUntil(() -> UnityPlayer.MESSAGES.size() > before, 15000);
            // Checked again because awaitUntil may have returned on its 15 s timeout.
            if (UnityPlayer.MESSAGES.size() > before) {
                String[] m = UnityPlayer.MESSAGES.get(UnityPlayer.MESSAGES.size() - 1);
                w.done("engine got " + m[0] + "." + m[1] + "(" + m[2] + ")");
            } else {
                w.done("engine got no push init callback");
            }
        } else {
            // The plain game passes a JodoInitCallback that completes the waiter with either the
            // device id or the error.
            ex.game.addButton("Push init", () -> JodoPushClient.init(ex.game, "1001", "open-device-example", new JodoInitCallback() {
                @Override
                public void onSuccess(String deviceId) {
                    w.done("push init success: push device id " + deviceId);
                }

                @Override
                public void onFail(JodoPushError error) {
                    w.done("push init failed: " + error);
                }
            })).performClick();
        }
        ex.await(w, 15000);
        ex.screenshot("push-init");
        // The pass-through init reports only through log lines, so they are polled for up to 8 s;
        // "no answer" is printed when neither line appears.
        ex.awaitUntil(() -> logged("sdk pt init success") || logged("sdk pt init fail"), 8000);
        ex.print("pass-through init: " + (logged("sdk pt init success") ? "success" : logged("sdk pt init fail") ? "failed" : "no answer"));
    }

    private static void alias(Example ex, String alias) {
        ex.game.addButton("Push alias", () -> GamePlugin.setAlias(alias)).performClick();
        // The typed alias is passed as the expected value, so only a device record holding exactly
        // that alias counts.
        ex.print(awaitDevice(ex, "alias", alias));
    }

    private static void tags(Example ex, String list) {
        // LinkedHashSet keeps the typed order and drops repeats: "vip,vip,female" sends [vip,
        // female].
        Set<String> tags = new LinkedHashSet<>(Arrays.asList(list.split(",")));
        ex.game.addButton("Push tags", () -> JodoPushClient.setTags(tags)).performClick();
        // No expected value is given for tags, so any tags field on the device record ends the
        // wait.
        ex.print(awaitDevice(ex, "tags", null));
    }

    /** Waits until the push host holds the field for this device and prints it. */
    private static String awaitDevice(Example ex, String field, String expect) {
        String deviceId = JodoPushClient.getDeviceId();
        // A null device id means push init has not finished, so the host cannot be checked for
        // this device.
        if (deviceId == null) {
            return field + " queued: push init has not finished (run 'push init')";
        }
        // A one-element array lets the polling lambda hand the matching record back.
        final JSONObject[] found = new JSONObject[1];
        ex.awaitUntil(() -> {
            // The push_devices store is read again on each poll. A record matches when its
            // deviceId is this one and it has the field, and, when expect is given, when the
            // field's string equals it.
            for (Object o : StubServer.start().store("push_devices").values()) {
                JSONObject d = (JSONObject) o;
                if (deviceId.equals(d.optString("deviceId")) && d.has(field)
                        && (expect == null || expect.equals(d.optString(field)))) {
                    found[0] = d;
                    return true;
                }
            }
            return false;
        }, 10000);
        // found stays null when no record matched within the 10 s poll.
        return found[0] == null ? "push host has no " + field + " for device " + deviceId
                : "push host set " + field + " of device " + deviceId + ": " + found[0].opt(field);
    }

    private static void message(Example ex, String title, String body) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String taskId = "task-" + (++taskIds);
        // Ids present before delivery, so that tapNewNotification can pick out the one this
        // message posts.
        Set<Integer> before = notificationIds(app);
        // What a push platform library does when a notification message arrives while the game runs.
        JodoPushHandler.getInstance().getPushReceiver().onNotificationMessageArrived(app,
                new JodoPushMessage(title, body, null), taskId);
        tapNewNotification(ex, app, before, taskId);
    }

    private static void passThrough(Example ex, String json) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JSONObject o = new JSONObject(json);
        String taskId = "task-" + (++taskIds);
        // Count taken before delivery, so the pass-through arrival can be told apart from earlier
        // entries.
        int seen = receivedCount();
        Set<Integer> before = notificationIds(app);
        // Set before delivery, so the pass-through message also shows a front notice that
        // tapNewNotification can find and tap.
        JodoPushClient.frontShowNotice(true);
        // What the pass-through provider does when a pass-through message arrives.
        JodoPushHandler.getInstance().getPassThroughReceiver().onReceiveMessage(app,
                new JodoPushMessage(o.optString("title"), o.optString("content"), json), taskId);
        ex.awaitUntil(() -> receivedCount() > seen, 5000);
        ex.print(receivedCount() > seen ? "game receiver got " + lastReceived() : "game receiver got no pass-through message");
        tapNewNotification(ex, app, before, taskId);
    }

    /** Reads the notification posted since 'before' back from NotificationManager, taps it and prints the reported click. */
    private static void tapNewNotification(Example ex, Application app, Set<Integer> before, String tapped) throws Exception {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        StatusBarNotification posted = null;
        // Any active id missing from before counts as new; if several are new, the last one in the
        // returned order is used.
        for (StatusBarNotification sbn : nm.getActiveNotifications()) {
            if (!before.contains(sbn.getId())) posted = sbn;
        }
        if (posted == null) {
            ex.print("no notification was posted");
            return;
        }
        Notification n = posted.getNotification();
        ex.print("notification #" + posted.getId() + " on channel " + n.getChannelId() + ": title='"
                + n.extras.getCharSequence(Notification.EXTRA_TITLE) + "' text='"
                + n.extras.getCharSequence(Notification.EXTRA_TEXT) + "'");
        // Count taken again just before the tap, so only the click's own entry ends the wait.
        int seen = receivedCount();
        Example.Waiter w = ex.waiter();
        // Sends the notification's PendingIntent, which is what tapping it in the shade does.
        n.contentIntent.send();
        ex.awaitUntil(() -> receivedCount() > seen, 5000);
        w.done(receivedCount() > seen ? "game receiver " + lastReceived()
                : "tap reached no game receiver (run 'push init' first so clicks are forwarded)");
        // The waiter is already done at this point, so 100 ms is enough for await to print it.
        ex.await(w, 100);
        // Analytics is waited on only when the game receiver counted the click.
        if (receivedCount() > seen) {
            // The click's result is reported as an analytics event, which reaches the analyze host.
            JSONObject[] hit = new JSONObject[1];
            List<JSONObject> events = CoreActions.receivedEvents();
            ex.awaitUntil(() -> {
                synchronized (events) {
                    for (JSONObject e : events) {
                        // Both the event name and task_id must match, so events from earlier taps
                        // in the run are skipped.
                        if ("push_notification_clicked_finish".equals(e.optString("ev")) && tapped.equals(e.optString("task_id"))) {
                            hit[0] = e;
                            return true;
                        }
                    }
                }
                return false;
            }, 20000);
            ex.print(hit[0] == null ? "analyze host got no push_notification_clicked_finish within 20 s (analytics start with SDK init: run 'init' first)"
                    : "analyze host got push_notification_clicked_finish: task_id=" + hit[0].optString("task_id")
                    + " clicked_result=" + hit[0].optString("clicked_result") + " push_device_id=" + hit[0].optString("push_device_id"));
        }
    }

    private static void local(Example ex, String title, int delaySec) {
        // A naive game computes the hour and minute without wrapping them, so they may fall out of
        // range; addLocalNotification clamps them on the message.
        Calendar now = Calendar.getInstance();
        // Trace: at 10:50 with a delay of 4800 s, minutes = 50 + (4800 % 3600) / 60 = 50 + 20 =
        // 70, and the next line gives hours = 10 + 1 = 11, so "11" and "70" are sent.
        int minutes = now.get(Calendar.MINUTE) + (delaySec % 3600) / 60;
        // Integer division drops the seconds: a delay of 90 s adds 0 hours and 1 minute.
        int hours = now.get(Calendar.HOUR_OF_DAY) + delaySec / 3600;
        BranelinSDKLocalMsg msg = new BranelinSDKLocalMsg();
        msg.setTitle(title);
        msg.setContent("Sent " + delaySec + "s later");
        // Today's date in yyyy-MM-dd with Locale.US digits; an hour past 23 does not move this
        // date on.
        msg.setDate(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now.getTime()));
        msg.setHour(String.valueOf(hours));
        msg.setMin(String.valueOf(minutes));
        // Taken before the call, so the printout shows the message both before and after
        // addLocalNotification changes it.
        String asked = msg.toString();
        Example.Waiter w = ex.waiter();
        ex.game.addButton("Local notification", () -> {
            boolean ok = BranelinSDKPushManager.getInstance().addLocalNotification(ex.game, msg);
            w.done("addLocalNotification(" + asked + ") -> " + ok + ", message now " + msg);
        }).performClick();
        // performClick runs addLocalNotification right away inside the click, so the waiter is
        // normally done and a 1 s bound is enough.
        ex.await(w, 1000);
    }

    private static void friend(Example ex, String uid) {
        Example.Waiter w = ex.waiter();
        // The uid text is split on commas into the friend list, and the callback completes the
        // waiter with the push id or the error's domain code and message.
        ex.game.addButton("Friend push", () -> BranelinSDKPushManager.getInstance().friendPush(
                Arrays.asList(uid.split(",")), "Help me!", "Your friend needs energy", new BranelinCoreCallback<String>() {
                    @Override
                    public void success(String pushId) {
                        w.done("friend push sent: pushId " + pushId);
                    }

                    @Override
                    public void failure(BranelinCoreError error) {
                        w.done("friend push failed: " + error.getDomainCode() + " " + error.getDomainMessage());
                    }
                })).performClick();
        ex.await(w, 15000);
    }

    private static Set<Integer> notificationIds(Context context) {
        Set<Integer> ids = new HashSet<>();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        for (StatusBarNotification sbn : nm.getActiveNotifications()) ids.add(sbn.getId());
        return ids;
    }

    private static int receivedCount() {
        synchronized (GamePushReceiver.received) {
            return GamePushReceiver.received.size();
        }
    }

    /**
     * Reads the newest entry; callers call it only after receivedCount() has grown, so the list is
     * not empty here.
     */
    private static String lastReceived() {
        synchronized (GamePushReceiver.received) {
            return GamePushReceiver.received.get(GamePushReceiver.received.size() - 1);
        }
    }

    private static void log(String line) {
        // Printed at once and also kept, so logged() can search every line from the run.
        System.out.println("[push-log] " + line);
        synchronized (pushLog) {
            pushLog.add(line);
        }
    }

    private static boolean logged(String part) {
        synchronized (pushLog) {
            for (String l : pushLog) if (l.contains(part)) return true;
        }
        return false;
    }

    private static String arg(String[] args, int i, String def) {
        // Falls back to def when the word at index i was not typed.
        return args.length > i ? args[i] : def;
    }

    private static String join(String[] args, int from, String def) {
        // Trace: args ["message","Hi","a","b"] with from 2 gives "a b"; with only two words, def
        // is returned.
        if (args.length <= from) return def;
        return String.join(" ", Arrays.copyOfRange(args, from, args.length));
    }
}
