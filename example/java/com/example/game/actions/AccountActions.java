/*
 * The example start's actions for the SDK's account and analytics parts (JOBS.md 1, 3, 7, 9-12,
 * 27), each pressed as a game would, through the SDK's public entries:
 *   init [contentVersion]                  - BranelinSDKCore.SDKInit from the game activity's button;
 *   login device | visitor | account <user> <pw> | email <addr> [code|pw=<password>] | mobile <phone> [code]
 *                                          - log in (new accounts allowed); without a code the code
 *                                            is asked for first and read from the stand-in server's
 *                                            "mailbox", as the player would read the mail or SMS;
 *                                            "pw=": the email account's password instead of a code;
 *   emailcode <addr>                       - ask for an email code;
 *   resetpw <addr> <code|sent> <pw>        - reset an email account's password ("sent": the code
 *                                            the server sent last);
 *   autologin [gp [cancel]]                - autoLoginAndLink; "gp": autoLoginAndLinkWithGooglePlayPriority,
 *                                            the Google sign-in screen answered as login3p does
 *                                            ("cancel": the user backs out of it);
 *   relogin | checksession | logout
 *   link email <addr> [code] | link mobile <phone> [code]
 *   unlinklog [type|all]                   - unlink one linked kind (CmdLogUnlink) or delete the
 *                                            account (all);
 *   invite create | upload <code|last> | invitees | bonus | accept <inviterId> <id>
 *   heartbeat [seconds]                    - the online-time heartbeat loop, two beats;
 *   servestate [on|off]                    - the maintenance check with the server answering on/off;
 *   events                                 - BranelinSDKEvents custom, detail, level, skin,
 *                                            ad-entrance and player-info events; prints what the
 *                                            analyze host and the analytics stand-ins received so far
 *                                            (logins before report the account / registration).
 * Every login-related action prints BranelinSDKAccessToken.currentAccessToken afterwards.
 */
package com.example.game.actions;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cn.thinkingdata.analytics.TDAnalytics;

import com.appsflyer.AppsFlyerLib;
import com.baidu.mobads.action.BaiduAction;
import com.branelin.authcore.BranelinSDKAccessToken;
import com.branelin.authcore.BranelinSDKAccountType;
import com.branelin.authcore.BranelinSDKLoginManager;
import com.branelin.authcore.info.BranelinSDKInitResult;
import com.branelin.authcore.info.BranelinSDKLoginResult;
import com.branelin.authcore.info.LinkResult;
import com.branelin.authcore.info.LinkWithEmailRequest;
import com.branelin.authcore.info.LinkWithMobileRequest;
import com.branelin.authcore.info.LoginRequest;
import com.branelin.authcore.info.LoginWithAccountRequest;
import com.branelin.authcore.info.LoginWithDeviceRequest;
import com.branelin.authcore.info.LoginWithEmailRequest;
import com.branelin.authcore.info.LoginWithMobileRequest;
import com.branelin.authcore.info.LoginWithVisitorRequest;
import com.branelin.authcore.invite.BranelinSDKCreateInviteCodeCallback;
import com.branelin.authcore.invite.BranelinSDKFetchInviteeListCallback;
import com.branelin.authcore.invite.BranelinSDKInviteCodeManager;
import com.branelin.authcore.invite.BranelinSDKUploadInviteCodeCallback;
import com.branelin.core.BranelinSDKCallback;
import com.branelin.core.BranelinSDKCore;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.core.info.BranelinSDKInviteBonusData;
import com.branelin.sdk.R;
import com.branelin.sdk.base.HeartBeatTaskLooper;
import com.branelin.sdk.commond.Info.LogUnlinkInfo;
import com.branelin.sdk.commond.task.CmdLogUnlink;
import com.branelin.sdk.serveState.ServeStateManager;
import com.branelin.sdk.task.BaseTask;
import com.branelin.sdk.task.TaskResult;
import com.bytedance.applog.AppLog;
import com.bytedance.applog.game.GameReportHelper;
import com.example.game.Example;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/**
 * Registers by name the launcher's actions for login, linking, auth codes, password reset,
 * invites, heartbeat, the maintenance check and analytics events. Most actions add a button to the
 * game activity whose press makes the SDK call, click it at once, and then block in Example.await
 * on a one-shot Waiter that the SDK callback completes; login, link, unlink and logout actions
 * then print the current access token. The helpers login, link and text turn SDK callbacks into
 * result lines for a Waiter. Email and SMS codes are requested through the SDK and then read back
 * from StubServer's "codes" store, and lastInviteCode carries one action's result into a later
 * one, so the order of actions on the command line matters.
 */
