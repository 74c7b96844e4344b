/*
 * The example start's actions for the SDK's ads part (JOBS.md 21-24), each pressed as a game would
 * through BraneLinSDK:
 *   ads-init [cpid] [gameId] [puid]   - initSDK -> initAdsLog -> initAds: the ads gateway's line items
 *                                       and A/B settings (in-game online params, getABMedia), the
 *                                       taichi list and the entries that have an ad;
 *   ads-host <url>|test|reset         - setAdsHost / resetAdsHost(true|false); test and reset ask the
 *                                       (new) gateway again, which the stand-in server shows;
 *   taichi                            - BraneLinSDK.getTaichiList from the online params;
 *   rewarded [entry]                  - hasRewardedVideo, then showVideoAd: the listener's calls;
 *   interstitial [entry]              - hasInterstitial, then showInterstitialAd: the listener's calls;
 *   smart [entry]                     - hasSmartAd, then showSmartAd (the highest-priced filled type);
 *   native fixed|custom [entry] [style] - showNativeAdFixed in the SDK's window or as the game's view,
 *                                       screenshot, then closeNativeAd;
 *   banner [style]                    - showBanner, screenshot, dismissBanner;
 *   interact web|image|video [entry]  - has -> show an interact ad, screenshots of its screens, then
 *                                       its page is finished / tapped / played to the end and closed;
 *   splash                            - initSplash -> hasSplash -> showSplash, screenshot, then its
 *                                       time runs out.
 * Run "ads-init" first ("init; ads-init" for the taichi list, which comes with the SDK start's
 * online params). Robolectric has no web engine, so "interact web" reports the ad page's load
 * as finished through the page's WebViewClient, as a browser engine would.
 */
package com.example.game.actions;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.branelin.BraneLinInterstitialAdListener;
import com.branelin.BraneLinRewardedVideoListener;
import com.branelin.BraneLinSDK;
import com.branelin.BraneLinSplashAdListener;
import com.branelin.BranelinAdInfo;
import com.branelin.BranelinSDKNativeAdListener;
import com.branelin.BranelinSDKNativeCustomAdListener;
import com.branelin.interact.BraneLinImageInteractAdListener;
import com.branelin.interact.BraneLinInteractAdListener;
import com.branelin.interact.BraneLinVideoInteractListener;
import com.example.game.Example;
import com.lansania.common.LansaNia;
import com.lansania.interact.JDInteractWebView;
import com.lansania.interact.JDPreLoadWebViewManager;
import com.lansania.interact.JDPreloadWebView;
import com.lansania.network.AdResponse;
import com.valderia.core.config.SDKConfigManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/**
 * Has only static members: each command's handler makes its own Calls and sets its own BraneLinSDK
 * listener before pressing a game button, so a run's printed list holds only the calls that
 * reached that run's listener.
 */
final class AdsActions {
    private AdsActions() {
    }

    /** Collects a listener's calls; each is printed as it comes. */
    private static final class Calls {
        /**
         * Used only to print each call as it is added.
         */
        final Example ex;
        /**
         * Keeps calls in arrival order; has scans it by prefix, and the handlers print it or test
         * isEmpty on it directly.
         */
        final List<String> calls = new ArrayList<>();

        Calls(Example ex) {
            this.ex = ex;
        }

        /**
         * Synchronized on this Calls, as has is, so an add never lands in the middle of a prefix
         * scan run by an awaitUntil poll.
         */
        synchronized void add(String call) {
            calls.add(call);
            ex.print("listener: " + call);
        }

        /**
         * Matches by prefix, so has("closed") is true for "closed level_end ..." and has("image")
         * for any of "image loaded", "image failed" or "image tapped".
         */
        synchronized boolean has(String prefix) {
            for (String c : calls) {
                if (c.startsWith(prefix)) return true;
            }
            return false;
        }
    }

    /**
     * Falls back to def only when the argument is missing: for args ["c9"], arg(args, 0, "c1")
     * gives "c9" and arg(args, 1, "x") gives "x".
     */
    private static String arg(String[] args, int i, String def) {
        return args.length > i ? args[i] : def;
    }

    /**
     * Advances the paused main looper's clock by ms, running every main-thread task due within
     * that span (timers, countdowns), then lets ex settle with idle.
     */
    private static void passTime(Example ex, long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        ex.idle();
    }

