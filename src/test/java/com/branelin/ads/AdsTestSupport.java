/*
 * Shared steps of the ads tests. Robolectric keeps static state between the tests of one run, so
 * the ads are started once (BraneLinSDK.initSDK against the stand-in ads gateway) and every test
 * gets a fresh game Activity. Without a network adapter in the build no network ad loads; the
 * rules tests mark ad units loaded or not through LManager's load events, as an adapter's results
 * would.
 */
package com.branelin.ads;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.branelin.BraneLinSDK;
import com.jlog.LManager;
import com.lansania.common.LansaNia;
import com.lansania.mobileads.LansaNiaErrorCode;
import com.valderia.core.config.GlobalContextHolder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

final class AdsTestSupport {
    static final String GAME = "c1_1001";

    private AdsTestSupport() {
    }

    static StubServer server() {
        GlobalContextHolder.holdContext(RuntimeEnvironment.getApplication());
        return StubServer.start();
    }

    /** A new game Activity, held as the game's Activity. */
    static Activity game() {
        server();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        GlobalContextHolder.setGameActivity(game);
        return game;
    }

    /** Starts the ads once (the game's line items from the gateway) and returns a game Activity. */
    static Activity initAds() {
        Activity game = game();
        if (!LansaNia.isSdkInitialized() || !isOwnGameConfig()) {
            BraneLinSDK.resetAdsHost(false);
            BraneLinSDK.initSDK(game, "c1", "1001");
            idleUntil(() -> LansaNia.isSdkInitialized() && isOwnGameConfig(), 20000);
        }
        return game;
    }

    private static boolean isOwnGameConfig() {
        for (Map<String, String> m : BraneLinSDK.getNativeAdUnitIdAndStyle()) {
            if (m.get("adUnitId").startsWith(GAME)) return true;
        }
        return false;
    }

    /** Marks the network ad units as a network's load results would: loaded or failed. */
    static void setLoaded(String adType, String adUnitId, boolean loaded) {
        if (loaded) {
            LManager.LansaniaSuccLoadAd(adType, adUnitId, null);
        } else {
            LManager.LansaniaFailLoadAd(adType, adUnitId, LansaNiaErrorCode.NO_FILL, 1);
        }
    }

    /** No network ad loaded: every rewarded, interstitial and fixed native unit of the game. */
    static void unloadNetworkAds() {
        for (String unit : new String[]{"_reward_hi", "_reward_lo"}) setLoaded("reward", GAME + unit, false);
        setLoaded("interstitial", GAME + "_interstitial", false);
        setLoaded("native", GAME + "_native", false);
    }

    static Intent nextStarted() {
        idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void passTime(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper until the condition holds or the time is up; returns the condition. */
    static boolean idleUntil(BooleanSupplier done, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            idle();
            if (done.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        return done.getAsBoolean();
    }
}
