/*
 * The example start's actions for the SDK's pay, announcement, notice and guide screens (the UI
 * module's BaseUIProvider shows them when the SDK posts its screen messages). Each screen is
 * captured, then used as a player would:
 *   paylist <item> [n]      the server offers mock, web and e-point pay, so the payment opens the UI
 *                           module's method list (PayMethodListUIV3); the n-th method (1: mock) is
 *                           picked and confirmed, and the payment goes on through that channel (an n
 *                           outside 1-3 starts no payment)
 *   payguide finish|woju-guide|woju-tip|woju-open|bindfb
 *                           the pay-finish guide (the SDK's SHOW_PAY_FINISH_GUID_UI), the WoJu guide
 *                           and charge-platform tip (logged config), the WoJu opening countdown (the
 *                           server's noticeList: opens 5 s from now, the screen closes itself then)
 *                           and bind-an-email-before-paying (the server's pay_link_config); each is
 *                           opened, captured and closed with its own close / cancel button
 *   wxqr <item>             a WeChat payment in a CN build: the QR-code pay page shows the code made
 *                           from the order's code URL (decoded back here) and counts down to its
 *                           expiry; the player leaves with back
 *   announce v1|v2|v2web|update|game|timer [cn]
 *                           the stand-in's online params carry that announcement and the SDK's
 *                           init hands them to its announcement check, which shows it ("cn": as a
 *                           CN game, with the CN layout); the player closes it. "game": the init
 *                           keeps the update for the game, which opens it with
 *                           openUpdateNoticeDialog; "timer": the server time is 23:59:30 (GMT+8) at
 *                           init, a minute passes on the device and the SDK refetches because the
 *                           day changed, and shows the notice again. The SDK fetches its online
 *                           params at its first start only: announce is the run's first action
 *   notices [n] [rules]     n login notices (default 3) with display rules (default P1D:1,P1W:3,P30D:5;
 *                           a period left out allows no showing) shown one at a time (NoticeDelegate);
 *                           a second round the same day shows none of them (daily limit)
 *   consent agree|disagree  the CN consent guide on a fresh game screen, closed when the action ends;
 *                           disagree twice closes the app
 *   float                   the server's logged config says float mode, so the SDK shows its top-up
 *                           float button; a tap opens the logged config notice
 *   privacy                 the privacy page (PrivacyWebViewActivity) and its page's consent-form message
 *   toast <code>            the SDK error toast of a server (< 10000) or client error code
 * They log in first (init, login device) when nobody is logged in.
 */
package com.example.game.actions;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.branelin.authcore.BranelinSDKAccessToken;
import com.branelin.core.BranelinSDKCore;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.task.CmdAppinit;
import com.branelin.sdk.commond.task.CmdLoggedConfig;
import com.branelin.sdk.config.SubSDKConfigManager;
import com.branelin.sdk.event_bus.ShowPaymentGuidUIInfo;
import com.branelin.sdk.event_bus.SubSDKEventBusMsgType;
import com.branelin.sdk.purchase.BranelinSDKPaymentCallback;
import com.branelin.sdk.purchase.BranelinSDKPaymentInfo;
import com.branelin.sdk.purchase.BranelinSDKPaymentManager;
import com.branelin.sdk.purchase.PaymentGuideInfo;
import com.branelin.sdk.purchase.func.PaymentGuideManager;
import com.branelin.sdk.service.InitConfigManager;
import com.example.game.Example;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.valderia.core.config.SDKConfigManager;
import com.valderia.core.config.base.BaseConfigManager;
import com.valderia.core.config.info.BranelinCoreCallback;
import com.valderia.core.config.info.BranelinCoreError;
import com.valderia.core.event_bus.SDKEventBusActivity;
import com.valderia.core.event_bus.SDKEventBusMsgInfo;
import com.valderia.core.func.open_params.OnlineParams;
import com.valderia.core.utils.io.PreferencesUtil;
import com.valderia.core.utils.view.UrlImageView;
import com.valderia.notice.NoticeDelegate;
import com.valderia.ui.BaseView;
import com.valderia.ui.BranelinSDKUIManager;
import com.valderia.ui.R;
import com.valderia.ui.chn.WechatBarcodePayActivity;
import com.valderia.ui.oversea.PayMethodListUIV3;
import com.valderia.ui.oversea.PrivacyWebViewActivity;
import com.valderia.ui.oversea.WoJuChargePlatformTipViewUI;
import com.valderia.ui.oversea.WoJuGuanfuUI;
import com.valderia.ui.oversea.WoJuPayFinishGuidUI;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import stubserver.StubServer;

/**
 * Holds only static actions and their helpers, with a private constructor so nothing creates an
 * instance. Each action reaches the SDK the way a game would, then finds the resulting view or
 * activity, prints what it shows, captures it and closes it as a player would.
 */
final class UiOtherActions {
    private UiOtherActions() {
    }

    /**
     * The request path that StubServer records for each online-param fetch; announceTimer counts
     * the entries under it before and after the day change to tell whether the SDK asked again.
     */
    private static final String ONLINE_PARAM = "api/request?method=onlineParam";

    /**
     * Every lambda reads its arguments through arg, so a missing one falls back to a default:
     * paylist item1 1, payguide finish, wxqr item1, announce v2, notices 3 with
     * P1D:1,P1W:3,P30D:5, toast 5203. Integer.parseInt throws on a non-numeric count or code, so
     * such an action stops before anything is shown.
     */
    static void register() {
        Example.register("paylist", (ex, args) -> payList(ex, arg(args, 0, "item1"), Integer.parseInt(arg(args, 1, "1"))));
        Example.register("payguide", (ex, args) -> payGuide(ex, arg(args, 0, "finish")));
        Example.register("wxqr", (ex, args) -> wechatQr(ex, arg(args, 0, "item1")));
        Example.register("announce", (ex, args) -> {
            // "announce <kind> cn": as a CN game shows it (release_channel cn)
            String[] old = "cn".equals(arg(args, 1, "")) ? setConfig(ex.game, "release_channel", "cn") : null;
            // The try/finally puts release_channel back even when announce throws; old stays null
            // when no "cn" argument was given, and then nothing is written back.
            try {
                announce(ex, arg(args, 0, "v2"));
            } finally {
                // setConfig returned {key, oldValue}, so this call writes the earlier value back
                // into both config managers.
                if (old != null) setConfig(ex.game, old[0], old[1]);
            }
        });
        Example.register("notices", (ex, args) -> notices(ex, Integer.parseInt(arg(args, 0, "3")), arg(args, 1, "P1D:1,P1W:3,P30D:5")));
        Example.register("consent", (ex, args) -> consent(ex, arg(args, 0, "agree")));
        Example.register("float", (ex, args) -> floatButton(ex));
        Example.register("privacy", (ex, args) -> privacy(ex));
        Example.register("toast", (ex, args) -> toast(ex, Integer.parseInt(arg(args, 0, "5203"))));
    }