    /**
     * Each handler receives the Example and the words typed after the command name; every SDK call
     * is made inside a game button's click, as a game would make it.
     */
    static void register() {
        Example.register("ads-init", (ex, args) -> {
            // Defaults: cpid "c1", gameId from the "game_id" config entry, and no puid, which
            // selects the three-argument initSDK.
            String cpid = arg(args, 0, "c1");
            String gameId = arg(args, 1, SDKConfigManager.getInstance().getStringConfig("game_id", ex.game));
            String puid = arg(args, 2, null);
            // Made before the click so the params callback, however soon it fires, has a waiter to
            // report to.
            Example.Waiter w = ex.waiter();
            ex.game.addButton("Init ads", () -> {
                // The params callback is set before initSDK runs so it is already in place when
                // the params arrive; if the params have no "ab_key", getABMedia is asked for null.
                BraneLinSDK.getInGameOnlineParams(params -> w.done("in-game params (A/B settings): " + params
                        + " -> media " + BraneLinSDK.getABMedia(params.get("ab_key"))));
                if (puid == null) {
                    BraneLinSDK.initSDK(ex.game, cpid, gameId);
                } else {
                    BraneLinSDK.initSDK(ex.game, cpid, gameId, puid);
                }
            }).performClick();
            // Waits up to 20 s for the params, then up to a further 10 s for the ad SDK itself;
            // the state below is printed whether or not either wait succeeded.
            ex.await(w, 20000);
            ex.awaitUntil(LansaNia::isSdkInitialized, 10000);
            ex.print("ad SDK initialized: " + LansaNia.isSdkInitialized() + ", ads host " + BraneLinSDK.getAds_host());
            ex.print("custom native styles: " + BraneLinSDK.getNativeAdUnitIdAndStyle());
            ex.print("entries with an ad now: " + BraneLinSDK.getAvailableEntry());
            ex.print("taichi list: " + BraneLinSDK.getTaichiList());
        });

        Example.register("ads-host", (ex, args) -> {
            // A missing argument means "reset"; any value other than "test" or "reset" is taken as
            // the new host URL.
            String what = arg(args, 0, "reset");
            StubServer server = StubServer.start();
            // Counts the "ads/config" requests already received so a new one can be told apart:
            // with 3 earlier requests, before is 3 and the new request is at index 3.
            int before = server.received("ads/config").size();
            ex.game.addButton("Ads host " + what, () -> {
                if ("test".equals(what)) {
                    BraneLinSDK.resetAdsHost(true);
                } else if ("reset".equals(what)) {
                    BraneLinSDK.resetAdsHost(false);
                } else {
                    BraneLinSDK.setAdsHost(what);
                }
            }).performClick();
            ex.print("ads host now " + BraneLinSDK.getAds_host());
            // Only test and reset are awaited here, because only resetAdsHost is expected to ask
            // the gateway again; setAdsHost just stores the host printed above.
            if ("test".equals(what) || "reset".equals(what)) {
                boolean asked = ex.awaitUntil(() -> server.received("ads/config").size() > before, 10000);
                ex.print(asked ? "gateway asked again: " + server.received("ads/config").get(before).json()
                        : "gateway not asked again (settings were never requested)");
                // The condition is never true, so this is a fixed 500 ms pause that lets work
                // started by the gateway's answer run before the entries are read.
                ex.awaitUntil(() -> false, 500);
                ex.print("entries with an ad now: " + BraneLinSDK.getAvailableEntry());
            }
        });

        Example.register("taichi", (ex, args) -> {
            Example.Waiter w = ex.waiter();
            ex.game.addButton("Taichi", () -> w.done("taichi list: " + BraneLinSDK.getTaichiList())).performClick();
            ex.await(w, 2000);
        });

        Example.register("rewarded", (ex, args) -> {
            String entry = arg(args, 0, "level_end");
            Calls calls = new Calls(ex);
            BraneLinSDK.setRewardedVideoListener(new BraneLinRewardedVideoListener() {
                public void onRewardedVideoLoadSuccess(String e, BranelinAdInfo i) { calls.add("loaded " + e + " " + i); }
                public void onRewardedVideoLoadFailure(String e, int c, String m) { calls.add("load failed " + e + " " + c + " " + m); }
                public void onRewardedVideoStarted(String e, BranelinAdInfo i) { calls.add("started " + e + " " + i); }
                public void onRewardedVideoPlaybackError(String e, int c, String m) { calls.add("playback error " + e + " " + c + " " + m); }
                public void onRewardedVideoClicked(String e, BranelinAdInfo i) { calls.add("clicked " + e + " " + i); }
                public void onRewardedVideoClosed(String e, BranelinAdInfo i) { calls.add("closed " + e + " " + i); }
                public void onRewardedVideoCompleted(String e, BranelinAdInfo i) { calls.add("completed " + e + " " + i); }
            });
            // showVideoAd is called even when hasRewardedVideo is false, so the failure path's
            // listener calls are printed too.
            ex.game.addButton("Rewarded " + entry, () -> {
                boolean has = BraneLinSDK.hasRewardedVideo(entry);
                ex.print("hasRewardedVideo(" + entry + ") = " + has);
                BraneLinSDK.showVideoAd(entry, ex.game);
            }).performClick();
            // Ends early only on "closed" or "playback error"; a load failure alone leaves the
            // wait to run its full 15 s.
            ex.awaitUntil(() -> calls.has("closed") || calls.has("playback error"), 15000);
            ex.screenshot("rewarded");
            ex.print("rewarded " + entry + ": " + calls.calls);
        });

        Example.register("interstitial", (ex, args) -> {
            String entry = arg(args, 0, "level_end");
            Calls calls = new Calls(ex);
            BraneLinSDK.setInterstitialListener(new BraneLinInterstitialAdListener() {
                public void onInterstitialLoaded(String e, BranelinAdInfo i) { calls.add("loaded " + e + " " + i); }
                public void onInterstitialFailed(String e, int c, String m) { calls.add("failed " + e + " " + c + " " + m); }
                public void onInterstitialShown(String e, BranelinAdInfo i) { calls.add("shown " + e + " " + i); }
                public void onInterstitialClicked(String e, BranelinAdInfo i) { calls.add("clicked " + e + " " + i); }
                public void onInterstitialDismissed(String e, BranelinAdInfo i) { calls.add("dismissed " + e + " " + i); }
            });
            // A one-slot array, because the click lambda cannot assign a local variable; it is
            // read after the click to choose the timeout.
            boolean[] has = new boolean[1];
            ex.game.addButton("Interstitial " + entry, () -> {
                has[0] = BraneLinSDK.hasInterstitial(entry);
                ex.print("hasInterstitial(" + entry + ") = " + has[0]);
                BraneLinSDK.showInterstitialAd(entry, ex.game, null);
            }).performClick();
            // With a loaded interstitial the wait is up to 15 s for "dismissed" or "failed";
            // without one it gives up after 2 s.
            boolean called = ex.awaitUntil(() -> calls.has("dismissed") || calls.has("failed"), has[0] ? 15000 : 2000);
            ex.screenshot("interstitial");
            // The list is printed if a closing call came or any call was recorded; an empty list
            // gets the explanatory text instead.
            ex.print("interstitial " + entry + ": " + (called || !calls.calls.isEmpty() ? calls.calls
                    : "no call: no interstitial is loaded for this entry, so nothing was shown"));
        });

        Example.register("smart", (ex, args) -> {
            String entry = arg(args, 0, "home");
            // The smart ad reports through the interact ad listener, so the same Calls feeds
            // closeInteract below.
            Calls calls = interactListener(ex);
            ex.game.addButton("Smart ad " + entry, () -> {
                boolean has = BraneLinSDK.hasSmartAd(entry);
                ex.print("hasSmartAd(" + entry + ") = " + has);
                BraneLinSDK.showSmartAd(entry);
            }).performClick();
            // Waits up to 3 s for the first call of any kind; closeInteract then acts only if an
            // interact page is open.
            ex.awaitUntil(() -> !calls.calls.isEmpty(), 3000);
            ex.screenshot("smart");
            closeInteract(ex, calls);
        });

        Example.register("native", (ex, args) -> {
            String kind = arg(args, 0, "fixed");
            String entry = arg(args, 1, "home");
            Calls calls = new Calls(ex);
            if ("custom".equals(kind)) {
                String style = arg(args, 2, "card_1");
                // The custom native ad is shown as the game's own view: the load callback adds the
                // SDK's view into this bottom slot and the dismiss callback removes it.
                FrameLayout slot = new FrameLayout(ex.game);
                ex.game.addContentView(slot, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.BOTTOM));
                BraneLinSDK.setNativeCustomListener(new BranelinSDKNativeCustomAdListener() {
                    public void onNativeAdLoadSuccess(String e, View v, String s) {
                        calls.add("loaded " + e + " " + s);
                        slot.addView(v);
                    }
                    public void onNativeAdLoadFail(String e, String m, int c) { calls.add("load failed " + e + " " + m + " " + c); }
                    public void onNativeAdDidShown(String e, String s) { calls.add("shown " + e + " " + s); }
                    public void onNativeAdClicked(String e, String s) { calls.add("clicked " + e + " " + s); }
                    public void onNativeAdDismissed(String e, View v, String s) {
                        calls.add("dismissed " + e + " " + s);
                        slot.removeView(v);
                    }
                });
                // The four-argument showNativeAdFixed is the one that hands the ad view to the
                // custom listener.
                ex.game.addButton("Native " + style, () -> BraneLinSDK.showNativeAdFixed(entry, style, 0f, ex.game)).performClick();
                // Waits for the first call, whether a load success or a failure.
                ex.awaitUntil(() -> !calls.calls.isEmpty(), 10000);
                ex.screenshot("native-custom");
                ex.game.addButton("Close native", () -> BraneLinSDK.closeNativeAd(entry)).performClick();
                ex.awaitUntil(() -> calls.has("dismissed"), 2000);
                ex.print("native custom " + entry + "/" + style + ": " + calls.calls);
                ((ViewGroup) slot.getParent()).removeView(slot);
                // Returns so the fixed-window path below does not also run.
                return;
            }
            BraneLinSDK.setNativeListener(new BranelinSDKNativeAdListener() {
                public void onNativeAdDidShown(String e) { calls.add("shown " + e); }
                public void onNativeAdDismissed(String e) { calls.add("dismissed " + e); }
                public void onNativeAdClicked(String e) { calls.add("clicked " + e); }
            });
            ex.game.addButton("Native " + entry, () -> {
                ex.print("hasNativeAd(" + entry + ") = " + BraneLinSDK.hasNativeAd(entry));
                BraneLinSDK.showNativeAdFixed(entry, 0, 0);
            }).performClick();
            // The condition is never true: a fixed 1 s pause so the SDK's own window can appear
            // before the screenshot.
            ex.awaitUntil(() -> false, 1000);
            ex.screenshot("native-fixed");
            ex.game.addButton("Close native", () -> BraneLinSDK.closeNativeAd(entry)).performClick();
            ex.awaitUntil(() -> calls.has("dismissed"), 2000);
            // An empty list means no listener call came, printed as no native ad being loaded.
            ex.print("native fixed " + entry + ": " + (calls.calls.isEmpty() ? "no native ad is loaded, nothing shown" : calls.calls));
        });

