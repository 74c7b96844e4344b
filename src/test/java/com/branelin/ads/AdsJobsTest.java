/*
 * One test per ads job (JOBS.md 21-24), each through BraneLinSDK as a game calls it, against the
 * stand-in ads gateway: the ads start with the A/B settings and the host switch, and the taichi
 * list of the SDK's online params; rewarded, interstitial and smart ads; native and banner ads;
 * interact ads and the splash ad.
 */
package com.branelin.ads;

import static com.branelin.ads.AdsTestSupport.GAME;
import static com.branelin.ads.AdsTestSupport.idleUntil;
import static com.branelin.ads.AdsTestSupport.nextStarted;
import static com.branelin.ads.AdsTestSupport.passTime;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.branelin.BraneLinInterstitialAdListener;
import com.branelin.BraneLinRewardedVideoListener;
import com.branelin.BraneLinSDK;
import com.branelin.BraneLinSplashAdListener;
import com.branelin.BranelinAdInfo;
import com.branelin.BranelinSDKNativeCustomAdListener;
import com.branelin.authcore.info.BranelinSDKInitResult;
import com.branelin.core.BranelinSDKCallback;
import com.branelin.core.BranelinSDKCore;
import com.branelin.core.info.BranelinSDKConfiguration;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.interact.BraneLinImageInteractAdListener;
import com.branelin.interact.BraneLinInteractAdListener;
import com.branelin.interact.BraneLinVideoInteractListener;
import com.lansania.common.LansaNia;
import com.lansania.interact.JDInteractWebView;
import com.lansania.interact.JDPreLoadWebViewManager;
import com.lansania.interact.LansaNiaVideoInteract;
import com.lansania.nativeads.JDNativeManager;
import com.lansania.network.AdResponse;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/**
 * Drives each ad type through the public BraneLinSDK calls a game makes. idleUntil(condition, ms)
 * returns whether the condition became true within the time limit, and it is always wrapped in an
 * assertion. nextStarted yields the intent of the next activity the game started, which lets the
 * test build that activity itself. passTime is used wherever a page, a video or the splash closes
 * only after a delay.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsJobsTest {

    @Test
    public void adsStartFetchesLineItemsAndAbSettingsAndFollowsTheHost() throws Exception {
        StubServer server = AdsTestSupport.server();
        Activity game = AdsTestSupport.game();
        // before counts the ads/config requests made earlier, so the wait below checks for at
        // least two new ones.
        int before = server.received("ads/config").size();
        List<Map<String, String>> params = new ArrayList<>();
        // The listener is registered before initSDK, so the online params that the start delivers
        // land in params. known marks how many had arrived before the start.
        BraneLinSDK.getInGameOnlineParams(params::add);
        int known = params.size();

        BraneLinSDK.initSDK(game, "c1", "1001");

        assertTrue(idleUntil(() -> LansaNia.isSdkInitialized() && server.received("ads/config").size() >= before + 2
                && params.size() > known, 20000));
        // The first request after before must name the game.
        JSONObject request = server.received("ads/config").get(before).json();
        assertEquals(GAME, request.getString("game"));
        // The newest params map carries the A/B settings. Its ab_key must select one of the two
        // media names.
        Map<String, String> ab = params.get(params.size() - 1);
        assertEquals(GAME, ab.get("ads_game"));
        assertTrue(BraneLinSDK.getABMedia(ab.get("ab_key")).matches("branelin|upltv"));
        // With the normal host, the first native unit id is the game id plus _native_card.
        assertEquals(GAME + "_native_card", BraneLinSDK.getNativeAdUnitIdAndStyle().get(0).get("adUnitId"));

        // resetAdsHost(true) switches to the test host. The config is fetched again with a test
        // flag, and the unit ids then start with test_.
        BraneLinSDK.resetAdsHost(true);
        assertTrue(idleUntil(() -> BraneLinSDK.getNativeAdUnitIdAndStyle().get(0).get("adUnitId").startsWith("test_"), 10000));
        assertTrue(server.received("ads/config").stream().anyMatch(r -> r.json().optBoolean("test")));

        // setAdsHost changes the host at once. resetAdsHost(false) sets it back to the server's
        // base URL, and after the next fetch the unit ids start with the game id again.
        BraneLinSDK.setAdsHost("http://127.0.0.1:1/");
        assertEquals("http://127.0.0.1:1/", BraneLinSDK.getAds_host());
        BraneLinSDK.resetAdsHost(false);
        assertEquals(StubServer.baseUrl(), BraneLinSDK.getAds_host());
        assertTrue(idleUntil(() -> BraneLinSDK.getNativeAdUnitIdAndStyle().get(0).get("adUnitId").startsWith(GAME), 10000));
    }

    @Test
    public void taichiListComesFromTheOnlineParamsOfTheSdkStart() {
        Activity game = AdsTestSupport.game();
        List<String> result = new ArrayList<>();
        // The callback records either ok or the failure message, so a failed start shows its
        // reason in the assertion text.
        BranelinSDKCore.getInstance().SDKInit(game, new BranelinSDKConfiguration("1.0.0"),
                new BranelinSDKCallback<BranelinSDKInitResult>() {
                    public void success(BranelinSDKInitResult r) { result.add("ok"); }
                    public void failure(BranelinSDKError e) { result.add("failed " + e.getClientMessage()); }
                });
        assertTrue(idleUntil(() -> !result.isEmpty(), 20000));
        assertEquals("[ok]", result.toString());
        List<Map<String, String>> taichi = BraneLinSDK.getTaichiList();
        // The taichi list comes from the online params of this start: two entries, and the second
        // one holds the value 0.2 under AdLTV_OneDay_Top10Percent.
        assertEquals(2, taichi.size());
        assertEquals("0.2", taichi.get(1).get("AdLTV_OneDay_Top10Percent"));
    }

    @Test
    public void rewardedInterstitialAndSmartAdsShowWhatHasSaysAndReportIt() {
        Activity game = AdsTestSupport.initAds();
        List<String> calls = new ArrayList<>();
        // Each callback appends its event together with the entry name, so the assertions can tell
        // which placement fired it.
        BraneLinSDK.setRewardedVideoListener(new BraneLinRewardedVideoListener() {
            public void onRewardedVideoLoadSuccess(String e, BranelinAdInfo i) { calls.add("loaded"); }
            public void onRewardedVideoLoadFailure(String e, int c, String m) { calls.add("load failed"); }
            public void onRewardedVideoStarted(String e, BranelinAdInfo i) { calls.add("started " + e); }
            public void onRewardedVideoPlaybackError(String e, int c, String m) { calls.add("playback error " + e + " " + c); }
            public void onRewardedVideoClicked(String e, BranelinAdInfo i) { calls.add("clicked"); }
            public void onRewardedVideoClosed(String e, BranelinAdInfo i) { calls.add("closed " + e); }
            public void onRewardedVideoCompleted(String e, BranelinAdInfo i) { calls.add("completed " + e); }
        });
        // showVideoAd is called only once level_end has a loaded video. A full play must close the
        // ad and also report it as completed.
        assertTrue(idleUntil(() -> BraneLinSDK.hasRewardedVideo("level_end"), 10000));
        BraneLinSDK.showVideoAd("level_end", game);
        assertTrue(idleUntil(() -> calls.contains("closed level_end"), 10000));
        assertTrue(calls.toString(), calls.contains("completed level_end"));

        List<String> interstitialCalls = new ArrayList<>();
        BraneLinSDK.setInterstitialListener(new BraneLinInterstitialAdListener() {
            public void onInterstitialLoaded(String e, BranelinAdInfo i) { }
            public void onInterstitialFailed(String e, int c, String m) { interstitialCalls.add("failed " + e); }
            public void onInterstitialShown(String e, BranelinAdInfo i) { interstitialCalls.add("shown " + e); }
            public void onInterstitialClicked(String e, BranelinAdInfo i) { }
            public void onInterstitialDismissed(String e, BranelinAdInfo i) { interstitialCalls.add("dismissed " + e); }
        });
        // The shop interstitial is awaited in the same way, and the test passes once its dismissal
        // for that entry is reported.
        assertTrue(idleUntil(() -> BraneLinSDK.hasInterstitial("shop"), 10000));
        BraneLinSDK.showInterstitialAd("shop", game, null);
        assertTrue(interstitialCalls.toString(), idleUntil(() -> interstitialCalls.contains("dismissed shop"), 10000));

        // The interact ad (2.5) outranks the interstitial (2.0) and the native ad (1.5); only a
        // loaded rewarded video (up to 3.0) would outrank it.
        boolean rewardFirst = BraneLinSDK.hasRewardedVideo("home");
        // calls is cleared so that only what the smart ad triggers is checked afterwards.
        assertTrue(BraneLinSDK.hasSmartAd("home"));
        calls.clear();
        BraneLinSDK.showSmartAd("home");
        // The winner depends on whether a rewarded video was already loaded for home when the test
        // checked: if so, that video starts; otherwise the interact web page is opened.
        if (rewardFirst) {
            assertTrue(idleUntil(() -> calls.contains("started home"), 10000));
        } else {
            Intent started = nextStarted();
            assertEquals(JDInteractWebView.class.getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void customNativeAdsGoToTheGameAndBannersComeDown() {
        Activity game = AdsTestSupport.initAds();
        List<String> calls = new ArrayList<>();
        BraneLinSDK.setNativeCustomListener(new BranelinSDKNativeCustomAdListener() {
            public void onNativeAdLoadSuccess(String e, View v, String s) { calls.add("loaded " + e + " " + s); }
            public void onNativeAdLoadFail(String e, String m, int c) { calls.add("failed " + e + " " + m); }
            public void onNativeAdDidShown(String e, String s) { }
            public void onNativeAdClicked(String e, String s) { }
            public void onNativeAdDismissed(String e, View v, String s) { }
        });
        // An unknown style fails at once with the message "style is not exist", and the width
        // passed in is still stored on JDNativeManager.
        BraneLinSDK.showNativeAdFixed("home", "no_such_style", 320f, game);
        assertEquals(320f, JDNativeManager.getNativeWidth(), 0f);
        assertEquals("failed home style is not exist", calls.get(0));

        // With a known style, the game's listener receives the loaded view together with the entry
        // and the style name.
        BraneLinSDK.showNativeAdFixed("home", "card_1", 0f, game);
        assertTrue(idleUntil(() -> calls.size() > 1, 10000));
        assertEquals("loaded home card_1", calls.get(1));

        // The banner is counted as children of the activity's content view: showBanner adds one
        // child, and after dismissBanner and idle the count returns to its earlier value.
        ViewGroup content = game.findViewById(android.R.id.content);
        int children = content.getChildCount();
        BraneLinSDK.showBanner(0);
        assertTrue(idleUntil(() -> content.getChildCount() > children, 2000));
        BraneLinSDK.dismissBanner();
        AdsTestSupport.idle();
        assertEquals(children, content.getChildCount());
    }

    @Test
    public void aWebInteractAdWhosePageFailsToLoadFailsToShow() {
        AdsTestSupport.initAds();
        List<String> calls = new ArrayList<>();
        BraneLinSDK.setInteractAdListener(new BraneLinInteractAdListener() {
            public void interactAdDidAppear(String e, BranelinAdInfo i) { }
            public void interactAdStartLoading(String e, BranelinAdInfo i) { }
            public void interactAdDidShow(String e, BranelinAdInfo i) { calls.add("show"); }
            public void interactAdDidFailToShow(String e, BranelinAdInfo i) { calls.add("fail"); }
            public void interactAdReload(String e, BranelinAdInfo i) { }
            public void interactAdDidClose(String e, BranelinAdInfo i) { }
        });
        // The page answers 404, then it can't be reached at all.
        for (int round = 0; round < 2; round++) {
            assertTrue(BraneLinSDK.hasInteractAd("home"));
            BraneLinSDK.showInteractAd("home");
            // The web activity is built from the intent that showInteractAd started. The page
            // itself is the preloaded WebView found by the ad's URL, and its client is called by
            // hand.
            ActivityController<JDInteractWebView> web = Robolectric.buildActivity(JDInteractWebView.class, nextStarted()).setup();
            String url = ((AdResponse) web.get().getIntent().getSerializableExtra("adResponse")).getUrl();
            WebView page = JDPreLoadWebViewManager.getInstance().getJDPreloadWebView(url).getmWebView();
            WebResourceRequest request = new WebResourceRequest() {
                public Uri getUrl() { return Uri.parse(url); }
                public boolean isForMainFrame() { return true; }
                public boolean isRedirect() { return false; }
                public boolean hasGesture() { return false; }
                public String getMethod() { return "GET"; }
                public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
            };
            // Round 0 sends an HTTP 404 for the main frame, and round 1 sends a host-lookup error.
            if (round == 0) {
                shadowOf(page).getWebViewClient().onReceivedHttpError(page, request,
                        new WebResourceResponse("text/html", "utf-8", 404, "Not Found", new HashMap<>(), null));
            } else {
                shadowOf(page).getWebViewClient().onReceivedError(page, request, new WebResourceError() {
                    public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
                    public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
                });
            }
            // onPageFinished still follows the error, as a WebView would send it, so the check
            // covers a finished load that had an error before it.
            shadowOf(page).getWebViewClient().onPageFinished(page, url);
            passTime(3000);
            web.get().finish();
            // calls is never cleared between rounds, so the second round expects two failures, and
            // show must never appear.
            assertEquals(round == 0 ? "[fail]" : "[fail, fail]", calls.toString());
        }
    }

    @Test
    public void webImageAndVideoInteractAdsAndTheSplashShowAndClose() {
        Activity game = AdsTestSupport.initAds();
        List<String> calls = new ArrayList<>();
        BraneLinSDK.setInteractAdListener(new BraneLinInteractAdListener() {
            public void interactAdDidAppear(String e, BranelinAdInfo i) { calls.add("appear " + i.getAdUnitId()); }
            public void interactAdStartLoading(String e, BranelinAdInfo i) { calls.add("loading"); }
            public void interactAdDidShow(String e, BranelinAdInfo i) { calls.add("show"); }
            public void interactAdDidFailToShow(String e, BranelinAdInfo i) { calls.add("fail"); }
            public void interactAdReload(String e, BranelinAdInfo i) { }
            public void interactAdDidClose(String e, BranelinAdInfo i) { calls.add("close"); }
        });
        assertTrue(BraneLinSDK.hasInteractAd("home"));
        BraneLinSDK.showInteractAd("home");
        ActivityController<JDInteractWebView> web = Robolectric.buildActivity(JDInteractWebView.class, nextStarted()).setup();
        AdResponse ad = (AdResponse) web.get().getIntent().getSerializableExtra("adResponse");
        // The URL the show opens carries the entry name as entrance=home.
        assertTrue(ad.getUrl().contains("entrance=home"));
        WebView page = JDPreLoadWebViewManager.getInstance().getJDPreloadWebView(ad.getUrl()).getmWebView();
        shadowOf(page).getWebViewClient().onPageFinished(page, ad.getUrl());
        passTime(3000);
        web.get().finish();
        // Loading the page, waiting 3000 ms and then finishing the activity produces the full
        // sequence, in order: appear with the unit id, loading, show, close.
        assertEquals("[appear " + GAME + "_interact, loading, show, close]", calls.toString());

        List<ImageView> images = new ArrayList<>();
        BraneLinSDK.setImageInteractListener(new BraneLinImageInteractAdListener() {
            public void imageInteractDidLoad(ImageView v, Size s, String e, BranelinAdInfo i) { images.add(v); }
            public void imageInteractDidLoadFailedForEntry(String e, Size s, int c, String m) { }
            public void imageInteractDidTap(ImageView v, Size s, String e, BranelinAdInfo i) { }
        });
        // Before any image has been loaded, no image interact is ready, even at 100x100.
        assertFalse(BraneLinSDK.hasImageInteract("home", new Size(100, 100)));
        BraneLinSDK.showImageInteract("home", new Size(300, 250));
        assertTrue(idleUntil(() -> !images.isEmpty(), 10000));
        // Tapping the loaded image opens the interact web page.
        images.get(0).performClick();
        assertEquals(JDInteractWebView.class.getName(), nextStarted().getComponent().getClassName());

        List<String> video = new ArrayList<>();
        BraneLinSDK.setVideoInteractListener(new BraneLinVideoInteractListener() {
            public void videoInteractAdDidStartPlayingVideo(String e, BranelinAdInfo i) { video.add("start"); }
            public void videoInteractAdDidEndPlayingVideo(String e, BranelinAdInfo i) { video.add("end"); }
            public void videoInteractDidTap(String e, BranelinAdInfo i) { video.add("tap"); }
            public void videoInteractDidPlayError(String e, BranelinAdInfo i) { video.add("error"); }
        });
        BraneLinSDK.showVideoInteract("home");
        // The video activity is built from the started intent, and 6000 ms are enough for it to
        // report start and end with no tap or error. The end then opens the web page.
        Robolectric.buildActivity(LansaNiaVideoInteract.class, nextStarted()).setup();
        passTime(6000);
        assertEquals("[start, end]", video.toString());
        assertEquals(JDInteractWebView.class.getName(), nextStarted().getComponent().getClassName());

        List<String> splash = new ArrayList<>();
        BraneLinSDK.setSplashListener(new BraneLinSplashAdListener() {
            public void onSplashAdLoaded(BranelinAdInfo i) { splash.add("loaded " + i.getAdUnitId()); }
            public void onSplashAdLoadFailed(int c, String m) { splash.add("failed " + m); }
            public void onSplashAdShown(BranelinAdInfo i) { splash.add("shown"); }
            public void onSplashAdClicked(BranelinAdInfo i) { splash.add("clicked"); }
            public void onSplashAdDismissed(BranelinAdInfo i) { splash.add("dismissed"); }
        });
        FrameLayout container = new FrameLayout(game);
        // The splash loads into the game's own container. Showing it adds a single child, and
        // after 3000 ms the child is removed, hasSplash turns false, and the listener has seen
        // loaded with the splash unit id, shown and dismissed.
        BraneLinSDK.initSplash(game, container);
        assertTrue(idleUntil(BraneLinSDK::hasSplash, 10000));
        BraneLinSDK.showSplash(game, container);
        assertEquals(1, container.getChildCount());
        passTime(3000);
        assertEquals(0, container.getChildCount());
        assertFalse(BraneLinSDK.hasSplash());
        assertEquals("[loaded " + GAME + "_splash, shown, dismissed]", splash.toString());
    }
}
