/*
 * The example start's actions for the SDK's core part (JOBS.md 2-6), each pressed as a game would:
 *   config <key>                      - read a setting from sdkinfo.res through SDKConfigManager;
 *   params <key>                      - init the SDK, which fetches the online params from the
 *                                       stand-in server into OnlineParams; print one of them;
 *   event <name> [k=v ...]            - log a custom event through ModuleAnalysis and wait until the
 *                                       stand-in server has received it in an uploaded batch;
 *   attribute                         - run SEAttributeSDK's install attribution against the
 *                                       stand-in attribution host;
 *   permission <android.permission.X> [grant|deny]
 *                                     - ask a runtime permission through the SDK's permission flow;
 *                                       the "system" (Robolectric's shadow app) grants or denies it;
 *   bridge unity|cocos <method> <msg> - send a LifeCycleBridge callback to the engine stand-in.
 */
package com.example.game.actions;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.branelin.authcore.info.BranelinSDKInitResult;
import com.branelin.core.BranelinSDKCallback;
import com.branelin.core.BranelinSDKCore;
import com.branelin.core.info.BranelinSDKError;
import com.example.game.Example;
import com.unity3d.player.UnityPlayer;
import com.valderia.core.ModuleAnalysis;
import com.valderia.core.config.SDKConfigManager;
import com.valderia.core.config.info.BranelinCoreCallback;
import com.valderia.core.config.info.BranelinCoreError;
import com.valderia.core.func.analysis.JMConfiguration;
import com.valderia.core.func.attribute.SEAttributeSDK;
import com.valderia.core.func.open_params.OnlineParams;
import com.valderia.core.func.permission.PermissionFactory;
import com.valderia.core.func.permission.PermissionPurposeBean;
import com.valderia.core.func.permission.inteface.IPermRequestCallBackExt;
import com.valderia.core.network.CoreUrlManager;
import com.valderia.core.plugin.LifeCycleBridge;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/**
 * Holds only static code: register adds the core actions through Example.register. The
 * package-private helpers answerSystemPrompt and receivedEvents sit beside the private ones,
 * matches and join.
 */
final class CoreActions {
    private CoreActions() {
    }

