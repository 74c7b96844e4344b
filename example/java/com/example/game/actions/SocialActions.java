/*
 * The example start's actions for the SDK's social part (JOBS.md 11 share activities, 28-30),
 * pressed as a game would through the SDK's public entries. They need "init" (the share
 * entrances, social links, customer service and terms pages come with the online params) and
 * most need a "login" first:
 *   share <wechat|qq|weibo|xhs|facebook|instagram|line> <image|text> <entrance> [nokey]
 *                       - shares a picture the game drew (image) or text / the configured card
 *                         (text) at an entrance ("main", "invite"); prints what the platform's
 *                         stand-in received and the callback. For WeChat and QQ the player leaves
 *                         the game for the app and comes back after a few seconds (the SDK decides
 *                         on return). "nokey" runs it as a game built without the platform's app
 *                         key (the key is taken out of the loaded sdkinfo.res), which ends in the
 *                         error callback;
 *   share activity      - the current invite and share activities;
 *   cs vertical|horizontal|transit [pageType]
 *                       - opens the customer service page (screenshot), lets the page ask for the
 *                         SDK info and prints what the SDK sent it;
 *   cs unread           - registers the unread-message callback and prints the first report;
 *   deleteaccount       - opens the delete-account page (screenshot); the page asks the SDK to
 *                         delete the account, and the answer the page gets is printed;
 *   cloud save <name> <text> | cloud get <name>
 *   rank <board> <page> - a page of 10 of a ranking board;
 *   redeem <code>       - e.g. WELCOME2024, GOLDPACK (once per account), anything else is invalid;
 *   survey list         - the survey offered now (questionnaire listener) and the completed ones;
 *   survey open [id]    - (after survey list) opens the offered survey page (screenshot);
 *   terms privacy|user  - opens the privacy policy / user agreement page (screenshot);
 *   douyin              - the Douyin user page through the Douyin open host;
 *   jump qqgroup|whatsapp|douyin
 *   rating              - the store's rating page;
 *   remind recharge-limit [confirm|cancel] | remind reminder
 *                       - the birth-date popup (answer stored per account; a second call goes on at
 *                         once) and the recharge reminder (screenshots).
 */
package com.example.game.actions;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.View;
import android.webkit.WebView;

import com.branelin.core.BranelinSDKCallback;
import com.branelin.core.BranelinSDKCore;
import com.branelin.core.info.BranelinSDKBaseShareData;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.core.info.BranelinSDKInviteShareActivityBean;
import com.branelin.core.info.BranelinSDKQQShareData;
import com.branelin.core.info.BranelinSDKWeChatShareData;
import com.branelin.sdk.R;
import com.branelin.sdk.config.SubSDKConfigManager;
import com.branelin.sdk.customer.BranelinSDKCustomerManager;
import com.branelin.sdk.customer.BranelinSDKCustomerUnreadMessageCallback;
import com.branelin.sdk.customer.CSerJSToAndroid;
import com.branelin.sdk.customer.CSerWebActivity;
import com.branelin.sdk.customer.HorizontalCSerWebActivity;
import com.branelin.sdk.customer.VerticalCSerWebActivity;
import com.branelin.sdk.gameterm.TermManager;
import com.branelin.sdk.redeem.RedeemManager;
import com.branelin.sdk.social.SocialManager;
import com.branelin.sdk.social.douyin.DouYinManager;
import com.branelin.sdk.social.share.ShareMessageObject;
import com.branelin.sdk.special_popup.PopupManager;
import com.branelin.sdk.tencent_survey.SurveyInfo;
import com.branelin.sdk.tencent_survey.SurveyPageActivity;
import com.example.game.Example;
import com.facebook.share.widget.ShareDialog;
import com.sina.weibo.sdk.openapi.WBAPIFactory;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.valderia.core.config.base.BaseConfigManager;
import com.valderia.core.config.info.BranelinCoreCallback;
import com.valderia.core.config.info.BranelinCoreError;
import com.valderia.core.utils.activity.MyWebViewActivity;
import com.valderia.core.utils.io.PreferencesUtil;
import com.xingin.xhssharesdk.core.XhsShareSdk;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Registers the social example actions (sharing, customer service and delete-account pages, cloud
 * files, rankings, redeem codes, surveys, terms pages, social jumps, rating and recharge popups).
 * Each one presses a button on the example game that calls a public SDK entry. Results arrive in
 * callbacks built by callback or coreCallback, which complete an Example.Waiter that the action
 * awaits and prints. Screens the SDK opens are found with awaitScreen, screenshotted and shut with
 * close, so later screenshots show only their own page. Share runs read the size of each platform
 * library's static record list before the call and print only the entries added after it. The
 * "nokey" option edits the loaded sdkinfo config through reflection and restores the key in a
 * finally block.
 */