final class AccountActions {
    /** The invite code the last "invite create" of this run got ("invite upload last" enters it). */
    private static String lastInviteCode;

    private AccountActions() {
    }

    /**
     * Must run before the launcher looks actions up; Example keeps them in a map, so a name
     * registered twice keeps only the later action.
     */
    static void register() {
        Example.register("init", (ex, args) -> {
            Example.Waiter w = ex.waiter();
            // With no argument the version is "1.0.0"; if neither callback fires within 20
            // seconds, await prints a timeout line instead.
            ex.game.initSdk(args.length > 0 ? args[0] : "1.0.0", new BranelinSDKCallback<BranelinSDKInitResult>() {
                @Override
                public void success(BranelinSDKInitResult result) {
                    w.done("init success: " + result);
                }

                @Override
                public void failure(BranelinSDKError error) {
                    w.done("init failure: " + error);
                }
            });
            ex.await(w, 20000);
        });

        Example.register("login", (ex, args) -> {
            // The kind defaults to device; each case adds a fresh button and clicks it straight
            // away, so the SDK call is already under way when await starts idling the main looper.
            String kind = args.length > 0 ? args[0] : "device";
            Example.Waiter w = ex.waiter();
            BranelinSDKLoginManager manager = BranelinSDKLoginManager.getInstance();
            switch (kind) {
                case "device": {
                    LoginWithDeviceRequest request = create(new LoginWithDeviceRequest());
                    ex.game.addButton("Login device", () -> manager.loginWithDevice(ex.game, request, login(w, "login device"))).performClick();
                    break;
                }
                case "visitor": {
                    LoginWithVisitorRequest request = create(new LoginWithVisitorRequest());
                    ex.game.addButton("Login visitor", () -> manager.loginWithVisitor(ex.game, request, login(w, "login visitor"))).performClick();
                    break;
                }
                case "account": {
                    String user = arg(args, 1, "player01");
                    String pw = arg(args, 2, "Passw0rd");
                    LoginWithAccountRequest request = create(new LoginWithAccountRequest(user, pw, !user.contains("@")));
                    ex.game.addButton("Login account", () -> manager.loginWithAccount(ex.game, request, login(w, "login account " + user))).performClick();
                    break;
                }
                case "email": {
                    String addr = arg(args, 1, "");
                    String pw = args.length > 2 && args[2].startsWith("pw=") ? args[2].substring(3) : null;
                    // Without pw=, a third word is taken as the code; with only an address,
                    // emailCode requests one and reads it from the server store, running its own
                    // await and printing its own line first; with no address the code stays null.
                    String code = pw != null ? null : args.length > 2 ? args[2] : (addr.isEmpty() ? null : emailCode(ex, addr));
                    LoginWithEmailRequest request = create(new LoginWithEmailRequest(addr, pw));
                    request.setCode(code);
                    ex.game.addButton("Login email", () -> manager.loginWithEmail(ex.game, request, login(w, "login email " + addr))).performClick();
                    break;
                }
                case "mobile": {
                    String phone = arg(args, 1, "");
                    // Same order as email without a password form: a given code is used as is,
                    // otherwise smsCode fetches one when a phone is given; the two trailing flags
                    // are fixed at true and false.
                    String code = args.length > 2 ? args[2] : (phone.isEmpty() ? null : smsCode(ex, phone));
                    LoginWithMobileRequest request = create(new LoginWithMobileRequest(phone, code, true, false));
                    ex.game.addButton("Login mobile", () -> manager.loginWithMobile(ex.game, request, login(w, "login mobile " + phone))).performClick();
                    break;
                }
                default:
                    // An unknown kind completes the Waiter here, so the await below returns after
                    // a short idle and prints this message.
                    w.done("unknown login kind " + kind + " (device|visitor|account|email|mobile)");
            }
            ex.await(w, 20000);
            // Printed after success, failure or timeout alike, showing whatever token the SDK
            // holds now.
            printToken(ex);
        });

        Example.register("emailcode", (ex, args) -> {
            String code = emailCode(ex, arg(args, 0, "player@example.test"));
            ex.print("email code in the mailbox: " + code);
        });

        Example.register("resetpw", (ex, args) -> {
            String addr = arg(args, 0, "player@example.test");
            String code = arg(args, 1, "sent");
            if ("sent".equals(code)) {
                // String.valueOf turns a missing entry into the text "null", and that text is then
                // sent as the code.
                code = String.valueOf(StubServer.start().store("codes").get(addr));
            }
            String pw = arg(args, 2, "NewPassw0rd");
            Example.Waiter w = ex.waiter();
            // The lambda needs an effectively final value, and code is reassigned above, so it is
            // copied here.
            String finalCode = code;
            ex.game.addButton("Reset password", () -> BranelinSDKLoginManager.getInstance()
                    .resetPasswordWithEmail(ex.game, addr, pw, finalCode, text(w, "reset password " + addr))).performClick();
            ex.await(w, 20000);
        });

        Example.register("autologin", (ex, args) -> {
            Example.Waiter w = ex.waiter();
            if ("gp".equals(arg(args, 0, ""))) {
                // The static flag is set before the click and cleared in finally, so an exception
                // or timeout in this branch does not leave it set for later actions.
                GoogleSignIn.cancel = "cancel".equals(arg(args, 1, ""));
                try {
                    ex.game.addButton("Auto login GP", () -> BranelinSDKLoginManager.getInstance()
                            .autoLoginAndLinkWithGooglePlayPriority(ex.game, login(w, "auto login gp"))).performClick();
                    // Runs after the click and before the wait for the login callback.
                    LoginActions.answerSignInScreen(ex, w);
                    ex.await(w, 20000);
                } finally {
                    GoogleSignIn.cancel = false;
                }
            } else {
                // Without "gp" as the first word, autoLoginAndLink is pressed with account type
                // Unknow.
                ex.game.addButton("Auto login", () -> BranelinSDKLoginManager.getInstance()
                        .autoLoginAndLink(ex.game, BranelinSDKAccountType.Unknow, login(w, "auto login"))).performClick();
                ex.await(w, 20000);
            }
            printToken(ex);
        });

        Example.register("relogin", (ex, args) -> {
            Example.Waiter w = ex.waiter();
            ex.game.addButton("Relogin", () -> BranelinSDKLoginManager.getInstance()
                    .reLoginFlow(ex.game, login(w, "relogin"))).performClick();
            ex.await(w, 20000);
            printToken(ex);
        });

        Example.register("checksession", (ex, args) -> {
            BranelinSDKAccessToken token = BranelinSDKAccessToken.currentAccessToken();
            // An explicit argument wins; with no argument the current token's session is checked,
            // and with no token either an empty string is sent.
            String session = args.length > 0 ? args[0] : (token == null ? "" : token.getSessionToken());
            Example.Waiter w = ex.waiter();
            ex.game.addButton("Check session", () -> BranelinSDKLoginManager.getInstance()
                    .verifySessionToken(ex.game, session, text(w, "session " + session))).performClick();
            ex.await(w, 20000);
        });

        Example.register("link", (ex, args) -> {
            String kind = arg(args, 0, "email");
            Example.Waiter w = ex.waiter();
            // Any kind other than "mobile", including a mistyped one, links an email.
            if ("mobile".equals(kind)) {
                String phone = arg(args, 1, "+10000000001");
                // Without a code the SMS or email code is fetched first, which runs its own await
                // and prints its own result line before the link is pressed.
                String code = args.length > 2 ? args[2] : smsCode(ex, phone);
                ex.game.addButton("Link mobile", () -> BranelinSDKLoginManager.getInstance()
                        .linkMobile(ex.game, new LinkWithMobileRequest(phone, code), link(w, "link mobile " + phone))).performClick();
            } else {
                String addr = arg(args, 1, "player@example.test");
                String code = args.length > 2 ? args[2] : emailCode(ex, addr);
                ex.game.addButton("Link email", () -> BranelinSDKLoginManager.getInstance()
                        .linkEmail(ex.game, new LinkWithEmailRequest(addr, null, code, null), link(w, "link email " + addr))).performClick();
            }
            ex.await(w, 20000);
            printToken(ex);
        });

        Example.register("unlinklog", (ex, args) -> {
            String type = arg(args, 0, "EMAIL");
            Example.Waiter w = ex.waiter();
            // One listener reports both outcomes of the unlink task by testing isFinish; only the
            // single-kind branch uses it.
            BaseTask.FinishListner<LogUnlinkInfo> listener = result -> w.done(result.isFinish()
                    ? "unlink " + type + " ok: " + result.getFinishResult()
                    : "unlink " + type + " failed: " + result.getErrorResult());
            // "all" in any case deletes the account through the login manager; any other word,
            // "EMAIL" by default, is passed as the type to a CmdLogUnlink task run directly
            // through BaseTask.runTask.
            if ("all".equalsIgnoreCase(type)) {
                ex.game.addButton("Delete account", () -> BranelinSDKLoginManager.getInstance().deleteAccount(ex.game,
                        new BranelinSDKCallback<LogUnlinkInfo>() {
                            @Override
                            public void success(LogUnlinkInfo result) {
                                w.done("delete account ok: " + result);
                            }

                            @Override
                            public void failure(BranelinSDKError error) {
                                w.done("delete account failed: " + error);
                            }
                        })).performClick();
            } else {
                ex.game.addButton("Unlink " + type, () -> BaseTask.runTask(CmdLogUnlink.class,
                        new LogUnlinkInfo(ex.game, type, false), listener)).performClick();
            }
            ex.await(w, 20000);
            printToken(ex);
        });

        Example.register("logout", (ex, args) -> {
            Example.Waiter w = ex.waiter();
            ex.game.addButton("Logout", () -> BranelinSDKLoginManager.getInstance().logout(ex.game, text(w, "logout"))).performClick();
            ex.await(w, 20000);
            printToken(ex);
        });

        Example.register("invite", (ex, args) -> {
            String what = arg(args, 0, "create");
            Example.Waiter w = ex.waiter();
            BranelinSDKInviteCodeManager invites = BranelinSDKInviteCodeManager.getInstance();
            switch (what) {
                case "create":
                    ex.game.addButton("Invite code", () -> invites.createInviteCode(new BranelinSDKCreateInviteCodeCallback() {
                        @Override
                        public void onSuccess(String code) {
                            // Saved before the Waiter completes so a later "invite upload last" in
                            // the same run can send it; until a create succeeds it is null, and
                            // "upload last" then sends null.
                            lastInviteCode = code;
                            w.done("my invite code: " + code);
                        }

                        @Override
                        public void onFail(BranelinSDKError error) {
                            w.done("create invite code failed: " + error);
                        }
                    })).performClick();
                    break;
                case "upload": {
                    String given = arg(args, 1, "last");
                    String code = "last".equals(given) ? lastInviteCode : given;
                    ex.game.addButton("Enter invite code", () -> invites.uploadInviteCode(code, new BranelinSDKUploadInviteCodeCallback() {
                        @Override
                        public void onSuccess(String accepted) {
                            w.done("invite code accepted: " + accepted);
                        }

                        @Override
                        public void onFail(BranelinSDKError error) {
                            w.done("upload invite code failed: " + error);
                        }
                    })).performClick();
                    break;
                }
                case "invitees":
                    ex.game.addButton("Invitees", () -> invites.fetchInviteeList(new BranelinSDKFetchInviteeListCallback() {
                        @Override
                        public void onSuccess(List<String> inviteeList) {
                            w.done("invitees: " + inviteeList);
                        }

                        @Override
                        public void onFail(BranelinSDKError error) {
                            w.done("invitees failed: " + error);
                        }
                    })).performClick();
                    break;
                case "bonus":
                    ex.game.addButton("Invite bonus", () -> BranelinSDKCore.getInstance().fetchInviteBonusList(
                            new BranelinSDKCallback<List<BranelinSDKInviteBonusData>>() {
                                @Override
                                public void success(List<BranelinSDKInviteBonusData> result) {
                                    w.done("invite bonus list: " + result);
                                }

                                @Override
                                public void failure(BranelinSDKError error) {
                                    w.done("invite bonus list failed: " + error);
                                }
                            })).performClick();
                    break;
                case "accept": {
                    // Inviter and bonus id fall back to empty strings when not given.
                    String inviter = arg(args, 1, "");
                    String id = arg(args, 2, "");
                    ex.game.addButton("Accept bonus", () -> BranelinSDKCore.getInstance().acceptInviteBonus(inviter, id,
                            text(w, "accept invite bonus " + id))).performClick();
                    break;
                }
                default:
                    // Completing the Waiter here makes the await below return at once with this
                    // message.
                    w.done("unknown invite step " + what + " (create|upload|invitees|bonus|accept)");
            }
            ex.await(w, 20000);
        });

        Example.register("heartbeat", (ex, args) -> {
            // A non-numeric argument makes parseInt throw; the launcher catches that and prints
            // the action as failed.
            int seconds = Integer.parseInt(arg(args, 0, "1"));
            String key = "api/request?method=heartBeat";
            // The count is taken before the loop starts, so requests the server received earlier
            // are not counted as beats.
            int before = StubServer.start().received(key).size();
            HeartBeatTaskLooper looper = new HeartBeatTaskLooper(seconds);
            ex.game.addButton("Heartbeat", looper::startLoop).performClick();
            // The next beat is a delayed message: the main looper's clock is moved on while waiting.
            boolean twoBeats = ex.awaitUntil(() -> {
                // Each poll moves the main looper's clock on by 100 ms, so queued beats come due
                // without waiting out the whole interval; success needs two new heartbeat requests
                // and a positive total time.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return StubServer.start().received(key).size() >= before + 2 && looper.getTotalTime() > 0;
            }, seconds * 1000L * 3 + 10000);
            // Stopped in both outcomes, before the count is read again for printing.
            looper.stopLoop();
            // The difference is read after stopping, so the printed count can exceed two.
            ex.print("heartbeat: " + (StubServer.start().received(key).size() - before) + " beats sent"
                    + (twoBeats ? "" : " (fewer than two in time)") + ", online time the server counts: " + looper.getTotalTime() + " ms");
        });

        Example.register("servestate", (ex, args) -> {
            // Only "on", in any case, makes the server report a stop; anything else, including no
            // argument, reports it running.
            boolean stop = "on".equalsIgnoreCase(arg(args, 0, "off"));
            // Returns before the server store is touched when no player is logged in.
            if (BranelinSDKAccessToken.currentAccessToken() == null) {
                ex.print("servestate: log in first (the check runs for a logged-in player)");
                return;
            }
            // The flag is in the server's state store before the loop starts, so the first check
            // already gets the chosen answer.
            StubServer.start().store("state").put("serve_stop", stop);
            String key = "api/request?method=serveState";
            int before = StubServer.start().received(key).size();
            // Switched on before the manager is obtained and its loop is pressed.
            ServeStateManager.setOpenServeState(true);
            ServeStateManager manager = ServeStateManager.getInstance(ex.game);
            ex.game.addButton("Serve state", manager::startLoop).performClick();
            // Waits for at least one new check, and when a stop was asked for also for the tv_hint
            // view to appear in the activity, for up to 15 seconds.
            ex.awaitUntil(() -> StubServer.start().received(key).size() > before
                    && (!stop || ex.game.findViewById(R.id.tv_hint) != null), 15000);
            // Looked up again after the wait; whether it exists decides which line is printed and
            // whether a screenshot is written.
            View hint = ex.game.findViewById(R.id.tv_hint);
            if (hint != null) {
                ex.print("serve state: maintenance notice shown: " + ((TextView) hint).getText() + " / "
                        + ((TextView) ex.game.findViewById(R.id.serve_content)).getText());
                ex.screenshot("servestate");
            } else {
                ex.print("serve state: server running (" + (StubServer.start().received(key).size() - before) + " check(s)), no notice");
            }
            // The loop is stopped last, after printing, in both branches.
            manager.stopLoop();
        });

        Example.register("events", (ex, args) -> {
            // Every event is logged inside one button press, in this order, before any waiting
            // starts.
            ex.game.addButton("Game events", () -> {
                Map<String, Object> params = new HashMap<>();
                params.put("place", "example");
                BranelinSDKEvents.logCustomEvent("example_custom", params);
                BranelinSDKEvents.logCustomEvent("login", new HashMap<String, Object>());
                BranelinSDKEvents.logDetailEvent("example_detail", params);
                BranelinSDKEvents.logStartLevel("level_1");
                BranelinSDKEvents.logFinishLevel("level_1");
                BranelinSDKEvents.logUnlockLevel("level_2");
                BranelinSDKEvents.logSkipLevel("level_3");
                BranelinSDKEvents.logSkinUsed("red_cape");
                BranelinSDKEvents.logAdEntrancePresent("shop_video");
                BranelinSDKEvents.logPlayerInfo(ex.game, "role_1", "Hero", 7, "s1", "Server One", new HashMap<String, Object>());
            }).performClick();
            // The names searched for in the received events' "ev" fields; "example_detail" is
            // logged above but is not among them, so it is never counted.
            String[] names = {"example_custom", "login", "ingame_startLevel", "ingame_finishLevel", "ingame_unlockLevel",
                    "ingame_skipLevel", "ingame_skinUsed", "ingame_adEntrancePresent", "playerInfoUpload"};
            // The same list object is read on every poll, under its own lock in countReceived, so
            // events added while waiting are seen.
            List<JSONObject> received = CoreActions.receivedEvents();
            ex.awaitUntil(() -> countReceived(received, names) == names.length, 20000);
            // After 20 seconds the count can still be below the total; this line shows how many
            // names arrived.
            ex.print("analyze host received " + countReceived(received, names) + "/" + names.length + " of the events");
            // Each line prints the received field of an analytics library class as it is at this
            // moment.
            ex.print("AppsFlyer stand-in: " + AppsFlyerLib.received);
            ex.print("Facebook stand-in: " + AppEventsLogger.received);
            ex.print("Firebase stand-in: " + FirebaseAnalytics.received);
            ex.print("Thinking stand-in: " + TDAnalytics.received);
            ex.print("ByteDance (Ocean) stand-ins: " + AppLog.received + " " + GameReportHelper.received);
            ex.print("Baidu stand-in: " + BaiduAction.received);
        });
    }

