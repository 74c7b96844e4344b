/*
 * The example start's actions for the SDK's plugin part (JOBS.md 25):
 *   unity <method> [args...]   - plays the Unity game's part: the bridge gets the game's activity
 *                                (LifeCycleBridge.mActivity) and MopubUnityPlugin's static method is
 *                                called BY NAME with string arguments, as Unity's AndroidJavaClass
 *                                does (the overload is chosen by the number and form of the
 *                                arguments: true/false, numbers, JSON objects, text). The return
 *                                value and every UnitySendMessage that reaches the UnityPlayer
 *                                stand-in are printed. E.g. "unity init 1.0.0; unity loginWithVisitor;
 *                                unity createInviteCode; unity fetchRanking level 0 10". A payment
 *                                (startPayment) answers once the player has paid or left the pay
 *                                screen: with "pay mock item1" run before, the server offers mock
 *                                pay only and paymentProcessing comes back at once. A share
 *                                (openShareTo...) that the app does not answer at once is decided
 *                                when the player comes back to the game a few seconds later.
 *                                A log... call prints what the ThinkingData stand-in was given.
 *                                getAFInstallConversionData hears AppsFlyer's conversion data when
 *                                the device's clock reaches its reply (2 s after the app's start).
 *   cocos <method> [args...]   - the same through MopubCocosPlugin in a Cocos game's activity; the
 *                                results are the scripts the Cocos bridge stand-in evaluates.
 *                                Argument "-" is an empty text; "@code:<email|phone>" is the last
 *                                verification code the stand-in server sent there (the player reads
 *                                the mail / SMS).
 *   max banner|interstitial|native [fixed|custom]|rewarded [entry]
 *                              - the ads part's show flow (BraneLinSDK, ads started first if needed)
 *                                served by the MAX custom events through the MAX stand-in: prints
 *                                the ads part's listener calls and what the MAX stand-in was asked
 *                                and answered (the banner is also tapped);
 *   max config [sdkKey]        - MaxAdapterConfiguration: versions, network name, starting the MAX
 *                                SDK with a key, the bidding token, the ad info of a MAX ad;
 *   huawei rewarded|banner [adId] - the Huawei mediation adapter as MAX drives it: initialize, load,
 *                                then show the rewarded ad / put the banner on screen and tap it;
 *                                prints the MAX listener calls and the Huawei stand-in's record;
 *   revenue <network> <value>  - the MAX stand-in fills the next ads from that network at that
 *                                revenue (USD); an interstitial (or, without one, a rewarded video)
 *                                is shown, and GPLogRevenueManager's events are printed as the
 *                                Firebase, AppsFlyer and Facebook stand-ins and the SDK's analytics
 *                                queue for the log host got them.
 */
package com.example.game.actions;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.thinkingdata.analytics.TDAnalytics;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener;
import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters;
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters;
import com.applovin.sdk.AppLovinSdk;
import com.appsflyer.AppsFlyerLib;
import com.branelin.BraneLinSDK;
import com.example.game.Example;
import com.facebook.appevents.AppEventsLogger;
import com.gardezo.mobileads.MaxAdapterConfiguration;
import com.gardezo.mobileads.custom_adn.HuaweiMediationAdapter;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.huawei.hms.ads.HwAds;
import com.lansania.common.LansaNia;
import com.unity3d.player.UnityPlayer;
import com.valderia.core.plugin.LifeCycleBridge;
import com.valderia.core.utils.io.PreferencesUtil;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowInstrumentation;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

final class PluginActions {
    /** Plugin calls that send nothing back at once (events, screens, listeners that answer later). */
    private static final Set<String> QUIET = new HashSet<>(Arrays.asList(
            "exitGame", "jumpSocialApp", "launchCustomer", "launchCustomerWithTransitPage", "onRoleLoaded",
            "openNoticeDialog", "openPrevention", "openRealnamePrevention", "openSystemNotificationSetting",
            "showDebugLog", "showPrivacyPolicyWebView", "showUserPolicyWebView", "startAttribute",
            "startLinkagePayment", "consumePurchase", "setLanguage", "setEventGlobalParams",
            "setThinkingGlobalProperties", "thinkingUserSet", "thinkingUserSetOnce", "setAppUpdateSuccessCallback",
            "setUnconsumedItemUpdatedListener", "setSubscriptionIntemUpdatedlistener", "setCustomerUnreadMessageListener",
            "setOnQuestionnaireListener", "setLoggedConfigListener"));

    private static Cocos2dxActivity cocosGame;

    private PluginActions() {
    }

