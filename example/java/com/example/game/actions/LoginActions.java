/*
 * The example start's actions for the SDK's third-party login channels:
 *   login3p <channel> [cancel]  log in through the channel (its stand-in signs in, then the SDK logs
 *                               in with its server) and print the access token's linked accounts;
 *                               with "cancel" the channel's stand-in answers as if the user backed out
 *   link3p <channel>            link the channel to the logged-in account (a device login first when
 *                               nobody is logged in), then print linkedAccounts
 *   logout3p <channel>          log out (the SDK logs out of the channel the last login used)
 * Channels: google facebook twitter taptap wechat hms oppo vivo nutaku qooapp qianguo marketgroup
 * customsvc. The game calls BranelinSDKLoginManager as it would from a button. Where the system
 * would answer a sign-in screen started for a result (Google, HUAWEI ID), the example hands the
 * screen's answer back to the game activity. vivo logs in through autoLoginAndLink on a VIVO build,
 * and TapTap only on a CN build: for those actions the example sets the sdkinfo.res values such a
 * build carries, and puts them back afterwards.
 */
package com.example.game.actions;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;

import com.branelin.authcore.BranelinSDKAccessToken;
import com.branelin.authcore.BranelinSDKLoginManager;
import com.branelin.authcore.BranelinSDKThirdPartyAccount;
import com.branelin.authcore.info.BranelinSDKLoginResult;
import com.branelin.authcore.info.LinkResult;
import com.branelin.authcore.info.LoginRequest;
import com.branelin.authcore.info.LoginWithDeviceRequest;
import com.branelin.authcore.info.LoginWithFacebookRequest;
import com.branelin.authcore.info.LoginWithGooglePlayGameRequest;
import com.branelin.authcore.info.LoginWithTapTapRequest;
import com.branelin.authcore.info.LoginWithWeChatRequest;
import com.branelin.core.BranelinSDKCallback;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.login.nutaku.NutakuLoginPayActivity;
import com.example.game.Example;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.huawei.hms.support.account.AccountAuthManager;
import com.nearme.game.sdk.GameCenterSDK;
import com.nutaku.sdk.NutakuApi;
import com.qooapp.opensdk.QooAppOpenSDK;
import com.ralradex.market_group_sdk.JodoGroupSDK;
import com.taptap.sdk.login.TapTapLogin;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.valderia.core.config.SDKConfigManager;
import com.valderia.core.config.base.BaseConfigManager;
import com.branelin.sdk.config.SubSDKConfigManager;
import com.vivo.unionsdk.open.VivoUnionSDK;
import com.yayawan.main.YaYaWan;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Static holder of the third-party actions. login, link, setCancel and buildOf each switch on the
 * lower-cased channel name that channelArg returns.
 */
final class LoginActions {
    private LoginActions() {
    }

