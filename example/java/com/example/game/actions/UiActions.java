/*
 * The example start's actions for the SDK's login and account screens (the game's UIListener hears
 * each result; every screen is captured):
 *   ui base oversea|cn [phone [code]]   BranelinSDKUIManager.getBaseView for an oversea build and a
 *                                       CN build (release_channel cn); prints the BaseView and opens
 *                                       its login screen; on CN, with a phone, logs in through the
 *                                       SMS screens (code "sent" or none: the one the server sent);
 *                                       a number the screen refuses prints its toast
 *   ui login                            after a logout, showLoginView opens the login screen
 *   ui login device                     ... and logs in with its guest button
 *   ui login email <addr> [code [pw]]   ... registers <addr> on its register screen (email, code,
 *                                       password) or, when the address has an account, logs in with
 *                                       email and password; an empty ("-") or malformed address
 *                                       shows the screen's own error
 *   ui login mobile <phone> [code [+cc]]  ... logs in on its mobile screen (calling code +cc picked
 *                                       in its code list)
 *   ui login 3p facebook|google         ... logs in with the screen's channel button
 *   ui history [addrA addrB]            two email logins; the login screen then lists both and
 *                                       logging in with the first one from the list logs it in
 *   ui center [phone] [email]           account center: bind mobile, bind email, the uid tag, the
 *                                       logged config view, switch account (logout)
 *   ui notice                           (before "init") the server's online params carry two login
 *                                       notices; the SDK starts, and after a login from the login
 *                                       screen they show one at a time, once a day
 *   ui activecode <code>                a new account made with the active code gets the activated
 *                                       popup; a code the server does not hold is refused (5210)
 *   ui plugin <call>                    the UI GamePlugin's static call (setUIListener, showLoginView,
 *                                       loginPopView, showAccountCenter, showLoggedConfigView,
 *                                       showBindMobileUI, showBindEmailUI, showGuidPageView,
 *                                       showRealNameView, isOnlyDevice); the plugin's callbacks go to
 *                                       Unity
 * Codes the server sends are read from the stand-in server's mailbox when no code is given.
 */
package com.example.game.actions;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.branelin.authcore.BranelinSDKAccessToken;
import com.branelin.authcore.BranelinSDKLoginManager;
import com.branelin.authcore.info.BranelinSDKLoginResult;
import com.branelin.authcore.info.LoginWithMobileRequest;
import com.branelin.core.BranelinSDKCallback;
import com.branelin.core.BranelinSDKCore;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.task.CmdLoggedConfig;
import com.branelin.sdk.config.SubSDKConfigManager;
import com.example.game.Example;
import com.unity3d.player.UnityPlayer;
import com.valderia.core.config.SDKConfigManager;
import com.valderia.core.config.base.BaseConfigManager;
import com.valderia.core.config.info.BranelinCoreCallback;
import com.valderia.core.config.info.BranelinCoreError;
import com.valderia.core.event_bus.SDKEventBusMsgInfo;
import com.valderia.core.event_bus.SDKEventBusMsgType;
import com.valderia.core.plugin.LifeCycleBridge;
import com.valderia.core.utils.view.UrlImageView;
import com.valderia.ui.BaseView;
import com.valderia.ui.BranelinSDKUIManager;
import com.valderia.ui.R;
import com.valderia.ui.active_code.ActiveCodeVerifySuccessPopup;
import com.valderia.ui.listener.UIListener;
import com.valderia.ui.plugin.GamePlugin;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/**
 * A static holder with one shared piece of state, toastsBefore, which the screen steps set and
 * finish reads; a job that opens a screen must reset it before calling finish, or toasts from an
 * earlier job count as this screen's errors.
 */
final class UiActions {
    /**
     * The one password used everywhere: the email login default, both history logins, and both
     * password fields on the center's email screen.
     */
    private static final String PASSWORD = "Passw0rd";
    /** Toasts shown before the current screen opened (the screen's own errors come after). */
    private static int toastsBefore;

    private UiActions() {
    }

    /**
     * Binds the "ui" command to a dispatcher on args[0]; each job gets its own defaults from arg,
     * so "ui" with no words runs login with no way, which only opens and captures the login
     * screen.
     */
    static void register() {
        Example.register("ui", (ex, args) -> {
            String job = arg(args, 0, "login");
            switch (job) {
                case "base":
                    base(ex, args);
                    break;
                case "login":
                    login(ex, args);
                    break;
                case "history":
                    history(ex, arg(args, 1, "first@example.test"), arg(args, 2, "second@example.test"));
                    break;
                case "center":
                    center(ex, arg(args, 1, "912345678"), arg(args, 2, "center@example.test"));
                    break;
                case "notice":
                    notice(ex);
                    break;
                case "activecode":
                    activeCode(ex, arg(args, 1, "ACT-2024"));
                    break;
                case "plugin":
                    plugin(ex, arg(args, 1, "showLoginView"));
                    break;
                default:
                    // An unknown job prints a line and touches no screen.
                    ex.print("ui: unknown job " + job);
            }
        });
    }

    // ------------------------------------------------------------------ jobs