    /**
     * Most actions follow one shape. The action adds a button to the game screen whose click makes
     * the SDK call, and clicks it at once. The callback's text goes to a waiter from ex.waiter(),
     * which ex.await is given with a limit in milliseconds: the event action's 20000 limit is
     * reported as "20 s". These names exist only after register has run.
     */
    static void register() {
        Example.register("config", (ex, args) -> {
            // With no word the setting read is game_id. Only args[0] is used and any further words
            // are ignored.
            String key = args.length > 0 ? args[0] : "game_id";
            Example.Waiter w = ex.waiter();
            ex.game.addButton("Config " + key, () -> {
                // The lookup runs inside the click, as the game's own button would make it. A null
                // result is printed as the text "null" by the string concatenation.
                String value = SDKConfigManager.getInstance().getStringConfig(key, ex.game);
                w.done("config " + key + " = " + value);
            }).performClick();
            ex.await(w, 5000);
        });

        Example.register("params", (ex, args) -> {
            // Defaults to loginui_config. As with config, only the first word counts.
            String key = args.length > 0 ? args[0] : "loginui_config";
            Example.Waiter w = ex.waiter();
            // The SDK fetches its online params from the server at init and keeps them in OnlineParams.
            ex.game.addButton("Init SDK", () -> BranelinSDKCore.getInstance().SDKInit(ex.game, null,
                    new BranelinSDKCallback<BranelinSDKInitResult>() {
                        @Override
                        public void success(BranelinSDKInitResult result) {
                            w.done("init done");
                        }

                        @Override
                        public void failure(BranelinSDKError error) {
                            w.done("init failed: " + error);
                        }
                    })).performClick();
            // The init callback only finishes the waiter. The param is read after ex.await
            // returns, so a failed or timed-out init still prints whatever OnlineParams holds at
            // that moment.
            ex.await(w, 20000);
            JSONObject sdkParams = OnlineParams.getInstance().getSdkParamsJson();
            // The SDK params object is searched first, and the root object only when the key is
            // absent there. JSONObject.opt gives null for a missing key, so a key found in neither
            // prints "null".
            Object value = sdkParams.has(key) ? sdkParams.opt(key) : OnlineParams.getInstance().getRootJson().opt(key);
            ex.print("online param " + key + " = " + value);
        });

        Example.register("event", (ex, args) -> {
            String name = args.length > 0 ? args[0] : "example_event";
            // Each word after the name that has the form k=v becomes an event param. A word with
            // no '=' or starting with it (eq <= 0) is skipped. Only the first '=' splits, so
            // "a=b=c" gives key a and value "b=c". A repeated key keeps its last value.
            Map<String, Object> params = new HashMap<>();
            for (int i = 1; i < args.length; i++) {
                int eq = args[i].indexOf('=');
                if (eq > 0) {
                    params.put(args[i].substring(0, eq), args[i].substring(eq + 1));
                }
            }
            ex.game.addButton("Log " + name, () -> {
                // The SDK starts its analytics at init with the configured host and flow.
                String gameId = SDKConfigManager.getInstance().getStringConfig("game_id", ex.game);
                ModuleAnalysis.init(ex.game, JMConfiguration.init(gameId),
                        CoreUrlManager.getAnalyzeHost(), CoreUrlManager.getAnalyzeFlow());
                ModuleAnalysis.logCustomEvent(name, params);
            }).performClick();
            // The list is a Collections.synchronizedList. Iterating such a list must hold its
            // lock, hence the synchronized block in the check below.
            List<JSONObject> received = receivedEvents();
            // A one-element array lets the lambda hand the matching event out. It stays null when
            // nothing matched within the 20000 ms.
            JSONObject[] hit = new JSONObject[1];
            ex.awaitUntil(() -> {
                synchronized (received) {
                    for (JSONObject e : received) {
                        // An event matches when its "ev" field equals the name and every given
                        // param matches (see matches). The scan stops at the first such event in
                        // list order.
                        if (name.equals(e.optString("ev")) && matches(e, params)) {
                            hit[0] = e;
                            return true;
                        }
                    }
                }
                return false;
            }, 20000);
            ex.print(hit[0] == null ? "event " + name + ": not received by the server within 20 s"
                    : "server received event " + name + ": " + hit[0]);
        });

        Example.register("attribute", (ex, args) -> {
            Example.Waiter w = ex.waiter();
            // The attribution's result string or error is passed to the waiter as it comes.
            ex.game.addButton("Attribution", () -> SEAttributeSDK.getInstance().start(ex.game, new BranelinCoreCallback<String>() {
                @Override
                public void success(String data) {
                    w.done("attribution success: " + data);
                }

                @Override
                public void failure(BranelinCoreError error) {
                    w.done("attribution failure: " + error);
                }
            })).performClick();
            ex.await(w, 20000);
        });

        Example.register("permission", (ex, args) -> {
            String permission = args.length > 0 ? args[0] : "android.permission.CAMERA";
            // The permission is granted unless the second word is "deny" in any letter case. Any
            // other second word, or none, grants it.
            boolean grant = args.length < 2 || !"deny".equalsIgnoreCase(args[1]);
            // The SDK ignores a second ask within one second of the last one (a double tap).
            ex.awaitUntil(() -> false, 1100);
            Example.Waiter w = ex.waiter();
            // Set by the loop below once the settings dialog of force mode has been seen, so that
            // both callbacks can tag their message. It is an array because the lambdas need an
            // effectively final holder.
            boolean[] forced = new boolean[1];
            ex.game.addButton("Ask " + permission, () -> PermissionFactory.create(ex.game,
                    new PermissionPurposeBean[]{new PermissionPurposeBean("play the example game", permission)})
                    .askPermission(ex.game, new IPermRequestCallBackExt() {
                        @Override
                        public void onCancel() {
                            w.done("permission " + permission + ": denied" + (forced[0] ? " (forced: settings dialog shown)" : ""));
                        }

                        @Override
                        public void onFinishPermissionAsk() {
                            // This callback carries no outcome, so the outcome is read back from
                            // the activity's permission state, which answerSystemPrompt updates
                            // through the shadow application.
                            boolean granted = ex.game.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
                            w.done("permission " + permission + ": " + (granted ? "granted" : "denied")
                                    + (forced[0] ? " (forced: settings dialog shown)" : ""));
                        }
                    })).performClick();
            // The system prompt, then (after a denial) the SDK's purpose dialog, then (after a
            // second denial) the settings dialog of force mode.
            for (int round = 0; round < 4 && !w.isDone(); round++) {
                ex.idle();
                // peek leaves the request queued, so answerSystemPrompt can take it. Only an
                // intent with the permission-request action counts as the system prompt.
                ShadowActivity.IntentForResult prompt = shadowOf(ex.game).peekNextStartedActivityForResult();
                if (prompt != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(prompt.intent.getAction())) {
                    ex.screenshot("permission-system-prompt");
                    answerSystemPrompt(ex.game, grant);
                    continue;
                }
                // The latest alert dialog can be one that has already closed. Only a dialog that
                // is still showing gets a click.
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                if (dialog != null && dialog.isShowing()) {
                    CharSequence positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText();
                    // The settings dialog is told apart from the purpose dialog only by its
                    // positive button's text matching the SDK's
                    // mobile_permission_setting_deauthorize string.
                    boolean settings = positive != null && positive.toString().equals(
                            ex.game.getString(com.valderia.core.R.string.mobile_permission_setting_deauthorize));
                    ex.screenshot(settings ? "permission-settings-dialog" : "permission-purpose-dialog");
                    // On the settings dialog the negative button is pressed, so no settings screen
                    // is opened. On the purpose dialog the positive button is pressed, letting the
                    // flow go on to its next step in a later round.
                    if (settings) {
                        forced[0] = true;
                        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
                    } else {
                        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                    }
                }
            }
            // A last wait of up to 5000 ms covers a callback that arrives after the fourth round.
            ex.await(w, 5000);
        });

        Example.register("bridge", (ex, args) -> {
            String engine = args.length > 0 ? args[0] : "unity";
            String method = args.length > 1 ? args[1] : "onExample";
            // From the third word on, all words are joined into one message, e.g. "bridge unity
            // onScore a b" sends "a b". Any engine word other than cocos, in any letter case,
            // takes the Unity path.
            String message = args.length > 2 ? join(args, 2) : "hello";
            if ("cocos".equalsIgnoreCase(engine)) {
                // A Cocos game's activity hands itself to the bridge when it is created.
                Cocos2dxActivity cocos = Robolectric.buildActivity(Cocos2dxActivity.class).setup().get();
                LifeCycleBridge.onActivityCreate(cocos, null);
                // pluginType is set after onActivityCreate and before callBackToPlugin, and is put
                // back to NATIVE after either branch.
                LifeCycleBridge.pluginType = LifeCycleBridge.PluginType.COCOS;
                // The size is taken before the call. Only a list that grew counts as a delivery,
                // and then its last entry is printed from a copy of the list.
                int before = Cocos2dxJavascriptJavaBridge.EVALUATED.size();
                LifeCycleBridge.callBackToPlugin(method, message);
                ex.idle();
                List<String> got = new ArrayList<>(Cocos2dxJavascriptJavaBridge.EVALUATED);
                ex.print(got.size() > before ? "cocos evaluated: " + got.get(got.size() - 1) : "cocos got nothing");
                LifeCycleBridge.onActivityDestroy(cocos);
            } else {
                LifeCycleBridge.onActivityCreate(ex.game, null);
                LifeCycleBridge.pluginType = LifeCycleBridge.PluginType.UNITY;
                int before = UnityPlayer.MESSAGES.size();
                LifeCycleBridge.callBackToPlugin(method, message);
                ex.idle();
                // Each Unity message is a String array, printed with " | " between its parts.
                List<String[]> got = new ArrayList<>(UnityPlayer.MESSAGES);
                ex.print(got.size() > before ? "unity got: " + String.join(" | ", got.get(got.size() - 1)) : "unity got nothing");
            }
            // Resetting here after both branches keeps the static setting from carrying into later
            // actions.
            LifeCycleBridge.pluginType = LifeCycleBridge.PluginType.NATIVE;
        });
    }