    /**
     * login3p and link3p press a game button, answer a sign-in screen if the SDK starts one, then
     * wait on the result. Both apply a channel's build setting before the press and restore it in
     * finally.
     */
    static void register() {
        Example.register("login3p", (ex, args) -> {
            String channel = channelArg(args);
            boolean cancel = args.length > 1 && "cancel".equals(args[1]);
            // Only the exact second word "cancel" turns cancelling on. The flag is set before any
            // button press so the channel's sign-in already sees it.
            setCancel(channel, cancel);
            String[] build = buildOf(channel);
            // old holds the key and previous value from setConfig. It stays null when the channel
            // needs no build setting, and the finally block checks build before using it.
            String[] old = build == null ? null : setConfig(ex.game, build[0], build[1]);
            try {
                Example.Waiter w = ex.waiter();
                BranelinSDKCallback<BranelinSDKLoginResult> cb = new BranelinSDKCallback<BranelinSDKLoginResult>() {
                    @Override
                    public void success(BranelinSDKLoginResult result) {
                        w.done("login3p " + channel + ": " + describe(result.getAccessToken()));
                    }

                    @Override
                    public void failure(BranelinSDKError error) {
                        w.done("login3p " + channel + " failed: " + error);
                    }
                };
                // answerSignInScreen runs right after the click. It hands the first activity
                // started for a result back to the game, or stops once the waiter is done, within
                // 10000 ms.
                ex.game.addButton("Login " + channel, () -> login(ex.game, channel, cb)).performClick();
                answerSignInScreen(ex, w);
                ex.await(w, 20000);
                // The check is skipped with cancel, since no vivo link is expected then. Otherwise
                // it polls up to 5000 ms for the token description to mention vivo, and prints the
                // token whether or not it did.
                if ("vivo".equals(channel) && !cancel) {
                    // autoLoginAndLink answers with the fallback device login; the vivo link follows.
                    ex.awaitUntil(() -> describe(BranelinSDKAccessToken.currentAccessToken()).contains("vivo"), 5000);
                    ex.print("login3p vivo, after the link: " + describe(BranelinSDKAccessToken.currentAccessToken()));
                }
                ex.screenshot("login3p-" + channel);
            } finally {
                // Runs even when the login fails or throws. setConfig puts the previous value
                // back, and a previous null removes the key, as JSONObject.put does with a null
                // value.
                setCancel(channel, false);
                if (build != null) {
                    setConfig(ex.game, old[0], old[1]);
                }
            }
        });
        Example.register("link3p", (ex, args) -> {
            String channel = channelArg(args);
            String[] build = buildOf(channel);
            // The same build setting as in login3p. Linking vivo or taptap needs the build that
            // carries it.
            String[] old = build == null ? null : setConfig(ex.game, build[0], build[1]);
            try {
                // Linking needs a logged-in account. When there is no current token, a device
                // login with createAccount set runs first, with a 15000 ms wait, before the link
                // button.
                if (BranelinSDKAccessToken.currentAccessToken() == null) {
                    Example.Waiter login = ex.waiter();
                    LoginWithDeviceRequest request = new LoginWithDeviceRequest();
                    request.setCreateAccount(true);
                    BranelinSDKLoginManager.getInstance().loginWithDevice(ex.game, request, resultTo(login, "device login"));
                    ex.await(login, 15000);
                }
                Example.Waiter w = ex.waiter();
                BranelinSDKCallback<LinkResult> cb = new BranelinSDKCallback<LinkResult>() {
                    @Override
                    public void success(LinkResult result) {
                        w.done("link3p " + channel + ": " + describe(result.getAccessToken()));
                    }

                    @Override
                    public void failure(BranelinSDKError error) {
                        w.done("link3p " + channel + " failed: " + error);
                    }
                };
                // The same press-then-answer order as login3p, so a sign-in screen the link starts
                // is answered before the wait.
                ex.game.addButton("Link " + channel, () -> link(ex.game, channel, cb)).performClick();
                answerSignInScreen(ex, w);
                ex.await(w, 20000);
                Example.Waiter linked = ex.waiter();
                // Then linkAccountInfo asks for the full list of linked accounts. It is printed
                // whether the link succeeded or failed.
                BranelinSDKLoginManager.getInstance().linkAccountInfo(ex.game, new BranelinSDKCallback<List<BranelinSDKThirdPartyAccount>>() {
                    @Override
                    public void success(List<BranelinSDKThirdPartyAccount> result) {
                        linked.done("linkedAccounts: " + result);
                    }

                    @Override
                    public void failure(BranelinSDKError error) {
                        linked.done("linkedAccounts failed: " + error);
                    }
                });
                ex.await(linked, 10000);
                ex.screenshot("link3p-" + channel);
            } finally {
                if (build != null) {
                    setConfig(ex.game, old[0], old[1]);
                }
            }
        });
        Example.register("logout3p", (ex, args) -> {
            // The channel word appears only in the printed text. logout takes no channel, and
            // lastLoginType is printed first to show which one the SDK will log out of.
            String channel = channelArg(args);
            ex.print("logout3p " + channel + ": last login type " + BranelinSDKLoginManager.getInstance().lastLoginType(ex.game));
            Example.Waiter w = ex.waiter();
            ex.game.addButton("Logout", () -> BranelinSDKLoginManager.getInstance().logout(ex.game, resultTo(w, "logout3p " + channel))).performClick();
            // Nutaku shows its logout page; the user closes it with Back.
            ex.awaitUntil(() -> w.isDone() || ex.opened(NutakuLoginPayActivity.class) != null, 10000);
            Activity page = ex.opened(NutakuLoginPayActivity.class);
            if (page != null && !w.isDone()) {
                ex.screenshot("logout3p-" + channel + "-page");
                page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            }
            ex.await(w, 15000);
            ex.print("logout3p " + channel + ": access token now " + describe(BranelinSDKAccessToken.currentAccessToken()));
        });
    }