    private static void base(Example ex, String[] args) throws Exception {
        // Only the exact word "cn" selects the CN build; a missing second word or any other word
        // runs the oversea one.
        boolean cn = "cn".equals(arg(args, 1, "oversea"));
        // setConfig returns {key, oldValue}; the finally block hands both back, so release_channel
        // goes back to what it was even when a step throws. The oversea run sets the value to the
        // empty string.
        String[] old = setConfig(ex.game, "release_channel", cn ? "cn" : "");
        try {
            // A new BaseView for the game activity, as after the activity was created again.
            BranelinSDKUIManager.getInstance().onActivityDestroyed(ex.game);
            // Built after the release_channel change, so the printed class name shows which
            // BaseView that config gives.
            BaseView view = BranelinSDKUIManager.getInstance().getBaseView(ex.game);
            ex.print("ui base " + (cn ? "cn" : "oversea") + ": " + view.getClass().getName());
            // The listener must be on the view before the logout and showLoginView, so a
            // LoginSuccess from this view completes w and no other.
            Example.Waiter w = listen(ex, view, UIListener.CallBackType.LoginSuccess);
            requestLogout(ex);
            view.showLoginView();
            // The CN login screen is recognised by button0 and the oversea one by
            // login_index_bt_login; on CN the same button0 later asks for the SMS code.
            int screen = cn ? R.id.button0 : R.id.login_index_bt_login;
            // The wait's result is not used here; the next line checks find again and reports
            // either case.
            ex.awaitUntil(() -> find(ex, screen) != null, 10000);
            ex.print(find(ex, screen) != null ? "login screen open" : "no login screen");
            waitImages(ex);
            ex.screenshot("ui-base-" + (cn ? "cn" : "oversea"));
            // Only a CN run with a phone word goes on to the SMS screens; otherwise the job ends
            // after the screenshot and the finally block still restores the config.
            if (cn && args.length > 2) {
                String phone = args[2];
                type(ex, R.id.edittext0, phone);
                // xieyi_imageview1 is clicked after typing the phone and before button0 is
                // pressed.
                clickXieYi(ex);
                // Taken right before the click, so only a toast raised by this request can count
                // as a refusal, and finish on the refused path reads this same value.
                toastsBefore = ShadowToast.shownToastCount();
                click(ex, R.id.button0);
                // Ends when the code screen (tv1) appears or a toast that errorToast does not
                // filter out shows, whichever comes first, or after 10 s.
                ex.awaitUntil(() -> find(ex, R.id.tv1) != null || errorToast(ex, toastsBefore) != null, 10000);
                // With no tv1, the number was refused or the wait timed out; finish then completes
                // w with the toast text, if there is one, and saves the refused capture.
                if (find(ex, R.id.tv1) == null) {
                    finish(ex, w, "ui-base-cn-refused");
                    return;
                }
                ex.screenshot("ui-base-cn-code");
                // A given code is used as typed. "sent" or no fourth word reads the codes store
                // once, keyed by the phone exactly as typed; unlike mailbox, it does not wait for
                // the entry.
                String code = code(args, 3, phone);
                // The four code boxes fill as the code is typed; the fourth digit logs in.
                type(ex, R.id.et0, code.length() > 4 ? code.substring(0, 4) : code);
                ex.await(w, 15000);
                ex.screenshot("ui-base-cn-logged-in");
            }
        } finally {
            // Puts back the old release_channel, then drops the BaseView again so the next
            // getBaseView is built under the restored config.
            setConfig(ex.game, old[0], old[1]);
            BranelinSDKUIManager.getInstance().onActivityDestroyed(ex.game);
        }
    }

    /**
     * An empty or missing way only opens and captures the login screen; every other known way ends
     * in finish, which waits for LoginSuccess or an error toast.
     */
    private static void login(Example ex, String[] args) throws Exception {
        String how = arg(args, 1, "");
        // getBaseView with the activity returns the view for the game; listen then replaces its
        // UIListener.
        BaseView view = BranelinSDKUIManager.getInstance().getBaseView(ex.game);
        Example.Waiter w = listen(ex, view, UIListener.CallBackType.LoginSuccess);
        openLoginScreen(ex, view);
        if (how.isEmpty()) {
            ex.screenshot("ui-login");
            return;
        }
        switch (how) {
            case "device":
                // olb_rl2 is the guest button; center, notice and plugin press the same button
                // when they need a logged-in player.
                click(ex, R.id.olb_rl2);
                break;
            case "email": {
                String addr = arg(args, 2, "player@example.test");
                // "-" becomes the empty address, which fails the address pattern in emailLogin and
                // so goes through the login screen, where the screen shows its own error. The code
                // defaults to "sent" and the password to PASSWORD.
                emailLogin(ex, "-".equals(addr) ? "" : addr, arg(args, 3, "sent"), arg(args, 4, PASSWORD));
                break;
            }
            case "mobile":
                // With no calling code given, mobileLogin keeps the screen's default calling code.
                mobileLogin(ex, arg(args, 2, "912345678"), arg(args, 3, "sent"), arg(args, 4, ""));
                break;
            case "3p": {
                String channel = arg(args, 2, "facebook");
                // The email screen's bottom row: Facebook first (its icon), then Google.
                View button = find(ex, "google".equals(channel) ? R.id.olb_rl1 : R.id.olb_iv0);
                // performClick is used instead of click, so there is no wait for a loading view;
                // answerSignInScreen then returns the sign-in result the channel asked for.
                button.performClick();
                answerSignInScreen(ex, w);
                break;
            }
            default:
                ex.print("ui login: unknown way " + how);
                // Returns before finish, so an unknown way leaves w open and saves no capture.
                return;
        }
        finish(ex, w, "ui-login-" + how);
    }

