/*
 * The example start's actions for the SDK's pay part (run after "init" and a login):
 *   catalog [item...]           BranelinSDKPaymentManager.fetchPaymentItemDetails (all items when none given)
 *   pay mock|web|epoint <item>  the server offers only that channel, so the payment takes it at once;
 *                               each channel screen is captured, the server's validation answers
 *                               unpaid and the payment callback reports it; an unknown item id ends
 *                               in paymentFailed. Web pay opens the checkout page; the player comes
 *                               back from it to the payment confirm popup, left open for "popup guide"
 *   pay list <item>             the server offers mock, web and e-point pay: the method list screen
 *                               (the UI module's) opens (captured) and waits for
 *   pay pick <n>                picks the n-th method on the open list and confirms it (an n outside
 *                               the list leaves the list open for another pick)
 *   pay linkage [installed]     BranelinSDKPaymentManager.startLinkagePayment: the linked game's client
 *                               is not installed, so the SDK offers it from the shop (the online
 *                               params' wallet_config; its store dialog is captured and closed);
 *                               with "installed" the device has it and the SDK opens it with the order
 *   purchased all|unconsumed|subs   the character's orders (fetchAllPurchasedItems ...)
 *   purchased listen            sets the unconsumed / subscription updated-item listeners and waits
 *                               for the purchase poll to report
 *   consume [sdkOrderId|last]   BranelinSDKPaymentManager.consumePurchase (default: the last order the
 *                               server created, which the stand-in billing left unpaid)
 *   restore                     BranelinSDKPaymentManager.restoreSubscription
 *   payrecheck                  PayManager rechecks pending payments (the last payment the server
 *                               created is left pending, as an H5 payment leaves it)
 *   payrecord                   the server's payment record (paid orders not yet reported)
 *   popup jp-limit [item]       the Japanese recharge-limit popup (PopupManager): shown and answered
 *                               with the birth date it offers; once answered it is not shown again.
 *                               With an item (item_jp: 6000 yen) the player enters a 15-year-old's
 *                               birth date and then buys the item twice: in a JP game (a Japanese
 *                               game locale before the SDK's first start, e.g. "unity setLanguage
 *                               ja-JP") the second is over the month's limit for that age and the SDK
 *                               shows its recharge reminder
 *   popup guide                 the payment guide: the player answers the web payment's confirm popup
 *                               ("I have paid"), the SDK's web-pay finish opens the guide (UI module's
 *                               screen) as its frequency rules allow (once a day); closed after capture
 *   popup finish-guide          the SDK's own finish-guide popup (what the guide's dismiss opens when
 *                               the UI module has no guide screen of its own), with the guide links
 * The platform creates the UI module's BaseUIProvider at app start; each action makes sure it is up
 * (Robolectric creates a manifest provider only when it is first asked for).
 */
package com.example.game.actions;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.branelin.core.BranelinSDKCallback;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.bean.PaymentInfo;
import com.branelin.sdk.commond.task.CmdPaymentRecord;
import com.branelin.sdk.purchase.BranelinSDKPaymentCallback;
import com.branelin.sdk.purchase.BranelinSDKPaymentInfo;
import com.branelin.sdk.purchase.BranelinSDKPaymentItemDetails;
import com.branelin.sdk.purchase.BranelinSDKPaymentManager;
import com.branelin.sdk.purchase.BranelinSDKPurchasedItem;
import com.branelin.sdk.purchase.BranelinSDKSubscriptionItem;
import com.branelin.sdk.purchase.BranelinSDKSubscriptionItemUpdatedCallback;
import com.branelin.sdk.purchase.BranelinSDKUnconsumedItemUpdatedCallback;
import com.branelin.sdk.purchase.RestoreSubscriptionListener;
import com.branelin.sdk.purchase.func.PaymentFinishGuidePopup;
import com.branelin.sdk.purchase.func.PaymentGuideManager;
import com.branelin.sdk.purchase.func.PaymentListActivity;
import com.branelin.sdk.purchase.func.SDKPurchaseDelegate;
import com.branelin.sdk.service.PayManager;
import com.branelin.sdk.special_popup.PopupManager;
import com.branelin.sdk.utils.PayUtils;
import com.example.game.Example;
import com.valderia.core.event_bus.SDKEventBusMsgInfo;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

