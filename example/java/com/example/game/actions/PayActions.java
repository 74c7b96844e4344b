/*
 * The example start's actions for the SDK's pay part (run after "init" and a login):
 *   catalog [item...]           BranelinSDKPaymentManager.fetchPaymentItemDetails (all items when none given)
 *   pay mock|web|epoint <item>  the server offers only that channel, so the payment takes it at once;
 *                               each channel screen is captured, the server's validation answers
 *                               unpaid and the payment callback reports it; an unknown item id ends
 *                               in paymentFailed
 *   pay list <item>             the server offers mock, web and e-point pay: the method list screen
 *                               opens (captured) and waits for
 *   pay pick <n>                picks the n-th method on the open list and confirms it
 *   purchased all|unconsumed|subs   the character's orders (fetchAllPurchasedItems ...)
 *   purchased listen            sets the unconsumed / subscription updated-item listeners and waits
 *                               for the purchase poll to report
 *   consume <sdkOrderId>        BranelinSDKPaymentManager.consumePurchase
 *   restore                     BranelinSDKPaymentManager.restoreSubscription
 *   payrecheck                  PayManager rechecks pending payments (the last payment the server
 *                               created is left pending, as an H5 payment leaves it)
 *   payrecord                   the server's payment record (paid orders not yet reported)
 *   popup jp-limit|guide|finish-guide   the Japanese recharge-limit popup, the payment guide and the
 *                               finish-guide popup; each shows once (the guide by its frequency rules)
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
import com.branelin.sdk.purchase.func.PaymentGuideManager;
import com.branelin.sdk.purchase.func.PaymentListActivity;
import com.branelin.sdk.purchase.func.SDKPurchaseDelegate;
import com.branelin.sdk.service.PayManager;
import com.branelin.sdk.special_popup.PopupManager;
import com.branelin.sdk.utils.PayUtils;
import com.example.game.Example;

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
                default:
                    ex.print("pay: unknown channel '" + channel + "' (mock, web, epoint, list, pick)");
            }
        });
        Example.register("purchased", (ex, args) -> purchased(ex, arg(args, 0, "all")));
        Example.register("consume", (ex, args) -> consume(ex, arg(args, 0, "")));
        Example.register("restore", (ex, args) -> restore(ex));
        Example.register("payrecheck", (ex, args) -> payRecheck(ex));
        Example.register("payrecord", (ex, args) -> payRecord(ex));
        Example.register("popup", (ex, args) -> popup(ex, arg(args, 0, "jp-limit")));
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

    private static void pay(Example ex, String methods, String itemId, boolean single) {
        // The billing console of the stand-in server: which methods it offers for the order.
        StubServer.start().store("pay.config").put("methods", methods);
        Example.Waiter w = ex.waiter();
        BranelinSDKPaymentInfo info = new BranelinSDKPaymentInfo(itemId, "cp-" + System.currentTimeMillis(), 0L, null,
                "Hero", null, "s1", "Server 1", "{\"from\":\"example\"}", 12);
        ex.game.addButton("Buy " + itemId, () -> BranelinSDKPaymentManager.getInstance().startPayment(ex.game, info,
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
        if (!single) {
            ex.awaitUntil(() -> w.isDone() || listScreen() != null, 15000);
            if (w.isDone()) {
                ex.await(w, 0);
                return;
            }
            Activity list = listScreen();
            ex.print("method list screen open: " + list.getClass().getSimpleName());
            ex.screenshot("pay-method-list");
            pendingPay = w;
            return;
        }
        awaitPayment(ex, w, methods.toLowerCase().replace("_pay", ""));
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
        pendingPay = null;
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
            // the UI module's list screen: it keeps the methods in its static info and the choice in
            // selectedMethod; the pay button is paymentinfo_ll0
            Object info = staticField(list.getClass(), "payMethodListUIInfo");
            List<?> methods = (List<?>) info.getClass().getMethod("getListBranelinSDKPaymentMethods").invoke(info);
            if (n < 1 || n > methods.size()) {
                ex.print("pay pick: the list has " + methods.size() + " method(s)");
                return;
            }
            list.getClass().getField("selectedMethod").set(list, methods.get(n - 1));
            int id = list.getResources().getIdentifier("paymentinfo_ll0", "id", list.getPackageName());
            list.findViewById(id).performClick();
        }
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
        Example.Waiter w = ex.waiter();
        ex.game.addButton("Deliver " + sdkOrderId, () -> BranelinSDKPaymentManager.getInstance().consumePurchase(sdkOrderId,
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

    private static void popup(Example ex, String which) {
        ViewGroup content = ex.game.findViewById(android.R.id.content);
        int before = windows() + content.getChildCount();
        switch (which) {
            case "jp-limit":
                PopupManager.getInstance().showJPRechargeLimitPopup(ex.game, () -> ex.print("recharge-limit popup closed"));
                break;
            case "guide":
            case "finish-guide":
                if (PaymentGuideManager.getInstance().getGuideInfo() == null) {
                    ex.print("popup: no payment guide yet (the payment-methods answer of a 'pay ...' brings it)");
                    return;
                }
                PaymentGuideManager.getInstance().showPaymentFinishGuidePopup(ex.game);
                break;
            default:
                ex.print("popup: unknown '" + which + "' (jp-limit, guide, finish-guide)");
                return;
        }
        ex.idle();
        ex.idle();
        int after = windows() + content.getChildCount();
        ex.print("popup " + which + ": " + (after > before ? "shown" : "not shown (already shown, or its frequency is used up)"));
        ex.screenshot("popup-" + which);
        if ("finish-guide".equals(which)) {
            // close the guide screen so its dismiss opens the finish-guide popup
            Activity top = topScreen();
            if (top != null) {
                top.onBackPressed();
                ex.idle();
                ex.screenshot("popup-finish-guide-after-guide");
            }
        }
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
        for (View root : rootViews()) {
            if (root.getContext() instanceof Activity) {
                Activity a = (Activity) root.getContext();
                if (!(a instanceof com.example.game.GameActivity) && !a.isFinishing() && !list.contains(a)) list.add(a);
            }
        }
        return list;
    }

    private static int windows() {
        return rootViews().size();
    }

    @SuppressWarnings("unchecked")
    private static List<View> rootViews() {
        try {
            Class<?> g = Class.forName("android.view.WindowManagerGlobal");
            Object inst = g.getMethod("getInstance").invoke(null);
            Field f = g.getDeclaredField("mViews");
            f.setAccessible(true);
            return new ArrayList<>((List<View>) f.get(inst));
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    private static Object staticField(Class<?> cls, String name) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    private static String arg(String[] args, int i, String def) {
        return args.length > i && !args[i].isEmpty() ? args[i] : def;
    }
}
