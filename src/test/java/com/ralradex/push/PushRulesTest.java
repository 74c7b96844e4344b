/*
 * The rules the push jobs rest on: init only in the main process, the notification permission
 * asked only when the online params switch it on, blank alias and tags refused before any request.
 */
package com.ralradex.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Process;

import com.ralradex.push.core.JodoInitCallback;
import com.ralradex.push.core.JodoPushClient;
import com.ralradex.push.core.JodoPushError;
import com.ralradex.push.core.base.IPushLogger;
import com.ralradex.push.core.network.commond.CmdSetAlias;
import com.ralradex.push.core.network.commond.CmdSetTags;
import com.valderia.core.func.open_params.OnlineParams;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PushRulesTest {

    @After
    public void resetLogger() {
        // The logger is cleared after each test so that a capturing logger doesn't collect
        // messages in later tests.
        JodoPushClient.setLogger(null);
    }

    @Test
    public void initOutsideMainProcessRegistersNothing() {
        PushTestSupport.server();
        Application app = RuntimeEnvironment.getApplication();
        // This makes the only listed process ":remote" with this pid, so the client finds itself
        // outside the main process.
        ActivityManager.RunningAppProcessInfo remote =
                new ActivityManager.RunningAppProcessInfo(app.getPackageName() + ":remote", Process.myPid(), null);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(remote));
        List<String> errors = new ArrayList<>();
        JodoPushClient.setLogger(new IPushLogger() {
            @Override
            public void logError(String subTag, String msg, Throwable t) {
                errors.add(msg);
            }

            @Override
            public void logInfo(String subTag, String msg) {
            }
        });
        // The init request count is taken before the call; an unchanged count afterwards shows
        // that nothing was sent.
        int inits = StubServer.start().received("v1/init").size();
        final boolean[] called = new boolean[1];
        JodoPushClient.init(app, "1001", "open-device-remote", false, new JodoInitCallback() {
            @Override
            public void onSuccess(String deviceId) {
                called[0] = true;
            }

            @Override
            public void onFail(JodoPushError error) {
                called[0] = true;
            }
        });
        // The condition is never true, so this only lets asynchronous work run for 500 ms before
        // the checks.
        PushTestSupport.idleUntil(() -> false, 500);
        // The logged errors must include the message the client writes for an init outside the
        // main process, and neither callback may run.
        assertTrue(errors.toString(), errors.contains("只允许在主进程初始化"));
        assertFalse(called[0]);
        assertEquals(inits, StubServer.start().received("v1/init").size());
    }

    @Test
    public void notificationPermissionAskedOnlyWhenOnlineParamsSwitchItOn() throws Exception {
        // Init is done once first, so the calls below only decide about the permission.
        PushTestSupport.initOnce();
        // The switch is tested off first and then on, both after the shared init.
        assertFalse(asksPermission(false));
        assertTrue(asksPermission(true));
    }

    /** Whether init from an Activity asks for POST_NOTIFICATIONS with the online params switch so. */
    private static boolean asksPermission(boolean switchOn) throws Exception {
        OnlineParams.getInstance().parseJsonInfo(new JSONObject(
                "{\"sdk_params\":{\"notification_permission\":[{\"notification_permission\":" + switchOn + "}]}}"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        JodoPushClient.init(activity, "1001", "open-device-test", null);
        PushTestSupport.idleUntil(() -> false, 300);
        Intent started;
        // The started activities are drained, looking for a permission request intent that names
        // POST_NOTIFICATIONS.
        while ((started = shadowOf(activity).getNextStartedActivity()) != null) {
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(started.getAction())) {
                return Arrays.asList(started.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES))
                        .contains(Manifest.permission.POST_NOTIFICATIONS);
            }
        }
        // No permission request was started, so the permission was not asked for.
        return false;
    }

    @Test
    public void blankAliasAndTagsAreRefusedBeforeAnyRequest() {
        StubServer s = PushTestSupport.server();
        int aliasRequests = s.received("v1/setAlias").size();
        int tagRequests = s.received("v1/setTags").size();
        final JodoPushError[] errors = new JodoPushError[2];
        // A whitespace-only alias and an empty tag string are expected to be refused.
        new CmdSetAlias().setAlias("  ", new CmdSetAlias.CmdSetAliasCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFail(JodoPushError e) {
                errors[0] = e;
            }
        });
        new CmdSetTags().setTags("", new CmdSetTags.CmdSetTagsCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFail(JodoPushError e) {
                errors[1] = e;
            }
        });
        // Both errors are read right after the calls, without waiting, so the refusals arrive
        // synchronously, each with code 1004.
        assertEquals(1004, errors[0].getErrorCode());
        assertEquals(1004, errors[1].getErrorCode());
        // The unchanged counts show that neither refusal sent a request to the server.
        assertEquals(aliasRequests, s.received("v1/setAlias").size());
        assertEquals(tagRequests, s.received("v1/setTags").size());
    }

}