final class PayActions {
    private PayActions() {
    }

    /** Waiter of the payment whose method list is open, finished by "pay pick". */
    private static Example.Waiter pendingPay;

    static void register() {
        Example.register("catalog", (ex, args) -> catalog(ex, args));
        Example.register("pay", (ex, args) -> {
            String channel = args.length > 0 ? args[0] : "";
            switch (channel) {
                case "mock":
                    pay(ex, "MOCK_PAY", arg(args, 1, "item1"), true);
                    break;
                case "web":
                    pay(ex, "WEB_PAY", arg(args, 1, "item1"), true);
                    break;
                case "epoint":
                    pay(ex, "EPOINT_PAY", arg(args, 1, "item1"), true);
                    break;
                case "list":
                    pay(ex, "MOCK_PAY,WEB_PAY,EPOINT_PAY", arg(args, 1, "item1"), false);
                    break;
                case "pick":
                    pick(ex, Integer.parseInt(arg(args, 1, "1")));
                    break;
                case "linkage":
                    linkage(ex, "installed".equals(arg(args, 1, "")));
                    break;
                default:
                    ex.print("pay: unknown channel '" + channel + "' (mock, web, epoint, list, pick, linkage)");
            }
        });
        Example.register("purchased", (ex, args) -> purchased(ex, arg(args, 0, "all")));
        Example.register("consume", (ex, args) -> consume(ex, arg(args, 0, "last")));
        Example.register("restore", (ex, args) -> restore(ex));
        Example.register("payrecheck", (ex, args) -> payRecheck(ex));
        Example.register("payrecord", (ex, args) -> payRecord(ex));
        Example.register("popup", (ex, args) -> {
            popup(ex, arg(args, 0, "jp-limit"), args.length > 1 ? args[1] : null);
        });
    }

    private static void catalog(Example ex, String[] ids) {
        Example.Waiter w = ex.waiter();
        ex.game.addButton("Shop", () -> BranelinSDKPaymentManager.getInstance().fetchPaymentItemDetails(
                ids.length == 0 ? null : ids, new BranelinSDKCallback<List<BranelinSDKPaymentItemDetails>>() {
                    @Override
                    public void success(List<BranelinSDKPaymentItemDetails> items) {
                        StringBuilder sb = new StringBuilder("catalog: " + items.size() + " item(s)");
                        for (BranelinSDKPaymentItemDetails i : items) {
                            sb.append("\n  ").append(i.getItemID()).append(" '").append(i.getDisplayName()).append("' ")
                                    .append(i.getFormattedPrice()).append(" (").append(i.getPrice()).append(' ')
                                    .append(i.getCurrency()).append(", type ").append(i.getType()).append(')');
                        }
                        w.done(sb.toString());
                    }

                    @Override
                    public void failure(BranelinSDKError error) {
                        w.done("catalog failed: " + error);
                    }
                })).performClick();
        ex.await(w, 15000);
    }

    /** The game's shop button for the item: BranelinSDKPaymentManager.startPayment, its result to w. */
    private static void buy(Example ex, String label, String itemId, Example.Waiter w) {
        BranelinSDKPaymentInfo info = new BranelinSDKPaymentInfo(itemId, "cp-" + System.currentTimeMillis(), 0L, null,
                "Hero", null, "s1", "Server 1", "{\"from\":\"example\"}", 12);
        ex.game.addButton(label, () -> BranelinSDKPaymentManager.getInstance().startPayment(ex.game, info,
                new BranelinSDKPaymentCallback() {
                    @Override
                    public void paymentProcessing(BranelinSDKPaymentInfo paymentInfo) {
                        w.done("paymentProcessing: item " + paymentInfo.getItemID() + ", sdkOrderID " + paymentInfo.getSdkOrderID()
                                + ", price " + paymentInfo.getPrice() + " " + paymentInfo.getCurrency());
                    }

                    @Override
                    public void paymentFailed(BranelinSDKPaymentInfo paymentInfo, BranelinSDKError error) {
                        w.done("paymentFailed: item " + paymentInfo.getItemID() + ", " + error);
                    }
                })).performClick();
    }