final class SocialActions {
    private SocialActions() {
    }

    static void register() {
        // share is long enough to get its own method; it has the same (ex, args) shape as the
        // lambdas below.
        Example.register("share", SocialActions::share);

        Example.register("cs", (ex, args) -> {
            String kind = arg(args, 0, "vertical");
            // The unread branch only registers the callback and waits for its first report.
            // deleteAccountSuccess prints directly instead of completing the waiter, so it can
            // fire later without affecting this wait.
            if ("unread".equals(kind)) {
                Example.Waiter w = ex.waiter();
                ex.game.addButton("Customer unread", () -> BranelinSDKCustomerManager.setCustomerUnreadMessageCallback(
                        new BranelinSDKCustomerUnreadMessageCallback() {
                            @Override
                            public void onUnreadMessageUpdate(Map<String, Integer> unread) {
                                w.done("customer unread messages: " + unread);
                            }

                            @Override
                            public void onUnreadMessageNull() {
                                w.done("customer unread messages: none");
                            }

                            @Override
                            public void deleteAccountSuccess() {
                                ex.print("customer: account deleted, back to sign-in");
                            }
                        })).performClick();
                ex.await(w, 15000);
                return;
            }
            // Only "horizontal" opens the horizontal activity; "vertical", "transit" and any other
            // word expect the vertical one.
            Class<? extends Activity> page = "horizontal".equals(kind) ? HorizontalCSerWebActivity.class : VerticalCSerWebActivity.class;
            // The page already open before the click, if any, so that awaitScreen waits for a new
            // one rather than returning the old one.
            Activity before = ex.opened(page);
            if ("horizontal".equals(kind)) {
                ex.game.addButton("Customer service", () -> BranelinSDKCustomerManager.launchCustomer(ex.game,
                        BranelinSDKCustomerManager.CUSTOMER_ORIENTATION_HORIZONTAL)).performClick();
            } else if ("transit".equals(kind)) {
                String pageType = arg(args, 1, "recharge");
                ex.game.addButton("Customer service (" + pageType + ")", () -> BranelinSDKCustomerManager
                        .launchCustomerWithTransitPage(ex.game, pageType, null, Collections.singletonMap("server", "s1"))).performClick();
            } else {
                ex.game.addButton("Customer service", () -> BranelinSDKCustomerManager.launchCustomer(ex.game)).performClick();
            }
            Activity opened = awaitScreen(ex, page, before);
            if (opened == null) {
                return;
            }
            WebView web = opened.findViewById(R.id.cus_ser_web_view);
            ex.print("customer page " + page.getSimpleName() + " url: " + shadowOf(web).getLastLoadedUrl());
            // The page asks for the SDK info through the "customer" bridge; the SDK answers with sendSDKInfo(...).
            ((CSerJSToAndroid) shadowOf(web).getJavascriptInterface("customer")).getSDKInfo();
            // Lets the main looper run what the SDK queued, so the reply is visible through
            // getLastEvaluatedJavascript.
            ex.idle();
            ex.print("SDK info sent to the page: " + shadowOf(web).getLastEvaluatedJavascript());
            ex.screenshot("cs-" + kind);
            // Closed so the next action's screenshots and awaitScreen do not find this page.
            close(opened);
        });

        Example.register("deleteaccount", (ex, args) -> {
            Activity before = ex.opened(VerticalCSerWebActivity.class);
            ex.game.addButton("Delete account", () -> BranelinSDKCustomerManager.openDeleteAccountPage(ex.game)).performClick();
            Activity opened = awaitScreen(ex, VerticalCSerWebActivity.class, before);
            if (opened == null) {
                return;
            }
            WebView web = opened.findViewById(R.id.cus_ser_web_view);
            ex.print("delete-account page url: " + shadowOf(web).getLastLoadedUrl());
            ex.screenshot("deleteaccount");
            // The player confirms on the page, which asks the SDK to delete the account.
            ((CSerJSToAndroid) shadowOf(web).getJavascriptInterface("customer")).sendClientMessage("deleteAccount", "{}");
            // String.valueOf turns a null script into "null", so the check is safe before the SDK
            // has answered. The wait ends once the reply mentions deleteAccount, or after 15 s.
            ex.awaitUntil(() -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).contains("deleteAccount"), 15000);
            ex.print("answer to the page: " + shadowOf(web).getLastEvaluatedJavascript());
            ((CSerJSToAndroid) shadowOf(web).getJavascriptInterface("customer")).sendClientMessage("deleteAccountSuccess", "{}");
            // After the page reports deleteAccountSuccess, idling lets the SDK react before
            // isFinishing is read.
            ex.idle();
            ex.print("delete-account page closed: " + opened.isFinishing());
            close(opened);
        });

