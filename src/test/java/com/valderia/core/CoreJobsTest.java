/*
 * One test per job of the core part (JOBS.md 2-6), through the core's classes as a game reaches
 * them, against the stand-in server.
 */
package com.valderia.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;

import com.unity3d.player.UnityPlayer;
import com.valderia.core.config.SDKConfigManager;
import com.valderia.core.config.info.BranelinCoreCallback;
import com.valderia.core.config.info.BranelinCoreError;
import com.valderia.core.func.analysis.JMConfiguration;
import com.valderia.core.func.attribute.SEAttributeSDK;
import com.valderia.core.func.open_params.OnlineParams;
import com.valderia.core.func.permission.PermissionFactory;
import com.valderia.core.func.permission.PermissionPurposeBean;
import com.valderia.core.func.permission.inteface.IPermRequestCallBack;
import com.valderia.core.network.CoreUrlManager;
import com.valderia.core.plugin.LifeCycleBridge;
import com.valderia.core.utils.device.Puid;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/**
 * Each test sets up the application context and server, then calls the core's public classes and
 * checks what reaches the server or the engine.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreJobsTest {
    /**
     * The application returned by the shared setup, used as the context for every SDK call.
     */
    private Application app;

    @Before
    public void setUp() {
        // Starts the server before each test, so every job's network step has a host to reach.
        app = CoreTestSupport.setUp();
    }

    /** Job 2: settings come from sdkinfo.res; online params from the server are served. */
    @Test
    public void configAndOnlineParams() throws Exception {
        // Values read here come from the sdkinfo.res file of the test resources.
        SDKConfigManager config = SDKConfigManager.getInstance();
        assertEquals("1001", config.getStringConfig("game_id", app));
        assertTrue(config.isSDKConfigFileValidate(app));
        // The attribute host points at the local server on port 18080, which is how attribution in
        // this class reaches it.
        assertEquals("http://127.0.0.1:18080/", config.getStringConfig("attribute_host", app));

        OnlineParams params = OnlineParams.getInstance();
        // Both the root and the login params are saved first, because parseJsonInfo replaces the
        // process-wide holder that other tests also read.
        JSONObject previousRoot = params.getRootJson();
        OnlineParams.LoginParams previous = params.getLoginParams();
        try {
            params.parseJsonInfo(new JSONObject(
                    "{\"region\":\"JP\",\"sdk_params\":{\"loginui_config\":{\"priorityLoginType\":\"google\",\"showRewarded\":\"1\"}}}"));
            assertEquals("JP", params.getRootJson().optString("region"));
            // The input has "google", so the login params upper-case the priority login type; "1"
            // for showRewarded reads as true.
            assertEquals("GOOGLE", params.getLoginParams().getPriorityLoginType());
            assertTrue(params.getLoginParams().isShowRewarded());
        } finally {
            // The holder is process-wide: put back what other tests may rely on.
            params.parseJsonInfo(new JSONObject().put("sdk_params", new JSONObject().put("loginui_config", new JSONObject()
                    .put("priorityLoginType", previous.getPriorityLoginType())
                    .put("showRewarded", previous.isShowRewarded() ? "1" : "0")
                    .put("pasteboardGiftCode", previous.getPasteboardGiftCode()))));
            // The root is put back last, after the login params were rebuilt from the saved
            // values, so the root later tests see is the saved one.
            params.parseJsonInfo(previousRoot);
        }
    }

    /** Job 3: a custom event reaches the analyze host in an uploaded batch. */
    @Test
    public void customEventIsUploaded() {
        // The nanoTime suffix makes the name unique, so an event with the same name from earlier
        // work cannot satisfy the wait.
        String name = "core_job_event_" + System.nanoTime();
        Map<String, Object> params = new HashMap<>();
        params.put("lv", "7");
        // The event is logged before analytics is initialised; the test expects it to be held and
        // still uploaded after init.
        ModuleAnalysis.logCustomEvent(name, params);
        ModuleAnalysis.init(app, JMConfiguration.init("1001"), CoreUrlManager.getAnalyzeHost(), CoreUrlManager.getAnalyzeFlow());

        // receivedEvent reads what the analyze host stored; the 20 s limit covers the asynchronous
        // start and the upload.
        assertTrue(CoreTestSupport.await(() -> CoreTestSupport.receivedEvent(name) != null, 20000));
        JSONObject event = CoreTestSupport.receivedEvent(name);
        assertEquals("7", event.optString("lv"));
        // event_index is added by the SDK, not by the caller.
        assertTrue(event.has("event_index"));
    }

    /** Job 4: attribution runs its handshake and attribute step and reports the result. */
    @Test
    public void attributionReportsConversion() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the anonymous callback hand back its result; a failure also
        // writes a string, so the wait ends and the JSON parse then fails the test.
        String[] result = new String[1];
        SEAttributeSDK.getInstance().start(activity, new BranelinCoreCallback<String>() {
            @Override
            public void success(String data) {
                result[0] = data;
            }

            @Override
            public void failure(BranelinCoreError error) {
                result[0] = "failure " + error;
            }
        });
        assertTrue(CoreTestSupport.await(() -> result[0] != null, 20000));
        JSONObject data = new JSONObject(result[0]);
        assertEquals("google", data.getString("channel"));
        // The puid reported by attribution must be the device's own Puid.
        assertEquals(Puid.getPuid(app), data.getString("puid"));
    }

    /** Job 5: a runtime permission is asked through the SDK's flow and reported granted. */
    @Test
    public void permissionIsGranted() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // An earlier test may have asked for a permission less than a second ago, and that ask
        // would make this one be ignored.
        CoreTestSupport.waitPastAskGuard();
        boolean[] finished = new boolean[1];
        PermissionFactory.create(activity, new PermissionPurposeBean[]{
                new PermissionPurposeBean("scan a code", Manifest.permission.CAMERA)}).askPermission(activity, new IPermRequestCallBack() {
            @Override
            public void onFinishPermissionAsk() {
                finished[0] = true;
            }
        });
        // Fixed 200 ms so the flow can start the system request before it is answered.
        CoreTestSupport.await(() -> false, 200);
        // Answering returns false when no permission request was started, so this also proves the
        // flow reached the system prompt.
        assertTrue(CoreTestSupport.answerSystemPrompt(activity, true));
        assertTrue(CoreTestSupport.await(() -> finished[0], 5000));
        assertEquals(PackageManager.PERMISSION_GRANTED, activity.checkSelfPermission(Manifest.permission.CAMERA));
    }

    /** Job 6: callbacks reach Unity or Cocos according to the plugin type. */
    @Test
    public void bridgeSendsToEngine() {
        try {
            // The plugin type is a static field, so it decides every later callback in the process
            // until it is reset.
            LifeCycleBridge.pluginType = LifeCycleBridge.PluginType.UNITY;
            LifeCycleBridge.callBackToPlugin("onInit", "ok");
            String[] last = UnityPlayer.MESSAGES.get(UnityPlayer.MESSAGES.size() - 1);
            // A Unity message is sent as object, method and argument, joined here with "|".
            assertEquals("MopubManager|onInit|ok", String.join("|", last));

            Cocos2dxActivity cocos = Robolectric.buildActivity(Cocos2dxActivity.class).setup().get();
            // Cocos callbacks need the activity registered first.
            LifeCycleBridge.onActivityCreate(cocos, null);
            LifeCycleBridge.pluginType = LifeCycleBridge.PluginType.COCOS;
            LifeCycleBridge.callBackToPlugin("onInit", "it's");
            // The argument is put in single quotes, so its apostrophe comes out escaped as \'.
            assertEquals("window.get_mopub_callback().onInit('it\\'s')",
                    Cocos2dxJavascriptJavaBridge.EVALUATED.get(Cocos2dxJavascriptJavaBridge.EVALUATED.size() - 1));
        } finally {
            // Resets both statics, so later tests send their callbacks natively with no activity
            // held.
            LifeCycleBridge.pluginType = LifeCycleBridge.PluginType.NATIVE;
            LifeCycleBridge.mActivity = null;
        }
    }
}
