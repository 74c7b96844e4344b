/*
 * The MAX side of the ads: a rewarded video the ads gateway names plays through the MAX custom
 * event and the MAX stand-in and reaches the game's listener; an interstitial custom event reports
 * its load, show and close to its host; the Huawei mediation adapter serves MAX a rewarded ad; with
 * UMP on, MAX is started without a granted consent; a MAX ad's price has plain digits in every
 * locale.
 */
package com.gardezo.mobileads;

import static com.gardezo.PluginJobsTest.engineActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener;
import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters;
import com.applovin.sdk.AppLovinSdk;
import com.branelin.BraneLinRewardedVideoListener;
import com.branelin.BraneLinSDK;
import com.branelin.BranelinAdInfo;
import com.gardezo.mobileads.custom_adn.HuaweiMediationAdapter;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.jlog.JDThirdPartyAdInfo;
import com.lansania.common.LansaNia;
import com.lansania.mobileads.LansaNiaErrorCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MaxJobsTest {

    /** Calls in order, waitable. */
    static final class Calls {
        /**
         * The list is synchronized because listener callbacks can be added while the test thread
         * reads it through await.
         */
        final List<String> list = Collections.synchronizedList(new ArrayList<String>());

        void add(String call) {
            list.add(call);
        }

        void await(String call) {
            // The lambda returns null until the call is recorded, so the shared await keeps
            // polling until it appears.
            com.gardezo.PluginJobsTest.await(() -> list.contains(call) ? call : null);
        }
    }

    /** MAX started with a key, as the ads gateway's adapter settings start it. */
    static Activity startMax() {
        Activity activity = engineActivity(Activity.class);
        // MAX is initialised only when getSdk is still null, so later callers reuse the SDK that
        // the first successful init left behind.
        if (MaxAdapterConfiguration.getSdk() == null) {
            Map<String, String> settings = new HashMap<>();
            settings.put("sdk_key", "test-max-key");
            Calls calls = new Calls();
            // The listener records only the code's name. Waiting for
            // ADAPTER_INITIALIZATION_SUCCESS makes the method return only after the adapter has
            // reported a finished init.
            new MaxAdapterConfiguration().initializeNetwork(activity, settings, (clazz, code) -> calls.add(code.name()));
            calls.await(LansaNiaErrorCode.ADAPTER_INITIALIZATION_SUCCESS.name());
        }
        return activity;
    }

    @Test
    public void aRewardedVideoOfTheAdsGatewayPlaysThroughMax() {
        Activity game = engineActivity(Activity.class);
        // The gateway SDK is initialised only when it is not initialised yet, so repeated runs
        // don't init it twice.
        if (!LansaNia.isSdkInitialized()) {
            BraneLinSDK.initSDK(game, "c1", "1001");
        }
        Calls calls = new Calls();
        List<BranelinAdInfo> infos = Collections.synchronizedList(new ArrayList<BranelinAdInfo>());
        BraneLinSDK.setRewardedVideoListener(new BraneLinRewardedVideoListener() {
            public void onRewardedVideoLoadSuccess(String e, BranelinAdInfo i) { calls.add("loaded"); }
            public void onRewardedVideoLoadFailure(String e, int c, String m) { calls.add("load failed"); }
            public void onRewardedVideoStarted(String e, BranelinAdInfo i) { calls.add("started"); infos.add(i); }
            public void onRewardedVideoPlaybackError(String e, int c, String m) { calls.add("playback error"); }
            public void onRewardedVideoClicked(String e, BranelinAdInfo i) { calls.add("clicked"); }
            public void onRewardedVideoClosed(String e, BranelinAdInfo i) { calls.add("closed"); }
            public void onRewardedVideoCompleted(String e, BranelinAdInfo i) { calls.add("completed"); }
        });
        // hasRewardedVideo is mapped to true or null so that await keeps polling until the
        // level_end placement has a loaded ad. Showing before that point would not play the video.
        com.gardezo.PluginJobsTest.await(() -> BraneLinSDK.hasRewardedVideo("level_end") ? true : null);
        // Only the SDK calls made after this index, which come from the show below, are searched
        // for the reward.
        int shown = AppLovinSdk.received.size();

        BraneLinSDK.showVideoAd("level_end", game);
        // Closed is the last expected playback callback, so once it arrives the sequence is
        // complete.
        calls.await("closed");
        List<String> played = new ArrayList<>(calls.list);
        // Loaded entries are removed wherever they appear, so only the order of the playback
        // callbacks is compared.
        played.removeIf("loaded"::equals);
        // Only the first three remaining callbacks are checked, so any later ones don't fail the
        // test.
        assertEquals("[started, completed, closed]", played.subList(0, 3).toString());
        // This is the info passed with the started callback, which should name the network that
        // served the ad.
        assertEquals("AppLovin", infos.get(0).getNetworkType());
        assertTrue(AppLovinSdk.received.subList(shown, AppLovinSdk.received.size()).toString()
                .contains("MaxRewardedAd onUserRewarded"));
    }

    @Test
    public void anInterstitialCustomEventReportsItsAdToTheHost() {
        Activity activity = startMax();
        Calls calls = new Calls();
        List<JDThirdPartyAdInfo> infos = Collections.synchronizedList(new ArrayList<JDThirdPartyAdInfo>());
        MaxInterstitialCustomEvent event = new MaxInterstitialCustomEvent();
        Map<String, String> serverExtras = new HashMap<>();
        serverExtras.put("placement_id", "test_interstitial");
        int logged = FirebaseAnalytics.received.size();

        event.loadInterstitial(activity, new MaxInterstitialCustomEvent.CustomEventInterstitialListener() {
            public void onInterstitialLoaded(JDThirdPartyAdInfo i) { calls.add("loaded"); infos.add(i); }
            public void onInterstitialFailed(LansaNiaErrorCode c) { calls.add("failed " + c); }
            public void onInterstitialShown(JDThirdPartyAdInfo i) { calls.add("shown"); }
            public void onInterstitialClicked(JDThirdPartyAdInfo i) { calls.add("clicked"); }
            public void onInterstitialDismissed(JDThirdPartyAdInfo i) { calls.add("dismissed"); }
        }, new HashMap<String, Object>(), serverExtras);
        calls.await("loaded");
        // The ad is shown only after loaded has arrived, and the test then waits for dismissed,
        // the last callback.
        event.showInterstitial();
        calls.await("dismissed");

        // The exact list means no click or failure callback may occur between load and dismiss.
        assertEquals("[loaded, shown, dismissed]", calls.list.toString());
        assertEquals("test_interstitial", infos.get(0).getAdUnitId());
        assertTrue(FirebaseAnalytics.received.subList(logged, FirebaseAnalytics.received.size()).toString()
                .contains("logEvent ad_impression"));
    }

    @Test
    public void aMaxAdsPriceHasPlainDigitsWhereTheLocaleHasItsOwn() {
        Locale locale = Locale.getDefault();
        // Arabic in Egypt formats numbers with its own digits by default, so this checks that 0.5
        // still comes out with six decimals in plain digits: "0.500000".
        Locale.setDefault(new Locale("ar", "EG"));
        try {
            assertEquals("0.500000", MaxAdapterConfiguration.getAdInfo(
                    new MaxAd(MaxAdFormat.REWARDED, "unit", "AppLovin", "placement", 0.5), "unit").getEcpm());
        } finally {
            // The default locale is restored in finally so that later tests don't format numbers
            // in Arabic.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void withUmpOnMaxStartsWithoutAGrantedConsent() {
        Activity activity = engineActivity(Activity.class);
        Map<String, String> settings = new HashMap<>();
        settings.put("sdk_key", "test-max-key");
        // With umpEnable set to "1", the adapter is expected to start MAX without setting a
        // consent value.
        settings.put("umpEnable", "1");
        int asked = AppLovinSdk.received.size();
        // The init listener is ignored; only the calls made to the SDK after the count taken above
        // are inspected.
        new MaxAdapterConfiguration().initializeNetwork(activity, settings, (clazz, code) -> { });
        assertFalse(AppLovinSdk.received.subList(asked, AppLovinSdk.received.size()).toString().contains("setHasUserConsent"));
    }

    @Test
    public void aBannerAskedWithTheApplicationContextFailsToItsHost() {
        Activity activity = startMax();
        Calls calls = new Calls();
        Map<String, String> serverExtras = new HashMap<>();
        serverExtras.put("placement_id", "test_banner");

        // The application context is passed instead of the activity. The failure is asserted right
        // after the call, without waiting, so it must reach the host synchronously and without a
        // start callback.
        new MaxBannerCustomEvent().loadBanner(activity.getApplicationContext(), new MaxBannerCustomEvent.CustomEventBannerListener() {
            public void onBannerStartLoad(android.view.View v) { calls.add("start"); }
            public void onBannerLoaded(android.view.View v, JDThirdPartyAdInfo i) { calls.add("loaded"); }
            public void onBannerFailed(LansaNiaErrorCode c) { calls.add("failed " + c.name()); }
            public void onBannerClicked(JDThirdPartyAdInfo i) { }
            public void onBannerExpanded() { }
            public void onBannerCollapsed() { }
        }, new HashMap<String, Object>(), serverExtras);

        assertEquals("[failed ADAPTER_CONFIGURATION_ERROR]", calls.list.toString());
    }

    @Test
    public void theHuaweiAdapterServesMaxARewardedAd() {
        Activity activity = engineActivity(Activity.class);
        // The adapter is built on the SDK instance bound to this activity.
        HuaweiMediationAdapter adapter = new HuaweiMediationAdapter(AppLovinSdk.getInstance(activity));
        Calls calls = new Calls();
        // Empty initialization parameters are passed. The status reported to the callback is
        // recorded and expected to be INITIALIZED_SUCCESS.
        adapter.initialize(new MaxAdapterInitializationParameters() {
        }, activity, (status, message) -> calls.add("initialized " + status));
        MaxRewardedAdapterListener listener = new MaxRewardedAdapterListener() {
            public void onRewardedAdLoaded() { calls.add("loaded"); }
            public void onRewardedAdLoadFailed(MaxAdapterError e) { calls.add("load failed"); }
            public void onRewardedAdDisplayed() { calls.add("displayed"); }
            public void onRewardedAdDisplayFailed(MaxAdapterError e) { calls.add("display failed"); }
            public void onRewardedAdHidden() { calls.add("hidden"); }
            public void onUserRewarded(MaxReward r) { calls.add("rewarded " + r); }
        };

        // The ad unit id "hw_test" is supplied by a lambda as the adapter parameters, both for the
        // load and for the show.
        adapter.loadRewardedAd(() -> "hw_test", activity, listener);
        calls.await("loaded");
        adapter.showRewardedAd(() -> "hw_test", activity, listener);
        calls.await("hidden");

        // The reward's string form is expected to be "1 hw_test", recorded between displayed and
        // hidden.
        assertEquals("[initialized INITIALIZED_SUCCESS, loaded, displayed, rewarded 1 hw_test, hidden]", calls.list.toString());
    }
}