        Example.register("cloud", (ex, args) -> {
            String kind = arg(args, 0, "get");
            String name = arg(args, 1, "save1");
            Example.Waiter w = ex.waiter();
            if ("save".equals(kind)) {
                // The text is every word after the name, joined with spaces. The length sent is
                // the char count, which is 16 for the default text.
                String text = args.length > 2 ? String.join(" ", java.util.Arrays.copyOfRange(args, 2, args.length)) : "level=3;gold=120";
                ex.game.addButton("Save to cloud", () -> BranelinSDKCore.getInstance().saveCloudFile(name, text.length(), text,
                        callback(w, "cloud save " + name))).performClick();
            } else {
                ex.game.addButton("Load from cloud", () -> BranelinSDKCore.getInstance().getCloudFile(name,
                        callback(w, "cloud get " + name))).performClick();
            }
            ex.await(w, 20000);
        });

        Example.register("rank", (ex, args) -> {
            String board = arg(args, 0, "weekly");
            // The page number goes through Integer.parseInt, so a word that is not a number throws
            // out of the action. The page size below is fixed at 10.
            int page = Integer.parseInt(arg(args, 1, "1"));
            Example.Waiter w = ex.waiter();
            ex.game.addButton("Ranking", () -> BranelinSDKCore.getInstance().fetchRanking(board, page, 10,
                    callback(w, "rank " + board + " page " + page))).performClick();
            ex.await(w, 20000);
        });

        Example.register("redeem", (ex, args) -> {
            String code = arg(args, 0, "WELCOME2024");
            Example.Waiter w = ex.waiter();
            ex.game.addButton("Redeem", () -> BranelinSDKCore.getInstance().getRedeemData(code, new RedeemManager.RedeemListener() {
                @Override
                public void onSuccessful(String data) {
                    w.done("redeem " + code + " success: " + data);
                }

                @Override
                public void onFailed(BranelinSDKError error) {
                    w.done("redeem " + code + " failure: " + error);
                }
            })).performClick();
            ex.await(w, 20000);
        });