    private static void pay(Example ex, String methods, String itemId, boolean single) {
        // The billing console of the stand-in server: which methods it offers for the order.
        StubServer.start().store("pay.config").put("methods", methods);
        Example.Waiter w = ex.waiter();
        buy(ex, "Buy " + itemId, itemId, w);
        if (!single) {
            ex.awaitUntil(() -> w.isDone() || listScreen() != null, 15000);
            if (w.isDone()) {
                ex.await(w, 0);
                return;
            }
            Activity list = listScreen();
            if (list == null) {
                ex.print("pay list: no method list screen opened");
                ex.screenshot("pay-method-list");
                return;
            }
            ex.print("method list screen open: " + list.getClass().getSimpleName());
            ex.screenshot("pay-method-list");
            pendingPay = w;
            return;
        }
        String name = methods.toLowerCase().replace("_pay", "");
        awaitPayment(ex, w, name);
        leaveCheckoutPage(ex, name);
    }

    /**
     * The player comes back from the web checkout page (back) to the game, where the SDK's payment
     * confirm popup asks whether the payment went through; it stays open for "popup guide".
     */
    private static void leaveCheckoutPage(Example ex, String name) {
        Activity page = topScreen();
        if (page == null || !page.getClass().getSimpleName().equals("WebViewActivity")) {
            return;
        }
        android.webkit.WebView web = findWebView(page.getWindow().getDecorView());
        if (web != null) {
            ex.print("checkout page: " + shadowOf(web).getLastLoadedUrl());
        }
        page.findViewById(com.branelin.sdk.R.id.iv_webview_close).performClick();
        ex.idle();
        if (confirmButton(ex) != null) {
            ex.print("checkout page closed; the game shows the payment confirm popup (answered by 'popup guide')");
            ex.screenshot("pay-" + name + "-confirm");
        }
    }