    /**
     * The first word is lower-cased, so "Google" and "google" pick the same case. With no words,
     * an IllegalArgumentException carrying the usage text ends the action before anything is set.
     */
    private static String channelArg(String[] args) {
        if (args.length == 0) {
            throw new IllegalArgumentException("usage: <action> <channel>, channel one of google facebook twitter taptap wechat hms oppo vivo nutaku qooapp qianguo marketgroup customsvc");
        }
        return args[0].toLowerCase();
    }

    /**
     * vivo and customsvc calls take no request. Every other known channel gets a request with
     * createAccount set through create. An unknown name fails the callback at once with code -1
     * and no SDK call, so answerSignInScreen then sees the waiter already done.
     */
    private static void login(Activity a, String channel, BranelinSDKCallback<BranelinSDKLoginResult> cb) {
        BranelinSDKLoginManager m = BranelinSDKLoginManager.getInstance();
        switch (channel) {
            case "google":
                m.loginWithGooglePlayGame(a, create(new LoginWithGooglePlayGameRequest()), cb);
                break;
            case "facebook":
                m.loginWithFacebook(a, create(new LoginWithFacebookRequest()), cb);
                break;
            case "twitter":
                m.loginWithTwitter(a, create(new LoginRequest()), cb);
                break;
            case "taptap":
                m.loginWithTaptap(a, create(new LoginWithTapTapRequest()), cb);
                break;
            case "wechat":
                m.loginWithWeChat(a, create(new LoginWithWeChatRequest()), cb);
                break;
            case "hms":
                m.loginWithHms(a, create(new LoginRequest()), cb);
                break;
            case "oppo":
                m.loginWithOppo(a, create(new LoginRequest()), cb);
                break;
            case "vivo":
                // autoLoginAndLink takes null as its second argument here. Its login answer is
                // followed by a later token change, which the vivo branch of login3p waits for.
                m.autoLoginAndLink(a, null, cb);
                break;
            case "nutaku":
                m.loginWithNutaku(a, create(new LoginRequest()), cb);
                break;
            case "qooapp":
                m.loginWithQooApp(a, create(new LoginRequest()), cb);
                break;
            case "qianguo":
                m.loginWithQianGuo(a, create(new LoginRequest()), cb);
                break;
            case "marketgroup":
                m.loginWithMarketGroupPlatform(a, create(new LoginRequest()), cb);
                break;
            case "customsvc":
                m.loginWithCustomSVC(a, cb);
                break;
            default:
                cb.failure(BranelinSDKError.newBuilder(-1).setClientMessage("unknown channel " + channel).build());
        }
    }

    /**
     * Eight channels can be linked. The rest, including nutaku, qooapp, qianguo, marketgroup and
     * customsvc, fail at once with code -1.
     */
    private static void link(Activity a, String channel, BranelinSDKCallback<LinkResult> cb) {
        BranelinSDKLoginManager m = BranelinSDKLoginManager.getInstance();
        switch (channel) {
            case "google":
                m.linkGooglePlayGame(a, cb);
                break;
            case "facebook":
                m.linkFacebook(a, cb);
                break;
            case "twitter":
                m.linkTwitter(a, cb);
                break;
            case "taptap":
                m.linkTapTap(a, cb);
                break;
            case "wechat":
                m.linkWeChat(a, cb);
                break;
            case "hms":
                m.linkHms(a, cb);
                break;
            case "oppo":
                m.linkOppo(a, cb);
                break;
            case "vivo":
                m.linkVivo(a, cb);
                break;
            default:
                cb.failure(BranelinSDKError.newBuilder(-1).setClientMessage("the SDK links no " + channel + " account").build());
        }
    }

    /**
     * Sets createAccount and returns the same object, typed as the caller's request class, so it
     * fits each loginWith method's parameter.
     */
    private static <T extends LoginRequest> T create(T request) {
        request.setCreateAccount(true);
        return request;
    }

    /** The sdkinfo.res key and value of the build a channel needs, or null. */
    private static String[] buildOf(String channel) {
        // vivo needs distributor VIVO and taptap release_channel cn. The pair goes to setConfig as
        // key and value. Every other channel needs nothing.
        switch (channel) {
            case "vivo":
                return new String[]{"distributor", "VIVO"};
            case "taptap":
                return new String[]{"release_channel", "cn"};
            default:
                return null;
        }
    }

