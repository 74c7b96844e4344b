/*
 * The example start's actions for the SDK's store pay channels:
 *   storepay <channel> [item] [toutiao]
 *                              the build's distributor becomes the channel's (SDKConfigManager
 *                              .setJodoChannel, as a channel build sets it) and the server offers only
 *                              that channel's pay method; when nobody is logged in yet, the "init" and
 *                              "login device" actions run first (the SDK's login then runs the
 *                              channel's start-up check). The game pays as from a shop button
 *                              (BranelinSDKPaymentManager.startPayment); the channel's stand-in store
 *                              answers unpaid and the payment callback prints the channel's not-paid
 *                              result. WeChat and CN H5 show the QR-code pay page (captured), which the
 *                              player leaves with back. "linkage" launches the linked game's purchase
 *                              (LinkagePurchaseManager); it is not installed here, so the SDK offers it
 *                              from the shop (store dialog captured).
 *                              "toutiao": a toutiao build of the channel (distributor toutiao_<channel's>;
 *                              as the run's first action, since the market SDK starts with the first
 *                              init): the stand-in's system config turns on Ocean's pay reports, and
 *                              the pay result the channel posts reaches Ocean (the AppLog stand-in's
 *                              GameReportHelper), which is printed.
 *   storeinit <channel>        the channel's start-up check as the SDK runs it after login (the pay
 *                              manager's paymentInit: unconsumed purchases, subscription restore; for
 *                              JF, LD and QooApp the channel SDK's init): prints every callback, or
 *                              that it found nothing.
 * Channels: googleplay hms onestore samsung bazaar myket appcoins nutaku qooapp jf ld vivo oppo alipay
 * wechat chnh5 marketgroup qianguo linkage.
 */
package com.example.game.actions;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.branelin.authcore.BranelinSDKAccessToken;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.config.SubSDKConfigManager;
import com.branelin.sdk.listener.OnCommonListener;
import com.branelin.sdk.purchase.BranelinSDKPaymentCallback;
import com.branelin.sdk.purchase.BranelinSDKPaymentInfo;
import com.branelin.sdk.purchase.BranelinSDKPaymentManager;
import com.branelin.sdk.purchase.ali.AliPayManager;
import com.branelin.sdk.purchase.bazzar.BazzarPayManager;
import com.branelin.sdk.purchase.catapplut.CataPPlutManager;
import com.branelin.sdk.purchase.chn_h5.ChnH5PayManager;
import com.branelin.sdk.purchase.func.BasePayManager;
import com.branelin.sdk.purchase.googlepay.GooglePayManager;
import com.branelin.sdk.purchase.hms.HmsPayManager;
import com.branelin.sdk.purchase.jf.JFSDKPayManager;
import com.branelin.sdk.purchase.ld.LDSDKPayManager;
import com.branelin.sdk.purchase.linkage.LinkagePurchaseManager;
import com.branelin.sdk.purchase.market_group.MarketGroupPayManager;
import com.branelin.sdk.purchase.my_ket.MyketPayManager;
import com.branelin.sdk.purchase.nutaku.NutakuPayManager;
import com.branelin.sdk.purchase.onestore.OneStorePayManager;
import com.branelin.sdk.purchase.oppo.OppoPayManager;
import com.branelin.sdk.purchase.qooapp.QooAppPayManager;
import com.branelin.sdk.purchase.samsung.SamsungPayManager;
import com.branelin.sdk.purchase.vivo.VivoPayManager;
import com.branelin.sdk.purchase.wechat.WeChatPayManager;
import com.branelin.sdk.qianguo.QianGuoPayment;
import com.branelin.sdk.service.JFSDKManager;
import com.branelin.sdk.service.LDSDKManager;
import com.branelin.sdk.service.QooSDKManager;
import com.bytedance.applog.game.GameReportHelper;
import com.example.game.Example;
import com.example.game.MyketApp;
import com.valderia.core.config.SDKConfigManager;
import com.valderia.core.config.info.BranelinCoreError;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import stubserver.StubServer;

final class StoreActions {
    private StoreActions() {
    }

    /** A store channel: the distributor of its builds, its pay method type, its pay manager. */
    private static final class Channel {
        final String distributor;
        final String method;
        final Function<Activity, BasePayManager> manager;

        Channel(String distributor, String method, Function<Activity, BasePayManager> manager) {
            this.distributor = distributor;
            this.method = method;
            this.manager = manager;
        }
    }

    private static final Map<String, Channel> CHANNELS = new LinkedHashMap<>();