    /**
     * Plays the system's permission prompt: if the activity has asked for permissions, grants or
     * denies them through the shadow application and delivers the result to the activity.
     */
    static boolean answerSystemPrompt(Activity activity, boolean grant) {
        // Unlike peek, getNext removes the request from the shadow's queue. This holds even when
        // the request is not a permission request and false is returned.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        if (request == null || !PackageManager.ACTION_REQUEST_PERMISSIONS.equals(request.intent.getAction())) {
            return false;
        }
        // Every requested name gets the same result, so a request for several permissions is
        // granted or denied as a whole.
        String[] names = request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            results[i] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        // The shadow application's permission state changes before the result is delivered. A
        // checkSelfPermission made while handling the result therefore already sees the answer.
        if (grant) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        } else {
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(names);
        }
        // The result carries the two extras the platform's permission screen returns, names and
        // int results, with RESULT_OK. receiveResult ties it to the request through the original
        // intent.
        Intent data = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, data);
        return true;
    }

    @SuppressWarnings("unchecked")
    static List<JSONObject> receivedEvents() {
        // Returns the list kept under "events" in the server's analytics store. When none is there
        // yet, an empty synchronized list is put there first, so later calls get that same list.
        return (List<JSONObject>) StubServer.start().store("analytics")
                .computeIfAbsent("events", k -> java.util.Collections.synchronizedList(new ArrayList<JSONObject>()));
    }

    /**
     * Each param value, turned to text by String.valueOf, is compared with optString of the same
     * key. A key missing from the event reads as the empty string, so it matches only an empty
     * value, as given by "lvl=". An empty param map matches any event.
     */
    private static boolean matches(JSONObject event, Map<String, Object> params) {
        for (Map.Entry<String, Object> en : params.entrySet()) {
            if (!String.valueOf(en.getValue()).equals(event.optString(en.getKey()))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Joins the words from index from onward with single spaces. A from at or past the end gives
     * the empty string.
     */
    private static String join(String[] args, int from) {
        StringBuilder sb = new StringBuilder();
        for (int i = from; i < args.length; i++) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(args[i]);
        }
        return sb.toString();
    }
}