    // ---- pay method list ----

    private static void payList(Example ex, String itemId, int n) throws Exception {
        // The same array is the method list sent to the server and the range check for n. With n 2
        // the row at index n - 1 = 1 (WEB_PAY) is clicked; with n 0 or 4 only the list size is
        // printed and the action returns before any login or payment.
        String[] methods = {"MOCK_PAY", "WEB_PAY", "EPOINT_PAY"};
        if (n < 1 || n > methods.length) {
            ex.print("paylist: the list has " + methods.length + " method(s)");
            return;
        }
        // ensureLogin runs init and a device login only when there is no current access token, so
        // a run that is already logged in keeps its session.
        ensureLogin(ex);
        // The pay.config store is written before the purchase starts, so the server's answer lists
        // these methods. The value stays in the store for later actions until another one
        // overwrites it, as wxqr does.
        StubServer.start().store("pay.config").put("methods", String.join(",", methods));
        Example.Waiter w = ex.waiter();
        // The order ID is "cp-" plus the current wall-clock millis, so each run gets its own ID;
        // the other fields are fixed sample values.
        BranelinSDKPaymentInfo info = new BranelinSDKPaymentInfo(itemId, "cp-" + System.currentTimeMillis(), 0L, null,
                "Hero", null, "s1", "Server 1", "{\"from\":\"example\"}", 12);
        // The payment starts from a button click on the game screen, so it runs with the game
        // activity as its host, as a tap would; the callback from payment(w) finishes the waiter
        // on processing or on failure.
        ex.game.addButton("Buy " + itemId, () -> BranelinSDKPaymentManager.getInstance().startPayment(ex.game, info, payment(w))).performClick();
        // The wait ends on whichever comes first, a callback (a failure before any list, for
        // example) or the method list opening, and gives up after 15 s.
        ex.awaitUntil(() -> w.isDone() || open(ex, PayMethodListUIV3.class) != null, 15000);
        PayMethodListUIV3 list = (PayMethodListUIV3) open(ex, PayMethodListUIV3.class);
        // With no list the payment either ended or timed out; ex.await is called with a zero
        // timeout, so no more time goes to the callback before the note is printed.
        if (list == null) {
            ex.await(w, 0);
            ex.print("paylist: the method list did not open");
            return;
        }
        // The container holds one child per method. The label of each child is numbered from 1, so
        // the printed numbers match the n argument.
        LinearLayout rows = list.findViewById(R.id.ui2_payment_list_info_ll0);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView name = rows.getChildAt(i).findViewById(R.id.ui2_payment_list_item_tv0);
            names.append(i == 0 ? "" : ", ").append(i + 1).append(' ').append(name.getText());
        }
        // The price text and selectedMethod are read before any click, so the line shows which
        // method the list selects on its own.
        ex.print("pay method list for " + itemId + ": " + names + "; price "
                + ((TextView) list.findViewById(R.id.ui2_payment_list_info_tv2)).getText() + "; selected " + list.selectedMethod.getType());
        ex.screenshot("paylist");
        // Clicking row n - 1 changes list.selectedMethod; printing it again right after shows that
        // the pick took effect.
        rows.getChildAt(n - 1).performClick();
        ex.print("picked " + list.selectedMethod.getType());
        ex.screenshot("paylist-picked");
        // The paymentinfo_ll0 area is clicked as the confirm step, which hands the payment on to
        // the selected channel.
        list.findViewById(R.id.paymentinfo_ll0).performClick();
        // the channel's screens until its payment callback
        List<Activity> seen = new ArrayList<>();
        // The method list starts in seen so it is never reported as a channel screen; each later
        // screen is added once it is found, so it is printed and captured only once.
        seen.add(list);
        // One 20 s deadline covers the whole channel phase, and each wait is given only the time
        // that is left, so the loop cannot run past it.
        long end = System.currentTimeMillis() + 20000;
        while (!w.isDone() && System.currentTimeMillis() < end) {
            // Each pass wakes on the callback or on a new screen; a new screen is logged and the
            // loop goes on until the callback arrives or the deadline passes.
            ex.awaitUntil(() -> w.isDone() || newScreen(ex, seen) != null, end - System.currentTimeMillis());
            Activity a = newScreen(ex, seen);
            if (a != null) {
                seen.add(a);
                ex.print("channel screen: " + a.getClass().getSimpleName());
                ex.screenshot("paylist-" + a.getClass().getSimpleName());
            }
        }
        // Math.max keeps the last wait from getting a negative timeout when the deadline has
        // already gone by.
        ex.await(w, Math.max(0, end - System.currentTimeMillis()));
    }

    // ---- guides ----

    private static void payGuide(Example ex, String which) throws Exception {
        // Every case needs a login first. view is the SDK's BaseView for the game screen, which
        // the WoJu classes are built on; content is the game's content frame, which showAndClose
        // and the bindfb case search for the new overlay.
        ensureLogin(ex);
        BaseView view = BranelinSDKUIManager.getInstance().getBaseView(ex.game);
        ViewGroup content = ex.game.findViewById(android.R.id.content);
        switch (which) {
            case "finish": {
                // the message the SDK posts when a purchase's guide is due (PaymentGuideManager)
                PaymentGuideInfo guide = PaymentGuideManager.getInstance().getGuideInfo();
                // A guide held by PaymentGuideManager is used when there is one; otherwise a
                // sample guide is built, with a top-up link to the server's page and a single P1D
                // frequency entry of count 1.
                if (guide == null) {
                    guide = new PaymentGuideInfo(new JSONObject("{\"title\":\"Thanks for your purchase!\","
                            + "\"content\":\"Follow us for news and gifts.\\\\nTop up on the web for extra rebates.\",\"imageLink\":\"\","
                            + "\"themeColor\":\"#5A3A1E\",\"links\":[{\"type\":\"Top-Up Now\",\"link\":\"" + StubServer.baseUrl()
                            + "uiother/page?name=topup\",\"webview\":\"1\"}],\"frequencies\":[{\"period\":\"P1D\",\"count\":1}]}"));
                }
                // The guide is posted on the default EventBus as SHOW_PAY_FINISH_GUID_UI instead
                // of through a direct UI call, so whatever subscribes to that type draws it; the
                // listener prints the dismissal message.
                EventBus.getDefault().post(new SDKEventBusMsgInfo(SubSDKEventBusMsgType.SHOW_PAY_FINISH_GUID_UI,
                        new ShowPaymentGuidUIInfo(ex.game, guide, msg -> ex.print("guide dismissed: " + msg))));
                // The overlay is found by its close image and named by its top-up title.
                showAndClose(ex, content, "payguide-finish", R.id.oversea_top_up_tv0, R.id.oversea_top_up_iv0);
                break;
            }
            case "woju-guide": {
                PaymentGuideInfo guide = PaymentGuideManager.getInstance().getGuideInfo();
                // This fallback guide has a webview "0" link and an empty frequencies list.
                if (guide == null) {
                    guide = new PaymentGuideInfo(new JSONObject("{\"title\":\"Thank you, hero!\",\"content\":\"Your crystals are on the way.\","
                            + "\"imageLink\":\"\",\"themeColor\":\"#FFFFFF\",\"links\":[{\"type\":\"Community\",\"link\":\""
                            + StubServer.baseUrl() + "uiother/page?name=community\",\"webview\":\"0\"}],\"frequencies\":[]}"));
                }
                // Unlike the finish case, WoJuPayFinishGuidUI is built and shown directly on the
                // BaseView, and no dismissal listener is passed.
                new WoJuPayFinishGuidUI(view).showPayFinishGuidUI(new ShowPaymentGuidUIInfo(ex.game, guide, null));
                showAndClose(ex, content, "payguide-woju-guide", R.id.tv_title, R.id.img_close);
                break;
            }
            case "woju-tip": {
                // The logged config is fetched first, and the wait of up to 15 s ends before
                // showLoggedConfigView is called. Success and failure both finish the waiter, so a
                // failed fetch still goes on to the show call.
                Example.Waiter w = ex.waiter();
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
                ex.await(w, 15000);
                new WoJuChargePlatformTipViewUI(view).showLoggedConfigView();
                showAndClose(ex, content, "payguide-woju-tip", R.id.tv_title, R.id.img_close);
                break;
            }
            case "woju-open": {
                // The uiother store gets the server timestamp (now) and an opening time 5 s later,
                // formatted as ISO-8601 in GMT+8. For example, now at 12:00:00 GMT+8 gives
                // open_time 12:00:05+08:00 on the same date.
                Map<String, Object> ui = StubServer.start().store("uiother");
                long now = System.currentTimeMillis();
                SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US);
                iso.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                ui.put("timestamp", String.valueOf(now));
                ui.put("open_time", iso.format(now + 5000));
                try {
                    // the online params the SDK keeps (its init parses them the same way)
                    OnlineParams.getInstance().parseJsonInfo(new JSONObject(refetch(ex)));
                } finally {
                    // Both keys are removed right after this single fetch, so later fetches in the
                    // run return the usual params.
                    ui.remove("timestamp");
                    ui.remove("open_time");
                }
                Example.Waiter w = ex.waiter();
                WoJuGuanfuUI guanfu = new WoJuGuanfuUI(view);
                // showUI gets the dismissal listener, which finishes the waiter when the notice
                // goes away.
                guanfu.showUI(msg -> w.done("opening notice dismissed: the service is open"));
                ex.idle();
                // The newest window root is taken as the notice. With no windows, root and left
                // stay null and the printout says "not shown".
                View root = lastWindow();
                TextView left = root == null ? null : root.findViewById(R.id.tv_left_time);
                if (root != null) waitImages(ex, root);
                ex.print("opening notice: " + (left == null ? "not shown" : "opens in " + left.getText()));
                ex.screenshot("payguide-woju-open");
                // the device's clock runs on, one second at a time
                passSeconds(ex, 1);
                // The same TextView is read again, so the change in its text shows the countdown
                // moving by one second.
                ex.print("a second later: " + (left == null ? "-" : left.getText()));
                // Up to ten more seconds pass one at a time, stopping once the waiter is done.
                // With the opening 5 s ahead, that leaves about 11 s in all for the screen to
                // close.
                for (int i = 0; i < 10 && !w.isDone(); i++) {
                    passSeconds(ex, 1);
                }
                // A zero timeout reports the waiter as it stands, done or not.
                ex.await(w, 0);
                break;
            }
            case "bindfb": {
                Map<String, Object> ui = StubServer.start().store("uiother");
                // With pay_link set to "1", the refetched online params that OnlineParams parses
                // carry the pay link setting; the key is removed once they are parsed.
                ui.put("pay_link", "1");
                try {
                    OnlineParams.getInstance().parseJsonInfo(new JSONObject(refetch(ex)));
                } finally {
                    ui.remove("pay_link");
                }
                Example.Waiter w = ex.waiter();
                // the message the purchase flow posts after a web payment
                EventBus.getDefault().post(new SDKEventBusMsgInfo(SubSDKEventBusMsgType.SHOW_PAY_BIND_FACEBOOK_EMAIL_UI,
                        new SDKEventBusActivity(ex.game, msg -> w.done("bind email before pay: " + msg))));
                ex.idle();
                // The newest child of content is taken as the screen. If the listener has already
                // fired, or that child has no bind-email button, only the waiter is reported and
                // the action ends.
                View screen = content.getChildAt(content.getChildCount() - 1);
                if (w.isDone() || screen.findViewById(R.id.btn_bind_email) == null) {
                    ex.await(w, 0);
                    return;
                }
                ex.print("bind email screen: " + ((TextView) screen.findViewById(R.id.tv_title)).getText());
                ex.screenshot("payguide-bindfb");
                // Cancel is pressed, then the listener's message is awaited for up to 5 s; a null
                // parent shows the view was taken off content.
                screen.findViewById(R.id.btn_cancel).performClick();
                ex.await(w, 5000);
                ex.print("screen closed: " + (screen.getParent() == null));
                break;
            }
            default:
                // An unknown case name only prints the accepted names; it still logs in first,
                // because ensureLogin runs before the switch.
                ex.print("payguide: unknown '" + which + "' (finish, woju-guide, woju-tip, woju-open, bindfb)");
        }
    }

    /** Waits for the overlay with the given title view, captures it and presses its close icon. */
    private static void showAndClose(Example ex, ViewGroup content, String name, int titleId, int closeId) {
        // The main looper is idled first so the posted message or show call has added its view.
        // Children are scanned from the last one backward, so the newest overlay holding closeId
        // is the one found.
        ex.idle();
        View screen = null;
        for (int i = content.getChildCount() - 1; i >= 0 && screen == null; i--) {
            if (content.getChildAt(i).findViewById(closeId) != null) screen = content.getChildAt(i);
        }
        if (screen == null) {
            ex.print(name + ": not shown");
            return;
        }
        // Images are given up to 3 s to load so the capture includes them.
        waitImages(ex, screen);
        ex.print(name + " shown: " + ((TextView) screen.findViewById(titleId)).getText());
        ex.screenshot(name);
        // After the close click and an idle, a null parent means the overlay removed itself from
        // content.
        screen.findViewById(closeId).performClick();
        ex.idle();
        ex.print(name + " closed: " + (screen.getParent() == null));
    }

    // ---- WeChat QR-code page ----

    private static void wechatQr(Example ex, String itemId) throws Exception {
        ensureLogin(ex);
        // The channel is switched to CHN_ANDROID before the payment and restored in the finally,
        // so later actions run on the earlier channel. The method list is set to WECHAT_PAY alone.
        String oldChannel = setJodoChannel(ex, "CHN_ANDROID");
        StubServer.start().store("pay.config").put("methods", "WECHAT_PAY");
        try {
            Example.Waiter w = ex.waiter();
            BranelinSDKPaymentInfo info = new BranelinSDKPaymentInfo(itemId, "cp-" + System.currentTimeMillis(), 0L, null,
                    "Hero", null, "s1", "Server 1", "{\"from\":\"example\"}", 12);
            ex.game.addButton("Buy " + itemId + " (WeChat)", () -> BranelinSDKPaymentManager.getInstance().startPayment(ex.game, info, payment(w))).performClick();
            // qrShown ends the wait only once the page is open and its image holds a bitmap, not
            // as soon as the activity starts.
            ex.awaitUntil(() -> w.isDone() || qrShown(ex), 15000);
            Activity page = open(ex, WechatBarcodePayActivity.class);
            if (page == null) {
                ex.await(w, 0);
                ex.print("wxqr: the QR-code page did not open");
                return;
            }
            // If the first wait ended on the callback while the page was open without its code,
            // this gives the code up to 5 s more.
            ex.awaitUntil(() -> qrShown(ex), 5000);
            TextView left = page.findViewById(R.id.tv_barcode_no_enable_time);
            // The printed code comes from decode, which reads the drawn bitmap, so it shows
            // exactly what the page encoded.
            ex.print("QR-code page: " + ((TextView) page.findViewById(R.id.tv_product_name)).getText() + " "
                    + ((TextView) page.findViewById(R.id.tv_formatted_price)).getText() + "; code " + decode(page) + "; " + left.getText());
            ex.screenshot("wxqr");
            // two seconds pass (the page counts against the wall clock, its ticks run on the device's)
            for (int i = 0; i < 2; i++) {
                // Each step sleeps one real second and advances the main looper by one second, so
                // both clocks move together.
                Thread.sleep(1000);
                passSeconds(ex, 1);
            }
            // The view read before is read again, so the two printouts can be compared directly.
            ex.print("two seconds later: " + left.getText());
            // Back leaves the page; the payment callback is then awaited for up to 15 s.
            page.onBackPressed();
            ex.await(w, 15000);
        } finally {
            setJodoChannel(ex, oldChannel);
        }
    }

    private static boolean qrShown(Example ex) {
        // False when the page is missing or finishing; true only once img_barcode holds a
        // BitmapDrawable, because decode casts the drawable to that type.
        Activity page = open(ex, WechatBarcodePayActivity.class);
        if (page == null) return false;
        Drawable d = ((ImageView) page.findViewById(R.id.img_barcode)).getDrawable();
        return d instanceof BitmapDrawable;
    }

    /** Reads the QR code on the page back into its text. */
    private static String decode(Activity page) {
        try {
            // The ARGB pixels are copied row by row with a stride equal to the width, so a 300x300
            // image fills 90000 ints. They are turned into luminance, binarized and read by the QR
            // reader; any exception, such as no code found or a different drawable, comes back as
            // an "unreadable" string instead of ending the action.
            Bitmap bmp = ((BitmapDrawable) ((ImageView) page.findViewById(R.id.img_barcode)).getDrawable()).getBitmap();
            int[] pixels = new int[bmp.getWidth() * bmp.getHeight()];
            bmp.getPixels(pixels, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(bmp.getWidth(), bmp.getHeight(), pixels)))).getText();
        } catch (Exception e) {
            return "(unreadable: " + e + ")";
        }
    }

    // ---- announcements ----

    private static void announce(Example ex, String kind) throws Exception {
        // The timer kind has its own flow because it also sets the server time and waits for the
        // day change.
        if ("timer".equals(kind)) {
            announceTimer(ex);
            return;
        }
        // startedNote warns when the SDK has already started, because its announcement check then
        // gets only what that earlier start fetched.
        startedNote(ex);
        Map<String, Object> ui = StubServer.start().store("uiother");
        // The announce key tells the server which announcement to put in the online params; it is
        // removed after init so later fetches carry none.
        ui.put("announce", kind);
        // The window roots are snapshotted before init so that newWindow can pick out the one the
        // announcement adds.
        List<View> before = windows();
        try {
            // the SDK's init hands the online params it gets to its announcement check
            run(ex, "init");
        } finally {
            ui.remove("announce");
        }
        if ("game".equals(kind)) {
            // For game the init keeps the update instead of showing it, so this check reports
            // whether anything opened anyway; the button then opens it through
            // openUpdateNoticeDialog.
            ex.print("announce game: the init kept it for the game (" + (newWindow(before) == null ? "nothing shown" : "shown") + ")");
            ex.game.addButton("Update notice", () -> BranelinSDKCore.getInstance().openUpdateNoticeDialog(ex.game)).performClick();
            ex.idle();
        }
        // This compares against the snapshot taken before init, so a dialog opened by the game's
        // button also counts.
        View window = newWindow(before);
        ex.print("announce " + kind + ": " + (window == null ? "nothing shown" : window.getClass().getSimpleName() + " shown"));
        if (window == null) return;
        waitImages(ex, window);
        TextView title = window.findViewById(R.id.tv_title);
        TextView text = window.findViewById(R.id.tv_content);
        // The text is printed only when the layout has a title view, and its line breaks become "
        // / " so the output stays on one line.
        if (title != null) {
            ex.print("title: " + title.getText() + (text == null ? "" : "; text: " + text.getText().toString().replace("\n", " / ")));
        }
        // find walks the tree depth-first and returns the first WebView; when there is one, its
        // URL is printed.
        WebView web = find(window, WebView.class);
        if (web != null) {
            ex.print("web page: " + web.getUrl());
        }
        ex.screenshot("announce-" + kind);
        View scroll = window.findViewById(R.id.ns_content_container);
        // Scrolling to text.getBottom() moves the container to the end of the text; a text ending
        // 1200 px down is scrolled by 1200 px.
        if (scroll != null && text != null) {
            // the player scrolls the text to its end: the scroll bar's thumb follows
            scroll.scrollTo(0, text.getBottom());
            ex.idle();
            ex.screenshot("announce-" + kind + "-scrolled");
        }
        // Both update kinds press update-now before closing; the printed line says the shop page
        // was asked for, and the dialog is closed below either way.
        if ("update".equals(kind) || "game".equals(kind)) {
            window.findViewById(R.id.btn_update_now).performClick();
            ex.idle();
            ex.print("update pressed: the shop page was asked for");
        }
        // the player closes it: the close icon (V2) or "later" (V1)
        View close = window.findViewById(R.id.btn_close);
        // Layouts without a btn_close id are searched for the button whose text matches the cancel
        // string. If neither is found, nothing is pressed and the printout shows whether the
        // window is still attached.
        if (close == null) close = buttonWithText(window, ex.game.getString(R.string.mobile_apkupdate_cancel));
        if (close != null) {
            close.performClick();
            ex.idle();
        }
        ex.print("closed: " + !window.isAttachedToWindow());
    }

    /**
     * The server's clock reads 23:59:30 in GMT+8 when the SDK starts; a minute passes on the
     * device, the system's minute tick arrives and the SDK refetches the online params because the
     * day changed (after its random delay of up to two minutes), and shows the notice again.
     */
    private static void announceTimer(Example ex) throws Exception {
        Map<String, Object> ui = StubServer.start().store("uiother");
        // The Calendar starts at the current time in GMT+8, and only hour, minute, second and
        // millis are replaced, so it holds 23:59:30 of today's GMT+8 date; that value becomes the
        // server timestamp at init.
        Calendar gmt8 = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        gmt8.set(Calendar.HOUR_OF_DAY, 23);
        gmt8.set(Calendar.MINUTE, 59);
        gmt8.set(Calendar.SECOND, 30);
        gmt8.set(Calendar.MILLISECOND, 0);
        startedNote(ex);
        ui.put("timestamp", String.valueOf(gmt8.getTimeInMillis()));
        ui.put("announce", "v2");
        try {
            List<View> before = windows();
            run(ex, "init");
            View first = newWindow(before);
            ex.print("server time " + format(Long.parseLong(BranelinSDKCore.getInstance().getTimestamp())) + " (GMT+8); announcement "
                    + (first == null ? "not shown" : "shown"));
            ex.screenshot("announce-timer-before");
            // checks counts the online-param requests so far; a larger count later means the SDK
            // asked again.
            int checks = StubServer.start().received(ONLINE_PARAM).size();
            // a minute on the device, then the system's minute tick
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
            ex.game.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
            ex.idle();
            // The current server time is the init timestamp plus the device time since then,
            // elapsedRealtime minus getDeviceBootToNowTime; after 61 s this prints 00:00:31.
            long now = Long.parseLong(BranelinSDKCore.getInstance().getTimestamp())
                    + SystemClock.elapsedRealtime() - BranelinSDKCore.getInstance().getDeviceBootToNowTime();
            ex.print("minute tick at " + format(now) + " (GMT+8)");
            // The fixed timestamp is removed before the refetch, so the new fetch does not get
            // 23:59:30 again.
            ui.remove("timestamp");
            // the refetch waits up to two minutes (random), then asks the server again
            List<View> shown = windows();
            // Advancing the looper by 120 s lets the delayed refetch run at any delay up to that
            // bound; the request to the server is then awaited for up to 10 s of wall-clock time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
            boolean refetched = ex.awaitUntil(() -> StubServer.start().received(ONLINE_PARAM).size() > checks, 10000);
            ex.awaitUntil(() -> newWindow(shown) != null, 3000);
            ex.print("day changed: " + (refetched ? "the SDK fetched the online params again" : "no refetch")
                    + "; the notice " + (newWindow(shown) == null ? "was not shown again" : "shown again")
                    + (first == null ? "" : ", the first one closed: " + !first.isAttachedToWindow()));
            ex.screenshot("announce-timer-after");
        } finally {
            ui.remove("timestamp");
            ui.remove("announce");
        }
        // close what is still shown
        for (View v : windows()) {
            View close = v.findViewById(R.id.btn_close);
            if (close != null && v.isAttachedToWindow()) close.performClick();
        }
        ex.idle();
    }

    /** Lets the device's clock (the main looper's) run on by the given seconds, as real time does. */
    private static void passSeconds(Example ex, int seconds) {
        for (int i = 0; i < seconds; i++) {
            // Each second is its own idleFor followed by ex.idle, so the example idles between
            // seconds instead of only once at the end.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            ex.idle();
        }
    }

    /** The SDK fetches its online params at its first start only (one start a process). */
    private static void startedNote(Example ex) {
        // True when an earlier action already started the SDK in this process; only the note is
        // printed and the action goes on.
        if (CmdAppinit.isHadInit()) {
            ex.print("(the SDK started before in this run: its check gets what that start fetched; run announce first)");
        }
    }

    private static String format(long ms) {
        // Times print in GMT+8 to match the timezone of the server timestamp used above.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return f.format(ms);
    }

    // ---- login notices ----

    private static void notices(Example ex, int n, String rules) throws Exception {
        ensureLogin(ex);
        // The count and rules reach the server for one fetch only and are then removed. The
        // fetched JSON, or "{}" when the fetch failed, is parsed into NoticeDelegate once, before
        // both rounds.
        Map<String, Object> ui = StubServer.start().store("uiother");
        ui.put("notices", String.valueOf(n));
        ui.put("notice_rules", rules);
        String data;
        try {
            data = refetch(ex);
        } finally {
            ui.remove("notices");
            ui.remove("notice_rules");
        }
        NoticeDelegate.getInstance().parseServeInfo(data);
        // Both rounds use the same parsed data on the same day. The second round checks the
        // limits: under P1D:1 each notice may show once a day, so round 2 should print 0 of n.
        for (int round = 1; round <= 2; round++) {
            Example.Waiter w = ex.waiter();
            List<String> shown = new ArrayList<>();
            NoticeDelegate.getInstance().showNoticeDialog(ex.game, () -> w.done("notices done"));
            // Each pass idles and takes the last attached window that has both a Button under
            // R.id.button and a textView as the notice, records its title and presses the button.
            // When no such window is left the loop stops, even if the waiter is not done.
            while (!w.isDone()) {
                ex.idle();
                View notice = null;
                for (View v : windows()) {
                    if (v.isAttachedToWindow() && v.findViewById(R.id.button) instanceof Button && v.findViewById(R.id.textView) != null) notice = v;
                }
                if (notice == null) break;
                String title = ((TextView) notice.findViewById(R.id.textView)).getText().toString();
                shown.add(title);
                waitImages(ex, notice);
                ex.print("login notice: " + title);
                ex.screenshot("notice-" + round + "-" + shown.size());
                notice.findViewById(R.id.button).performClick();
            }
            // The done listener is awaited for up to 5 s after the last notice is pressed.
            ex.await(w, 5000);
            ex.print("round " + round + " (" + rules + "): " + shown.size() + " of " + n + " shown " + shown);
        }
    }

    // ---- consent guide ----

    private static void consent(Example ex, String choice) throws Exception {
        // a CN build on a fresh game screen (disagreeing twice closes the app's screens)
        String[] old = setConfig(ex.game, "release_channel", "cn");
        // A bare Activity is built and set up, so the guide, and the close that follows
        // disagreeing, act on it instead of the game screen. It is torn down in the finally,
        // together with restoring release_channel.
        ActivityController<Activity> spare = Robolectric.buildActivity(Activity.class).setup();
        Activity screen = spare.get();
        try {
            // Clearing already_agree_page makes the guide show even if an earlier run agreed.
            PreferencesUtil.putBoolean(screen, "already_agree_page", false);
            BaseView view = BranelinSDKUIManager.getInstance().getBaseView(screen);
            List<String> heard = new ArrayList<>();
            // heard records the type of each UI listener event and is printed after each step.
            view.setUIListener((type, msg) -> heard.add(String.valueOf(type)));
            List<View> before = windows();
            view.showGuidPageView();
            ex.idle();
            View dialog = newWindow(before);
            // The tv_agree check makes sure the new window is the guide and not some other dialog.
            if (dialog == null || dialog.findViewById(R.id.tv_agree) == null) {
                ex.print("consent guide not shown; heard " + heard);
                return;
            }
            ex.print("consent guide: " + ((TextView) dialog.findViewById(R.id.tv_guid_page)).getText());
            ex.screenshot("consent");
            if ("agree".equals(choice)) {
                dialog.findViewById(R.id.tv_agree).performClick();
                ex.idle();
                ex.print("agreed: stored " + PreferencesUtil.getBoolean(screen, "already_agree_page") + "; heard " + heard);
                // shown only once: the next start goes straight on
                List<View> shown = windows();
                view.showGuidPageView();
                ex.idle();
                ex.print("next start: " + (newWindow(shown) == null ? "no guide" : "guide") + "; heard " + heard);
            } else {
                dialog.findViewById(R.id.tv_disagree).performClick();
                ex.idle();
                // confirm starts as any window that is new since the guide was shown, and is
                // replaced by an attached window holding tv_disagree_two when one exists.
                View confirm = newWindow(before);
                for (View v : windows()) {
                    if (v.findViewById(R.id.tv_disagree_two) != null && v.isAttachedToWindow()) confirm = v;
                }
                ex.print("disagreed once: the confirm dialog " + (confirm == null ? "did not open" : "opened"));
                ex.screenshot("consent-confirm");
                if (confirm != null) {
                    confirm.findViewById(R.id.tv_disagree_two).performClick();
                    ex.idle();
                }
                // wasKilled tells whether the second disagree killed this process ID; clearing the
                // record afterwards keeps later actions from seeing it.
                ex.print("disagreed twice: app closed " + ShadowProcess.wasKilled(android.os.Process.myPid())
                        + ", screen finishing " + screen.isFinishing() + "; stored " + PreferencesUtil.getBoolean(screen, "already_agree_page")
                        + "; heard " + heard);
                ShadowProcess.clearKilledProcesses();
            }
        } finally {
            // The UI manager is told the spare activity is destroyed before the controller
            // destroys it; release_channel is restored last.
            BranelinSDKUIManager.getInstance().onActivityDestroyed(screen);
            spare.pause().stop().destroy();
            setConfig(ex.game, old[0], old[1]);
        }
    }

    // ---- float button ----

    private static void floatButton(Example ex) throws Exception {
        ensureLogin(ex);
        ViewGroup content = ex.game.findViewById(android.R.id.content);
        // The child count from before the fetch lets a new child of content be read as the float
        // button.
        int before = content.getChildCount();
        Example.Waiter w = ex.waiter();
        // the server's logged config says float mode: the SDK shows its float button
        Map<String, Object> ui = StubServer.start().store("uiother");
        // The float key affects only this one logged-config fetch and is removed in the finally.
        ui.put("float", "1");
        try {
            BranelinSDKCore.getInstance().getLoggedConfig(ex.game, new BranelinCoreCallback<CmdLoggedConfig.LoggedConfigBean>() {
                @Override
                public void success(CmdLoggedConfig.LoggedConfigBean bean) {
                    w.done("logged config: " + bean.getTitle() + ", floatMode " + bean.isFloatMode());
                }

                @Override
                public void failure(BranelinCoreError error) {
                    w.done("logged config failed: " + error);
                }
            });
            ex.await(w, 15000);
        } finally {
            ui.remove("float");
        }
        ex.idle();
        // No new child after the fetch and an idle means no float button was added.
        if (content.getChildCount() <= before) {
            ex.print("float button not shown");
            return;
        }
        View button = content.getChildAt(content.getChildCount() - 1);
        ex.print("float button shown at the screen edge (x " + (int) button.getX() + ", y " + (int) button.getY() + ")");
        ex.screenshot("float");
        // a short tap on it
        int[] at = new int[2];
        // The tap targets the button's center in screen coordinates; a 120x120 button at (1000,
        // 400) gives (1060, 460). DOWN and UP are sent 50 ms apart at the same point, so they read
        // as a tap rather than a drag.
        button.getLocationOnScreen(at);
        float x = at[0] + button.getWidth() / 2f;
        float y = at[1] + button.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        ex.idle();
        // The newest child of content is taken as the notice; its top-up title view tells whether
        // it is the logged-config notice.
        View notice = content.getChildAt(content.getChildCount() - 1);
        waitImages(ex, notice);
        TextView title = notice.findViewById(R.id.oversea_top_up_tv0);
        ex.print("tap: " + (title == null ? "nothing opened" : "the logged config notice opened: " + title.getText()));
        ex.screenshot("float-notice");
        if (title != null) {
            // The top-up image is pressed as the notice's close control.
            notice.findViewById(R.id.oversea_top_up_iv0).performClick();
            ex.idle();
        }
    }

    // ---- privacy page ----

    private static void privacy(Example ex) throws Exception {
        // The page is started with the server's privacy URL and the privacy title string; the
        // intent's uri and title extras are printed below to show what the activity received.
        PrivacyWebViewActivity.startActivityWithTitle(ex.game, StubServer.baseUrl() + "uiother/page?name=privacy&umpEnable=1",
                ex.game.getString(R.string.uicore_privacy), 0, 0);
        ex.awaitUntil(() -> open(ex, PrivacyWebViewActivity.class) != null, 5000);
        PrivacyWebViewActivity page = (PrivacyWebViewActivity) open(ex, PrivacyWebViewActivity.class);
        if (page == null) {
            ex.print("privacy page did not open");
            return;
        }
        ex.print("privacy page: " + page.getIntent().getStringExtra("uri") + " (title '" + page.getIntent().getStringExtra("title") + "')");
        ex.screenshot("privacy");
        // the page asks for the consent options form
        page.sendClientMessage("showUMPPrivacyOptionsForm", "");
        ex.idle();
        // The close button's ID comes from the core module's R, not the UI module's.
        page.findViewById(com.valderia.core.R.id.iv_webview_close).performClick();
        ex.idle();
        ex.print("privacy page closed: " + page.isFinishing());
    }

    // ---- error toasts ----

    private static void toast(Example ex, int code) {
        // Codes below 10000 build a server-domain error with code 0 and the given domain code;
        // codes of 10000 and up build a client-domain error carrying the code itself. So 5203
        // becomes "server error 5203" and 10001 becomes "client error 10001".
        BranelinSDKError error = code < 10000
                ? BranelinSDKError.newBuilder(0).setErrorDomain("SDKErrorDomainSDKServer").setDomainCode(code).setDomainMessage("server error " + code).build()
                : BranelinSDKError.newBuilder(code).setErrorDomain("SDKErrorDomainSDKClient").setClientMessage("client error " + code).build();
        // Resetting ShadowToast first makes getLatestToast return only this toast; a toast with no
        // view, or no text ID in its view, prints "(none)".
        ShadowToast.reset();
        BranelinSDKError.showErrorToast(error, ex.game);
        ex.idle();
        Toast toast = ShadowToast.getLatestToast();
        TextView text = toast == null || toast.getView() == null ? null : toast.getView().findViewById(R.id.text);
        ex.print("toast " + code + ": " + (text == null ? "(none)" : text.getText()));
        ex.screenshot("toast-" + code);
    }

    // ---- helpers ----

    private static void ensureLogin(Example ex) throws Exception {
        // Login is skipped whenever there is a current access token, whoever logged in.
        if (BranelinSDKAccessToken.currentAccessToken() == null) {
            run(ex, "init");
            run(ex, "login", "device");
        }
    }

    private static void run(Example ex, String action, String... args) throws Exception {
        // Looks up another registered action by name. A missing one prints a note and returns, so
        // the caller carries on without it.
        Example.Action a = Example.actions().get(action);
        if (a == null) {
            ex.print("(no '" + action + "' action registered)");
            return;
        }
        a.run(ex, args);
    }

    /** The online params as the SDK fetches them (its announcement refetch does the same). */
    private static String refetch(Example ex) {
        Example.Waiter w = ex.waiter();
        // The one-element array lets the listener hand its result out. The wait lasts up to 15 s;
        // on failure or no answer the waiter's message is printed and "{}" is returned, so callers
        // parse an empty object instead of null.
        String[] data = new String[1];
        InitConfigManager.getInstance().getOnlineConfig(ex.game, new InitConfigManager.OnGetOnlineConfigListener() {
            @Override
            public void onGetConfigSuccess(String result) {
                data[0] = result;
                w.done("online params fetched");
            }

            @Override
            public void onGetConfigFailed(BranelinSDKError error) {
                w.done("online params failed: " + error);
            }
        });
        ex.awaitUntil(w::isDone, 15000);
        if (data[0] == null) {
            ex.print(w.isDone() ? w.get() : "online params: no answer");
        }
        return data[0] == null ? "{}" : data[0];
    }

    private static BranelinSDKPaymentCallback payment(Example.Waiter w) {
        // Both callbacks finish the waiter with a line naming the item, so paymentProcessing is
        // treated as the end of the flow just as paymentFailed is.
        return new BranelinSDKPaymentCallback() {
            @Override
            public void paymentProcessing(BranelinSDKPaymentInfo paymentInfo) {
                w.done("paymentProcessing: item " + paymentInfo.getItemID() + ", sdkOrderID " + paymentInfo.getSdkOrderID());
            }

            @Override
            public void paymentFailed(BranelinSDKPaymentInfo paymentInfo, BranelinSDKError error) {
                w.done("paymentFailed: item " + paymentInfo.getItemID() + ", " + error);
            }
        };
    }

    private static Activity open(Example ex, Class<? extends Activity> cls) {
        // A finishing activity counts as not open, so waits on this keep going until a live one
        // appears.
        Activity a = ex.opened(cls);
        return a == null || a.isFinishing() ? null : a;
    }

    private static Activity newScreen(Example ex, List<Activity> seen) {
        // Returns the first window root whose context is an Activity other than the game screen,
        // not in seen and not finishing; roots with any other context are skipped.
        for (View root : windows()) {
            if (root.getContext() instanceof Activity) {
                Activity a = (Activity) root.getContext();
                if (a != ex.game && !seen.contains(a) && !a.isFinishing()) return a;
            }
        }
        return null;
    }

    /** Gives the screen's pictures (URL images from the stand-in server) a moment to arrive. */
    static void waitImages(Example ex, View root) {
        // The pictures are collected once, up front. The wait ends when each has a drawable or
        // after 3 s, and ends at once when there are none.
        List<ImageView> pictures = new ArrayList<>();
        collect(root, pictures);
        ex.awaitUntil(() -> {
            for (ImageView p : pictures) {
                if (p.getDrawable() == null) return false;
            }
            return true;
        }, 3000);
    }

    private static void collect(View v, List<ImageView> out) {
        // A visible UrlImageView whose first child is an ImageView contributes that child, and its
        // subtree is not searched further; a hidden UrlImageView, or one with another first child,
        // is walked into like any ViewGroup.
        if (v instanceof UrlImageView && v.getVisibility() == View.VISIBLE && ((ViewGroup) v).getChildAt(0) instanceof ImageView) {
            out.add((ImageView) ((ViewGroup) v).getChildAt(0));
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    private static <T extends View> T find(View v, Class<T> cls) {
        // The view itself is checked before its children, so the search is depth-first pre-order
        // and returns the first match.
        if (cls.isInstance(v)) return cls.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), cls);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static View buttonWithText(View root, String text) {
        // contentEquals compares the text against the Button's CharSequence character by
        // character, so styled text matches as well.
        if (root instanceof Button && text.contentEquals(((Button) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = buttonWithText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static View lastWindow() {
        List<View> all = windows();
        // The newest root is the last one in windowRoots order; an empty list gives null.
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    private static View newWindow(List<View> before) {
        return Example.newWindow(before);
    }

    private static List<View> windows() {
        return Example.windowRoots();
    }

    /** Makes the build a channel build (as a channel package sets it); returns the old channel. */
    private static String setJodoChannel(Example ex, String channel) throws Exception {
        // The old channel is read first. The cached finalDistributor field is then cleared by
        // reflection on both managers, so the next read works from the new channel.
        String old = SDKConfigManager.getInstance().getOriginChannel(ex.game);
        SDKConfigManager.setJodoChannel(channel);
        Field cached = SDKConfigManager.class.getDeclaredField("finalDistributor");
        cached.setAccessible(true);
        cached.set(SDKConfigManager.getInstance(), null);
        cached.set(SubSDKConfigManager.getInstance(), null);
        return old;
    }

    /** Sets one sdkinfo.res value in the SDK's loaded config; returns the key and its old value. */
    private static String[] setConfig(Activity a, String key, String value) throws Exception {
        // The old value comes from SDKConfigManager only. Each manager's getStringConfig is called
        // before its jsonConfig field is read, and the value is written into both, with null
        // stored as an empty string.
        String old = SDKConfigManager.getInstance().getStringConfig(key, a);
        for (BaseConfigManager manager : new BaseConfigManager[]{SDKConfigManager.getInstance(), SubSDKConfigManager.getInstance()}) {
            manager.getStringConfig(key, a);
            Field config = BaseConfigManager.class.getDeclaredField("jsonConfig");
            config.setAccessible(true);
            ((JSONObject) config.get(manager)).put(key, value == null ? "" : value);
        }
        return new String[]{key, old};
    }

    private static String arg(String[] args, int i, String def) {
        // An index at or past the end gives def; with no arguments, arg(args, 0, "v2") returns
        // "v2".
        return args.length > i ? args[i] : def;
    }
}