    static {
        CHANNELS.put("googleplay", new Channel("GOOGLE_PLAY", "GOOGLE_PLAY_STORE", a -> GooglePayManager.getInstance()));
        CHANNELS.put("hms", new Channel("OVERSEA_HUAWEI", "HUAWEI_IAP", a -> HmsPayManager.getInstance()));
        CHANNELS.put("onestore", new Channel("OVERSEA_ONESTORE", "ONE_STORE", a -> OneStorePayManager.getInstance()));
        CHANNELS.put("samsung", new Channel("SAMSUNG_OVERSEA", "SAMSUNG_GALAXY_IAP", a -> SamsungPayManager.getInstance()));
        CHANNELS.put("bazaar", new Channel("BAZAAR", "BAZAAR_PAY", BazzarPayManager::getInstance));
        CHANNELS.put("myket", new Channel("MYKET", "MYKET_PAY", a -> MyketPayManager.getInstance()));
        CHANNELS.put("appcoins", new Channel("CATAPPULT", "CATAPPULT_SDK_PAY", a -> CataPPlutManager.getInstance()));
        CHANNELS.put("nutaku", new Channel("NUTAKU", "NUTAKU_PAY", a -> NutakuPayManager.getInstance()));
        CHANNELS.put("qooapp", new Channel("QOOAPP", "QOOAPP", a -> QooAppPayManager.getInstance()));
        CHANNELS.put("jf", new Channel("JF_OVERSEA", "JF_PAY", a -> JFSDKPayManager.getInstance()));
        CHANNELS.put("ld", new Channel("LD_OVERSEA", "LD_PAY", a -> LDSDKPayManager.getInstance()));
        CHANNELS.put("vivo", new Channel("VIVO", "VIVO_PAY", a -> VivoPayManager.getInstance()));
        CHANNELS.put("oppo", new Channel("OPPO", "OPPO_PAY", a -> OppoPayManager.getInstance()));
        CHANNELS.put("alipay", new Channel("CHN_ANDROID", "ALI_PAY", a -> AliPayManager.getInstance()));
        CHANNELS.put("wechat", new Channel("CHN_ANDROID", "WECHAT_PAY", a -> WeChatPayManager.getInstance()));
        CHANNELS.put("chnh5", new Channel("CHN_ANDROID", "WEB_WECHAT_PAY", a -> ChnH5PayManager.getInstance()));
        CHANNELS.put("marketgroup", new Channel("HUAWEI_CN", "HUAWEI_IAP", a -> MarketGroupPayManager.getInstance()));
        CHANNELS.put("qianguo", new Channel("qianguo", "QIANGUO", a -> QianGuoPayment.getInstance()));
        CHANNELS.put("linkage", new Channel("google", "", null));
    }

    /** Channels whose pay manager keeps what its start-up check sets up (billing client, listeners). */
    private static final List<String> STARTUP_FIRST = Arrays.asList("bazaar", "myket", "appcoins", "nutaku", "jf", "ld", "qooapp");

    static void register() {
        Example.register("storepay", (ex, args) -> {
            Channel channel = channel(ex, args);
            if (channel == null) {
                return;
            }
            // "toutiao": a toutiao build of that channel, whose market SDK (Ocean) hears the pay result
            boolean toutiao = Arrays.asList(args).contains("toutiao");
            prepare(ex, args[0], channel, toutiao);
            if ("linkage".equals(args[0])) {
                linkage(ex);
                return;
            }
            if (STARTUP_FIRST.contains(args[0])) {
                startup(ex, args[0], channel);
            }
            int reports = GameReportHelper.received.size();
            pay(ex, args[0], channel, args.length > 1 && !"toutiao".equals(args[1]) ? args[1] : "item1");
            if (toutiao) {
                ex.awaitUntil(() -> GameReportHelper.received.size() > reports, 3000);
                List<String> got = GameReportHelper.received.subList(reports, GameReportHelper.received.size());
                ex.print("Ocean (AppLog) got: " + (got.isEmpty() ? "nothing" : got));
            }
        });
        Example.register("storeinit", (ex, args) -> {
            Channel channel = channel(ex, args);
            if (channel == null || channel.manager == null) {
                if (channel != null) {
                    ex.print("storeinit: " + args[0] + " has no start-up check");
                }
                return;
            }
            prepare(ex, args[0], channel, false);
            startup(ex, args[0], channel);
        });
    }

    private static Channel channel(Example ex, String[] args) {
        Channel channel = args.length > 0 ? CHANNELS.get(args[0]) : null;
        if (channel == null) {
            ex.print("unknown store channel '" + (args.length > 0 ? args[0] : "") + "'; known: " + CHANNELS.keySet());
        }
        return channel;
    }

    /**
     * Makes the build the channel's (distributor), offers only its pay method, and logs in when
     * nobody is.
     */
    private static void prepare(Example ex, String name, Channel channel, boolean toutiao) throws Exception {
        SDKConfigManager.setJodoChannel(toutiao ? "toutiao_" + channel.distributor : channel.distributor);
        if ("myket".equals(name)) {
            MyketApp.install(ex.game.getApplication());
        }
        Field cached = SDKConfigManager.class.getDeclaredField("finalDistributor");
        cached.setAccessible(true);
        cached.set(SDKConfigManager.getInstance(), null);
        cached.set(SubSDKConfigManager.getInstance(), null);
        ex.print("distributor: " + SDKConfigManager.getInstance().getFinalDistributor(ex.game) + " (" + name + ")");
        StubServer.start().store("pay.config").put("methods", channel.method.isEmpty() ? "MOCK_PAY" : channel.method);
        StubServer.start().store("pay.config").put("guide", "off");
        if (BranelinSDKAccessToken.currentAccessToken() == null) {
            run(ex, "init");
            run(ex, "login", "device");
        }
    }