    private static String arg(String[] args, int i, String def) {
        return args.length > i ? args[i] : def;
    }

    static void register() {
        Example.register("unity", (ex, args) -> engine(ex, args, false));
        Example.register("cocos", (ex, args) -> engine(ex, args, true));

        Example.register("max", (ex, args) -> {
            String kind = arg(args, 0, "rewarded");
            if ("config".equals(kind)) {
                maxConfig(ex, arg(args, 1, "example-max-key"));
                return;
            }
            startAds(ex);
            int before = AppLovinSdk.received.size();
            String entry = arg(args, "native".equals(kind) ? 2 : 1, "native".equals(kind) ? "home" : "level_end");
            switch (kind) {
                case "rewarded":
                    ex.awaitUntil(() -> BraneLinSDK.hasRewardedVideo(entry), 10000);
                    Example.actions().get("rewarded").run(ex, new String[]{entry});
                    break;
                case "interstitial":
                    ex.awaitUntil(() -> BraneLinSDK.hasInterstitial(entry), 10000);
                    Example.actions().get("interstitial").run(ex, new String[]{entry});
                    break;
                case "native":
                    ex.awaitUntil(() -> BraneLinSDK.hasNativeAd(entry), 10000);
                    Example.actions().get("native").run(ex, new String[]{arg(args, 1, "fixed"), entry});
                    break;
                case "banner":
                    banner(ex);
                    break;
                default:
                    ex.print("unknown MAX ad kind " + kind + " (banner, interstitial, native, rewarded, config)");
                    return;
            }
            List<String> got = new ArrayList<>(AppLovinSdk.received.subList(before, AppLovinSdk.received.size()));
            ex.print("MAX stand-in (" + kind + "): " + got);
        });

        Example.register("huawei", (ex, args) -> {
            String kind = arg(args, 0, "rewarded");
            String adId = arg(args, 1, "banner".equals(kind) ? "hw_banner_1" : "hw_reward_1");
            int before = HwAds.received.size();
            HuaweiMediationAdapter adapter = new HuaweiMediationAdapter(AppLovinSdk.getInstance(ex.game));
            MaxAdapterResponseParameters parameters = () -> adId;
            List<String> calls = new ArrayList<>();
            ex.game.addButton("MAX starts the Huawei adapter", () ->
                    adapter.initialize(new MaxAdapterInitializationParameters() {
                    }, ex.game, (status, message) -> ex.print("Huawei adapter initialized: " + status))).performClick();
            ex.print("Huawei adapter " + adapter.getAdapterVersion() + ", Huawei ads SDK " + adapter.getSdkVersion());
            if ("banner".equals(kind)) {
                ViewGroup content = ex.game.findViewById(android.R.id.content);
                View[] banner = new View[1];
                MaxAdViewAdapterListener listener = new MaxAdViewAdapterListener() {
                    public void onAdViewAdLoaded(View v) {
                        calls.add("loaded " + v.getClass().getSimpleName());
                        banner[0] = v;
                        int height = (int) (50 * ex.game.getResources().getDisplayMetrics().density);
                        content.addView(v, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height,
                                android.view.Gravity.BOTTOM));
                    }
                    public void onAdViewAdLoadFailed(MaxAdapterError e) { calls.add("load failed " + e); }
                    public void onAdViewAdDisplayed() { calls.add("displayed"); }
                    public void onAdViewAdClicked() { calls.add("clicked"); }
                    public void onAdViewAdCollapsed() { calls.add("collapsed"); }
                    public void onAdViewAdHidden() { calls.add("hidden"); }
                };
                ex.game.addButton("MAX loads a Huawei banner", () ->
                        adapter.loadAdViewAd(parameters, MaxAdFormat.BANNER, ex.game, listener)).performClick();
                ex.awaitUntil(() -> calls.contains("displayed")
                        || calls.stream().anyMatch(c -> c.startsWith("load failed")), 5000);
                ex.screenshot("huawei-banner");
                if (banner[0] != null) {
                    banner[0].performClick();
                    ex.idle();
                    content.removeView(banner[0]);
                }
                adapter.onDestroy();
            } else {
                MaxRewardedAdapterListener listener = new MaxRewardedAdapterListener() {
                    public void onRewardedAdLoaded() { calls.add("loaded"); }
                    public void onRewardedAdLoadFailed(MaxAdapterError e) { calls.add("load failed " + e); }
                    public void onRewardedAdDisplayed() { calls.add("displayed"); }
                    public void onRewardedAdDisplayFailed(MaxAdapterError e) { calls.add("display failed " + e); }
                    public void onRewardedAdHidden() { calls.add("hidden"); }
                    public void onUserRewarded(MaxReward r) { calls.add("rewarded " + r); }
                };
                ex.game.addButton("MAX loads a Huawei rewarded ad", () ->
                        adapter.loadRewardedAd(parameters, ex.game, listener)).performClick();
                ex.awaitUntil(() -> calls.contains("loaded")
                        || calls.stream().anyMatch(c -> c.startsWith("load failed")), 5000);
                if (calls.contains("loaded")) {
                    ex.game.addButton("MAX shows the Huawei rewarded ad", () ->
                            adapter.showRewardedAd(parameters, ex.game, listener)).performClick();
                    ex.awaitUntil(() -> calls.contains("hidden"), 5000);
                }
            }
            ex.print("MAX listener (huawei " + kind + "): " + calls);
            ex.print("Huawei stand-in: " + new ArrayList<>(HwAds.received.subList(before, HwAds.received.size())));
        });

