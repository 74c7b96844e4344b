/*
 * The Unity and Cocos plugins as an engine drives them: static calls with plain arguments, the
 * results coming back through UnitySendMessage (UnityPlayer stand-in) and the Cocos JavaScript
 * bridge, against the stand-in server. Each test starts the SDK itself.
 */
package com.gardezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import cn.thinkingdata.analytics.TDAnalytics;

import com.appsflyer.AppsFlyerLib;
import com.branelin.authcore.BranelinSDKAccessToken;
import com.unity3d.player.UnityPlayer;
import com.valderia.core.config.GlobalContextHolder;
import com.valderia.core.plugin.LifeCycleBridge;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PluginJobsTest {

    /**
     * Holds the application context and starts the server before the activity is built. The
     * activity is then registered both as the game activity and as LifeCycleBridge.mActivity for
     * the plugin calls that follow.
     */
    public static <T extends Activity> T engineActivity(Class<T> cls) {
        GlobalContextHolder.holdContext(RuntimeEnvironment.getApplication());
        StubServer.start();
        T activity = Robolectric.buildActivity(cls).setup().get();
        GlobalContextHolder.setGameActivity(activity);
        LifeCycleBridge.mActivity = activity;
        return activity;
    }

    /** Runs the main looper until the supplier gives a value, for up to 20 s. */
    public static <T> T await(Supplier<T> found) {
        // The deadline is measured in wall-clock time, 20000 ms from now.
        long end = System.currentTimeMillis() + 20000;
        T value;
        // The loop stops as soon as the supplier gives a non-null value or the deadline passes.
        // Each round drains the main looper and then sleeps 10 ms so work on other threads can
        // post its results.
        while ((value = found.get()) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                // The interrupt flag is restored before leaving, and the null check below then
                // fails the test.
                break;
            }
        }
        // A value still null at this point fails the test with the 20 s message.
        assertNotNull("no answer within 20 s", value);
        return value;
    }

    /** The first message Unity got since index from for that method: {gameObject, method, text}. */
    static String[] unity(int from, String method) {
        return await(() -> {
            // The messages are copied before the sublist is taken, so the search runs on a
            // snapshot. Skipping the first from entries ignores messages sent before the test:
            // with 3 earlier messages, from is 3 and only later ones are searched.
            List<String[]> got = new ArrayList<>(UnityPlayer.MESSAGES);
            for (String[] m : got.subList(from, got.size())) {
                // Index 1 of each message holds the method name.
                if (m[1].equals(method)) return m;
            }
            return null;
        });
    }

    static String cocos(int from, String prefix) {
        return await(() -> {
            // Works like unity, matching evaluated scripts by prefix from index from onward.
            List<String> got = new ArrayList<>(Cocos2dxJavascriptJavaBridge.EVALUATED);
            for (String script : got.subList(from, got.size())) {
                if (script.startsWith(prefix)) return script;
            }
            return null;
        });
    }

    @Test
    public void unityInitAndLoginAnswerThroughUnitySendMessage() throws Exception {
        engineActivity(Activity.class);
        // The index is taken before init, so init's own message is among those searched.
        int from = UnityPlayer.MESSAGES.size();

        MopubUnityPlugin.init("");
        assertEquals("success", unity(from, "sdkInitSuccess")[2]);

        MopubUnityPlugin.loginWithVisitor();
        String[] login = unity(from, "sdkLoginVisitorSuccess");
        assertEquals("MopubManager", login[0]);
        // The login message goes to the "MopubManager" object, and its JSON accountID equals the
        // current token's uid.
        assertEquals(BranelinSDKAccessToken.currentAccessToken().getUid(), new JSONObject(login[2]).getString("accountID"));
        // currentAccessToken gives exactly the JSON text that came with the login message.
        assertEquals(login[2], MopubUnityPlugin.currentAccessToken());
    }

    @Test
    public void unityPlayerInfoUploadsTheRoleIdAndServerIdInTheirPlaces() {
        engineActivity(Activity.class);
        int from = UnityPlayer.MESSAGES.size();
        MopubUnityPlugin.init("");
        unity(from, "sdkInitSuccess");

        // Arguments in order: role name, role id, level 5, server name, server id. The assertions
        // check that the role id and server id land in characterID and serverID.
        MopubUnityPlugin.logPlayerInfo("Hero", "role_9", 5, "ServerX", "s9");
        String track = await(() -> {
            // A copy of TDAnalytics.received is searched for the playerInfoUpload track line.
            for (String line : new ArrayList<>(TDAnalytics.received)) {
                if (line.startsWith("track playerInfoUpload")) return line;
            }
            return null;
        });
        assertTrue(track, track.contains("\"characterID\":\"role_9\"") && track.contains("\"characterName\":\"Hero\""));
        assertTrue(track, track.contains("\"serverID\":\"s9\"") && track.contains("\"serverName\":\"ServerX\""));
    }

    @Test
    public void unityHearsAppsFlyersConversionDataWhenItArrives() throws Exception {
        engineActivity(Activity.class);
        int from = UnityPlayer.MESSAGES.size();
        MopubUnityPlugin.getAFInstallConversionData();

        // idleFor advances the main looper's clock by the reply delay, so the conversion data
        // posted after that delay gets delivered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AppsFlyerLib.REPLY_DELAY_MS));
        assertEquals("Organic", new JSONObject(unity(from, "aFInstallConversionData")[2]).getString("af_status"));
    }

    @Test
    public void cocosInitAndLoginAnswerThroughTheJavaScriptBridge() throws Exception {
        engineActivity(Cocos2dxActivity.class);
        int from = Cocos2dxJavascriptJavaBridge.EVALUATED.size();

        // Cocos init is given null, while the Unity init above was given an empty string.
        MopubCocosPlugin.init(null);
        cocos(from, "window.get_mopub_callback().sdkInitSuccess('success')");

        MopubCocosPlugin.loginWithDevice();
        String script = cocos(from, "window.get_mopub_callback().sdkLoginDeviceSuccess('");
        // Takes the text between the first "('" and the last "')". For
        // sdkLoginDeviceSuccess('{...}') this leaves the JSON {...}.
        String json = script.substring(script.indexOf("('") + 2, script.lastIndexOf("')"));
        JSONObject token = new JSONObject(json).getJSONObject("accessToken");
        assertEquals(BranelinSDKAccessToken.currentAccessToken().getUid(), token.getString("accountID"));
        // The plugin's current token string contains the sessionToken sent to JavaScript.
        assertTrue(MopubCocosPlugin.currentAccessToken().contains(token.getString("sessionToken")));
    }
}