    /**
     * Sets the static cancel field of the sign-in class tied to the channel. Channels without such
     * a field, customsvc and unknown names, are left alone. login3p calls this with false in
     * finally, so a cancel never outlasts one run.
     */
    private static void setCancel(String channel, boolean cancel) {
        switch (channel) {
            case "google":
                GoogleSignIn.cancel = cancel;
                break;
            case "facebook":
                LoginManager.cancel = cancel;
                break;
            case "twitter":
                TwitterAuthClient.cancel = cancel;
                break;
            case "taptap":
                TapTapLogin.cancel = cancel;
                break;
            case "wechat":
                WXAPIFactory.cancel = cancel;
                break;
            case "hms":
                AccountAuthManager.cancel = cancel;
                break;
            case "oppo":
                GameCenterSDK.cancel = cancel;
                break;
            case "vivo":
                VivoUnionSDK.cancel = cancel;
                break;
            case "nutaku":
                NutakuApi.cancel = cancel;
                break;
            case "qooapp":
                QooAppOpenSDK.cancel = cancel;
                break;
            case "qianguo":
                YaYaWan.cancel = cancel;
                break;
            case "marketgroup":
                JodoGroupSDK.cancel = cancel;
                break;
            default:
                break;
        }
    }

    /**
     * Plays the system for a sign-in screen the SDK started for a result: the stand-in screen hands
     * back the intent it was started with (its channel stand-in reads the account from it).
     */
    static void answerSignInScreen(Example ex, Example.Waiter w) {
        // Each poll takes the next activity started for a result and answers it with RESULT_OK,
        // using the request's own intent as the result data. Only the first request is answered,
        // because the condition is then true. With no request, the wait ends when the waiter is
        // done or after 10000 ms.
        ShadowActivity game = shadowOf(ex.game);
        ex.awaitUntil(() -> {
            ShadowActivity.IntentForResult request = game.getNextStartedActivityForResult();
            if (request != null) {
                game.receiveResult(request.intent, Activity.RESULT_OK, request.intent);
                return true;
            }
            return w.isDone();
        }, 10000);
    }

    /**
     * Sets one sdkinfo.res value in the SDK's loaded config (both config managers) and drops the
     * cached distributor; returns the key and its old value.
     */
    private static String[] setConfig(Activity a, String key, String value) throws Exception {
        // The old value is read through SDKConfigManager before either manager is changed.
        String old = SDKConfigManager.getInstance().getStringConfig(key, a);
        for (BaseConfigManager manager : new BaseConfigManager[]{SDKConfigManager.getInstance(), SubSDKConfigManager.getInstance()}) {
            // Each manager reads the key once before its jsonConfig field is fetched by
            // reflection. The field is therefore read after any loading that call does, and the
            // new value is put into that JSONObject.
            manager.getStringConfig(key, a);
            Field config = BaseConfigManager.class.getDeclaredField("jsonConfig");
            config.setAccessible(true);
            ((JSONObject) config.get(manager)).put(key, value);
            Field distributor = SDKConfigManager.class.getDeclaredField("finalDistributor");
            distributor.setAccessible(true);
            // The distributor field is cleared for every key set, not only for distributor.
            distributor.set(manager, null);
        }
        // Returns {key, old}, which the caller passes back to setConfig in finally to restore the
        // setting.
        return new String[]{key, old};
    }

    /**
     * A callback that only turns success or failure into the waiter's text, prefixed by what. It
     * serves the device login and the logout.
     */
    private static <T> BranelinSDKCallback<T> resultTo(Example.Waiter w, String what) {
        return new BranelinSDKCallback<T>() {
            @Override
            public void success(T result) {
                w.done(what + ": " + result);
            }

            @Override
            public void failure(BranelinSDKError error) {
                w.done(what + " failed: " + error);
            }
        };
    }

    /**
     * A null token gives "no access token". Otherwise uid, account type, account id and linked
     * accounts form one line, and the vivo wait in login3p looks for "vivo" anywhere in this text.
     */
    private static String describe(BranelinSDKAccessToken token) {
        if (token == null) {
            return "no access token";
        }
        return "game account " + token.getUid() + ", logged in with " + token.getAccount_type() + " " + token.getAccountID()
                + ", linked " + token.getLinkedAccount();
    }
}