        Example.register("revenue", (ex, args) -> {
            String network = arg(args, 0, "AppLovin");
            double value = Double.parseDouble(arg(args, 1, "0.02"));
            startAds(ex);
            MaxAd.fillNetwork = network;
            MaxAd.fillRevenue = value;
            int firebase = FirebaseAnalytics.received.size();
            int appsFlyer = AppsFlyerLib.received.size();
            int facebook = AppEventsLogger.received.size();
            List<JSONObject> logHost = CoreActions.receivedEvents();
            int logged = logHost.size();
            long deadline = PreferencesUtil.getLong(ex.game, "install_to_seven_period_mill");
            ex.print("taichi milestones (event -> USD per day): " + BraneLinSDK.getTaichiList()
                    + "; seven-day window ends at " + deadline + " (now " + System.currentTimeMillis() + ")");
            // Ads loaded before carry the old values: the first show may use one of them, the
            // reloaded ad is filled with the new ones and is shown next.
            for (int i = 0; i < 2; i++) {
                ex.awaitUntil(() -> BraneLinSDK.hasInterstitial("level_end") || BraneLinSDK.hasRewardedVideo("level_end"), 10000);
                boolean interstitial = BraneLinSDK.hasInterstitial("level_end");
                Example.actions().get(interstitial ? "interstitial" : "rewarded").run(ex, new String[]{"level_end"});
            }
            Set<String> names = new HashSet<>(Arrays.asList("Total_Ads_Revenue_001"));
            for (Map<String, String> milestone : BraneLinSDK.getTaichiList()) {
                names.addAll(milestone.keySet());
            }
            ex.awaitUntil(() -> revenueEvents(logHost, logged, names).size() > 0, 8000);
            ex.print("Firebase got: " + FirebaseAnalytics.received.subList(firebase, FirebaseAnalytics.received.size()));
            ex.print("AppsFlyer got: " + AppsFlyerLib.received.subList(appsFlyer, AppsFlyerLib.received.size()));
            ex.print("Facebook got: " + AppEventsLogger.received.subList(facebook, AppEventsLogger.received.size()));
            ex.print("day total now " + PreferencesUtil.getFloat(ex.game, "TaTaichitCPAPAOnedayAyAdRevenueCache_24", 0f)
                    + " USD, Total_Ads_Revenue_001 cache " + PreferencesUtil.getFloat(ex.game, "TaichiTroasCache", 0f));
            ex.print("log host got revenue events: " + revenueEvents(logHost, logged, names));
        });
    }

    // ---- engines ----

    private static void engine(Example ex, String[] args, boolean cocos) throws Exception {
        if (args.length == 0) {
            ex.print("usage: " + (cocos ? "cocos" : "unity") + " <method> [args...]");
            return;
        }
        Activity activity;
        if (cocos) {
            if (cocosGame == null) {
                // A Cocos game's activity hands itself to the bridge when it is created.
                cocosGame = Robolectric.buildActivity(Cocos2dxActivity.class).setup().get();
                LifeCycleBridge.onActivityCreate(cocosGame, null);
            }
            LifeCycleBridge.mActivity = cocosGame;
            LifeCycleBridge.pluginType = LifeCycleBridge.PluginType.COCOS;
            activity = cocosGame;
        } else {
            // Unity's player activity is the game's activity; the bridge holds it.
            LifeCycleBridge.mActivity = ex.game;
            LifeCycleBridge.pluginType = LifeCycleBridge.PluginType.UNITY;
            activity = ex.game;
        }
        String method = args[0];
        String[] values = Arrays.copyOfRange(args, 1, args.length);
        Class<?> plugin = Class.forName(cocos ? "com.gardezo.MopubCocosPlugin" : "com.gardezo.MopubUnityPlugin");
        int before = cocos ? Cocos2dxJavascriptJavaBridge.EVALUATED.size() : UnityPlayer.MESSAGES.size();
        int tracked = TDAnalytics.received.size();
        Activity screenBefore = ex.opened(Activity.class);
        try {
            Object[] call = pick(plugin, method, values);
            if (call == null) {
                ex.print("no " + plugin.getSimpleName() + "." + method + " takes " + Arrays.toString(values));
                return;
            }
            Method m = (Method) call[0];
            Object[] params = (Object[]) call[1];
            ex.print(plugin.getSimpleName() + "." + m.getName() + Arrays.toString(m.getParameterTypes()).replace("class ", "")
                    .replace("java.lang.", "") + " <- " + new Gson().toJson(params));
            Object[] returned = new Object[1];
            activity.runOnUiThread(() -> {
                try {
                    returned[0] = m.invoke(null, params);
                } catch (Exception e) {
                    returned[0] = "threw " + (e.getCause() != null ? e.getCause() : e);
                }
            });
            ex.idle();
            if (m.getReturnType() != void.class) {
                ex.print("returned: " + returned[0]);
            } else if (returned[0] != null) {
                ex.print(String.valueOf(returned[0]));
            }
            boolean quiet = m.getReturnType() != void.class || QUIET.contains(method) || method.startsWith("log");
            BooleanSupplier answered = () -> (cocos ? Cocos2dxJavascriptJavaBridge.EVALUATED.size()
                    : UnityPlayer.MESSAGES.size()) > before;
            if ("getAFInstallConversionData".equals(method) && !ex.awaitUntil(answered, 500)) {
                // AppsFlyer answers a moment after its start: the device's clock runs on to its reply
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AppsFlyerLib.REPLY_DELAY_MS));
            }
            if (method.startsWith("openShareTo") && !ex.awaitUntil(answered, 2000)) {
                // The player went to the share app and comes back a few seconds later; the SDK
                // decides on the return.
                ShadowInstrumentation.getInstrumentation().callActivityOnPause(activity);
                long back = SystemClock.uptimeMillis() + 4500;
                ex.awaitUntil(() -> SystemClock.uptimeMillis() > back, 6000);
                ShadowInstrumentation.getInstrumentation().callActivityOnResume(activity);
            }
            ex.awaitUntil(answered, quiet ? 1000 : 20000);
            ex.awaitUntil(() -> false, 300);
            if (cocos) {
                List<String> got = new ArrayList<>(Cocos2dxJavascriptJavaBridge.EVALUATED);
                ex.print(got.size() > before ? "cocos got: " + String.join(" | ", got.subList(before, got.size()))
                        : "cocos got nothing back");
            } else {
                List<String[]> got = new ArrayList<>(UnityPlayer.MESSAGES);
                List<String> lines = new ArrayList<>();
                for (String[] msg : got.subList(before, got.size())) {
                    lines.add(msg[0] + "." + msg[1] + "(" + msg[2] + ")");
                }
                ex.print(lines.isEmpty() ? "unity got nothing back" : "unity got: " + String.join(" | ", lines));
            }
            if (method.startsWith("log")) {
                // the game's events go to the analytics sinks: what ThinkingData was given
                ex.awaitUntil(() -> TDAnalytics.received.size() > tracked, 2000);
                ex.print("ThinkingData got: " + TDAnalytics.received.subList(tracked, TDAnalytics.received.size()));
            }
            if (ex.opened(Activity.class) != screenBefore) {
                ex.screenshot((cocos ? "cocos-" : "unity-") + method);
            }
        } finally {
            LifeCycleBridge.pluginType = LifeCycleBridge.PluginType.NATIVE;
            LifeCycleBridge.mActivity = ex.game;
        }
    }

    /**
     * The plugin's public static method of that name whose parameters the arguments fit, preferring
     * one that takes true/false and numbers as such over one that takes them as text; with the
     * converted arguments. Null when none fits.
     */
    private static Object[] pick(Class<?> plugin, String name, String[] values) {
        Object[] best = null;
        int bestScore = -1;
        for (Method m : plugin.getMethods()) {
            if (!m.getName().equals(name) || !Modifier.isStatic(m.getModifiers())
                    || m.getParameterCount() != values.length) {
                continue;
            }
            Object[] params = new Object[values.length];
            int score = 0;
            boolean fits = true;
            for (int i = 0; i < values.length && fits; i++) {
                Class<?> type = m.getParameterTypes()[i];
                String v = value(values[i]);
                try {
                    if (type == String.class) {
                        params[i] = v;
                        score += 1;
                    } else if (type == boolean.class || type == Boolean.class) {
                        fits = "true".equals(v) || "false".equals(v);
                        params[i] = Boolean.parseBoolean(v);
                        score += 2;
                    } else if (type == int.class || type == Integer.class) {
                        params[i] = Integer.parseInt(v);
                        score += 2;
                    } else if (type == long.class || type == Long.class) {
                        params[i] = Long.parseLong(v);
                        score += 2;
                    } else if (type == double.class || type == Double.class) {
                        params[i] = Double.parseDouble(v);
                        score += 2;
                    } else {
                        // JSON for maps and beans, e.g. {"vip":"3"} for a Map<String, String>.
                        Type generic = m.getGenericParameterTypes()[i];
                        params[i] = new Gson().fromJson(v, generic);
                        fits = params[i] != null;
                    }
                } catch (Exception e) {
                    fits = false;
                }
            }
            if (fits && score > bestScore) {
                bestScore = score;
                best = new Object[]{m, params};
            }
        }
        return best;
    }

    /** "-" is an empty text; "@code:<target>" the last code the stand-in server sent to target. */
    private static String value(String v) {
        if ("-".equals(v)) {
            return "";
        }
        if (v.startsWith("@code:")) {
            Object code = StubServer.start().store("codes").get(v.substring("@code:".length()));
            return code == null ? "" : String.valueOf(code);
        }
        return v;
    }

    // ---- MAX ----

    /** Starts the SDK's ads (the ads part's ads-init) unless they have started already. */
    private static void startAds(Example ex) throws Exception {
        if (!LansaNia.isSdkInitialized()) {
            Example.actions().get("ads-init").run(ex, new String[0]);
        }
        ex.awaitUntil(() -> MaxAdapterConfiguration.getSdk() != null, 5000);
        ex.idle();
    }

    private static void banner(Example ex) throws Exception {
        ViewGroup content = ex.game.findViewById(android.R.id.content);
        int children = content.getChildCount();
        ex.game.addButton("Banner", () -> {
            BraneLinSDK.showBanner("home", ex.game, content);
            BraneLinSDK.showBanner(0);
        }).performClick();
        boolean shown = ex.awaitUntil(() -> content.getChildCount() > children, 5000);
        ex.print(shown ? "banner shown over the game" : "no banner shown");
        ex.screenshot("max-banner");
        if (shown) {
            View container = content.getChildAt(content.getChildCount() - 1);
            if (container instanceof ViewGroup && ((ViewGroup) container).getChildCount() > 0) {
                ((ViewGroup) container).getChildAt(0).performClick();
                ex.idle();
            }
        }
        ex.game.addButton("Dismiss banner", BraneLinSDK::dismissBanner).performClick();
        ex.idle();
        ex.print("banner dismissed: " + (content.getChildCount() == children));
    }

    private static List<JSONObject> revenueEvents(List<JSONObject> logHost, int from, Set<String> names) {
        List<JSONObject> found = new ArrayList<>();
        synchronized (logHost) {
            for (JSONObject e : logHost.subList(from, logHost.size())) {
                if (names.contains(e.optString("ev"))) {
                    found.add(e);
                }
            }
        }
        return found;
    }

    private static void maxConfig(Example ex, String sdkKey) {
        MaxAdapterConfiguration configuration = new MaxAdapterConfiguration();
        ex.print("adapter version " + configuration.getAdapterVersion() + ", network SDK version "
                + configuration.getNetworkSdkVersion() + ", network name " + configuration.getLansaNiaNetworkName());
        Example.Waiter w = ex.waiter();
        int before = AppLovinSdk.received.size();
        Map<String, String> settings = new HashMap<>();
        settings.put("sdk_key", sdkKey);
        settings.put("showMaxDebugger", "0");
        ex.game.addButton("Start MAX", () -> configuration.initializeNetwork(ex.game, settings,
                (clazz, code) -> w.done("network " + clazz.getSimpleName() + " started: " + code))).performClick();
        ex.await(w, 5000);
        ex.print("MAX stand-in: " + AppLovinSdk.received.subList(before, AppLovinSdk.received.size()));
        ex.print("bidding token " + configuration.getBiddingToken(ex.game) + " (a key cached from the ads gateway wins)");
        MaxAd ad = MaxAd.fill(MaxAdFormat.REWARDED, "example_unit");
        ex.print("ad info of " + ad + ": " + MaxAdapterConfiguration.getAdInfo(ad, "example_unit")
                + "; without an ad: " + MaxAdapterConfiguration.getAdInfo(null, "example_unit"));
    }
}