        Example.register("banner", (ex, args) -> {
            // A non-number such as "top" makes parseInt throw NumberFormatException before any
            // button is pressed.
            int style = Integer.parseInt(arg(args, 0, "0"));
            ViewGroup content = ex.game.findViewById(android.R.id.content);
            // The banner is detected by content gaining a child: with 2 children before, it counts
            // as shown once there are 3.
            int children = content.getChildCount();
            ex.game.addButton("Banner", () -> {
                // Both showBanner forms are pressed in one click: the entry, activity and
                // container first, then the style index.
                BraneLinSDK.showBanner("home", ex.game, content);
                BraneLinSDK.showBanner(style);
            }).performClick();
            boolean shown = ex.awaitUntil(() -> content.getChildCount() > children, 5000);
            ex.print(shown ? "banner shown over the game" : "no banner shown (no banner loaded)");
            ex.screenshot("banner");
            ex.game.addButton("Dismiss banner", BraneLinSDK::dismissBanner).performClick();
            ex.idle();
            // True when content is back to the child count it had before the banner.
            ex.print("banner dismissed: " + (content.getChildCount() == children));
        });

        Example.register("interact", (ex, args) -> {
            String kind = arg(args, 0, "web");
            String entry = arg(args, 1, "home");
            Calls calls = interactListener(ex);
            if ("image".equals(kind)) {
                // The same 300x250 size is asked of the SDK and used, in pixels, for the centred
                // slot, so the loaded image fills it exactly.
                Size size = new Size(300, 250);
                FrameLayout slot = new FrameLayout(ex.game);
                ex.game.addContentView(slot, new FrameLayout.LayoutParams(300, 250, android.view.Gravity.CENTER));
                // Holds the loaded ImageView so it can be tapped after the listener returns.
                ImageView[] image = new ImageView[1];
                BraneLinSDK.setImageInteractListener(new BraneLinImageInteractAdListener() {
                    public void imageInteractDidLoad(ImageView v, Size s, String e, BranelinAdInfo i) {
                        calls.add("image loaded " + e + " " + s + " " + i);
                        image[0] = v;
                        slot.addView(v, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    }
                    public void imageInteractDidLoadFailedForEntry(String e, Size s, int c, String m) { calls.add("image failed " + e + " " + c + " " + m); }
                    public void imageInteractDidTap(ImageView v, Size s, String e, BranelinAdInfo i) { calls.add("image tapped " + e + " " + i); }
                });
                ex.game.addButton("Image interact", () -> {
                    ex.print("hasImageInteract(" + entry + ", " + size + ") = " + BraneLinSDK.hasImageInteract(entry, size));
                    BraneLinSDK.showImageInteract(entry, size);
                }).performClick();
                // Any image call ends the wait: loaded, failed or tapped.
                ex.awaitUntil(() -> calls.has("image"), 10000);
                ex.screenshot("interact-image");
                // The ad page is opened and finished only when an image actually loaded; the slot
                // is removed either way.
                if (image[0] != null) {
                    image[0].performClick();
                    ex.idle();
                    finishAdPage(ex);
                    ex.screenshot("interact-image-page");
                    closeInteract(ex, calls);
                }
                ((ViewGroup) slot.getParent()).removeView(slot);
                return;
            }
            if ("video".equals(kind)) {
                BraneLinSDK.setVideoInteractListener(new BraneLinVideoInteractListener() {
                    public void videoInteractAdDidStartPlayingVideo(String e, BranelinAdInfo i) { calls.add("video started " + e + " " + i); }
                    public void videoInteractAdDidEndPlayingVideo(String e, BranelinAdInfo i) { calls.add("video ended " + e + " " + i); }
                    public void videoInteractDidTap(String e, BranelinAdInfo i) { calls.add("video tapped " + e + " " + i); }
                    public void videoInteractDidPlayError(String e, BranelinAdInfo i) { calls.add("video error " + e + " " + i); }
                });
                ex.game.addButton("Video interact", () -> {
                    ex.print("hasVideoInteract(" + entry + ") = " + BraneLinSDK.hasVideoInteract(entry));
                    BraneLinSDK.showVideoInteract(entry);
                }).performClick();
                // Once the video has started, 1 s of looper time passes before the screenshot
                // shows it mid-play, then 5 s more so its playback timers run; the final wait is
                // for ended or error.
                ex.awaitUntil(() -> calls.has("video started"), 5000);
                passTime(ex, 1000);
                ex.screenshot("interact-video");
                passTime(ex, 5000);
                ex.awaitUntil(() -> calls.has("video ended") || calls.has("video error"), 3000);
                finishAdPage(ex);
                ex.screenshot("interact-video-page");
                closeInteract(ex, calls);
                return;
            }
            ex.game.addButton("Web interact", () -> {
                ex.print("hasInteractAd(" + entry + ") = " + BraneLinSDK.hasInteractAd(entry));
                BraneLinSDK.showInteractAd(entry);
            }).performClick();
            // Waits for "start loading", the web ad's first call, so the screenshot shows the
            // loading page.
            ex.awaitUntil(() -> calls.has("start loading"), 5000);
            ex.screenshot("interact-web-loading");
            finishAdPage(ex);
            ex.screenshot("interact-web");
            closeInteract(ex, calls);
        });

        Example.register("splash", (ex, args) -> {
            Calls calls = new Calls(ex);
            // A full-size overlay that the SDK loads the splash into and later shows it in; it is
            // removed once the run ends.
            FrameLayout container = new FrameLayout(ex.game);
            ex.game.addContentView(container, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            BraneLinSDK.setSplashListener(new BraneLinSplashAdListener() {
                public void onSplashAdLoaded(BranelinAdInfo i) { calls.add("loaded " + i); }
                public void onSplashAdLoadFailed(int c, String m) { calls.add("load failed " + c + " " + m); }
                public void onSplashAdShown(BranelinAdInfo i) { calls.add("shown " + i); }
                public void onSplashAdClicked(BranelinAdInfo i) { calls.add("clicked " + i); }
                public void onSplashAdDismissed(BranelinAdInfo i) { calls.add("dismissed " + i); }
            });
            ex.game.addButton("Load splash", () -> BraneLinSDK.initSplash(ex.game, container)).performClick();
            // Waits up to 10 s for either load outcome before hasSplash is printed and the show
            // button pressed.
            ex.awaitUntil(() -> calls.has("loaded") || calls.has("load failed"), 10000);
            ex.print("hasSplash() = " + BraneLinSDK.hasSplash());
            ex.game.addButton("Show splash", () -> BraneLinSDK.showSplash(ex.game, container)).performClick();
            ex.idle();
            ex.screenshot("splash");
            // 3.5 s of looper time passes, then up to 2 s more is given for the dismiss call.
            passTime(ex, 3500);
            ex.awaitUntil(() -> calls.has("dismissed") || calls.has("load failed"), 2000);
            ex.print("splash: " + calls.calls);
            ((ViewGroup) container.getParent()).removeView(container);
        });
    }

    /**
     * Shared by smart and interact: makes a fresh Calls, sets it as the interact ad listener and
     * returns it so closeInteract can wait for "did close".
     */
    private static Calls interactListener(Example ex) {
        Calls calls = new Calls(ex);
        BraneLinSDK.setInteractAdListener(new BraneLinInteractAdListener() {
            public void interactAdDidAppear(String e, BranelinAdInfo i) { calls.add("appear " + e + " " + i); }
            public void interactAdStartLoading(String e, BranelinAdInfo i) { calls.add("start loading " + e + " " + i); }
            public void interactAdDidShow(String e, BranelinAdInfo i) { calls.add("did show " + e + " " + i); }
            public void interactAdDidFailToShow(String e, BranelinAdInfo i) { calls.add("fail to show " + e + " " + i); }
            public void interactAdReload(String e, BranelinAdInfo i) { calls.add("reload " + e + " " + i); }
            public void interactAdDidClose(String e, BranelinAdInfo i) { calls.add("did close " + e + " " + i); }
        });
        return calls;
    }

    /**
     * Robolectric has no web engine: the interact ad page that JDInteractWebView loads is reported
     * finished through its WebViewClient, and the loading page's time passes.
     */
    private static void finishAdPage(Example ex) {
        // Nothing is done, not even passing time, when no ad page is open or it is already
        // finishing.
        Activity page = ex.opened(JDInteractWebView.class);
        if (page == null || page.isFinishing()) {
            return;
        }
        // The page's intent carries the AdResponse; its URL is the key under which the preloaded
        // web view is looked up.
        AdResponse adResponse = (AdResponse) page.getIntent().getSerializableExtra("adResponse");
        JDPreloadWebView preloaded = JDPreLoadWebViewManager.getInstance().getJDPreloadWebView(adResponse.getUrl());
        // Without a preloaded view holding a WebView, only the 3 s of looper time passes.
        if (preloaded != null && preloaded.getmWebView() != null) {
            WebView webView = preloaded.getmWebView();
            // Started before finished, the order a browser engine reports them, so the client sees
            // a full page load.
            shadowOf(webView).getWebViewClient().onPageStarted(webView, adResponse.getUrl(), null);
            shadowOf(webView).getWebViewClient().onPageFinished(webView, adResponse.getUrl());
            ex.print("web engine: finished " + adResponse.getUrl());
        }
        passTime(ex, 3000);
    }

    /** Taps the close icon of the shown interact ad page. */
    private static void closeInteract(Example ex, Calls calls) {
        Activity page = ex.opened(JDInteractWebView.class);
        if (page == null || page.isFinishing()) {
            return;
        }
        ViewGroup root = page.findViewById(android.R.id.content);
        // The close icon is taken to be the last child of the page's content, and only when there
        // is more than one child: with [web view, close icon] it is index 1; with a single child
        // the page is finished instead.
        View close = root.getChildCount() > 1 ? root.getChildAt(root.getChildCount() - 1) : null;
        if (close instanceof ImageView) {
            close.performClick();
        } else {
            page.finish();
        }
        // Waits up to 2 s for the listener's close call after either way of closing.
        ex.awaitUntil(() -> calls.has("did close"), 2000);
    }
}