    private static android.webkit.WebView findWebView(View v) {
        if (v instanceof android.webkit.WebView) return (android.webkit.WebView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                android.webkit.WebView w = findWebView(((ViewGroup) v).getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }

    /** The confirm button of the SDK's payment confirm popup on the game screen, or null. */
    private static View confirmButton(Example ex) {
        int id = ex.game.getResources().getIdentifier("btn_question", "id", ex.game.getPackageName());
        ViewGroup content = ex.game.findViewById(android.R.id.content);
        for (int i = content.getChildCount() - 1; i >= 0; i--) {
            View popup = content.getChildAt(i);
            if (id != 0 && popup.findViewById(id) != null) {
                return popup.findViewById(ex.game.getResources().getIdentifier("btn_confirm", "id", ex.game.getPackageName()));
            }
        }
        return null;
    }

    /**
     * The game's linkage shop button: the SDK opens the linked game's client with the order, or
     * offers the client (its announcement check's wallet_config, a store dialog) when it is not
     * installed.
     */
    private static void linkage(Example ex, boolean installed) {
        String pkg = com.branelin.sdk.purchase.linkage.LinkagePurchaseManager.getInstance().getLinkagePackageName();
        if (installed) {
            android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
            info.packageName = pkg;
            info.applicationInfo = new android.content.pm.ApplicationInfo();
            info.applicationInfo.packageName = pkg;
            shadowOf(ex.game.getPackageManager()).installPackage(info);
        }
        Example.Waiter w = ex.waiter();
        List<View> before = Example.windowRoots();
        // the character's card the game hands over: a small avatar (PNG, Base64) and its progress
        android.graphics.Bitmap avatar = android.graphics.Bitmap.createBitmap(16, 16, android.graphics.Bitmap.Config.ARGB_8888);
        avatar.eraseColor(0xFF3366CC);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        avatar.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        String extra = "{\"nickname\":\"Hero\",\"character_id\":\"c1\",\"server_id\":\"s1\",\"server_name\":\"Server 1\","
                + "\"meditate_level\":\"12\",\"rift_progress\":\"3-4\",\"avatar_data\":\""
                + android.util.Base64.encodeToString(png.toByteArray(), android.util.Base64.NO_WRAP) + "\"}";
        ex.game.addButton("Linkage shop", () -> BranelinSDKPaymentManager.getInstance().startLinkagePayment(ex.game, extra)).performClick();
        // the linked client is another app: the system opens it, not this process
        android.content.Intent started = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (started != null && started.getComponent() != null && pkg.equals(started.getComponent().getPackageName())) {
            String order = started.getStringExtra("orderInfo");
            w.done("linkage: opens " + started.getComponent().flattenToShortString() + " with orderInfo "
                    + (order == null ? "null" : order.replaceAll("\"avatar_data\":\"[^\"]*\"", "\"avatar_data\":\"...\"")));
        } else {
            w.done(linkageOffer(ex, before, "pay-linkage"));
        }
        ex.await(w, 5000);
    }

    /**
     * The SDK's offer of the linked client that is not installed: its store dialog is captured
     * and the player closes it. Null when none opened.
     */
    static String linkageOffer(Example ex, List<View> before, String name) {
        ex.idle();
        View offer = Example.newWindow(before);
        if (offer == null) return null;
        android.widget.TextView title = offer.findViewById(ex.game.getResources().getIdentifier("tv_title", "id", ex.game.getPackageName()));
        String pkg = com.branelin.sdk.purchase.linkage.LinkagePurchaseManager.getInstance().getLinkagePackageName();
        UiOtherActions.waitImages(ex, offer);
        ex.screenshot(name + "-offer");
        View close = offer.findViewById(ex.game.getResources().getIdentifier("btn_close", "id", ex.game.getPackageName()));
        if (close != null) {
            close.performClick();
            ex.idle();
        }
        return "linkage: " + pkg + " is not installed; the SDK offers it: " + (title == null ? "" : title.getText());
    }

    /** Captures every screen the channel opens until its callback arrives, then what remains open. */
    private static void awaitPayment(Example ex, Example.Waiter w, String name) {
        List<Activity> seen = new ArrayList<>();
        long end = System.currentTimeMillis() + 20000;
        while (!w.isDone() && System.currentTimeMillis() < end) {
            ex.awaitUntil(() -> w.isDone() || newScreen(seen) != null, end - System.currentTimeMillis());
            Activity a = newScreen(seen);
            if (a != null) {
                seen.add(a);
                ex.print("screen: " + a.getClass().getName());
                ex.screenshot("pay-" + name + "-" + a.getClass().getSimpleName());
            }
        }
        ex.await(w, Math.max(0, end - System.currentTimeMillis()));
        // popups the result leaves open (the web payment's confirm popup, the guide ...)
        ex.screenshot("pay-" + name + "-after");
    }

    private static Activity newScreen(List<Activity> seen) {
        Activity top = topScreen();
        return top != null && !seen.contains(top) && !top.isFinishing() ? top : null;
    }

    private static void pick(Example ex, int n) throws Exception {
        Example.Waiter w = pendingPay;
        Activity list = listScreen();
        if (w == null || list == null) {
            ex.print("pay pick: no method list is open (run 'pay list <item>' first)");
            return;
        }
        if (list instanceof PaymentListActivity) {
            ViewGroup rows = list.findViewById(com.branelin.sdk.R.id.item_container);
            if (n < 1 || n > rows.getChildCount()) {
                ex.print("pay pick: the list has " + rows.getChildCount() + " method(s)");
                return;
            }
            rows.getChildAt(n - 1).performClick();
            ex.screenshot("pay-method-picked");
            list.findViewById(com.branelin.sdk.R.id.btn_ensure_pay).performClick();
        } else {
            // the UI module's list screen: one row per method in ui2_payment_list_info_ll0, the pay
            // button is paymentinfo_ll0
            ViewGroup rows = list.findViewById(list.getResources().getIdentifier("ui2_payment_list_info_ll0", "id", list.getPackageName()));
            if (n < 1 || n > rows.getChildCount()) {
                ex.print("pay pick: the list has " + rows.getChildCount() + " method(s)");
                return;
            }
            rows.getChildAt(n - 1).performClick();
            ex.idle();
            Object method = list.getClass().getField("selectedMethod").get(list);
            ex.print("picked: " + method.getClass().getMethod("getType").invoke(method));
            ex.screenshot("pay-method-picked");
            list.findViewById(list.getResources().getIdentifier("paymentinfo_ll0", "id", list.getPackageName())).performClick();
            ex.idle();
            if (!list.isFinishing()) {
                // the screen stays when it refuses the method (an e-point balance below the price)
                ex.print("pay pick: the list screen stays open (it refused the method)");
                ex.screenshot("pay-method-refused");
                return;
            }
        }
        pendingPay = null;
        awaitPayment(ex, w, "pick" + n);
    }

    private static void purchased(Example ex, String which) {
        Example.Waiter w = ex.waiter();
        BranelinSDKPaymentManager pm = BranelinSDKPaymentManager.getInstance();
        switch (which) {
            case "all":
                ex.game.addButton("Orders", () -> pm.fetchAllPurchasedItems(null, itemsCallback(w, "all purchased"))).performClick();
                break;
            case "unconsumed":
                ex.game.addButton("Unconsumed", () -> pm.fetchUnconsumedPurchasedItems(null, true, itemsCallback(w, "unconsumed"))).performClick();
                break;
            case "subs":
                ex.game.addButton("Subscriptions", () -> pm.fetchAllPurchasedSubscriptionItems(null,
                        new BranelinSDKCallback<List<BranelinSDKSubscriptionItem>>() {
                            @Override
                            public void success(List<BranelinSDKSubscriptionItem> items) {
                                w.done("subscriptions: " + items.size() + " " + items);
                            }

                            @Override
                            public void failure(BranelinSDKError error) {
                                w.done("subscriptions failed: " + error);
                            }
                        })).performClick();
                break;
            case "listen":
                pm.setUnconsumedItemUpdatedListener(null, new BranelinSDKUnconsumedItemUpdatedCallback() {
                    @Override
                    public void unconsumedItemUpdated(List<BranelinSDKPurchasedItem> newItems) {
                        ex.print("unconsumedItemUpdated: " + newItems);
                        w.done("updated-item listeners fired");
                    }
                });
                pm.setSubscriptionItemUpdatedListener(null, new BranelinSDKSubscriptionItemUpdatedCallback() {
                    @Override
                    public void subscriptionItemUpdated(List<BranelinSDKSubscriptionItem> newItems) {
                        ex.print("subscriptionItemUpdated: " + newItems);
                        w.done("updated-item listeners fired");
                    }
                });
                // the poll runs on the main looper after a delay: let the looper's clock move on
                long end = System.currentTimeMillis() + 8000;
                while (!w.isDone() && System.currentTimeMillis() < end) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                    ex.idle();
                }
                if (!w.isDone()) {
                    w.done("updated-item listeners set; the poll found no new unconsumed order or changed subscription");
                }
                ex.await(w, 0);
                return;
            default:
                ex.print("purchased: unknown '" + which + "' (all, unconsumed, subs, listen)");
                return;
        }
        ex.await(w, 15000);
    }

    private static BranelinSDKCallback<List<BranelinSDKPurchasedItem>> itemsCallback(Example.Waiter w, String what) {
        return new BranelinSDKCallback<List<BranelinSDKPurchasedItem>>() {
            @Override
            public void success(List<BranelinSDKPurchasedItem> items) {
                w.done(what + ": " + items.size() + " " + items);
            }

            @Override
            public void failure(BranelinSDKError error) {
                w.done(what + " failed: " + error);
            }
        };
    }

    private static void consume(Example ex, String sdkOrderId) {
        if ("last".equals(sdkOrderId) || sdkOrderId.startsWith("<")) {
            // the last order the server created (the billing console's view)
            String last = null;
            for (Object id : StubServer.start().store("pay.orders").keySet()) {
                if (last == null || id.toString().compareTo(last) > 0) last = id.toString();
            }
            if (last == null) {
                ex.print("consume: no order on the server yet (run a 'pay ...' first)");
                return;
            }
            ex.print("consume: the server's last order " + last);
            sdkOrderId = last;
        }
        final String orderId = sdkOrderId;
        Example.Waiter w = ex.waiter();
        ex.game.addButton("Deliver " + orderId, () -> BranelinSDKPaymentManager.getInstance().consumePurchase(orderId,
                new BranelinSDKPaymentManager.OnConsumePurchaseListener() {
                    @Override
                    public void onSuccess(String id) {
                        w.done("consumed " + id);
                    }

                    @Override
                    public void onFailed(BranelinSDKError error) {
                        w.done("consume failed: " + error);
                    }
                })).performClick();
        ex.await(w, 15000);
    }

    private static void restore(Example ex) {
        Example.Waiter w = ex.waiter();
        ex.game.addButton("Restore", () -> BranelinSDKPaymentManager.getInstance().restoreSubscription(new RestoreSubscriptionListener() {
            @Override
            public void restoreSuccess() {
                w.done("restoreSuccess");
            }

            @Override
            public void restoreFailed(BranelinSDKError error) {
                w.done("restoreFailed: " + error);
            }
        })).performClick();
        if (!ex.awaitUntil(w::isDone, 10000)) {
            // only the Google Play, HMS and ONE store distributors have subscriptions to restore
            w.done("no restore callback: the distributor's store has no subscriptions to restore");
        }
        ex.await(w, 0);
    }

    private static void payRecheck(Example ex) {
        // The last payment the server created stays pending, as a CN H5 payment leaves it.
        String paymentId = null;
        for (Object p : StubServer.start().store("payments").values()) {
            String id = p.toString().replaceAll(".*\"paymentId\":\"([^\"]+)\".*", "$1");
            if (paymentId == null || id.compareTo(paymentId) > 0) paymentId = id;
        }
        if (paymentId == null) {
            ex.print("payrecheck: no payment on the server yet (run a 'pay ...' first)");
            return;
        }
        BranelinSDKPaymentItemDetails item = SDKPurchaseDelegate.getInstance().getCachedPaymentItemMap().get("item1");
        PayUtils.addPaymentInfoToCache("other_payment_info_list", new PaymentInfo(paymentId, "WEB_PAY", item));
        ex.print("pending payments before recheck: " + PayUtils.getPaymentInfosFromCache("other_payment_info_list").size());
        PayManager.getInStance().validateWechat();
        PayManager.getInStance().validateAliPay();
        PayManager.getInStance().validateOtherPay();
        boolean settled = ex.awaitUntil(() -> PayUtils.getPaymentInfosFromCache("other_payment_info_list").isEmpty(), 20000);
        ex.print("payrecheck: payment " + paymentId + (settled ? " settled (the server answered: not paid) and left the pending list"
                : " still pending"));
    }

    private static void payRecord(Example ex) {
        Example.Waiter w = ex.waiter();
        new CmdPaymentRecord().getList(new CmdPaymentRecord.PaymentParamsListener() {
            @Override
            public void onSucceed(List<BranelinSDKPaymentItemDetails> skus) {
                w.done("payment record: " + skus.size() + " " + skus);
            }

            @Override
            public void onFail(BranelinSDKError error) {
                w.done("payment record failed: " + error);
            }
        });
        ex.await(w, 15000);
    }

    private static void popup(Example ex, String which, String itemId) {
        switch (which) {
            case "jp-limit":
                jpLimitPopup(ex, itemId != null);
                if (itemId != null) {
                    buyOverLimit(ex, itemId);
                }
                break;
            case "guide":
                guidePopup(ex);
                break;
            case "finish-guide":
                finishGuidePopup(ex);
                break;
            default:
                ex.print("popup: unknown '" + which + "' (jp-limit, guide, finish-guide)");
        }
    }

    private static void jpLimitPopup(Example ex, boolean minor) {
        int before = popupCount(ex);
        Example.Waiter w = ex.waiter();
        PopupManager.getInstance().showJPRechargeLimitPopup(ex.game, () -> w.done("recharge-limit popup closed"));
        ex.idle();
        if (popupCount(ex) <= before) {
            ex.print("popup jp-limit: not shown (this account answered it already); "
                    + (w.isDone() ? "its listener was called at once, so a payment goes on" : "no listener call"));
            return;
        }
        ex.print("popup jp-limit: shown");
        ex.screenshot("popup-jp-limit");
        if (minor) {
            // the player turns the year wheel up to a 15-year-old's birth year
            android.widget.NumberPicker year = (android.widget.NumberPicker) ((ViewGroup) lastPopup(ex)
                    .findViewById(com.branelin.sdk.R.id.date_picker_view)).getChildAt(0);
            int born = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - 15;
            for (int i = 0; i < 50 && year.getValue() < born; i++) {
                year.scrollBy(0, -year.getHeight() / 3);
            }
        }
        // the player confirms the birth date on the picker
        View confirm = lastPopup(ex).findViewById(com.branelin.sdk.R.id.btn_confirm);
        confirm.performClick();
        ex.await(w, 5000);
        String uid = com.branelin.authcore.BranelinSDKAccessToken.currentAccessToken().getUid();
        long birth = com.valderia.core.utils.io.PreferencesUtil.getLong(ex.game, uid + "_jp_rechargeLimitAge");
        ex.print("birth date stored: " + new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(new java.util.Date(birth)));
    }

    /**
     * The player buys the item twice in a month: the first purchase of the month passes the limit
     * check, the second is over the month's limit for the player's age, so the SDK shows its
     * reminder instead of the pay screens (captured, then confirmed).
     */
    private static void buyOverLimit(Example ex, String itemId) {
        String region = com.branelin.core.BranelinSDKCore.getInstance().getRegion();
        ex.print("region " + region + (region.toLowerCase().contains("jp") ? ""
                : " (the limit applies in JP: give a Japanese game locale before the SDK's first start, e.g. unity setLanguage ja-JP)"));
        pay(ex, "MOCK_PAY", itemId, true);
        int before = popupCount(ex);
        Example.Waiter w = ex.waiter();
        buy(ex, "Buy " + itemId + " again", itemId, w);
        int text = ex.game.getResources().getIdentifier("textView4", "id", ex.game.getPackageName());
        ex.awaitUntil(() -> w.isDone() || popupCount(ex) > before && lastPopup(ex).findViewById(text) != null, 15000);
        if (w.isDone() || popupCount(ex) <= before) {
            ex.await(w, 0);
            return;
        }
        View reminder = lastPopup(ex);
        ex.print("second purchase refused by the month's limit; the reminder says: " + ((android.widget.TextView) reminder.findViewById(text)).getText());
        ex.screenshot("popup-jp-reminder");
        reminder.findViewById(com.branelin.sdk.R.id.btn_confirm).performClick();
        ex.idle();
    }

    private static void guidePopup(Example ex) {
        if (PaymentGuideManager.getInstance().getGuideInfo() == null) {
            ex.print("popup guide: no payment guide yet (the payment-methods answer of a 'pay ...' brings it)");
            return;
        }
        List<SDKEventBusMsgInfo> posted = watchEvents();
        int before = popupCount(ex) + windows();
        View confirm = confirmButton(ex);
        if (confirm != null) {
            // the player answers the web payment's confirm popup: the web-pay finish asks the UI
            // for the bind screen and, when that closes, for the payment guide
            ex.print("the player answers the payment confirm popup: I have paid");
            confirm.performClick();
        } else {
            PaymentGuideManager.getInstance().showPaymentFinishGuidePopup(ex.game);
        }
        ex.awaitUntil(() -> guideAsked(posted), 3000);
        unwatch(posted);
        ex.idle();
        if (!guideAsked(posted)) {
            ex.print("popup guide: not shown (its frequency rules allow no more today)");
            return;
        }
        int close = ex.game.getResources().getIdentifier("oversea_top_up_iv0", "id", ex.game.getPackageName());
        View closeButton = close == 0 ? null : ex.game.findViewById(close);
        boolean shown = closeButton != null && closeButton.isShown() || popupCount(ex) + windows() > before;
        ex.print("popup guide: " + (shown ? "shown" : "asked for, but no screen opened"));
        ex.screenshot("popup-guide");
        if (closeButton != null) {
            closeButton.performClick();
            ex.idle();
            ex.print("guide screen closed");
        }
    }

    private static void finishGuidePopup(Example ex) {
        if (PaymentGuideManager.getInstance().getGuideInfo() == null) {
            ex.print("popup finish-guide: no payment guide yet (the payment-methods answer of a 'pay ...' brings it)");
            return;
        }
        int before = popupCount(ex);
        Example.Waiter w = ex.waiter();
        PaymentFinishGuidePopup popup = new PaymentFinishGuidePopup(ex.game, PaymentGuideManager.getInstance().getGuideInfo(),
                new PaymentFinishGuidePopup.OnGuideListener() {
                    @Override
                    public void onGuide(String link, String webview) {
                        w.done("finish-guide link chosen: " + link + " (webview " + webview + ")");
                    }

                    @Override
                    public void onDismiss() {
                        w.done("finish-guide popup closed");
                    }
                });
        popup.show();
        ex.idle();
        ex.print("popup finish-guide: " + (popupCount(ex) > before ? "shown" : "not shown"));
        ex.screenshot("popup-finish-guide");
        int close = ex.game.getResources().getIdentifier("btn_guide_close", "id", ex.game.getPackageName());
        View closeButton = close != 0 && popupCount(ex) > before ? lastPopup(ex).findViewById(close) : null;
        if (closeButton != null) {
            closeButton.performClick();
        }
        ex.await(w, 5000);
    }

    /** Collects the SDK's screen messages while a popup is asked for. */
    private static List<SDKEventBusMsgInfo> watchEvents() {
        EventWatch watch = new EventWatch();
        EventBus.getDefault().register(watch);
        return watch.seen;
    }

    private static void unwatch(List<SDKEventBusMsgInfo> seen) {
        for (EventWatch w : EventWatch.ALL) {
            if (w.seen == seen) {
                EventBus.getDefault().unregister(w);
            }
        }
        EventWatch.ALL.removeIf(w -> w.seen == seen);
    }

    private static boolean guideAsked(List<SDKEventBusMsgInfo> seen) {
        synchronized (seen) {
            for (SDKEventBusMsgInfo m : seen) {
                if (m.getMsgType() == com.branelin.sdk.event_bus.SubSDKEventBusMsgType.SHOW_PAY_FINISH_GUID_UI) return true;
            }
        }
        return false;
    }

    /** A subscriber that keeps the SDK's event-bus messages. */
    public static final class EventWatch {
        static final List<EventWatch> ALL = new ArrayList<>();
        final List<SDKEventBusMsgInfo> seen = new ArrayList<>();

        EventWatch() {
            ALL.add(this);
        }

        @org.greenrobot.eventbus.Subscribe
        public void on(SDKEventBusMsgInfo info) {
            synchronized (seen) {
                seen.add(info);
            }
        }
    }

    private static int popupCount(Example ex) {
        ViewGroup content = ex.game.findViewById(android.R.id.content);
        return content.getChildCount();
    }

    private static View lastPopup(Example ex) {
        ViewGroup content = ex.game.findViewById(android.R.id.content);
        return content.getChildAt(content.getChildCount() - 1);
    }

    // ---- helpers ----

    private static Activity topScreen() {
        List<Activity> open = openActivities();
        return open.isEmpty() ? null : open.get(open.size() - 1);
    }

    private static Activity listScreen() {
        Activity top = topScreen();
        if (top == null || top.isFinishing()) return null;
        String name = top.getClass().getSimpleName();
        return top instanceof PaymentListActivity || name.startsWith("PayMethodList") ? top : null;
    }

    /** SDK activities open now (not the game's), oldest first. */
    private static List<Activity> openActivities() {
        List<Activity> list = new ArrayList<>();
        for (View root : Example.windowRoots()) {
            Activity a = activityOf(root);
            if (a != null && !(a instanceof com.example.game.GameActivity) && !a.isFinishing() && !list.contains(a)) list.add(a);
        }
        return list;
    }

    /** The activity a window belongs to: the decor view's window context (a DecorContext wraps it). */
    private static Activity activityOf(View root) {
        if (root.getContext() instanceof Activity) return (Activity) root.getContext();
        try {
            Field f = root.getClass().getDeclaredField("mWindow");
            f.setAccessible(true);
            Object window = f.get(root);
            Object c = window == null ? null : window.getClass().getMethod("getContext").invoke(window);
            return c instanceof Activity ? (Activity) c : null;
        } catch (Exception e) {
            return null;
        }
    }

    private static int windows() {
        return Example.windowRoots().size();
    }

    private static String arg(String[] args, int i, String def) {
        return args.length > i && !args[i].isEmpty() ? args[i] : def;
    }
}