        Example.register("survey", (ex, args) -> {
            String kind = arg(args, 0, "list");
            if ("open".equals(kind)) {
                Activity before = ex.opened(SurveyPageActivity.class);
                // Called directly, not through a button; its boolean decides whether a survey
                // screen is waited for at all.
                boolean opened = BranelinSDKCore.getInstance().openQuestionnairePage(ex.game);
                ex.print("survey page opened: " + opened);
                Activity page = opened ? awaitScreen(ex, SurveyPageActivity.class, before) : null;
                if (page != null) {
                    // The link comes from the "uri" extra. A survey counts as offered only when
                    // "id=<given id>&" appears in it, so an id at the very end of the link reads
                    // as not the one offered.
                    String link = page.getIntent().getStringExtra("uri");
                    ex.print("survey link: " + link + (args.length > 1 ? " (survey " + args[1]
                            + (link.contains("id=" + args[1] + "&") ? " offered)" : " not the one offered)") : ""));
                    ex.screenshot("survey-open");
                    close(page);
                }
                return;
            }
            Example.Waiter w = ex.waiter();
            // Whichever listener method the SDK calls first completes the waiter: start when a
            // survey is offered, end when none is.
            ex.game.addButton("Questionnaire", () -> BranelinSDKCore.getInstance().setOnQuestionnaireListener(
                    new BranelinSDKCore.OnQuestionnaireListener() {
                        @Override
                        public void onQuestionnaireStart(SurveyInfo info) {
                            w.done("questionnaire offered: " + info);
                        }

                        @Override
                        public void onQuestionnaireEnd() {
                            w.done("no questionnaire offered");
                        }
                    })).performClick();
            ex.await(w, 20000);
            Example.Waiter done = ex.waiter();
            // The completed list is asked for after the offer is settled, with its own waiter, so
            // the two results print in order.
            BranelinSDKCore.getInstance().getCompleteSurveyList(new BranelinSDKCore.OnGetCompleteSurveyListener() {
                @Override
                public void onGetCompleteSuccess(List<SurveyInfo.CompleteInfo> list) {
                    done.done("completed surveys: " + list);
                }

                @Override
                public void onGetCompleteFailed(BranelinCoreError error) {
                    done.done("completed surveys failure: " + error);
                }
            });
            ex.await(done, 20000);
        });

        Example.register("terms", (ex, args) -> {
            String kind = arg(args, 0, "privacy");
            Activity before = ex.opened(MyWebViewActivity.class);
            if ("user".equals(kind)) {
                ex.game.addButton("User agreement", () -> TermManager.getInstance().showUserPolicyWebView(ex.game)).performClick();
            } else {
                ex.game.addButton("Privacy policy", () -> TermManager.getInstance().showPrivacyPolicyWebView(ex.game)).performClick();
            }
            Activity page = awaitScreen(ex, MyWebViewActivity.class, before);
            if (page != null) {
                // The terms page's address is read from the "uri" extra of the intent that opened
                // it.
                ex.print("terms page: " + page.getIntent().getStringExtra("uri"));
                ex.screenshot("terms-" + kind);
                close(page);
            }
        });

        Example.register("douyin", (ex, args) -> {
            Example.Waiter w = ex.waiter();
            ex.game.addButton("Douyin page", () -> DouYinManager.jumpPreSonalHome(ex.game, coreCallback(w, "douyin user page"))).performClick();
            ex.await(w, 20000);
            // Runs tasks the Douyin callback left queued, so they finish before the next action
            // starts.
            ex.idle();
        });

        Example.register("jump", (ex, args) -> {
            String kind = arg(args, 0, "qqgroup");
            // "whatsapp" and "douyin" map to their jump types, and any other word means QQ.
            SocialManager.JumpType type = "whatsapp".equals(kind) ? SocialManager.JumpType.whatsApp
                    : "douyin".equals(kind) ? SocialManager.JumpType.DOUYIN : SocialManager.JumpType.QQ;
            Example.Waiter w = ex.waiter();
            ex.game.addButton("Join " + kind, () -> BranelinSDKCore.getInstance().jumpSocialApp(type, ex.game,
                    coreCallback(w, "jump " + kind))).performClick();
            // Peeked right after the click, before the callback is awaited; peeking does not
            // remove the intent from the started list.
            ex.print("opened: " + lastStarted(ex));
            ex.await(w, 15000);
            // Only the Douyin jump looks for an in-app web page. It takes the screenshot either
            // way and closes the page only if one was found.
            if (type == SocialManager.JumpType.DOUYIN) {
                Activity page = ex.opened(MyWebViewActivity.class);
                ex.screenshot("jump-douyin");
                if (page != null) {
                    close(page);
                }
            }
        });