    private static void run(Example ex, String action, String... args) throws Exception {
        Example.Action a = Example.actions().get(action);
        if (a == null) {
            ex.print("(no '" + action + "' action registered; the payment needs the SDK started and a login)");
            return;
        }
        a.run(ex, args);
    }

    /**
     * Runs the start-up check and prints what it reported, once the store has gone quiet.
     */
    private static void startup(Example ex, String name, Channel channel) {
        List<String> results = new ArrayList<>();
        switch (name) {
            case "jf":
                JFSDKManager.getInstance().initSDK(ex.game, record(results, "JF init"));
                break;
            case "ld":
                LDSDKManager.getInstance().initSDK(ex.game, record(results, "LD init"));
                break;
            case "qooapp":
                QooSDKManager.getInstance().initSDK(ex.game, record(results, "QooApp init"));
                break;
            default:
                break;
        }
        channel.manager.apply(ex.game).paymentInit(ex.game, new BasePayManager.OnPayResultInternalListener() {
            @Override
            public void onSuccess(int code, String paymentId) {
                results.add("paymentInit onSuccess " + code + " (" + paymentId + ")");
            }

            @Override
            public void onFail(int code, BranelinSDKError error, String paymentId) {
                results.add("paymentInit onFail " + code + " " + error);
            }
        });
        ex.awaitUntil(() -> false, 3000);
        ex.print(name + " start-up: " + (results.isEmpty() ? "nothing owned (no callback)" : String.join("; ", results)));
    }

    private static OnCommonListener record(List<String> results, String what) {
        return new OnCommonListener() {
            @Override
            public void onSuccess(String result) {
                results.add(what + " ok " + result);
            }

            @Override
            public void onFailed(BranelinCoreError error) {
                results.add(what + " failed " + error);
            }
        };
    }

    private static void pay(Example ex, String name, Channel channel, String itemId) {
        boolean qrPage = "wechat".equals(name) || "chnh5".equals(name);
        Activity qrBefore = null;
        if (qrPage) {
            qrBefore = qrPageClass() == null ? null : ex.opened(qrPageClass());
        }
        Example.Waiter w = ex.waiter();
        BranelinSDKPaymentInfo info = new BranelinSDKPaymentInfo(itemId, "cp-" + System.currentTimeMillis(), 0L, null,
                "Hero", null, "s1", "Server 1", "{\"from\":\"example\"}", 12);
        ex.game.addButton("Buy " + itemId + " (" + name + ")", () -> BranelinSDKPaymentManager.getInstance().startPayment(ex.game, info,
                new BranelinSDKPaymentCallback() {
                    @Override
                    public void paymentProcessing(BranelinSDKPaymentInfo paymentInfo) {
                        w.done(name + " paymentProcessing: item " + paymentInfo.getItemID() + ", sdkOrderID " + paymentInfo.getSdkOrderID());
                    }

                    @Override
                    public void paymentFailed(BranelinSDKPaymentInfo paymentInfo, BranelinSDKError error) {
                        w.done(name + " paymentFailed: item " + paymentInfo.getItemID() + ", " + error);
                    }
                })).performClick();
        if (qrPage) {
            leaveQrPage(ex, w, qrBefore);
        }
        ex.await(w, 20000);
    }

    /**
     * Waits for the WeChat QR-code pay page, captures it and leaves it with back, as a player who
     * does not scan.
     */
    private static void leaveQrPage(Example ex, Example.Waiter w, Activity before) {
        Class<? extends Activity> qr = qrPageClass();
        if (qr == null) {
            ex.print("(the QR-code pay page is not in this build)");
            return;
        }
        if (ex.awaitUntil(() -> w.isDone() || ex.opened(qr) != before, 15000) && ex.opened(qr) != before) {
            ex.print("QR-code pay page open");
            Activity page = ex.opened(qr);
            // The page draws its QR code in the background; the capture waits for it.
            ex.awaitUntil(() -> ((ImageView) page.findViewById(com.valderia.ui.R.id.img_barcode)).getDrawable() != null, 5000);
            ex.screenshot("storepay-qr");
            ex.opened(qr).onBackPressed();
        }
    }

    private static Class<? extends Activity> qrPageClass() {
        try {
            return Class.forName("com.valderia.ui.chn.WechatBarcodePayActivity").asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /**
     * The linked game is not installed, so the SDK offers it from the shop (the online params'
     * wallet_config): its store dialog is captured and closed.
     */
    private static void linkage(Example ex) {
        List<View> before = Example.windowRoots();
        ex.game.addButton("Linkage shop", () -> LinkagePurchaseManager.getInstance().launchLinkage(ex.game,
                "{\"nickname\":\"Hero\",\"character_id\":\"c1\"}", false)).performClick();
        String offer = PayActions.linkageOffer(ex, before, "storepay-linkage");
        ex.print(offer == null ? "linkage: no offer shown" : offer);
    }
}