    /**
     * Counts names that appear at least once, not events: the inner loop breaks at the first
     * match, so names {a, b, c} against events a, a, b give 2. The list's monitor is held for the
     * whole scan, so writers that lock the same list cannot change it mid-count.
     */
    private static int countReceived(List<JSONObject> received, String[] names) {
        int n = 0;
        synchronized (received) {
            for (String name : names) {
                for (JSONObject e : received) {
                    if (name.equals(e.optString("ev"))) {
                        n++;
                        break;
                    }
                }
            }
        }
        return n;
    }

    private static <T extends LoginRequest> T create(T request) {
        // Every login request built through create may open a new account; the same object is
        // returned so create can wrap the constructor call inline.
        request.setCreateAccount(true);
        return request;
    }

    private static String arg(String[] args, int i, String def) {
        // Gives args[i] when that index exists, else def; an empty array always gives def.
        return args.length > i ? args[i] : def;
    }

    /**
     * Asks the SDK for an email code, then reads it from the stand-in server's mailbox.
     */
    private static String emailCode(Example ex, String addr) {
        Example.Waiter w = ex.waiter();
        ex.game.addButton("Email code", () -> BranelinSDKLoginManager.getInstance()
                .fetchEmailAuthCode(ex.game, addr, text(w, "email code for " + addr))).performClick();
        ex.await(w, 20000);
        // The store is read keyed by the address even if the SDK request failed or timed out; a
        // missing entry yields null.
        Object code = StubServer.start().store("codes").get(addr);
        return code == null ? null : code.toString();
    }