    /**
     * Each address is logged in on its own through emailLogin, which registers an address the
     * bindings store does not know. A first run therefore registers both addresses, and later runs
     * log them in with PASSWORD.
     */
    private static void history(Example ex, String first, String second) throws Exception {
        BaseView view = BranelinSDKUIManager.getInstance().getBaseView(ex.game);
        for (String addr : new String[]{first, second}) {
            // A new waiter is needed each time, because listen replaces the view's listener and a
            // waiter that is already done can't be used again.
            Example.Waiter w = listen(ex, view, UIListener.CallBackType.LoginSuccess);
            openLoginScreen(ex, view);
            emailLogin(ex, addr, "sent", PASSWORD);
            finish(ex, w, null);
        }
        Example.Waiter w = listen(ex, view, UIListener.CallBackType.LoginSuccess);
        openLoginScreen(ex, view);
        // Prints what the login screen put in the account field before the history list is opened.
        ex.print("account field: " + text(ex, R.id.login_index_et_account));
        // imageView9 opens the list of remembered accounts (listview).
        click(ex, R.id.imageView9);
        ListView list = find(ex, R.id.listview);
        List<String> names = new ArrayList<>();
        int pick = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each item is read as an oversea Item; String.valueOf turns a null account name into
            // the text "null".
            String name = String.valueOf(((com.valderia.ui.oversea.Item) list.getAdapter().getItem(i)).getAccount_name());
            names.add(name);
            // If the first address appears more than once, the last index wins: for [a, b, a],
            // pick is 2.
            if (name.equals(first)) pick = i;
        }
        ex.print("history list: " + names);
        ex.screenshot("ui-history-list");
        // If the address is missing, the job returns without finish, so w is never completed and
        // no login is attempted.
        if (pick < 0) {
            ex.print("history: " + first + " is not in the list");
            return;
        }
        // Simulates a tap on that row, using a fresh row view from the adapter, with the position
        // also passed as the id.
        list.performItemClick(list.getAdapter().getView(pick, null, list), pick, pick);
        ex.idle();
        ex.print("picked: " + text(ex, R.id.login_index_et_account));
        // Logs in with the account that the pick put in the field.
        click(ex, R.id.login_index_bt_login);
        finish(ex, w, "ui-history-login");
    }

    private static void center(Example ex, String phone, String email) throws Exception {
        BaseView view = BranelinSDKUIManager.getInstance().getBaseView(ex.game);
        // The account center needs a logged-in player, so the job logs in as a guest first when
        // there is no token.
        if (BranelinSDKAccessToken.currentAccessToken() == null) {
            Example.Waiter login = listen(ex, view, UIListener.CallBackType.LoginSuccess);
            openLoginScreen(ex, view);
            click(ex, R.id.olb_rl2);
            finish(ex, login, null);
        }
        // Looked up on the whole activity, not through find, so the tag is found even when SDK
        // screens cover it; a missing tag prints "none".
        TextView tag = ex.game.findViewById(R.id.uid_tag);
        ex.print("uid tag: " + (tag == null ? "none" : tag.getText()) + " (uid " + BranelinSDKAccessToken.currentAccessToken().getUid() + ")");
        openCenter(ex, view);
        ex.print("account center: " + text(ex, R.id.textView23));
        ex.screenshot("ui-center");

        // bind mobile from the center
        Example.Waiter linked = listen(ex, view, UIListener.CallBackType.LinkSuccessful);
        click(ex, R.id.constraintLayout_phone);
        // obm_btn1 is the bind confirm button; its appearance marks the bind mobile screen as
        // open.
        ex.awaitUntil(() -> find(ex, R.id.obm_btn1) != null, 5000);
        type(ex, R.id.obm_et0, phone);
        // The codes store keys a phone by the calling code shown on the screen followed by the
        // number: with "+86" shown and 912345678 typed, the key is "+86912345678".
        String target = text(ex, R.id.ada_listview_itme_tv0) + phone;
        // click waits until the loading view goes away; mailbox then waits up to 10 s more for the
        // code itself.
        click(ex, R.id.obm_btn0);
        type(ex, R.id.obm_et1, mailbox(ex, target));
        ex.screenshot("ui-center-bind-mobile");
        click(ex, R.id.obm_btn1);
        ex.await(linked, 15000);

        // bind email from the center
        openCenter(ex, view);
        linked = listen(ex, view, UIListener.CallBackType.LinkSuccessful);
        click(ex, R.id.constraintLayout9);
        // root_link_email marks the link email screen. That screen reuses the register screen's
        // ids (login_index_et_account, forget_password_next_send, tipes_bt_screen_shot), which is
        // why the same ids work for both.
        ex.awaitUntil(() -> find(ex, R.id.root_link_email) != null, 5000);
        type(ex, R.id.login_index_et_account, email);
        click(ex, R.id.forget_password_next_send);
        type(ex, R.id.editTextNumber, mailbox(ex, email));
        // The same password goes into both password fields, so the confirmation always matches.
        type(ex, R.id.edit_first_password, PASSWORD);
        type(ex, R.id.edit_confirm_password, PASSWORD);
        ex.screenshot("ui-center-bind-email");
        click(ex, R.id.tipes_bt_screen_shot);
        ex.await(linked, 15000);

        openCenter(ex, view);
        // Reads the four binding rows after both binds, so the email and mobile rows show the
        // accounts just linked.
        ex.print("center rows: facebook " + text(ex, R.id.textView25) + ", google " + text(ex, R.id.textView27)
                + ", email " + text(ex, R.id.textView35) + ", mobile " + text(ex, R.id.textView35_phone));
        ex.screenshot("ui-center-bound");
        click(ex, R.id.imageView6);

        // the logged config notice (the game fetches the logged-in config first)
        loggedConfig(ex);
        // The view is detected by counting content's children before and after the call; a dialog
        // would not raise this count.
        int before = ((ViewGroup) ex.game.findViewById(android.R.id.content)).getChildCount();
        view.showLoggedConfigView();
        ex.idle();
        int after = ((ViewGroup) ex.game.findViewById(android.R.id.content)).getChildCount();
        ex.print(after > before ? "logged config view shown" : "no logged config view (no config for this account)");
        ex.screenshot("ui-center-logged-config");
        if (after > before) {
            // Only a view that was actually added is removed, so the game's own layout is never
            // taken off.
            removeTop(ex);
        }

        // switch account (logout) from the center
        openCenter(ex, view);
        Example.Waiter out = listen(ex, view, UIListener.CallBackType.Logout);
        // button3 asks to switch account; button2, the confirm button on the question that
        // follows, is the one awaited.
        click(ex, R.id.button3);
        ex.awaitUntil(() -> find(ex, R.id.button2) != null, 5000);
        ex.print("switch question: " + text(ex, R.id.textView17));
        ex.screenshot("ui-center-switch");
        // A guest waits 10 s before the confirm button works.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        click(ex, R.id.button2);
        ex.await(out, 5000);
        // After a logout the token should print as null; also reports whether the uid tag is still
        // on the activity.
        ex.print("after logout: token " + BranelinSDKAccessToken.currentAccessToken() + ", uid tag " + (ex.game.findViewById(R.id.uid_tag) != null));
    }

    private static void notice(Example ex) throws Exception {
        StubServer server = StubServer.start();
        // A recorded onlineParam request means the SDK has already read its params, and notices
        // added now would never reach it.
        if (!server.received("api/request?method=onlineParam").isEmpty()) {
            // The SDK reads its online params (and the login notices in them) once, at its start.
            ex.print("ui notice: the SDK has started already; run \"ui notice\" before \"init\"");
            return;
        }
        JSONArray notices = new JSONArray();
        // Builds two login notices; the "(i/2)" in each button title is what noticeShown uses to
        // tell them apart.
        for (int i = 1; i <= 2; i++) {
            notices.put(new JSONObject()
                    .put("uniqueId", "example-notice-" + i)
                    .put("method", "login")
                    .put("langInfo", new JSONObject()
                            .put("title", "Notice " + i + ": double rewards this weekend")
                            .put("imageUrl", StubServer.baseUrl() + "stub/ui/notice.png")
                            .put("buttonTitle", "Got it (" + i + "/2)")
                            .put("jumpUrl", ""))
                    .put("displayRules", new JSONArray()
                            .put(new JSONObject().put("period", "P1D").put("count", 1))
                            .put(new JSONObject().put("period", "P1W").put("count", 2))
                            .put(new JSONObject().put("period", "P30D").put("count", 3))));
        }
        // The notices live in the server's "ui" store as JSON text only while init runs; the
        // finally block removes them, so later online-param answers carry none.
        server.store("ui").put("login_notices", notices.toString());
        try {
            // Starts the SDK and waits up to 20 s for its callback; a failure is not a stop, and
            // the steps go on.
            init(ex);
        } finally {
            server.store("ui").remove("login_notices");
        }
        BaseView view = BranelinSDKUIManager.getInstance().getBaseView(ex.game);
        Example.Waiter w = listen(ex, view, UIListener.CallBackType.LoginSuccess);
        openLoginScreen(ex, view);
        // A guest login from the login screen is the trigger that shows the notices.
        click(ex, R.id.olb_rl2);
        for (int i = 1; i <= 2; i++) {
            // n is a per-pass copy of i, so the lambda can capture it.
            int n = i;
            // awaitUntil reports whether the condition came true; after 15 s with no notice, the
            // loop stops instead of waiting for the next one.
            if (!ex.awaitUntil(() -> noticeShown(n), 15000)) {
                ex.print("no notice " + i);
                break;
            }
            // This is the dialog noticeShown just matched, so its texts belong to notice i.
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The condition is never true, so this always waits the full 500 ms before reading the
            // texts and taking the capture.
            ex.awaitUntil(() -> false, 500);
            ex.print("notice " + i + ": " + ((TextView) dialog.findViewById(R.id.textView)).getText()
                    + " [" + ((TextView) dialog.findViewById(R.id.button)).getText() + "]");
            ex.screenshot("ui-notice-" + i);
            // Pressing the notice's button before looping lets notice i+1 become the latest
            // showing dialog.
            dialog.findViewById(R.id.button).performClick();
            ex.idle();
        }
        // Waits for the guest login itself, after both notices have been handled; errors are
        // judged against the toastsBefore set by openLoginScreen.
        finish(ex, w, null);
        // Each notice may show once a day: the next login shows none.
        Example.Waiter again = listen(ex, view, UIListener.CallBackType.LoginSuccess);
        openLoginScreen(ex, view);
        click(ex, R.id.olb_rl2);
        ex.await(again, 15000);
        // A notice dismissed earlier is still the latest dialog but is no longer showing, so only
        // a newly shown one prints "a notice showed".
        Dialog last = ShadowDialog.getLatestDialog();
        ex.print("second login the same day: " + (last != null && last.isShowing() ? "a notice showed" : "no notice"));
    }

    private static void activeCode(Example ex, String activeCode) throws Exception {
        // A fresh phone on every run, so the login makes a new account: for a time of 5001234567
        // ms, the remainder is 1234567, padded to "01234567", which gives "+8613901234567".
        String phone = "+86139" + String.format("%08d", System.currentTimeMillis() % 100000000L);
        Example.Waiter sent = ex.waiter();
        // Whichever callback answers, sent is completed, so the job goes on either way; mailbox
        // below then waits for the code itself.
        BranelinSDKLoginManager.getInstance().fetchMobileAuthCode(ex.game, phone, new BranelinSDKCallback<String>() {
            @Override
            public void success(String result) {
                sent.done("code sent to " + phone);
            }

            @Override
            public void failure(BranelinSDKError error) {
                sent.done("code failed: " + error);
            }
        });
        ex.await(sent, 10000);
        // mailbox is keyed by the full phone, with its "+86", just as it was sent to
        // fetchMobileAuthCode.
        LoginWithMobileRequest request = new LoginWithMobileRequest(phone, mailbox(ex, phone), true, false);
        request.setCreateAccount(true);
        request.setActiveCode(activeCode);
        Example.Waiter login = ex.waiter();
        // A one-element array lets the anonymous callback hand the token back to this method.
        BranelinSDKAccessToken[] token = new BranelinSDKAccessToken[1];
        BranelinSDKLoginManager.getInstance().loginWithMobile(ex.game, request, new BranelinSDKCallback<BranelinSDKLoginResult>() {
            @Override
            public void success(BranelinSDKLoginResult result) {
                token[0] = result.getAccessToken();
                login.done("login with active code " + activeCode + ": uid " + token[0].getUid()
                        + ", new account " + token[0].isNew_account() + ", showActiveOK " + token[0].getShowActiveOK());
            }

            @Override
            public void failure(BranelinSDKError error) {
                login.done("login with active code failed: " + error);
            }
        });
        ex.await(login, 15000);
        // The popup is shown only for a new account whose token carries showActiveOK 1; a failed
        // login leaves token[0] null and also ends here.
        if (token[0] == null || !token[0].isNew_account() || token[0].getShowActiveOK() != 1) {
            ex.print("no active-code popup for this login");
            return;
        }
        Example.Waiter closed = ex.waiter();
        // The popup is built straight on the game activity; its close callback completes closed,
        // and that waiter is what the confirm click is checked against.
        new ActiveCodeVerifySuccessPopup(ex.game, () -> closed.done("active-code popup closed")).show();
        ex.awaitUntil(() -> find(ex, R.id.btn_confirm) != null, 5000);
        ex.screenshot("ui-activecode");
        click(ex, R.id.btn_confirm);
        ex.await(closed, 5000);
    }

    private static void plugin(Example ex, String call) throws Exception {
        // With pluginType set to UNITY, the plugin's callbacks go to UnityPlayer; the finally
        // block sets NATIVE afterwards, whatever the type was before.
        LifeCycleBridge.onActivityCreate(ex.game, null);
        LifeCycleBridge.pluginType = LifeCycleBridge.PluginType.UNITY;
        try {
            // Every call except the two login views needs a logged-in player, so the job logs in
            // as a guest first when there is no token.
            if (BranelinSDKAccessToken.currentAccessToken() == null && !"showLoginView".equals(call) && !"loginPopView".equals(call)) {
                // The account screens need a logged-in player: a guest login from the login screen.
                BaseView view = BranelinSDKUIManager.getInstance().getBaseView(ex.game);
                Example.Waiter login = listen(ex, view, UIListener.CallBackType.LoginSuccess);
                openLoginScreen(ex, view);
                click(ex, R.id.olb_rl2);
                finish(ex, login, null);
            }
            // Marks where this call's Unity messages begin, so only messages sent during this call
            // are printed below.
            int before = UnityPlayer.MESSAGES.size();
            // Called for every call word, so the UI callbacks of any call reach Unity.
            GamePlugin.setUIListener();
            if (!"setUIListener".equals(call) && !"isOnlyDevice".equals(call)) {
                if ("showLoginView".equals(call)) {
                    // showLoginView only makes sense after a logout, so the job logs out first;
                    // showLoggedConfigView below needs the config fetched before it is called.
                    requestLogout(ex);
                } else if ("showLoggedConfigView".equals(call)) {
                    loggedConfig(ex);
                }
                // Calls the public static no-argument method with that name; a name GamePlugin
                // lacks throws NoSuchMethodException out of the job, after the finally block has
                // run.
                GamePlugin.class.getMethod(call).invoke(null);
            } else if ("isOnlyDevice".equals(call)) {
                ex.print("GamePlugin.isOnlyDevice: " + GamePlugin.isOnlyDevice());
            }
            // The condition is never true, so this is a fixed 1.5 s pause for the screen and the
            // Unity messages to arrive.
            ex.awaitUntil(() -> false, 1500);
            ex.print("GamePlugin." + call + ": top screen " + describeTop(ex));
            ex.screenshot("ui-plugin-" + call);
            // Each message's parts are joined with " | "; only messages added since before are
            // printed.
            for (int i = before; i < UnityPlayer.MESSAGES.size(); i++) {
                ex.print("unity got: " + String.join(" | ", UnityPlayer.MESSAGES.get(i)));
            }
            // Removes at most one SDK screen, the topmost, and never the game's own layout.
            removeTop(ex);
        } finally {
            LifeCycleBridge.pluginType = LifeCycleBridge.PluginType.NATIVE;
        }
    }

    // ------------------------------------------------------------------ screen steps

    /**
     * After a logout (the SDK's logout request: login info cleared, the login screen due),
     * showLoginView opens the login screen.
     */
    private static void openLoginScreen(Example ex, BaseView view) {
        // The count is taken before the logout, so finish ignores every toast shown before this
        // screen.
        toastsBefore = ShadowToast.shownToastCount();
        requestLogout(ex);
        view.showLoginView();
        ex.awaitUntil(() -> find(ex, R.id.login_index_bt_login) != null, 10000);
        waitImages(ex);
    }

    private static void requestLogout(Example ex) {
        // Posts the SDK's logout request on the default EventBus with the game activity; idle lets
        // its subscribers run before any screens are removed.
        EventBus.getDefault().post(new SDKEventBusMsgInfo<Activity>(SDKEventBusMsgType.REQUEST_SDK_LOGOUT, ex.game));
        ex.idle();
        // Removes SDK screens from the top down until only the game's layout, or the uid tag, is
        // left on top.
        while (removeTop(ex)) {
            ex.idle();
        }
    }

    private static void openCenter(Example ex, BaseView view) {
        // button3 (switch account) is the marker that the center is open; openCenter returns after
        // it appears or after 10 s.
        view.showAccountCenter();
        ex.awaitUntil(() -> find(ex, R.id.button3) != null, 10000);
    }

    private static void emailLogin(Example ex, String addr, String code, String pw) {
        // An address counts as known when the bindings store holds "EMAIL:" plus the address, so a
        // second run with the same address logs in instead of registering.
        boolean known = StubServer.start().store("bindings").containsKey("EMAIL:" + addr);
        if (known || !addr.matches("^[\\w.%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$")) {
            // The login screen: email and password.
            type(ex, R.id.login_index_et_account, addr);
            type(ex, R.id.login_index_et_pwd, pw);
            ex.screenshot("ui-login-email-typed");
            click(ex, R.id.login_index_bt_login);
            return;
        }
        // The register screen: email, the emailed code, password.
        click(ex, R.id.login_index_bt_register);
        ex.awaitUntil(() -> find(ex, R.id.root_register) != null, 5000);
        type(ex, R.id.login_index_et_account, addr);
        click(ex, R.id.forget_password_next_send);
        // "sent" reads the emailed code from the mailbox, waiting up to 10 s; any other code is
        // typed as given.
        type(ex, R.id.editTextNumber, "sent".equals(code) ? mailbox(ex, addr) : code);
        type(ex, R.id.login_index_et_pwd, pw);
        ex.screenshot("ui-login-email-register");
        click(ex, R.id.tipes_bt_screen_shot);
    }

    private static void mobileLogin(Example ex, String phone, String code, String callingCode) {
        // olb_rl3 opens the mobile screen; obm_et0, its phone field, marks it as open.
        click(ex, R.id.olb_rl3);
        ex.awaitUntil(() -> find(ex, R.id.obm_et0) != null, 5000);
        if (!callingCode.isEmpty()) {
            click(ex, R.id.olm_rl1);
            ListView codes = find(ex, R.id.lv_citycode);
            ex.screenshot("ui-login-mobile-codes");
            // Clicks every entry whose number equals the calling code, with no break, so if two
            // entries share a code, both are clicked and the last one wins.
            for (int i = 0; i < codes.getAdapter().getCount(); i++) {
                if (((com.valderia.ui.inner.ItemCityCode) codes.getAdapter().getItem(i)).getNum().equals(callingCode)) {
                    codes.performItemClick(codes.getAdapter().getView(i, null, codes), i, i);
                }
            }
            ex.idle();
        }
        type(ex, R.id.obm_et0, phone);
        // Read after the calling code was picked, so the mailbox key uses the code now shown on
        // the screen.
        String target = text(ex, R.id.ada_listview_itme_tv0) + phone;
        click(ex, R.id.obm_btn0);
        type(ex, R.id.obm_et1, "sent".equals(code) ? mailbox(ex, target) : code);
        ex.screenshot("ui-login-mobile-typed");
        // The mobile screen's login button shares the id login_index_bt_login with the email
        // screen.
        click(ex, R.id.login_index_bt_login);
    }

    /**
     * Waits for the login to reach the game's listener or for the screen's own error toast.
     */
    private static void finish(Example ex, Example.Waiter w, String shot) {
        // A local copy, so the lambda and the error check both use the count from when the screen
        // opened.
        int toasts = toastsBefore;
        // Stops as soon as the listener reports the awaited type or a non-success toast appears,
        // or after 15 s.
        ex.awaitUntil(() -> w.isDone() || errorToast(ex, toasts) != null, 15000);
        String error = errorToast(ex, toasts);
        // A toast only completes w if the listener hasn't done so already, so a success wins over
        // a toast that arrives later.
        if (!w.isDone() && error != null) {
            w.done("the screen says: " + error);
        }
        // Reports w's outcome; by this point w has either finished or the 15 s wait has already
        // passed.
        ex.await(w, 1000);
        if (shot != null) {
            ex.screenshot(shot);
        }
    }

    /**
     * Looks only at the latest toast and only when the toast count has risen. The success texts
     * for login, register and code-sent give null, so just an error text is returned.
     */
    private static String errorToast(Example ex, int before) {
        if (ShadowToast.shownToastCount() <= before) return null;
        Toast toast = ShadowToast.getLatestToast();
        TextView text = toast == null || toast.getView() == null ? null : toast.getView().findViewById(R.id.text);
        String t = text == null ? null : String.valueOf(text.getText());
        return t == null || t.equals(ex.game.getString(R.string.uicore_Login_uccess))
                || t.equals(ex.game.getString(R.string.uicore_Register_Success))
                || t.equals(ex.game.getString(R.string.uicore_authcode_send_succ)) ? null : t;
    }

    /**
     * Each call replaces the view's listener, so an earlier waiter stops hearing. Only the wanted
     * type completes w; every other type is printed as it arrives.
     */
    private static Example.Waiter listen(Example ex, BaseView view, UIListener.CallBackType wanted) {
        Example.Waiter w = ex.waiter();
        view.setUIListener((type, msg) -> {
            String text = "UIListener " + type + " " + describeMsg(type, msg);
            if (type == wanted) {
                w.done(text);
            } else {
                ex.print(text);
            }
        });
        return w;
    }

    /**
     * Only LoginSuccess messages are parsed as JSON; missing keys print as empty text or false,
     * and a message that is not JSON is printed as is.
     */
    private static String describeMsg(UIListener.CallBackType type, String msg) {
        if (type != UIListener.CallBackType.LoginSuccess) return msg;
        try {
            JSONObject token = new JSONObject(msg);
            return "uid " + token.optString("accountId") + ", login type " + token.optString("loginType")
                    + ", session " + token.optString("sessionToken") + ", new " + token.optBoolean("newAccount");
        } catch (Exception e) {
            return msg;
        }
    }

    /** Starts the SDK (the game's Init SDK button). */
    private static void init(Example ex) {
        Example.Waiter w = ex.waiter();
        // The version string "1.0.0" is passed to initSdk.
        ex.game.initSdk("1.0.0", new BranelinSDKCallback<com.branelin.authcore.info.BranelinSDKInitResult>() {
            @Override
            public void success(com.branelin.authcore.info.BranelinSDKInitResult result) {
                w.done("init success");
            }

            @Override
            public void failure(BranelinSDKError error) {
                w.done("init failed: " + error);
            }
        });
        ex.await(w, 20000);
    }

    /** The game fetches the logged-in config (BranelinSDKCore.getLoggedConfig). */
    private static void loggedConfig(Example ex) {
        Example.Waiter w = ex.waiter();
        // Either outcome completes w; a failure is printed and the caller goes on.
        BranelinSDKCore.getInstance().getLoggedConfig(ex.game, new BranelinCoreCallback<CmdLoggedConfig.LoggedConfigBean>() {
            @Override
            public void success(CmdLoggedConfig.LoggedConfigBean bean) {
                w.done("logged config: " + bean);
            }

            @Override
            public void failure(BranelinCoreError error) {
                w.done("logged config failed: " + error);
            }
        });
        ex.await(w, 10000);
    }

    /**
     * True only while the latest dialog is showing and its button text holds "(n/"; "Got it (1/2)"
     * matches for n 1 and not for n 2.
     */
    private static boolean noticeShown(int n) {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) return false;
        TextView button = d.findViewById(R.id.button);
        return button != null && String.valueOf(button.getText()).contains("(" + n + "/");
    }

    /** Hands a sign-in screen's answer back to the game, as the system does for the channel SDK. */
    private static void answerSignInScreen(Example ex, Example.Waiter w) {
        // On each poll, the first activity started for a result is answered with RESULT_OK, with
        // its own intent as the data, and the wait ends. Without such an activity, the wait ends
        // once the login is done or the login screen is gone.
        ShadowActivity game = shadowOf(ex.game);
        ex.awaitUntil(() -> {
            ShadowActivity.IntentForResult request = game.getNextStartedActivityForResult();
            if (request != null) {
                game.receiveResult(request.intent, Activity.RESULT_OK, request.intent);
                return true;
            }
            return w.isDone() || find(ex, R.id.login_index_bt_login) == null;
        }, 5000);
    }

    // ------------------------------------------------------------------ views

    /** The view with the id on the topmost screen that has one. */
    @SuppressWarnings("unchecked")
    private static <T extends View> T find(Example ex, int id) {
        // Searches content's children from the top down and returns the first match that isShown,
        // so a hidden copy of the id on a lower screen is skipped.
        ViewGroup content = ex.game.findViewById(android.R.id.content);
        for (int i = content.getChildCount() - 1; i >= 0; i--) {
            View v = content.getChildAt(i).findViewById(id);
            if (v != null && v.isShown()) return (T) v;
        }
        return null;
    }

    private static void click(Example ex, int id) {
        View v = find(ex, id);
        if (v == null) {
            // A missing view prints its resource name and returns at once, without the loading
            // wait.
            ex.print("no view " + ex.game.getResources().getResourceEntryName(id) + " on screen");
            return;
        }
        v.performClick();
        ex.idle();
        // A request the screen started runs under the loading view: wait for its answer.
        BaseView view = BranelinSDKUIManager.getInstance().getBaseView();
        View loading = view == null ? null : view.loadingViewMap.get(ex.game);
        // Ends once there is no loading view or it is detached from its parent, or after 10 s.
        ex.awaitUntil(() -> loading == null || loading.getParent() == null, 10000);
    }

    private static void type(Example ex, int id, String text) {
        EditText e = find(ex, id);
        if (e == null) {
            ex.print("no field " + ex.game.getResources().getResourceEntryName(id) + " on screen");
            return;
        }
        // The field gets focus before its text is set; type returns after idling the main looper.
        e.requestFocus();
        e.setText(text);
        ex.idle();
    }

    private static String text(Example ex, int id) {
        TextView t = find(ex, id);
        // An absent view reads as the empty string, so a missing row prints as blank instead of
        // throwing.
        return t == null ? "" : String.valueOf(t.getText());
    }

    private static void clickXieYi(Example ex) {
        click(ex, R.id.xieyi_imageview1);
    }

    /** Closes the topmost SDK screen on the game's content (not the game's own layout). */
    private static boolean removeTop(Example ex) {
        ViewGroup content = ex.game.findViewById(android.R.id.content);
        // One child or fewer means only the game's layout is left, so nothing is removed.
        if (content.getChildCount() <= 1) return false;
        View top = content.getChildAt(content.getChildCount() - 1);
        // The uid tag on top counts as part of the game, so requestLogout's loop stops there and
        // does not remove it.
        if (top.getId() == R.id.uid_tag) return false;
        content.removeView(top);
        return true;
    }

    /** Waits (up to 3 s) for the online pictures of the top screen to arrive. */
    private static void waitImages(Example ex) {
        // Checks only the topmost child of content; a UrlImageView whose first child is an
        // ImageView with no drawable keeps the wait going.
        ex.awaitUntil(() -> {
            List<UrlImageView> images = new ArrayList<>();
            ViewGroup content = ex.game.findViewById(android.R.id.content);
            collectImages(content.getChildAt(content.getChildCount() - 1), images);
            for (UrlImageView image : images) {
                View inner = image.getChildAt(0);
                if (inner instanceof ImageView && ((ImageView) inner).getDrawable() == null) return false;
            }
            return true;
        }, 3000);
    }

    /**
     * Walks the whole view tree depth-first and collects every UrlImageView; it does not descend
     * into one.
     */
    private static void collectImages(View v, List<UrlImageView> images) {
        if (v instanceof UrlImageView) {
            images.add((UrlImageView) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectImages(((ViewGroup) v).getChildAt(i), images);
        }
    }

    private static String describeTop(Example ex) {
        ViewGroup content = ex.game.findViewById(android.R.id.content);
        View top = content.getChildAt(content.getChildCount() - 1);
        // Only a dialog that is still showing is mentioned.
        Dialog d = ShadowDialog.getLatestDialog();
        String dialog = d != null && d.isShowing() ? " (a dialog is open)" : "";
        // Uses the same rule as removeTop: with one child or the uid tag on top, the top is
        // reported as the game.
        boolean sdkScreen = content.getChildCount() > 1 && top.getId() != R.id.uid_tag;
        return (sdkScreen ? top.getClass().getSimpleName() + " with " + childIds(top) : "the game") + dialog;
    }

    private static String childIds(View v) {
        List<String> ids = new ArrayList<>();
        collect(v, ids);
        // Keeps the first six names: eight ids print as "[a, b, c, d, e, f]...".
        return ids.size() > 6 ? ids.subList(0, 6) + "..." : ids.toString();
    }

    private static void collect(View v, List<String> ids) {
        // Only positive ids are looked up; an id the resources can't name throws, is skipped, and
        // the walk goes on.
        if (v.getId() > 0) {
            try {
                ids.add(v.getResources().getResourceEntryName(v.getId()));
            } catch (Exception ignored) {
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), ids);
        }
    }

    // ------------------------------------------------------------------ input and config

    private static String code(String[] args, int i, String target) {
        String c = arg(args, i, "sent");
        // "sent" reads the codes store once, with no wait; a target with no entry turns into the
        // text "null".
        return "sent".equals(c) ? String.valueOf(StubServer.start().store("codes").get(target)) : c;
    }

    /** The code the server sent to the target (waits for it). */
    private static String mailbox(Example ex, String target) {
        // Waits up to 10 s for the server to store a code for the target, then reads it again;
        // with none, it prints null and returns "".
        ex.awaitUntil(() -> StubServer.start().store("codes").get(target) != null, 10000);
        Object code = StubServer.start().store("codes").get(target);
        ex.print("mailbox of " + target + ": " + code);
        return code == null ? "" : code.toString();
    }

    private static String arg(String[] args, int i, String def) {
        // The default is used only when the word is missing; an empty word given is kept as it is.
        return args.length > i ? args[i] : def;
    }

    /**
     * Sets one sdkinfo.res value in the SDK's loaded config and drops the cached distributor;
     * returns the key and its old value.
     */
    private static String[] setConfig(Activity a, String key, String value) throws Exception {
        // The old value comes only from SDKConfigManager and is the one handed back for restoring.
        String old = SDKConfigManager.getInstance().getStringConfig(key, a);
        for (BaseConfigManager manager : new BaseConfigManager[]{SDKConfigManager.getInstance(), SubSDKConfigManager.getInstance()}) {
            manager.getStringConfig(key, a);
            // jsonConfig is a private field declared on BaseConfigManager, read by reflection; the
            // same key and value are put into both managers' configs.
            Field config = BaseConfigManager.class.getDeclaredField("jsonConfig");
            config.setAccessible(true);
            ((JSONObject) config.get(manager)).put(key, value);
        }
        // finalDistributor is set to null on the SDKConfigManager instance only.
        Field distributor = SDKConfigManager.class.getDeclaredField("finalDistributor");
        distributor.setAccessible(true);
        distributor.set(SDKConfigManager.getInstance(), null);
        return new String[]{key, old};
    }
}
