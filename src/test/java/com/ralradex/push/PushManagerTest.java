/*
 * The push jobs of BranelinSDKPushManager: a local notification with its fields clamped, the rule
 * that refuses one without its fields or with a non-numeric minute, and a friend push answered by
 * the stand-in server for a logged-in player.
 */
package com.ralradex.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.branelin.authcore.AccountTestSupport;
import com.branelin.sdk.push.BranelinSDKLocalMsg;
import com.branelin.sdk.push.BranelinSDKPushManager;
import com.valderia.core.config.info.BranelinCoreCallback;
import com.valderia.core.config.info.BranelinCoreError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PushManagerTest {

    @Test
    public void localNotificationClampsHourAndMinute() {
        BranelinSDKLocalMsg msg = new BranelinSDKLocalMsg();
        msg.setTitle("Come back");
        msg.setDate("2030-01-02");
        msg.setHour("25");
        msg.setMin("-3");
        assertTrue(BranelinSDKPushManager.getInstance().addLocalNotification(RuntimeEnvironment.getApplication(), msg));
        assertEquals("23", msg.getHour());
        assertEquals("00", msg.getMin());
    }

    @Test
    public void localNotificationWithoutDateOrWithBadMinuteIsRefused() {
        Context context = RuntimeEnvironment.getApplication();
        BranelinSDKLocalMsg noDate = new BranelinSDKLocalMsg();
        noDate.setTitle("t");
        noDate.setHour("8");
        noDate.setMin("30");
        assertFalse(BranelinSDKPushManager.getInstance().addLocalNotification(context, noDate));

        BranelinSDKLocalMsg badMinute = new BranelinSDKLocalMsg();
        badMinute.setTitle("t");
        badMinute.setDate("2030-01-02");
        badMinute.setHour("30");
        badMinute.setMin("ab");
        assertFalse(BranelinSDKPushManager.getInstance().addLocalNotification(context, badMinute));
        // The hour was already clamped on the message before the minute failed.
        assertEquals("23", badMinute.getHour());
    }

    @Test
    public void friendPushReturnsPushId() {
        // A friend push is sent by a logged-in player.
        AccountTestSupport.newAccountLogin();
        final String[] result = new String[1];
        BranelinSDKPushManager.getInstance().friendPush(Collections.singletonList("10002"), "Help", "Need energy",
                new BranelinCoreCallback<String>() {
                    @Override
                    public void success(String pushId) {
                        result[0] = "ok " + pushId;
                    }

                    @Override
                    public void failure(BranelinCoreError error) {
                        result[0] = "fail " + error;
                    }
                });
        PushTestSupport.idleUntil(() -> result[0] != null, 15000);
        assertTrue(result[0], result[0] != null && result[0].startsWith("ok fp-"));
    }
}