    /**
     * Asks the SDK for an SMS code, then reads it from the stand-in server's mailbox.
     */
    private static String smsCode(Example ex, String phone) {
        Example.Waiter w = ex.waiter();
        ex.game.addButton("SMS code", () -> BranelinSDKLoginManager.getInstance()
                .fetchMobileAuthCode(ex.game, phone, text(w, "sms code for " + phone))).performClick();
        ex.await(w, 20000);
        // Same as emailCode, keyed by the phone number; a missing entry yields null.
        Object code = StubServer.start().store("codes").get(phone);
        return code == null ? null : code.toString();
    }

    /**
     * Completes the Waiter with the label plus the result's token or the error; Waiter keeps only
     * its first text, so a second callback changes nothing.
     */
    private static BranelinSDKCallback<BranelinSDKLoginResult> login(Example.Waiter w, String what) {
        return new BranelinSDKCallback<BranelinSDKLoginResult>() {
            @Override
            public void success(BranelinSDKLoginResult result) {
                w.done(what + " success: " + describe(result.getAccessToken()));
            }

            @Override
            public void failure(BranelinSDKError error) {
                w.done(what + " failure: " + error);
            }
        };
    }

    /**
     * On success reports the label and the linked accounts read from the result's token; on
     * failure the error.
     */
    private static BranelinSDKCallback<LinkResult> link(Example.Waiter w, String what) {
        return new BranelinSDKCallback<LinkResult>() {
            @Override
            public void success(LinkResult result) {
                w.done(what + " success: linked " + result.getAccessToken().getLinkedAccount());
            }

            @Override
            public void failure(BranelinSDKError error) {
                w.done(what + " failure: " + error);
            }
        };
    }

    /**
     * For SDK calls whose result is plain text: the label plus the result or the error.
     */
    private static BranelinSDKCallback<String> text(Example.Waiter w, String what) {
        return new BranelinSDKCallback<String>() {
            @Override
            public void success(String result) {
                w.done(what + " success: " + result);
            }

            @Override
            public void failure(BranelinSDKError error) {
                w.done(what + " failure: " + error);
            }
        };
    }

    private static void printToken(Example ex) {
        ex.print("currentAccessToken: " + describe(BranelinSDKAccessToken.currentAccessToken()));
    }

    /**
     * Formats a token as one brace-enclosed line of uid, session token, account type, new-account
     * flag, linked account and verify result; a null token prints as "null". It is
     * package-private, so other actions in this package can use it.
     */
    static String describe(BranelinSDKAccessToken token) {
        if (token == null) {
            return "null";
        }
        Object linked = token.getLinkedAccount();
        return "{uid=" + token.getUid() + ", sessionToken=" + token.getSessionToken() + ", accountType=" + token.getAccount_type()
                + ", newAccount=" + token.isNew_account() + ", linked=" + linked + ", userVerify=" + token.getUserVerifyResult() + "}";
    }
}
