/*
 * Analytics as the game sends it through BranelinSDKEvents after SDK init: custom, level, skin,
 * ad-entrance and player-info events reach the analyze host in uploaded batches, a whitelisted
 * event also reaches the AppsFlyer / Facebook / Firebase loggers and player info the Thinking sink;
 * and the log_sdk_event switch: SDK log events are dropped while it is off, except the AppsFlyer
 * ones that are always sent.
 */
package com.branelin.core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import cn.thinkingdata.analytics.TDAnalytics;

import com.appsflyer.AppsFlyerLib;
import com.branelin.authcore.AccountTestSupport;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsEventsTest {

    @SuppressWarnings("unchecked")
    private static boolean received(String ev) {
        List<JSONObject> events = (List<JSONObject>) StubServer.start().store("analytics")
                .computeIfAbsent("events", k -> java.util.Collections.synchronizedList(new ArrayList<JSONObject>()));
        synchronized (events) {
            for (JSONObject e : events) {
                if (ev.equals(e.optString("ev"))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean contains(List<String> lines, String part) {
        for (String line : lines) {
            if (line.contains(part)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void gameEventsReachTheAnalyzeHostAndTheSinks() {
        Activity game = AccountTestSupport.game();
        BranelinSDKEvents.logCustomEvent("login", new HashMap<String, Object>());
        BranelinSDKEvents.logStartLevel("level_1");
        BranelinSDKEvents.logFinishLevel("level_1");
        BranelinSDKEvents.logSkinUsed("red_cape");
        BranelinSDKEvents.logAdEntrancePresent("shop_video");
        BranelinSDKEvents.logPlayerInfo(game, "role_1", "Hero", 7, "s1", "Server One", new HashMap<String, Object>());

        String[] names = {"login", "ingame_startLevel", "ingame_finishLevel", "ingame_skinUsed", "ingame_adEntrancePresent", "playerInfoUpload"};
        assertTrue(AccountTestSupport.idleUntil(() -> {
            for (String name : names) {
                if (!received(name)) {
                    return false;
                }
            }
            return true;
        }));
        assertTrue(AppsFlyerLib.received.toString(), contains(AppsFlyerLib.received, "logEvent af_login"));
        assertTrue(contains(AppEventsLogger.received, "logEvent login"));
        assertTrue(contains(FirebaseAnalytics.received, "logEvent login"));
        assertTrue(TDAnalytics.received.toString(), contains(TDAnalytics.received, "track playerInfoUpload"));
        // The character's id and name keep their places (id role_1, name Hero).
        assertTrue(TDAnalytics.received.toString(), contains(TDAnalytics.received, "\"characterID\":\"role_1\""));
    }

    @Test
    public void sdkLogEventsNeedTheSwitchExceptAppsFlyerOnes() {
        AccountTestSupport.game();
        BranelinSDKEvents.logSDKInfo("SDK_switch_probe", new BranelinSDKModuleInfo("sdk", "test"));
        BranelinSDKEvents.logSDKInfo("AFOnDeepLinkResolved", new BranelinSDKModuleInfo("sdk", "test"));
        assertTrue(AccountTestSupport.idleUntil(() -> received("AFOnDeepLinkResolved")));
        assertFalse(received("SDK_switch_probe"));
    }
}
