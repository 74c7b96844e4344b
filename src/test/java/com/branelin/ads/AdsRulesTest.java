/*
 * The rules the ads jobs rest on: which line item is the suitable one (price, entries, loaded
 * ads, forbidden entries), how the smart ad ranks the filled types by price, the interact ads'
 * daily cap per entry, the useUpltv gate of the rewarded, interstitial and lifecycle
 * calls, and the weak-reference maps of the caller's Activity and ViewGroup. Network load results
 * are given through LManager's load events, as an adapter's would be.
 */
package com.branelin.ads;

import static com.branelin.ads.AdsTestSupport.GAME;
import static com.branelin.ads.AdsTestSupport.idleUntil;
import static com.branelin.ads.AdsTestSupport.nextStarted;
import static com.branelin.ads.AdsTestSupport.setLoaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.FrameLayout;

import com.branelin.BraneLinRewardedVideoListener;
import com.branelin.BraneLinSDK;
import com.branelin.BranelinAdInfo;
import com.jlog.JDAdMasterManager;
import com.lansania.common.LansaNiaLifecycleManager;
import com.lansania.common.LifecycleListener;
import com.lansania.interact.JDInteractWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdsRulesTest {

    @Before
    @After
    public void noNetworkAdLoaded() {
        BraneLinSDK.useUpltv = false;
        AdsTestSupport.unloadNetworkAds();
    }

    @Test
    public void theSuitableLineItemIsTheHighestPricedLoadedOneForTheEntry() {
        AdsTestSupport.initAds();
        // The network adapters may have filled some line items during init.
        AdsTestSupport.unloadNetworkAds();
        assertEquals("", JDAdMasterManager.getSuitableToReturn("level_end", "reward"));

        setLoaded("reward", GAME + "_reward_hi", true);
        setLoaded("reward", GAME + "_reward_lo", true);
        assertEquals(GAME + "_reward_hi", JDAdMasterManager.getSuitableToReturn("level_end", "reward"));
        // The 3.0 line item lists level_end and revive only.
        assertEquals(GAME + "_reward_lo", JDAdMasterManager.getSuitableToReturn("shop", "reward"));

        setLoaded("reward", GAME + "_reward_hi", false);
        assertEquals(GAME + "_reward_lo", JDAdMasterManager.getSuitableToReturn("level_end", "reward"));

        setLoaded("interstitial", GAME + "_interstitial", true);
        assertTrue(BraneLinSDK.hasInterstitial("shop"));
        assertFalse(BraneLinSDK.hasInterstitial("vip_lounge"));
        assertFalse(BraneLinSDK.hasInteractAd("vip_lounge"));
    }

    @Test
    public void smartAdShowsTheHighestPricedFilledTypeAndInteractAdsKeepTheirDailyCap() {
        AdsTestSupport.initAds();
        setLoaded("native", GAME + "_native", true);
        setLoaded("interstitial", GAME + "_interstitial", true);

        // interact 2.5 beats interstitial 2.0 and native 1.5
        assertTrue(BraneLinSDK.hasSmartAd("shop"));
        BraneLinSDK.showSmartAd("shop");
        Intent started = nextStarted();
        assertEquals(JDInteractWebView.class.getName(), started.getComponent().getClassName());

        // Once the daily cap of 3 plays at the entry is used, the interact line item is still
        // there but no longer shows.
        for (int i = 0; i < 3; i++) {
            JDAdMasterManager.setPlayedInteractInSharedPreferences("shop", "pl_" + GAME + "_interact");
        }
        assertTrue(BraneLinSDK.hasInteractAd("shop"));
        BraneLinSDK.showInteractAd("shop");
        assertNull(nextStarted());
        BraneLinSDK.showInteractAd("home");
        assertEquals(JDInteractWebView.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void useUpltvGatesRewardedInterstitialAndLifecycleCalls() {
        Activity game = AdsTestSupport.initAds();
        setLoaded("interstitial", GAME + "_interstitial", true);
        List<String> calls = new ArrayList<>();
        BraneLinSDK.setRewardedVideoListener(new BraneLinRewardedVideoListener() {
            public void onRewardedVideoLoadSuccess(String e, BranelinAdInfo i) { }
            public void onRewardedVideoLoadFailure(String e, int c, String m) { }
            public void onRewardedVideoStarted(String e, BranelinAdInfo i) { }
            public void onRewardedVideoPlaybackError(String e, int c, String m) { calls.add("error " + e); }
            public void onRewardedVideoClicked(String e, BranelinAdInfo i) { }
            public void onRewardedVideoClosed(String e, BranelinAdInfo i) { }
            public void onRewardedVideoCompleted(String e, BranelinAdInfo i) { }
        });
        LansaNiaLifecycleManager.getInstance(game).addLifecycleListener(new LifecycleListener() {
            public void onCreate(Activity a) { }
            public void onStart(Activity a) { }
            public void onPause(Activity a) { calls.add("pause"); }
            public void onResume(Activity a) { }
            public void onRestart(Activity a) { }
            public void onStop(Activity a) { }
            public void onDestroy(Activity a) { }
            public void onBackPressed(Activity a) { }
        });

        BraneLinSDK.useUpltv = true;
        assertFalse(BraneLinSDK.hasInterstitial("shop"));
        BraneLinSDK.showVideoAd("gate");
        BraneLinSDK.onPause(game);
        AdsTestSupport.idle();
        assertTrue(calls.isEmpty());

        BraneLinSDK.useUpltv = false;
        assertTrue(BraneLinSDK.hasInterstitial("shop"));
        BraneLinSDK.showVideoAd("gate");
        BraneLinSDK.onPause(game);
        assertTrue(idleUntil(() -> calls.size() == 2, 2000));
        assertTrue(calls.contains("error gate") && calls.contains("pause"));
    }

    @Test
    public void showCallsKeepTheCallersActivityAndViewGroupOnlyWeakly() {
        Activity game = AdsTestSupport.game();
        FrameLayout container = new FrameLayout(game);
        BraneLinSDK.showInterstitialAd("weak", game, container);
        assertSame(game, BraneLinSDK.getShowEntryActivity("weak", "interstitial"));
        assertSame(container, BraneLinSDK.getShowEntryViewGroup("weak", "interstitial"));
        assertNull(BraneLinSDK.getShowEntryActivity("weak", "reward"));

        // A later show for the same entry and type replaces what was kept, null included.
        BraneLinSDK.showInterstitialAd("weak");
        assertNull(BraneLinSDK.getShowEntryActivity("weak", "interstitial"));
        assertNull(BraneLinSDK.getShowEntryViewGroup("weak", "interstitial"));

        BraneLinSDK.showBanner("weak", game, new FrameLayout(game));
        WeakReference<Object> probe = new WeakReference<>(BraneLinSDK.getShowEntryViewGroup("weak", "banner"));
        for (int i = 0; i < 50 && probe.get() != null; i++) {
            System.gc();
            AdsTestSupport.idle();
        }
        assertNull(BraneLinSDK.getShowEntryViewGroup("weak", "banner"));
        AdsTestSupport.idle();
    }
}
