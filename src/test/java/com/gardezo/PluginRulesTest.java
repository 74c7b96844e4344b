/*
 * How the plugins turn the engine's plain arguments into SDK requests: an empty content version,
 * a share described in JSON text (one without its media object shares nothing), and event parameters as JSON text.
 */
package com.gardezo;

import static com.gardezo.PluginJobsTest.await;
import static com.gardezo.PluginJobsTest.engineActivity;
import static com.gardezo.PluginJobsTest.unity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.branelin.sdk.config.GameConfigManager;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayer;
import com.valderia.core.CoreTestSupport;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PluginRulesTest {

    /**
     * Makes a plain Activity the engine activity, inits the Unity plugin and waits until
     * sdkInitSuccess shows up among the messages sent after the count taken here, so each caller
     * starts after a finished init.
     */
    private static void initUnity() {
        engineActivity(Activity.class);
        // The message count is taken before init so that unity() searches only messages sent from
        // this point, not ones left in the shared list by earlier calls.
        int from = UnityPlayer.MESSAGES.size();
        MopubUnityPlugin.init("1.0");
        unity(from, "sdkInitSuccess");
    }

    @Test
    public void anEmptyContentVersionReachesTheSdkAsZero() {
        engineActivity(Cocos2dxActivity.class);
        int from = org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge.EVALUATED.size();
        // An empty content version goes in; the assertion below expects the SDK config to hold "0"
        // for it.
        MopubCocosPlugin.init("");
        // The config is read only after this callback has been evaluated, so the init has finished
        // storing the version.
        PluginJobsTest.cocos(from, "window.get_mopub_callback().sdkInitSuccess");
        assertEquals("0", GameConfigManager.getInstance().getGameContentVersion());
    }

    @Test
    public void theShareJsonBecomesTheWeChatRequestAndBadJsonNoShare() {
        initUnity();
        // Requests sent before this share are skipped by starting the search at this index.
        int from = WXAPIFactory.sentRequests.size();
        MopubUnityPlugin.openShareToWeChat("main",
                "{\"title\":\"Hi\",\"mediaType\":1,\"shareScene\":1,\"mediaObject\":{\"imageData\":\"aGVsbG8=\"}}");
        SendMessageToWX.Req image = sent(from);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, image.scene);
        assertTrue(image.message.mediaObject instanceof WXImageObject);

        int next = WXAPIFactory.sentRequests.size();
        int messages = UnityPlayer.MESSAGES.size();
        // This share has no mediaObject, so the plugin is expected to answer appshareFailed with
        // 105002 in the returned message's third field and to send nothing, as the unchanged
        // request count shows.
        MopubUnityPlugin.openShareToWeChat("main", "{\"mediaType\":1}");
        assertTrue(unity(messages, "appshareFailed")[2].contains("105002"));
        assertEquals(next, WXAPIFactory.sentRequests.size());
    }

    @Test
    public void aWeiboShareWithBadJsonAnswersUnityWithAFailure() {
        initUnity();
        int messages = UnityPlayer.MESSAGES.size();
        // Text that is not JSON at all is expected to be reported to the engine as a parse
        // failure.
        MopubUnityPlugin.openShareToWeibo("main", "not json");
        assertTrue(unity(messages, "appshareFailed")[2].contains("share data parse error"));
    }

    private static SendMessageToWX.Req sent(int from) {
        // Polls until a SendMessageToWX request appears after index from. Returning null tells
        // await to keep polling.
        return await(() -> {
            // The list is copied first, so the loop reads a snapshot while other requests may
            // still be added.
            List<BaseReq> got = new ArrayList<>(WXAPIFactory.sentRequests);
            for (BaseReq r : got.subList(from, got.size())) {
                if (r instanceof SendMessageToWX.Req) return (SendMessageToWX.Req) r;
            }
            return null;
        });
    }

    @Test
    public void jsonEventParamsBecomeTheEventParametersAndBadJsonNone() {
        initUnity();
        // The nanoTime suffix gives each run unique event names, so receivedEvent finds this run's
        // events and not ones logged by earlier tests.
        String good = "plugin_json_" + System.nanoTime();
        String bad = "plugin_bad_" + System.nanoTime();
        MopubUnityPlugin.logCustomEvent(good, "{\"lv\":3,\"hero\":\"knight\"}");
        // "lv=3" is not JSON, so the event is expected to be logged with no parameters taken from
        // it.
        MopubUnityPlugin.logCustomEvent(bad, "lv=3");

        JSONObject goodEvent = await(() -> CoreTestSupport.receivedEvent(good));
        JSONObject badEvent = await(() -> CoreTestSupport.receivedEvent(bad));
        assertEquals("3", goodEvent.optString("lv"));
        assertEquals("knight", goodEvent.optString("hero"));
        // optString returns "" for a missing key, so an empty result means no lv parameter reached
        // the event.
        assertTrue(badEvent.optString("lv").isEmpty());
    }
}