        Example.register("rating", (ex, args) -> {
            boolean[] result = new boolean[1];
            // A one-element array carries the boolean out of the lambda. performClick runs at
            // once, so the value is set before it is printed.
            ex.game.addButton("Rate us", () -> result[0] = BranelinSDKCore.getInstance().openRating(ex.game)).performClick();
            ex.print("rating page opened: " + result[0] + " -> " + lastStarted(ex));
        });

        Example.register("remind", (ex, args) -> {
            String kind = arg(args, 0, "recharge-limit");
            if ("reminder".equals(kind)) {
                PopupManager.getInstance().showRechargeLimitReminderPopup(ex.game);
                ex.idle();
                // Looked up in the game's own window after idling; a view that is attached to the
                // window is what counts as shown.
                View popup = ex.game.findViewById(R.id.btn_confirm);
                ex.print("reminder popup shown: " + (popup != null && popup.isAttachedToWindow()));
                ex.screenshot("popup-reminder");
                if (popup != null) {
                    popup.performClick();
                    ex.idle();
                    // The popup counts as closed once its confirm button is no longer attached to
                    // the window.
                    ex.print("reminder popup closed: " + !popup.isAttachedToWindow());
                }
                return;
            }
            Example.Waiter w = ex.waiter();
            // The done callback completes the waiter, either at once when this account has already
            // answered or after a button is pressed.
            PopupManager.getInstance().showJPRechargeLimitPopup(ex.game, () -> w.done("recharge-limit popup done"));
            ex.idle();
            // Cancel is pressed only for "remind recharge-limit cancel"; any other second word, or
            // none, presses confirm.
            View answer = ex.game.findViewById("cancel".equals(arg(args, 1, "confirm")) ? R.id.btn_cancel : R.id.btn_confirm);
            // No button, or a waiter already done, means the popup was skipped, so nothing is
            // clicked.
            if (answer != null && !w.isDone()) {
                ex.screenshot("popup-recharge-limit");
                answer.performClick();
            } else {
                ex.print("recharge-limit popup not shown: already answered for this account");
            }
            ex.await(w, 5000);
            String uid = com.branelin.authcore.BranelinSDKAccessToken.currentAccessToken().getUid();
            // Both stored values are keyed by the account uid, so each account answers once. A
            // stored birth date of 0 is printed as none.
            long birth = PreferencesUtil.getLong(ex.game, uid + "_jp_rechargeLimitAge", 0);
            ex.print("stored for account " + uid + ": answered=" + PreferencesUtil.getBoolean(ex.game, uid + "_isShowJPRechargeLimitPopup")
                    + ", birth date=" + (birth == 0 ? "none" : new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(birth))));
        });
    }

    // ------------------------------------------------------------------ share

    private static void share(Example ex, String[] args) throws Exception {
        String platform = arg(args, 0, "wechat");
        if ("activity".equals(platform)) {
            ex.print("invite activity: " + BranelinSDKCore.getInstance().getInviteShareActivity(BranelinSDKInviteShareActivityBean.ActivityType.invite));
            ex.print("share activity: " + BranelinSDKCore.getInstance().getInviteShareActivity(BranelinSDKInviteShareActivityBean.ActivityType.share));
            return;
        }
        // Any second word other than "text" means an image share, so "share qq foo" draws and
        // sends a picture.
        boolean image = !"text".equals(arg(args, 1, "image"));
        String entrance = arg(args, 2, "main");
        String removedKey = null;
        // "nokey" is honoured only as the fourth word; platforms missing from KEYS only print that
        // they need no key.
        if (args.length > 3 && "nokey".equals(args[3])) {
            if (KEYS.containsKey(platform)) {
                removedKey = dropKey(platform);
            } else {
                ex.print(platform + " share needs no app key");
            }
        }
        File picture = image ? drawPicture(ex.game, platform) : null;
        Example.Waiter w = ex.waiter();
        String label = "share " + platform + " " + (image ? "image" : "text") + " at " + entrance;
        BranelinSDKCore core = BranelinSDKCore.getInstance();
        // The finally block puts a dropped key back even when the share throws, so later actions
        // see the full config.
        try {
            switch (platform) {
                case "wechat": {
                    // Size before the share, so printSent shows only the requests this run added.
                    int before = WXAPIFactory.sentRequests.size();
                    // An image share sends the picture as an Image to Timeline under the share
                    // activity. A text share sends a MiniProgram card to Session, under the invite
                    // activity when the entrance is "invite" and the share activity otherwise.
                    BranelinSDKWeChatShareData data = image
                            ? new BranelinSDKWeChatShareData(BranelinSDKInviteShareActivityBean.ActivityType.share, "Example Game",
                            "My best run", "", BranelinSDKBaseShareData.MediaType.Image, imageObject(picture), BranelinSDKBaseShareData.ShareScene.Timeline)
                            : new BranelinSDKWeChatShareData("invite".equals(entrance) ? BranelinSDKInviteShareActivityBean.ActivityType.invite
                            : BranelinSDKInviteShareActivityBean.ActivityType.share, "", "Come and play", "", BranelinSDKBaseShareData.MediaType.MiniProgram,
                            new BranelinSDKWeChatShareData.MiniProgramObject("http://127.0.0.1:18080/social/douyin", "gh_example", ""), BranelinSDKBaseShareData.ShareScene.Session);
                    ex.game.addButton("Share to WeChat", () -> core.openShareToWeChat(ex.game, entrance, data, callback(w, label))).performClick();
                    // WeChat answers only when the player comes back to the game, so the pause and
                    // resume trip is played before the result is read.
                    leaveForApp(ex, w);
                    printSent(ex, "WeChat received", WXAPIFactory.sentRequests, before);
                    break;
                }
                case "qq": {
                    int before = Tencent.sharedRequests.size();
                    List<String> images = new ArrayList<>();
                    if (picture != null) {
                        images.add(picture.getAbsolutePath());
                    }
                    // An image goes to Session with the drawn file's path. A text share goes to
                    // QZone with an empty image list, though the media type stays Image.
                    BranelinSDKQQShareData data = new BranelinSDKQQShareData(BranelinSDKInviteShareActivityBean.ActivityType.share,
                            "Example Game", "Come and play", "http://127.0.0.1:18080/social/douyin", BranelinSDKBaseShareData.MediaType.Image,
                            image ? BranelinSDKBaseShareData.ShareScene.Session : BranelinSDKBaseShareData.ShareScene.QZone, images);
                    ex.game.addButton("Share to QQ", () -> core.openShareToQQ(ex.game, entrance, data, callback(w, label))).performClick();
                    leaveForApp(ex, w);
                    printSent(ex, "QQ received", Tencent.sharedRequests, before);
                    break;
                }
                case "weibo": {
                    int before = WBAPIFactory.sharedMessages.size();
                    ShareMessageObject message = message(entrance, picture);
                    ex.game.addButton("Share to Weibo", () -> core.openShareWeibo(ex.game, coreCallback(w, label), message)).performClick();
                    // Weibo, Xiaohongshu and Facebook report through the core callback without a
                    // trip out of the game, so a plain wait is enough.
                    ex.await(w, 15000);
                    printSent(ex, "Weibo received", WBAPIFactory.sharedMessages, before);
                    break;
                }
                case "xhs": {
                    int before = XhsShareSdk.sharedNotes.size();
                    ShareMessageObject message = message(entrance, picture);
                    // The player has allowed the storage access the Xiaohongshu share asks for.
                    shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(
                            "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
                    ex.game.addButton("Share to Xiaohongshu", () -> core.openShareXHS(ex.game, message, coreCallback(w, label))).performClick();
                    ex.await(w, 15000);
                    printSent(ex, "Xiaohongshu received", XhsShareSdk.sharedNotes, before);
                    break;
                }
                case "facebook": {
                    int before = ShareDialog.sharedContents.size();
                    ShareMessageObject message = message(entrance, picture);
                    ex.game.addButton("Share to Facebook", () -> core.openShareFacebook(ex.game, message, coreCallback(w, label))).performClick();
                    ex.await(w, 15000);
                    printSent(ex, "Facebook received", ShareDialog.sharedContents, before);
                    break;
                }
                case "instagram":
                case "line": {
                    // The app is installed on the device.
                    install("instagram".equals(platform) ? "com.instagram.android" : "jp.naver.line.android");
                    ShareMessageObject message = message(entrance, picture);
                    if ("instagram".equals(platform)) {
                        ex.game.addButton("Share to Instagram", () -> core.openShareInstagram(ex.game, message, coreCallback(w, label))).performClick();
                    } else {
                        ex.game.addButton("Share to Line", () -> core.openShareLine(ex.game, message, coreCallback(w, label))).performClick();
                    }
                    // Nothing is recorded for Instagram or Line, so only the callback result is
                    // printed.
                    ex.await(w, 15000);
                    break;
                }
                default:
                    ex.print("unknown platform " + platform + " (wechat, qq, weibo, xhs, facebook, instagram, line)");
            }
        } finally {
            if (removedKey != null) {
                restoreKey(removedKey);
            }
        }
    }

    /** The player goes to the app to share and comes back a few seconds later. */
    private static void leaveForApp(Example ex, Example.Waiter w) {
        // Idling first lets an immediate answer, such as the error for a missing key, complete the
        // waiter without the pause and resume trip.
        ex.idle();
        if (w.isDone()) {
            // A zero timeout because the waiter is already done and only needs printing.
            ex.await(w, 0);
            return;
        }
        Activity game = ex.game;
        // Pausing the game activity plays the player switching to the other app.
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(game);
        // Returns 4.5 s later on the uptime clock; the poll below allows up to 6 s for that time
        // to pass.
        long back = SystemClock.uptimeMillis() + 4500;
        ex.awaitUntil(() -> SystemClock.uptimeMillis() > back, 6000);
        // Resuming plays the player's return, which is when the SDK settles the share result.
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(game);
        ex.await(w, 15000);
    }

    private static ShareMessageObject message(String entrance, File picture) {
        ShareMessageObject message = new ShareMessageObject();
        // The entrance is always set; an image list is added only when a picture was drawn, so
        // text shares carry none.
        message.setEntrance(entrance);
        if (picture != null) {
            List<String> images = new ArrayList<>();
            images.add(picture.getAbsolutePath());
            message.setImageUrlList(images);
        }
        return message;
    }

    private static BranelinSDKWeChatShareData.ImageObject imageObject(File picture) {
        BranelinSDKWeChatShareData.ImageObject object = new BranelinSDKWeChatShareData.ImageObject();
        object.setImagePath(picture.getAbsolutePath());
        return object;
    }

    /** A 480x320 picture of the game's "best run", saved where the game keeps its screenshots. */
    private static File drawPicture(Activity game, String platform) throws Exception {
        // A 480x320 ARGB bitmap with a blue background and a yellow circle of radius 100 at its
        // centre (240,160).
        Bitmap bmp = Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(Color.rgb(40, 90, 160));
        Paint paint = new Paint();
        paint.setColor(Color.rgb(250, 200, 60));
        canvas.drawCircle(240, 160, 100, paint);
        File dir = new File(game.getFilesDir(), "shots");
        // The result of mkdirs is not checked; a directory that already exists is used as it is.
        dir.mkdirs();
        // One file per platform, overwritten on each share to that platform.
        File file = new File(dir, "share-" + platform + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // Registers the package with Robolectric's package manager, so the SDK's installed-app
        // check for Instagram or Line passes.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** The sdkinfo.res app key each platform's share checks (Instagram and Line need none). */
    private static final Map<String, String> KEYS = Map.of("wechat", "wechat_appid", "qq", "qq_appid", "weibo", "wb_appkey",
            "xhs", "xhs_appkey", "facebook", "facebook_appid");
    /**
     * One slot holding the value dropKey took out, for restoreKey to write back; share drops at
     * most one key per run, which this slot relies on.
     */
    private static String removedValue;

    /** Takes the platform's app key out of the loaded sdkinfo.res, as if the game had none. */
    private static String dropKey(String platform) throws Exception {
        String key = KEYS.get(platform);
        JSONObject config = loadedConfig();
        // optString returns "" when the key is absent, so "" is what would be written back in that
        // case.
        removedValue = config.optString(key);
        config.remove(key);
        return key;
    }

    private static void restoreKey(String key) throws Exception {
        loadedConfig().put(key, removedValue);
    }

    private static JSONObject loadedConfig() throws Exception {
        // Called only before the field is read; its result is not used.
        SubSDKConfigManager.getInstance().getStringConfig("game_id", RuntimeEnvironment.getApplication());
        // Reflection reads BaseConfigManager's private jsonConfig. The returned object is the
        // manager's own instance, so remove and put change what the SDK reads afterwards.
        Field f = BaseConfigManager.class.getDeclaredField("jsonConfig");
        f.setAccessible(true);
        return (JSONObject) f.get(SubSDKConfigManager.getInstance());
    }

    // ------------------------------------------------------------------ helpers

    /** Waits for a new screen of the class (not the one open before) and returns it, or null. */
    private static Activity awaitScreen(Example ex, Class<? extends Activity> cls, Activity before) {
        // Waits up to 15 s for a page of the class that is not the one open before the action.
        ex.awaitUntil(() -> ex.opened(cls) != null && ex.opened(cls) != before, 15000);
        Activity a = ex.opened(cls);
        // Checked again because the wait may have timed out with no new page, or with only the old
        // one.
        if (a == null || a == before) {
            ex.print("no " + cls.getSimpleName() + " opened");
            return null;
        }
        return a;
    }

    /** The player leaves the page: it finishes and its window goes away. */
    private static void close(Activity page) {
        // finish is called only when the page is not already finishing.
        if (!page.isFinishing()) {
            page.finish();
        }
        // The decor view is removed right away so the page's window leaves the screen.
        if (page.getWindow().getDecorView().isAttachedToWindow()) {
            page.getWindowManager().removeViewImmediate(page.getWindow().getDecorView());
        }
    }

    /** The activity the SDK asked for last and the launcher has not opened yet. */
    private static String lastStarted(Example ex) {
        android.content.Intent i = shadowOf((Application) RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        // Prints the intent and its data URI, or "nothing" when no activity start is pending.
        return i == null ? "nothing" : i + " " + i.getData();
    }

    private static <T> void printSent(Example ex, String who, List<T> sent, int before) {
        // An empty tail prints "nothing", so a share that reached no platform library still leaves
        // a line.
        if (sent.size() == before) {
            ex.print(who + ": nothing");
        }
        for (int i = before; i < sent.size(); i++) {
            ex.print(who + ": " + sent.get(i));
        }
    }

    /**
     * Adapts BranelinSDKCallback to the waiter: success or failure completes it with the label and
     * the result or error.
     */
    private static BranelinSDKCallback<String> callback(Example.Waiter w, String label) {
        return new BranelinSDKCallback<String>() {
            @Override
            public void success(String result) {
                w.done(label + " success: " + result);
            }

            @Override
            public void failure(BranelinSDKError error) {
                w.done(label + " failure: " + error);
            }
        };
    }

    /**
     * The same adapter for BranelinCoreCallback, which the Weibo, Xiaohongshu, Facebook,
     * Instagram, Line, Douyin and jump entries take.
     */
    private static BranelinCoreCallback<String> coreCallback(Example.Waiter w, String label) {
        return new BranelinCoreCallback<String>() {
            @Override
            public void success(String result) {
                w.done(label + " success: " + result);
            }

            @Override
            public void failure(BranelinCoreError error) {
                w.done(label + " failure: " + error);
            }
        };
    }

    private static String arg(String[] args, int i, String def) {
        // Falls back to def when the word at index i was not typed.
        return args.length > i ? args[i] : def;
    }
}
