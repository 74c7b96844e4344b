/*
 * Coordinates in-app purchasing as a lazily created singleton. After init and login, it picks a
 * store-specific pay manager from the distributor string and caches the price catalog and
 * purchased lists, reusing them for 30 seconds. It also polls the server on the main looper and
 * reports new unconsumed orders and changed subscriptions to registered callbacks. A payment runs
 * from startPayment through realStartPay, which waits on a latch for the catalog, to a
 * payment-method list UI and then launchPaymentNative, whose result codes drive callbacks, events,
 * stored flags and poll-interval resets. init must run first, because it sets the context, popup
 * and looper that every other path uses.
 */
package com.branelin.sdk.purchase.func;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.greenrobot.eventbus.EventBus;
import com.valderia.core.config.GlobalContextHolder;
import com.valderia.core.config.SDKConfigManager;
import com.valderia.core.event_bus.SDKEventBusActivity;
import com.valderia.core.event_bus.SDKEventBusMsgInfo;
import com.valderia.core.listener.SDKUIDismissListener;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.app.AppUtils;
import com.valderia.core.utils.app.ThreadUtil;
import com.valderia.core.utils.io.PreferencesUtil;
import com.valderia.core.utils.text.StringUtil;
import com.branelin.addition_event.HMHelper;
import com.branelin.authcore.BranelinSDKAccessToken;
import com.branelin.authcore.BranelinSDKLoginManager;
import com.branelin.core.BranelinSDKCallback;
import com.branelin.core.BranelinSDKCore;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.BranelinSDKModuleInfo;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.task.CmdConsumePurchased;
import com.branelin.sdk.commond.task.CmdGetPurchasedItems;
import com.branelin.sdk.commond.task.CmdPaymentRecord;
import com.branelin.sdk.commond.task.CmdPurchaseGetCatalog;
import com.branelin.sdk.config.SubSDKConfigManager;
import com.branelin.sdk.event_bus.SubSDKEventBusMsgType;
import com.branelin.sdk.login.CommonLoginManager;
import com.branelin.sdk.login.account.CommonAccount;
import com.branelin.sdk.login.account.CommonAccountManager;
import com.branelin.sdk.purchase.InnerSDKPaymentCallback;
import com.branelin.sdk.purchase.RestoreSubscriptionListener;
import com.branelin.sdk.purchase.BranelinSDKPaymentInfo;
import com.branelin.sdk.purchase.BranelinSDKPaymentItemDetails;
import com.branelin.sdk.purchase.BranelinSDKPaymentManager;
import com.branelin.sdk.purchase.BranelinSDKPaymentMethods;
import com.branelin.sdk.purchase.BranelinSDKPurchasedItem;
import com.branelin.sdk.purchase.BranelinSDKSubscriptionItem;
import com.branelin.sdk.purchase.BranelinSDKSubscriptionItemUpdatedCallback;
import com.branelin.sdk.purchase.BranelinSDKUnconsumedItemUpdatedCallback;
import com.branelin.sdk.purchase.ali.AliPayManager;
import com.branelin.sdk.purchase.bazzar.BazzarPayManager;
import com.branelin.sdk.purchase.catapplut.CataPPlutManager;
import com.branelin.sdk.purchase.chn_h5.ChnH5PayManager;
import com.branelin.sdk.purchase.epoint.EpointPayManager;
import com.branelin.sdk.purchase.googlepay.GooglePayManager;
import com.branelin.sdk.purchase.hms.HmsPayManager;
import com.branelin.sdk.purchase.jf.JFSDKPayManager;
import com.branelin.sdk.purchase.ld.LDSDKPayManager;
import com.branelin.sdk.purchase.market_group.MarketGroupPayManager;
import com.branelin.sdk.purchase.mock_pay.MockPayManager;
import com.branelin.sdk.purchase.my_ket.MyketPayManager;
import com.branelin.sdk.purchase.nutaku.NutakuPayManager;
import com.branelin.sdk.purchase.onestore.OneStorePayManager;
import com.branelin.sdk.purchase.oppo.OppoPayManager;
import com.branelin.sdk.purchase.qooapp.QooAppPayManager;
import com.branelin.sdk.purchase.samsung.SamsungPayManager;
import com.branelin.sdk.purchase.vivo.VivoPayManager;
import com.branelin.sdk.purchase.web.WebPayManager;
import com.branelin.sdk.purchase.wechat.WeChatPayManager;
import com.branelin.sdk.qianguo.QianGuoPayment;
import com.branelin.sdk.service.PayManager;
import com.branelin.sdk.special_popup.BasePopup;
import com.branelin.sdk.special_popup.PopupManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class SDKPurchaseDelegate {
    /**
     * How many times realStartPay may re-enter startPayment with an empty catalog before giving up
     * with error 10051; curPaymentRetryTimes counts toward this limit.
     */
    private static final int MAX_PAYMENT_RETRY_TIMES = 2;
    /**
     * Set once by init and cast to Activity there for the masked popup; also used as the
     * preferences context, for config lookups and for pay manager calls.
     */
    private Context context;

    /**
     * Window in milliseconds during which repeated fetches reuse cached data. For example, two
     * catalog calls 10,000 ms apart with a non-empty cache make the second one return the cache.
     */
    private static final int INTERVAL = 30000;
    /**
     * Makes init run its body only once; nothing in the shown code resets it, not even destroy.
     */
    private boolean hasInit;
    /**
     * True while polling is paused until the next login. checkLoopStatus sets it when not logged
     * in and waitToRecycle sets it after destroying; the login listener clears it and schedules
     * the looper.
     */
    private boolean waitingLoop;
    /**
     * check purchased loop interval time.
     */
    private int loopIntervalTime = 1000;
    /**
     * whether is Client(Whether to call {@link BranelinSDKPaymentManager#setUnconsumedItemUpdatedListener(String, BranelinSDKUnconsumedItemUpdatedCallback)} and {@link BranelinSDKPaymentManager#setSubscriptionItemUpdatedListener(String, BranelinSDKSubscriptionItemUpdatedCallback)}).
     */
    private boolean isClient;

    /**
     * Blocks a second startPay in launchPaymentNative until the first reports onSuccess or onFail,
     * both of which clear it.
     */
    private boolean isPaying = false;

    /**
     * Runs once per registration because it removes itself first. init calls it directly when
     * already logged in, and waitToRecycle registers it again so the next login restarts polling.
     */
    private final CommonLoginManager.OnLoginFinishedListener loginFinishedListener = new CommonLoginManager.OnLoginFinishedListener() {
        @Override
        public void loginFinished() {
            CommonLoginManager.getInstance().removeLoginFinishListener(this);

            String distributor = SubSDKConfigManager.getInstance().getFinalDistributor(context);
            // Splitting on digit runs keeps the text before the first digit: "DUAOS12" gives
            // "DUAOS", and "DUA3" gives "DUA". An all-digit distributor yields an empty array,
            // hence the length check that falls back to "".
            String[] arr = distributor.split("\\d+");
            String prefix = arr.length > 0 ? arr[0] : "";
            LogUtil.d("purchase", "SDK login finished---distributor：" + distributor + "---prefix:" + prefix);
            if (prefix.equals("DUAOS")) {
                distributor = "GOOGLE_PLAY";
            }
            if(prefix.equals("DUA")){
                distributor = "CHN_ANDROID";
            }

            BasePayManager payManager = null;
            // Chooses which BasePayManager gets paymentInit. Distributors not listed leave
            // payManager null unless the app is on the market group channel.
            switch (distributor) {
                case "OVERSEA_HUAWEI":
                    payManager = HmsPayManager.getInstance();
                    break;
                case "SAMSUNG_OVERSEA":
                    payManager = SamsungPayManager.getInstance();
                    if (AppUtils.isMarketGroupChannel()) {
                        payManager = MarketGroupPayManager.getInstance();
                    }
                    break;
                case "GOOGLE_PLAY":
                    payManager = GooglePayManager.getInstance();
                    break;
                case "OVERSEA_ONESTORE":
                    payManager = OneStorePayManager.getInstance();
                    break;
                case "OPPO":
                    payManager = OppoPayManager.getInstance();
                    break;
                case "VIVO":
                    payManager = VivoPayManager.getInstance();
                    break;
                case "MYKET":
                    payManager = MyketPayManager.getInstance();
                    break;
                case "NUTAKU":
                    payManager = NutakuPayManager.getInstance();
                    break;
                case "CATAPPULT":
                    payManager = CataPPlutManager.getInstance();
                    break;

                case "bytedance_hume":
                // These two distributors get no paymentInit; PayManager's checks run instead, and
                // payManager stays null, so the init callback below is skipped.
                case "CHN_ANDROID": {
                    PayManager.getInStance().checkReportPayEvent();
                    PayManager.getInStance().validateWechat();
                    PayManager.getInStance().validateAliPay();
                    PayManager.getInStance().validateOtherPay();
                    break;
                }
                case "BAZAAR":
                    payManager = BazzarPayManager.getInstance(context);
                    break;
                default:
                    if (AppUtils.isMarketGroupChannel()) {
                        payManager = MarketGroupPayManager.getInstance();
                    }
                    break;
            }

            if (payManager != null) {
                // Only success code 104 matters here: it restarts polling at the 1 s interval.
                // Failures are ignored.
                payManager.paymentInit(context, new BasePayManager.OnPayResultInternalListener() {
                    @Override
                    public void onSuccess(int code, String sdkOrderId) {
                        if (code == 104) {
                            LogUtil.d("purchase", "支付模块初始化，SDK成功调用服务器验证票据接口后将重置间隔时间为1s，且重新加长");
                            resetLoopIntervalTime();
                        }
                    }

                    @Override
                    public void onFail(int code, BranelinSDKError error, String sdkOrderId) {

                    }
                });
            }

            // Prefetches the catalog only when nothing is cached. With a null listener this just
            // fills cachedPaymentItemMap and releases priceFetchedLatch for a waiting payment.
            if (cachedPaymentItemMap.size() == 0) {
                fetchPaymentItemDetails(null, null);
            }
            if (isClient) {
                // consumePurchase stores the order ID as a preference key before its request and
                // removes it only on success. Any unconsumed server order whose key is still
                // present therefore marks an unfinished consume, and it is retried here.
                fetchUnconsumedPurchasedItems(characterID, new BranelinSDKCallback<List<BranelinSDKPurchasedItem>>() {
                    @Override
                    public void success(List<BranelinSDKPurchasedItem> result) {
                        for (BranelinSDKPurchasedItem item : result) {
                            if (PreferencesUtil.containsKey(context, item.getSdkOrderID())) {
                                LogUtil.i("purchase", "sdk主动消耗未消耗成功的订单");
                                consumePurchase(item.getSdkOrderID());
                            }
                        }
                    }

                    @Override
                    public void failure(BranelinSDKError error) {

                    }
                });
            }

            // Resumes polling that checkLoopStatus or waitToRecycle paused. characterID is filled
            // from the current account when blank, because the poll request falls back to it.
            if (waitingLoop && isClient) {
                if (StringUtil.isBlank(characterID)) {
                    CommonAccount cm = CommonAccountManager.getInstance(null).getCurrentAccount();
                    characterID = cm.getGameAccountId();
                }

                waitingLoop = false;
                looper.sendEmptyMessageDelayed(0, loopIntervalTime);
            }
        }
    };
    /**
     * Set by checkCharacterID during listener registration, or from the current account.
     * getPurchasedItemsFromServer uses it whenever no ID is passed.
     */
    private String characterID;
    private BranelinSDKUnconsumedItemUpdatedCallback unconsumedItemUpdatedCallback;
    private BranelinSDKSubscriptionItemUpdatedCallback subscriptionItemUpdatedCallback;
    /**
     * Cache the price list.
     */
    private final Map<String, BranelinSDKPaymentItemDetails> cachedPaymentItemMap = new ConcurrentHashMap<>();
    /**
     * Last consumable list from the server. It is replaced on the main thread only when the fetch
     * had a consumable listener, and fetchAllPurchasedItems returns it within the 30 s window.
     */
    private final List<BranelinSDKPurchasedItem> listCachedPurchasedItems = new ArrayList<>();
    /**
     * Last subscription list from the server. It is replaced only when the fetch had a
     * subscription listener, and fetchAllPurchasedSubscriptionItems returns it within the 30 s
     * window.
     */
    private final List<BranelinSDKSubscriptionItem> listCachedSubscriptionItems = new ArrayList<>();
    /**
     * Unconsumed orders the poll has already seen, keyed by sdkOrderID, so each new order raises
     * the update flag once. It is cleared on listener registration and rebuilt after a successful
     * consume.
     */
    private final Map<String, BranelinSDKPurchasedItem> listCachedUnconsumedPurchasedItems = new HashMap<>();
    /**
     * Subscriptions last reported by the poll, keyed by sdkOrderID, used to detect new orders or
     * changed valid time, invalid time or state.
     */
    private final Map<String, BranelinSDKSubscriptionItem> listCachedSubscriptionPurchasedItems = new HashMap<>();
    private CheckPurchasedLooper looper;
    /**
     * These start at 0, so the first call of each fetch sees an interval equal to the current
     * epoch time and always goes to the server; resetLoopTime restores that.
     */
    private long lastFetchPaymentItemDetailsTime;
    private long lastFetchAllPurchasedItemsTime;
    private long lastFetchAllSubscriptionItemsTime;
    private boolean isCheckLoopStatus;
    /**
     * True for one minute after startFrequentlyLoop; while set, updateLoopIntervalTime uses a
     * fixed 3 s instead of growing the interval.
     */
    private boolean isFrequentlyLoop;
    /**
     * Built with no looper argument, so it binds to the looper of the thread that constructs the
     * singleton. It carries the frequent-poll timeout and the payment-record rechecks, and destroy
     * and webPayFinish clear it.
     */
    private final Handler mHandler = new Handler();

    /**
     * Main-looper handler in which every message triggers one combined consumable and subscription
     * fetch. It holds the delegate weakly, and each cycle schedules the next through
     * checkLaunchLoop.
     */
    private static class CheckPurchasedLooper extends Handler {
        /**
         * The fetch answers through two separate callbacks. These flags make the interval grow and
         * the next poll get scheduled only once per cycle, by whichever callback arrives first;
         * handleMessage resets them.
         */
        boolean hasLoopLaunched;
        boolean hasUpdateLoopTime;
        private final WeakReference<SDKPurchaseDelegate> reference;

        CheckPurchasedLooper(SDKPurchaseDelegate context) {
            super(Looper.getMainLooper());
            reference = new WeakReference<>(context);
        }

        void checkUpdateLoopTime() {
            if (!hasUpdateLoopTime) {
                hasUpdateLoopTime = true;
                // Runs before checkLaunchLoop in the success paths, so the next delay already uses
                // the grown interval. Failure paths skip it, so a failed cycle keeps the interval
                // unchanged.
                reference.get().updateLoopIntervalTime();
            }
        }

        void checkLaunchLoop() {
            if (!hasLoopLaunched) {
                hasLoopLaunched = true;
                // Schedules the next poll after loopIntervalTime; for example, after a first
                // success in normal mode the delay becomes 16,000 ms.
                reference.get().looper.sendEmptyMessageDelayed(0, reference.get().loopIntervalTime);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            // New cycle: the next success may grow the interval again and schedule one follow-up
            // message.
            hasUpdateLoopTime = false;
            hasLoopLaunched = false;

            super.handleMessage(msg);

            final SDKPurchaseDelegate manager = reference.get();
            if (manager == null) return;

            // Passing null as the ID makes the request use the delegate's characterID; both
            // listeners are non-null, so both cached lists get replaced.
            manager.getPurchasedItemsFromServer(null, new BranelinSDKCallback<List<BranelinSDKPurchasedItem>>() {
                @Override
                public void success(List<BranelinSDKPurchasedItem> result) {
                    LogUtil.d("purchase", "轮询中，已购消耗型商品拉取成功：" + result);
                    checkUpdateLoopTime();

                    boolean flag = false;
                    // 过滤出未消耗的item
                    List<BranelinSDKPurchasedItem> unConsumePurchasedItems = new ArrayList<>();
                    for (BranelinSDKPurchasedItem item : result) {
                        // A consume state of 0 is treated as unconsumed, the same test
                        // fetchUnconsumedPurchasedItems uses.
                        if (item.getConsumeState() == 0) {
                            // The flag is raised only for order IDs not yet cached, so an order
                            // that stays unconsumed across polls is reported once.
                            if (!manager.listCachedUnconsumedPurchasedItems.containsKey(item.getSdkOrderID())) {
                                manager.listCachedUnconsumedPurchasedItems.put(item.getSdkOrderID(), item);
                                flag = true;
                            }
                            // 本地已记录为正在消耗的订单，不抛给上层
                            if (!StringUtil.isBlank(PreferencesUtil.getString(
                                    manager.context, item.getSdkOrderID()))) {
                                continue;
                            }
                            unConsumePurchasedItems.add(item);
                        }
                    }
                    LogUtil.d("purchase", "已购未消耗商品缓存：" + manager.listCachedUnconsumedPurchasedItems + "---flag:" + flag + "---unConsumePurchaseItem size:" + unConsumePurchasedItems.size());
                    // The callback fires only when a new order appeared and at least one item is
                    // not locally marked as consuming. The list holds every such unconsumed item,
                    // not only the new ones: with A cached, a poll returning A and B gives the
                    // list [A, B].
                    if (manager.unconsumedItemUpdatedCallback != null) {
                        // 存在新的未被消耗的商品
                        if (flag && unConsumePurchasedItems.size() > 0) {
                            // 立即返回给CP
                            manager.unconsumedItemUpdatedCallback.unconsumedItemUpdated(unConsumePurchasedItems);
                            // Records which order IDs were handed to the callback.
                            BranelinSDKEvents.logSDKInfo("SDK_unconsumedItemUpdatedWillCallback",  new HashMap<String, List<String>>() {
                                {
                                    List<String> sdkOrderIDList = new ArrayList<>();
                                    for (BranelinSDKPurchasedItem item : unConsumePurchasedItems) {
                                        sdkOrderIDList.add(item.getSdkOrderID());
                                    }
                                    put("sdkOrderID", sdkOrderIDList);
                                }
                            }, new BranelinSDKModuleInfo("sdk", "purchase"));
                        }
                    }
                    // Schedules the next cycle after all consumable results are processed.
                    checkLaunchLoop();
                }

                @Override
                public void failure(BranelinSDKError error) {
                    LogUtil.e("purchase", "轮询中，已购消耗型商品拉取失败" + error.toString());
                    // 暂停轮询，等登录完成后开启轮询
                    if (error.getDomainCode() == 5006) {
                        // Stops polling and waits for login again. waitToRecycle returns early
                        // when already waiting, so the second failing callback of the same cycle
                        // does not register the listener twice.
                        manager.waitToRecycle();
                    } else {
                        checkLaunchLoop();
                    }
                }
            }, new BranelinSDKCallback<List<BranelinSDKSubscriptionItem>>() {
                @Override
                public void success(List<BranelinSDKSubscriptionItem> result) {
                    LogUtil.d("purchase", "轮询中，已购订阅型商品拉取成功：" + result);
                    checkUpdateLoopTime();

                    boolean flag = false;
                    List<BranelinSDKSubscriptionItem> updatedItems = new ArrayList<>();

                    // A new order, or a cached order whose valid time, invalid time or state
                    // changed, counts as an update. Unlike the consumable callback, only the
                    // changed items are passed on.
                    for (BranelinSDKSubscriptionItem item : result) {
                        if (!manager.listCachedSubscriptionPurchasedItems.containsKey(item.getSdkOrderID())) {
                            flag = true;
                            manager.listCachedSubscriptionPurchasedItems.put(item.getSdkOrderID(), item);
                            updatedItems.add(item);
                        } else {
                            BranelinSDKSubscriptionItem subscriptionItem = manager.listCachedSubscriptionPurchasedItems.get(item.getSdkOrderID());
                            if (subscriptionItem != null) {
                                if (subscriptionItem.getValidTime() != item.getValidTime() ||
                                        subscriptionItem.getInvalidTime() != item.getInvalidTime() ||
                                        subscriptionItem.getState() != item.getState()) {
                                    flag = true;
                                    manager.listCachedSubscriptionPurchasedItems.put(item.getSdkOrderID(), item);
                                    updatedItems.add(item);
                                }
                            }
                        }
                    }
                    LogUtil.d("purchase", "已购订阅商品缓存：" + manager.listCachedSubscriptionPurchasedItems + "  flag:" + flag + " update items:"+updatedItems);
                    if (manager.subscriptionItemUpdatedCallback != null) {
                        // 存在新增或变更的订阅商品
                        if (flag) {
                            // 立即返回给CP
                            manager.subscriptionItemUpdatedCallback.subscriptionItemUpdated(updatedItems);

                            BranelinSDKEvents.logSDKInfo("SDK_subscriptionItemUpdatedWillCallback", new HashMap<String, List<String>>() {
                                {
                                    List<String> sdkOrderIDList = new ArrayList<>();
                                    for (BranelinSDKSubscriptionItem item : updatedItems) {
                                        sdkOrderIDList.add(item.getSdkOrderID());
                                    }
                                    put("sdkOrderID", sdkOrderIDList);
                                }
                            }, new BranelinSDKModuleInfo("sdk", "purchase"));
                        }
                    }

                    // Schedules the next cycle unless the consumable callback of this cycle
                    // already did.
                    checkLaunchLoop();
                }

                @Override
                public void failure(BranelinSDKError error) {
                    LogUtil.e("purchase", "轮询中，已购订阅型商品拉取失败" + error.toString());
                    // 暂停轮询，等登录完成后开启轮询
                    if (error.getDomainCode() == 5006) {
                        // Same pause as the consumable failure path; the guard in waitToRecycle
                        // makes the second call a no-op.
                        manager.waitToRecycle();
                    } else {
                        checkLaunchLoop();
                    }
                }
            });
        }
    }

    /**
     * Shown while a payment waits for the catalog and while the native pay runs; dismissed on
     * every result.
     */
    private MaskedPopup maskedPopup;

    // start payment relative.
    private CountDownLatch priceFetchedLatch = new CountDownLatch(1);
    /**
     * Set when the bind-email UI is dismissed. Together with isNeedLogPurchaseEvent, it decides
     * the third argument of sendPurchaseEvent.
     */
    private boolean isCloseFbEmailDialog;
    /**
     * Marks a purchase event that still needs logging. It is set on code 104 or on a payment
     * record, and cleared once one of the logging paths has sent it.
     */
    private boolean isNeedLogPurchaseEvent;
    /**
     * Counts empty-catalog retries inside realStartPay; it is reset to 0 only when the limit is
     * reached.
     */
    private final AtomicInteger curPaymentRetryTimes = new AtomicInteger(0);

    private SDKPurchaseDelegate() {
    }

    /**
     * Creates the instance on the first call; every caller shares it afterwards.
     */
    public static SDKPurchaseDelegate getInstance() {
        if (instance == null) {
            instance = new SDKPurchaseDelegate();
        }
        return instance;
    }

    private static SDKPurchaseDelegate instance;


    /**
     * Stores the context, creates the popup and the looper, hooks login, and may start polling.
     * Later calls return at once, so the first context stays in use.
     */
    public void init(Context context) {

        if (hasInit) {
            return;
        }
        hasInit = true;

        this.context = context;

        // The context must be an Activity here because the popup is built from it.
        maskedPopup = new MaskedPopup((Activity) context, null);
        // Created before the login listener is registered, because the listener may post to the
        // looper.
        looper = new CheckPurchasedLooper(this);

        CommonLoginManager.getInstance().addLoginFinishListener(loginFinishedListener);

        // The login event has already passed in this case, so the listener work runs now.
        if (this.isLoggedIn()) {
            loginFinishedListener.loginFinished();
        }

        // Polling starts here only if a listener was registered before init, since checkLoopStatus
        // returns early unless isClient.
        checkLoopStatus();

        // log: SDK initialized
        BranelinSDKEvents.logSDKInfo("SDK_paymentInit", new BranelinSDKModuleInfo(
                "sdk", "purchase"));
    }

    /**
     * set unconsumed-item update listener.
     *
     * @param characterID
     * @param callback    call back
     */
    public void setUnconsumedItemUpdatedListener(final String characterID,
                                                 BranelinSDKUnconsumedItemUpdatedCallback callback) {
        // A different ID only logs an error; the new ID still replaces the old one.
        this.checkCharacterID(characterID);

        // Once true, the login listener, checkLoopStatus and the interval resets act on polling.
        isClient = true;
        this.unconsumedItemUpdatedCallback = callback;
        // Emptying the cache makes the next poll report all current unconsumed orders as new.
        listCachedUnconsumedPurchasedItems.clear();

        BranelinSDKEvents.logSDKInfo("SDK_setUnconsumedItemUpdatedListener", new HashMap<String, String>() {{
            put("characterID", characterID);
        }}, new BranelinSDKModuleInfo("sdk", "purchase"));
    }

    /**
     * set subscription item update listener.
     *
     * @param characterID
     * @param callback
     */
    public void setSubscriptionItemUpdatedListener(final String characterID,
                                                   BranelinSDKSubscriptionItemUpdatedCallback callback) {
        this.checkCharacterID(characterID);

        isClient = true;
        this.subscriptionItemUpdatedCallback = callback;
        // Emptying the cache makes the next poll report every current subscription as updated.
        listCachedSubscriptionPurchasedItems.clear();

        BranelinSDKEvents.logSDKInfo("SDK_setSubscriptionItemUpdatedListener", new HashMap<String, String>() {{
            put("characterID", characterID);
        }}, new BranelinSDKModuleInfo("sdk", "purchase"));
    }

    /**
     * restore subscription.
     */
    public void restoreSubscription(final RestoreSubscriptionListener listener) {
        // Restore runs only when purchases are not disabled and a user is logged in; otherwise it
        // fails with 10049 whatever the cause.
        if (!SubSDKConfigManager.getInstance().getBooleanConfig("disable_purchase", false, context) && this.isLoggedIn()) {
            String distributor = SubSDKConfigManager.getInstance().getFinalDistributor(context);
            String[] arr = distributor.split("\\d+");
            String prefix = arr.length > 0 ? arr[0] : "";
            // Only the DUAOS prefix is remapped here. Distributors other than the three listed get
            // no manager, and the listener receives no callback.
            if (prefix.equals("DUAOS")) {
                distributor = "GOOGLE_PLAY";
            }

            BasePayManager payManager = null;
            switch (distributor) {
                case "OVERSEA_HUAWEI":
                    payManager = HmsPayManager.getInstance();
                    break;
                case "GOOGLE_PLAY":
                    payManager = GooglePayManager.getInstance();
                    break;
                case "OVERSEA_ONESTORE":
                    payManager = OneStorePayManager.getInstance();
                    break;
                default:
                    break;
            }

            if (payManager != null) {
                payManager.restoreSubscription(context, new BasePayManager.OnPayResultInternalListener() {
                    @Override
                    public void onSuccess(int code, String sdkOrderId) {
                        // Only code 104 counts as restored; the poll interval is reset only when a
                        // listener was given.
                        if (code == 104) {
                            if (listener != null) {
                                listener.restoreSuccess();
                                LogUtil.d("purchase", "订阅恢复成功---重置轮询时间");
                                resetLoopIntervalTime();
                            }
                        }
                    }

                    @Override
                    public void onFail(int code, BranelinSDKError error, String sdkOrderId) {
                        if (listener != null) {
                            listener.restoreFailed(error);
                        }
                    }
                });
            }
        } else {
            if (listener != null) {
                listener.restoreFailed(BranelinSDKError.newBuilder(10049)
                        .setClientMessage("SDKIsNotLoggedIn")
                        .setErrorDomain("SDKErrorDomainSDKClient").build());
            }
        }
    }

    /**
     * Zeroes the three fetch timestamps so the next catalog, purchased and subscription fetch each
     * go to the server; the poll interval is not touched.
     */
    public void resetLoopTime() {
        lastFetchPaymentItemDetailsTime = 0;
        lastFetchAllPurchasedItemsTime = 0;
        lastFetchAllSubscriptionItemsTime = 0;
    }

    /**
     * get the price list.
     * <p>
     * cache: 30 seconds
     *
     * @param itemIDs
     */
    public void fetchPaymentItemDetails(final String[] itemIDs, final BranelinSDKCallback<List<BranelinSDKPaymentItemDetails>> listener) {
        // The timestamp is updated even on a cache hit. Calls at 0 s, 20 s and 40 s with a filled
        // cache therefore keep returning the cache, because each gap is under 30 s.
        long now = System.currentTimeMillis();
        long interval = now - lastFetchPaymentItemDetailsTime;
        lastFetchPaymentItemDetailsTime = now;

        // An empty cache always goes to the server, whatever the interval.
        if (interval < INTERVAL && cachedPaymentItemMap.size() > 0) {
            if (listener != null) {
                // Cached results are filtered by itemIDs and delivered on the main thread.
                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.success(paymentItemFilter(itemIDs));
                    }
                });
            }
            BranelinSDKEvents.logSDKInfo("SDK_paymentItemDetailsFetchFrequently", new BranelinSDKModuleInfo(
                    "sdk", "purchase"));
        } else {
            getPaymentItemFromServer(itemIDs, listener);
        }

        BranelinSDKEvents.logSDKInfo("SDK_fetchPaymentItemDetailsCalled", new BranelinSDKModuleInfo(
                "sdk", "purchase"));
    }

    /**
     * get the ungconsumed purchased items,except consumed items.
     *
     * @param characterID objected user's gaming ID.
     * @param listener    listener.
     */
    public void fetchUnconsumedPurchasedItems(String characterID, BranelinSDKCallback<List<BranelinSDKPurchasedItem>> listener) {
        this.fetchUnconsumedPurchasedItems(characterID, false, listener);
    }

    /**
     * Filters the full purchased list down to consume state 0; forceRefresh is passed through to
     * skip the 30 s cache.
     */
    public void fetchUnconsumedPurchasedItems(String characterID, boolean forceRefresh, final BranelinSDKCallback<List<BranelinSDKPurchasedItem>> listener) {
        if (!this.isLoggedIn()) {
            listener.failure(BranelinSDKError.newBuilder(10049)
                    .setClientMessage("SDKIsNotLoggedIn")
                    .setErrorDomain("SDKErrorDomainSDKClient").build());
            return;
        }

        fetchAllPurchasedItems(characterID, forceRefresh, new BranelinSDKCallback<List<BranelinSDKPurchasedItem>>() {
            @Override
            public void success(List<BranelinSDKPurchasedItem> result) {
                if (listener != null) {
                    List<BranelinSDKPurchasedItem> items = new ArrayList<>();
                    for (BranelinSDKPurchasedItem item : result) {
                        if (item.getConsumeState() == 0) {
                            items.add(item);
                        }
                    }
                    listener.success(items);
                }
            }

            @Override
            public void failure(BranelinSDKError error) {
                if (listener != null) {
                    listener.failure(error);
                }
            }
        });
    }

    /**
     * get all the paid and unpaid item
     *
     * @param characterID
     * @param listener
     */
    public void fetchAllPurchasedItems(String characterID, final BranelinSDKCallback<List<BranelinSDKPurchasedItem>> listener) {
        this.fetchAllPurchasedItems(characterID, false, listener);
    }

    /**
     * get all the paid and unpaid item
     *
     * @param characterID
     * @param forceRefresh pull from server
     * @param listener
     */
    public void fetchAllPurchasedItems(String characterID, boolean forceRefresh, final BranelinSDKCallback<List<BranelinSDKPurchasedItem>> listener) {
        if (!this.isLoggedIn()) {
            listener.failure(BranelinSDKError.newBuilder(10049).setClientMessage("SDKIsNotLoggedIn")
                    .setErrorDomain("SDKErrorDomainSDKClient").build());
            return;
        }

        // The current account supplies the ID when characterID is blank.
        CommonAccount cm = CommonAccountManager.getInstance(null).getCurrentAccount();
        long now = System.currentTimeMillis();
        long interval = now - lastFetchAllPurchasedItemsTime;
        lastFetchAllPurchasedItemsTime = now;

        // Uses a strictly greater comparison, so a call exactly 30,000 ms after the last one still
        // gets the cache; the timestamp moves forward on cache hits too.
        if (forceRefresh || interval > INTERVAL) {
            // A null subscription listener means only the consumable cache is replaced.
            getPurchasedItemsFromServer(StringUtil.isBlank(characterID) ? cm.getGameAccountId() : characterID, listener, null);
        } else {
            LogUtil.d("purchase", "Pull purchased items from the cache");
            if (listener != null) {
                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Hands over the cached list instance itself, which later server responses
                        // clear and refill.
                        listener.success(listCachedPurchasedItems);
                    }
                });
            }

            final String finalCharacterID = characterID;
            BranelinSDKEvents.logSDKInfo("SDK_purchasedItemsReturnCache", new HashMap<String, String>() {
                {
                    put("characterID", finalCharacterID);
                }
            }, new BranelinSDKModuleInfo("sdk", "purchase"));
        }
    }

    /**
     * get all the paid and paying subscription item
     * @param characterID
     * @param listener
     */
    public void fetchAllPurchasedSubscriptionItems(String characterID, final BranelinSDKCallback<List<BranelinSDKSubscriptionItem>> listener) {
        if (!this.isLoggedIn()) {
            listener.failure(BranelinSDKError.newBuilder(10049).setClientMessage("SDKIsNotLoggedIn")
                    .setErrorDomain("SDKErrorDomainSDKClient").build());
            return;
        }

        CommonAccount cm = CommonAccountManager.getInstance(null).getCurrentAccount();

        long now = System.currentTimeMillis();
        long interval = now - lastFetchAllSubscriptionItemsTime;
        lastFetchAllSubscriptionItemsTime = now;

        // There is no force option here, so only the elapsed time picks server or cache.
        if (interval > INTERVAL) {
            // A null consumable listener means only the subscription cache is replaced.
            getPurchasedItemsFromServer(StringUtil.isBlank(characterID) ? cm.getGameAccountId() : characterID, null, listener);
        } else {
            LogUtil.d("purchase", "Pull subscription items from the cache");
            if (listener != null) {
                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.success(listCachedSubscriptionItems);
                    }
                });
            }
            final String finalCharacterID = characterID;
            BranelinSDKEvents.logSDKInfo("SDK_subscriptionItemsReturnCache", new HashMap<String, String>() {
                {
                    put("characterID", finalCharacterID);
                }
            }, new BranelinSDKModuleInfo("sdk", "purchase"));
        }
    }

    public void consumePurchase(final String sdkOrderID) {
        // Consumes with no result listener; used by the login listener to retry unfinished
        // consumes.
        this.consumePurchase(sdkOrderID, null);
    }

    /**
     * consuming purchased consumables or cancelling purchased subscription.
     *
     * @param sdkOrderID Interface gets sdkOrderID of the item.
     * @param listener   listener.
     */
    public void consumePurchase(final String sdkOrderID, final BranelinSDKPaymentManager.OnConsumePurchaseListener listener) {
        // Returns silently when not logged in, without calling the listener.
        if (!this.isLoggedIn()) {
            return;
        }
        // The stored key marks a consume in progress: the poll hides such orders from the
        // callback, and the login listener retries them; it is removed only on success.
        PreferencesUtil.putString(context, sdkOrderID, sdkOrderID);
        new CmdConsumePurchased().consumePurchased(sdkOrderID, new CmdConsumePurchased.CmdConsumePurchasedListener() {

            @Override
            public void onSucceed() {
                BranelinSDKEvents.logSDKInfo("SDK_consumePurchasedSuc", new HashMap<String, String>() {
                    {
                        put("sdkOrderId", sdkOrderID);
                    }
                }, new BranelinSDKModuleInfo("sdk", "purchase"));

                LogUtil.d("purchase", "SDK consumed success");

                PreferencesUtil.removeKey(context, sdkOrderID);

                if (listener != null) {
                    listener.onSuccess(sdkOrderID);
                }
                // Refresh the unconsumed item cache
                getPurchasedItemsFromServer(null, new BranelinSDKCallback<List<BranelinSDKPurchasedItem>>() {
                    @Override
                    public void success(List<BranelinSDKPurchasedItem> result) {
                        LogUtil.d("purchase", "Update unconsumed item cache success");
                        updateUnconsumedPurchasedItemsCache(result);
                    }

                    @Override
                    public void failure(BranelinSDKError error) {

                    }
                }, null);
            }

            @Override
            public void onFail(final BranelinSDKError error) {
                BranelinSDKEvents.logSDKError("SDK_consumePurchasedFail", new HashMap<String, String>() {
                    {
                        put("sdkOrderId", sdkOrderID);
                    }
                }, error, new BranelinSDKModuleInfo("sdk", "purchase"));

                LogUtil.e("purchase", "SDK consumed fail：" + error.toString());
                if (listener != null) {
                    listener.onFailed(error);
                }
            }
        });

        // Logged right after the request is issued, before any result arrives.
        BranelinSDKEvents.logSDKInfo("SDK_willConsumePurchasedItem", new HashMap<String, String>() {
            {
                put("sdkOrderId", sdkOrderID);
            }
        }, new BranelinSDKModuleInfo("sdk", "purchase"));
    }


    /**
     * launch a payment.
     *
     * @param activity Launch purchase card context.
     * @param info     Purchase product information.
     */
    public void startPayment(final Activity activity, final BranelinSDKPaymentInfo info, final InnerSDKPaymentCallback listener) {

        LogUtil.d("purchase", "startPayment:" + info);

        // Checks run in order: disabled purchases fail with 10051, no login fails with 10049, and
        // a blank itemID throws; then characterID and region get defaults.
        if (SubSDKConfigManager.getInstance().getBooleanConfig("disable_purchase", false, context)) {
            if (listener != null) {
                listener.paymentFailed(info, BranelinSDKError.newBuilder(10051)
                        .setClientMessage("SDKNotAllowedPayment")
                        .setErrorDomain("SDKErrorDomainSDKClient").build());
            }
            return;
        }

        if (!this.isLoggedIn()) {
            // This path calls the listener without a null check, so callers must pass one.
            listener.paymentFailed(info, BranelinSDKError.newBuilder(10049)
                    .setClientMessage("SDKIsNotLoggedIn")
                    .setErrorDomain("SDKErrorDomainSDKClient").build());
            return;
        }

        if (StringUtil.isBlank(info.getItemID())) {
            throw new IllegalArgumentException("BranelinSDKPaymentInfo.itemID must be set");
        }

        if (StringUtil.isBlank(info.getCharacterID())) {
            info.setCharacterID(CommonAccountManager.getInstance(null).getCurrentAccount().getGameAccountId());
        }

        // The default region is the device locale's country, taken from the first entry of the
        // locale list on API 24 and later.
        if (StringUtil.isBlank(info.getRegion())) {
            Locale locale;
            if (Build.VERSION.SDK_INT >= 24) {
                locale = context.getResources().getConfiguration().getLocales().get(0);
            } else {
                locale = context.getResources().getConfiguration().locale;
            }

            String country = locale.getCountry();
            info.setRegion(country);
        }
        LogUtil.d("purchase", "start payment info:" + info);

        // realStartPay dismisses the popup on each of its exits; the retry path shows it again
        // when it re-enters startPayment.
        maskedPopup.show();

        // Resets both purchase-event flags so each payment starts with nothing pending.
        isNeedLogPurchaseEvent = false;
        isCloseFbEmailDialog = false;
        realStartPay(activity, info, listener);
    }

    /**
     * Runs on a background thread so it can block on priceFetchedLatch until a catalog fetch
     * finishes; both success and failure count the latch down.
     */
    private void realStartPay(final Activity activity, final BranelinSDKPaymentInfo paymentInfo, final InnerSDKPaymentCallback listener) {
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    priceFetchedLatch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // already retried 2 times and still no price list, return
                if (MAX_PAYMENT_RETRY_TIMES <= curPaymentRetryTimes.get()) {
                    LogUtil.e("purchase", "start payment retry times failed");
                    curPaymentRetryTimes.set(0);
                    maskedPopup.dismiss();
                    listener.paymentFailed(paymentInfo, BranelinSDKError.newBuilder(10051)
                            .setErrorDomain("SDKErrorDomainSDKClient")
                            .setClientMessage("The product list cannot be fetched").build());
                    return;
                }

                if (cachedPaymentItemMap.size() == 0) {
                    LogUtil.e("purchase", "cachedPaymentItem is null, retry...");
                    // A fresh latch comes before the refetch so the retried call waits for the new
                    // response; startPayment is then re-entered from this background thread and
                    // repeats all its checks.
                    priceFetchedLatch = new CountDownLatch(1);
                    fetchPaymentItemDetails(null, null);
                    curPaymentRetryTimes.incrementAndGet();
                    startPayment(activity, paymentInfo, listener);
                    return;
                }

                // check itemId is legal or not
                if (!cachedPaymentItemMap.containsKey(paymentInfo.getItemID())) {
                    maskedPopup.dismiss();
                    listener.paymentFailed(paymentInfo, BranelinSDKError.newBuilder(10051)
                            .setClientMessage("item id illegal!")
                            .setErrorDomain("SDKErrorDomainSDKClient").build());
                    return;
                }

                BranelinSDKPaymentItemDetails itemDetails = cachedPaymentItemMap.get(paymentInfo.getItemID());
                if (itemDetails != null) {
                    // Catalog price and currency overwrite whatever the caller set.
                    paymentInfo.setPrice(String.valueOf(itemDetails.getPrice()));
                    paymentInfo.setCurrency(itemDetails.getCurrency());
                }

                maskedPopup.dismiss();

                final BranelinSDKPaymentItemDetails selectedItemDetails = cachedPaymentItemMap.get(paymentInfo.getItemID());
                // When the core region contains "jp" and this is not a CN game, the recharge-limit
                // popup comes first; SDK_startPaymentCalled is logged only on this branch.
                if (BranelinSDKCore.getInstance().getRegion().toLowerCase().contains("jp") && !AppUtils.isCNGame(activity)) {
                    PopupManager.getInstance().showJPRechargeLimitPopup(activity, new BasePopup.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            String key = BranelinSDKAccessToken.currentAccessToken().getUid() + "_isShowJPRechargeLimitPopup";
                            // If the stored flag for this user is absent after dismissal, the flow
                            // ends with no callback.
                            if (!PreferencesUtil.containsKey(GlobalContextHolder.get(), key)) {
                                return;
                            }
                            // A price the limit rule rejects shows the reminder popup instead of
                            // the payment list.
                            if (RechargeLimitManager.getJPRechargeLimitRule().checkLimitRule(selectedItemDetails.getPrice())) {
                                launchPaymentUI(activity, selectedItemDetails, paymentInfo, listener);
                            } else {
                                PopupManager.getInstance().showRechargeLimitReminderPopup(activity);
                            }
                        }
                    });

                    BranelinSDKEvents.logSDKInfo("SDK_startPaymentCalled", new HashMap<String, String>() {{
                        put("itemID", paymentInfo.getItemID());
                        put("cpOrderId", paymentInfo.getCpOrderID());
                        put("price", paymentInfo.getPrice());
                        put("currency", paymentInfo.getCurrency());
                        put("characterName", paymentInfo.getCharacterName());
                        put("characterID", paymentInfo.getCharacterID());
                        put("serverName", paymentInfo.getServerName());
                        put("serverID", paymentInfo.getServerID());
                    }}, new BranelinSDKModuleInfo("sdk", "purchase"));

                } else {
                    launchPaymentUI(activity, selectedItemDetails, paymentInfo, listener);
                }
            }
        });
    }


    /**
     * Logs when a different ID arrives, but always stores the new one.
     */
    private void checkCharacterID(final String characterID) {
        if (this.characterID != null && !this.characterID.equals(characterID)) {
            LogUtil.e("purchase", "characterID in SubscriptionItemUpdatedListener and UnconsumedItemUpdatedListener are not the same");
        }
        this.characterID = characterID;
    }

    /**
     * Login is judged only by whether an account is current.
     */
    public boolean isLoggedIn() {
        return CommonAccountManager.getInstance(null).getCurrentAccount() != null;
    }

    /**
     * Returns early if already waiting. Otherwise destroy removes the listener and clears both
     * handlers, and the listener is then re-added so the next login resumes polling.
     */
    public void waitToRecycle() {
        if (waitingLoop) return;

        this.destroy();
        waitingLoop = true;
        CommonLoginManager.getInstance().addLoginFinishListener(loginFinishedListener);
    }

    /**
     * Clears pending polls, resets the interval to 1 s, then polls at once if logged in or marks
     * waitingLoop to resume after login.
     */
    private void checkLoopStatus() {

        if (!isClient) return;

        if (looper != null) looper.removeCallbacksAndMessages(null);

        // reset loop interval time to default(1s)
        loopIntervalTime = 1000;

        if (this.isLoggedIn()) {
            LogUtil.d("purchase", "The SDK is logged in, query polling is turned on, and it is queried immediately.");
            if (StringUtil.isBlank(characterID)) {
                CommonAccount cm = CommonAccountManager.getInstance(null).getCurrentAccount();
                characterID = cm.getGameAccountId();
            }

            looper.sendEmptyMessage(0);
        } else {
            LogUtil.d("purchase", "The SDK is not logged in, waiting for login to open query polling");
            waitingLoop = true;
        }
    }

    /**
     * update query interval time.
     */
    private void updateLoopIntervalTime() {
        // In normal mode the interval grows by 15 s per successful cycle and is capped at 180 s: 1
        // s, 16 s, 31 s, and so on, until 181 s is clamped to 180 s. In frequent mode it is fixed
        // at 3 s.
        if (isFrequentlyLoop) {// 频繁get状态,轮询时间为3s
            LogUtil.d("purchase", "轮询时间3秒");
            loopIntervalTime = 3 * 1000;
        } else {
            LogUtil.d("purchase", "轮询时间增加15秒");
            loopIntervalTime += 1000 * 15;
            if (loopIntervalTime > 1000 * 180) loopIntervalTime = 1000 * 180;
        }

    }

    /**
     * reset query interval time.
     */
    public void resetLoopIntervalTime() {
        loopIntervalTime = 1000;
        if (isClient) {
            looper.removeCallbacksAndMessages(null);
            looper.sendEmptyMessageDelayed(0, loopIntervalTime);
        }
    }

    /**
     * Polls immediately with delay 0, then uses 3 s intervals for one minute. Afterwards growth
     * resumes from the current value, so 3 s becomes 18 s.
     */
    public void startFrequentlyLoop() {
        if (isClient) {// frequent polling for one minute
            isFrequentlyLoop = true;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LogUtil.d("purchase", "1分钟频繁轮询时间到，恢复正常15秒增值轮询");
                    isFrequentlyLoop = false;
                }
            }, 1000 * 60);
            loopIntervalTime = 0;
            looper.removeCallbacksAndMessages(null);
            looper.sendEmptyMessageDelayed(0, loopIntervalTime);
        }
    }


    /**
     * Update cached Unconsumed Purchased Items(not handling).
     *
     * @param items
     */
    private void updateUnconsumedPurchasedItemsCache(List<BranelinSDKPurchasedItem> items) {
        // Rebuilds the whole map from the given list, keeping only consume state 0; a null list
        // leaves the cache unchanged.
        if (items == null) return;

        listCachedUnconsumedPurchasedItems.clear();
        for (BranelinSDKPurchasedItem item : items) {
            if (item.getConsumeState() == 0) {
                listCachedUnconsumedPurchasedItems.put(item.getSdkOrderID(), item);
            }
        }
    }

    /**
     * get item's displayName
     *
     * @param itemID
     * @return String
     */
    public String getItemDisplayName(String itemID) {
        BranelinSDKPaymentItemDetails paymentItemDetails = cachedPaymentItemMap.get(itemID);
        // Returns the literal text "null" when the item is not in the catalog.
        return paymentItemDetails != null ? paymentItemDetails.getDisplayName() : "null";
    }

    /**
     * Clears pending mHandler tasks, including earlier rechecks and the frequent-poll timeout,
     * then starts frequent polling. It also asks for the bind-email UI and checks payment records
     * repeatedly.
     */
    public void webPayFinish(final Activity activity, final Map<String, Object> params) {
        mHandler.removeCallbacksAndMessages(null);
        startFrequentlyLoop();
        //透明界面处理监听回调
        EventBus.getDefault().post(new SDKEventBusMsgInfo(SubSDKEventBusMsgType.SHOW_PAY_BIND_FACEBOOK_EMAIL_UI, new SDKEventBusActivity(activity, new SDKUIDismissListener() {
            @Override
            public void onDismiss(String result) {
                processFbBindEmailUIDismiss(result, params, activity);
            }
        })));

        // A one-element array lets the anonymous runnable keep a counter.
        final int[] index = {0};
        //立即查补单，之后每30s查一次，共5次
        Runnable reCheckRecord = new Runnable() {
            @Override
            public void run() {
                index[0]++;
                checkPaymentRecord();
                // The counter runs from 1 to 5, so checks happen at 0, 30, 60, 90 and 120 s, five
                // in total.
                if (index[0] < 5) {
                    mHandler.postDelayed(this, 30000);
                }
            }
        };
        mHandler.post(reCheckRecord);
    }

    /**
     * launch get payment list UI.
     *
     * @param activity
     * @param paymentInfo
     * @param callback
     */
    private void launchPaymentUI(final Activity activity, final BranelinSDKPaymentItemDetails selectedItemDetails,
                                 final BranelinSDKPaymentInfo paymentInfo, final InnerSDKPaymentCallback callback) {

        // A failed list fetch and a cancel both end as paymentFailed; onItemClick carries on with
        // the chosen method.
        PaymentListManager.getInstance().showPaymentListUI(activity, selectedItemDetails, paymentInfo, new PaymentListManager.PaymentListAction() {
            @Override
            public void getPaymentList(boolean success, BranelinSDKError error) {

                if (success) {
                    LogUtil.d("purchase", "Get payment list success");
                } else {
                    if (callback != null) {
                        callback.paymentFailed(paymentInfo, error);
                    }
                }
            }

            @Override
            public void onItemClick(String orderID, BranelinSDKPaymentMethods itemDetails) {
                BranelinPayInfo paymentInfo1 = null;

                String itemId = itemDetails.getStoreItemId();

                // A non-blank store item ID from the chosen method replaces the catalog item ID.
                paymentInfo1 = new BranelinPayInfo(
                        StringUtil.isBlank(itemId) ? paymentInfo.getItemID() : itemId,
                        orderID, itemDetails.getPayload(), String.valueOf(itemDetails.getPrice()),
                        itemDetails.getCurrency(), paymentInfo.getRegion(), itemDetails.getWebViewMode(), itemDetails.getType());

                LogUtil.d("purchase", "start payment onItemClick---" + paymentInfo1);

                BasePayManager payManager = null;

                // need to check payment manager here
                LogUtil.d("purchase", "当前选择的支付类型:" + itemDetails.getType());
                // Kept for getPayType and passed to launchPaymentNative as the payment method.
                mPayType = itemDetails.getType();
                switch (itemDetails.getType()) {
                    // google pay manager
                    case "GOOGLE_PLAY_STORE":
                        LogUtil.d("purchase", "Check google pay");
                        payManager = GooglePayManager.getInstance();
                        break;
                    case "ALI_PAY":
                        LogUtil.d("purchase", "Check ali pay");
                        payManager = AliPayManager.getInstance();
                        break;
                    case "WECHAT_PAY":
                        LogUtil.d("purchase", "Check wechat pay");
                        payManager = WeChatPayManager.getInstance();
                        break;

                    case "CITECU_H5_PAY":
                    case "WEB_WECHAT_PAY":
                    case "WEB_ALI_PAY":
                        LogUtil.d("purchase", "Check chn h5 pay");
                        payManager = ChnH5PayManager.getInstance();
                        break;
                    case "ONE_STORE":
                        payManager = OneStorePayManager.getInstance();
                        break;
                    case "HUAWEI_IAP":
                        if (AppUtils.isMarketGroupChannel()) {
                            payManager = MarketGroupPayManager.getInstance();
                        } else {
                            payManager = HmsPayManager.getInstance();
                        }

                        break;
                    case "OPPO_PAY":
                        LogUtil.d("purchase", "Check oppo pay");
                        payManager = OppoPayManager.getInstance();
                        break;
                    case "VIVO_PAY":
                        LogUtil.d("purchase", "Check vivo pay");
                        payManager = VivoPayManager.getInstance();
                        break;
                    case "MYKET_PAY":
                        payManager = MyketPayManager.getInstance();
                        break;
                    case "MOCK_PAY":
                        payManager = MockPayManager.getInstance();
                        break;
                    case "EPOINT_PAY":
                        payManager = EpointPayManager.getInstance();
                        break;
                    case "JF_PAY":
                        payManager = JFSDKPayManager.getInstance();
                        break;
                    case "LD_PAY":
                        payManager = LDSDKPayManager.getInstance();
                        break;
                    case "CATAPPULT_SDK_PAY": {
                        payManager = CataPPlutManager.getInstance();
                        break;
                    }
                    case "QIANGUO": {
                        payManager = QianGuoPayment.getInstance();
                        break;
                    }

                    case "NUTAKU_PAY":
                        payManager = NutakuPayManager.getInstance();
                        break;

                    case "SAMSUNG_GALAXY_IAP":
                        payManager = SamsungPayManager.getInstance();
                        break;
                    case "QOOAPP": {
                        payManager = QooAppPayManager.getInstance();
                        break;
                    }
                    case "BAZAAR_PAY": {
                        payManager = BazzarPayManager.getInstance(context);
                        break;
                    }
                    // Unknown method types fall back to the CN H5 manager for CN games and to the
                    // web manager otherwise.
                    default:
                        if (AppUtils.isCNGame(context)) {
                            payManager = ChnH5PayManager.getInstance();
                        } else {
                            payManager = WebPayManager.getInstance();
                        }
                        break;
                }

                // Every branch above assigns a manager, so this is reached only if a getInstance
                // returns null.
                if (payManager == null) {
                    callback.paymentFailed(paymentInfo,
                            BranelinSDKError.newBuilder(10076)
                                    .setErrorDomain("SDKErrorDomainSDKClient")
                                    .setDomainMessage(String.format("sdk does not support %s payment method", itemDetails.getType()))
                                    .build());
                    return;
                }

                launchPaymentNative(activity, payManager, mPayType, paymentInfo1, paymentInfo, callback, selectedItemDetails);

                Map<String, Object> mapFirePay = new HashMap<>();
                // Catalog type "1" is labelled consume and anything else subs; value is fixed at 0
                // here, while the later purchase event uses the USD price.
                mapFirePay.put("content_type", selectedItemDetails.getType().equals("1") ? "consume" : "subs");
                mapFirePay.put("content_id", StringUtil.isBlank(selectedItemDetails.getItemID()) ? "00" : selectedItemDetails.getItemID());
                mapFirePay.put("content", selectedItemDetails.getDisplayName());
                mapFirePay.put("currency", "USD");
                mapFirePay.put("quantity", 1);
                mapFirePay.put("price", selectedItemDetails.getUsd());
                mapFirePay.put("value", 0d);
                mapFirePay.put("order_id", orderID);
                // Ad data is attached only when the parsed object has at least one key.
                JSONObject advDataJson = HMHelper.getInstance().getAdvDataJson(HMHelper.getInstance().hmAdvDataRead());
                if (advDataJson.length() > 0) {
                    mapFirePay.put("advData", advDataJson);
                }
                BranelinSDKEvents.logCustomEvent("addToPayment", mapFirePay);
            }

            @Override
            public void onCancel(BranelinSDKError error) {
                if (callback != null) {
                    callback.paymentFailed(paymentInfo, error);
                }
            }
        });

    }

    /**
     * Filter the price list according to the itemIDs(If setting doesn't transfer).
     *
     * @param itemIDs
     * @return the localized price list.
     */
    private List<BranelinSDKPaymentItemDetails> paymentItemFilter(String[] itemIDs) {

        // A null itemIDs returns every cached item. Unknown IDs are skipped and repeated IDs
        // repeat: ["a","x","a"] with only "a" cached gives [a, a].
        if (itemIDs != null) {
            List<BranelinSDKPaymentItemDetails> list = new ArrayList<>();

            for (String key : itemIDs) {
                BranelinSDKPaymentItemDetails item = cachedPaymentItemMap.get(key);
                if (item != null) {
                    list.add(item);
                }
            }
            return list;
        } else {
            return new ArrayList<>(cachedPaymentItemMap.values());
        }
    }

    /**
     * get the price list from the server.
     *
     * @param listener Get product list listener.
     */
    private void getPaymentItemFromServer(final String[] itemIDs, final BranelinSDKCallback<List<BranelinSDKPaymentItemDetails>> listener) {

        LogUtil.d("purchase", "Pull the price list from the server");
        new CmdPurchaseGetCatalog().getCatalog(new CmdPurchaseGetCatalog.CmdGetCatalogListener() {
            @Override
            public void onSucceed(List<BranelinSDKPaymentItemDetails> list) {
                LogUtil.i("purchase", "Get the price list success：" + list);
                BranelinSDKEvents.logSDKInfo("SDK_getCatalogSuc", new BranelinSDKModuleInfo(
                        "sdk", "purchase"));
                // The map is cleared and refilled under a lock on BranelinSDKPaymentManager.class;
                // for duplicate item IDs the last one wins.
                synchronized (BranelinSDKPaymentManager.class) {

                    cachedPaymentItemMap.clear();

                    for (BranelinSDKPaymentItemDetails item : list) {
                        cachedPaymentItemMap.put(item.getItemID(), item);
                    }

                    // Counted down after the refill, so a waiting realStartPay sees the full map.
                    priceFetchedLatch.countDown();

                    if (listener != null) {
                        ThreadUtil.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.success(paymentItemFilter(itemIDs));
                            }
                        });
                    }
                }
            }

            @Override
            public void onFail(final BranelinSDKError error) {
                LogUtil.e("purchase", "Get the price list failed:" + error);
                BranelinSDKEvents.logSDKError("SDK_getCatalogFail", new HashMap<String, String[]>() {{
                    put("itemIDs", itemIDs);
                }}, error, new BranelinSDKModuleInfo("sdk", "purchase"));
                // Failure also releases the latch, so a waiting payment continues, finds an empty
                // cache and retries.
                priceFetchedLatch.countDown();

                if (listener != null) {
                    ThreadUtil.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.failure(error);
                        }
                    });
                }
            }
        });
    }

    /**
     * get the paiding veribal and non-veribal goods from the server.
     *
     * @param listener get the list monitor of non-veribal goods and SDK object.
     */
    private void getPurchasedItemsFromServer(final String tempCharacterID, final BranelinSDKCallback<List<BranelinSDKPurchasedItem>> listener, final BranelinSDKCallback<List<BranelinSDKSubscriptionItem>> listener2) {

        LogUtil.d("purchase", "Pull purchased items from the server");

        // A blank ID falls back to the delegate's characterID.
        new CmdGetPurchasedItems().getPurchasedItems(StringUtil.isBlank(tempCharacterID) ? characterID : tempCharacterID, new CmdGetPurchasedItems.CmdGetPurchasedItemsListener() {
            @Override
            public void onConsumableSuc(final List<BranelinSDKPurchasedItem> listBranelinSDKPurchasedItem) {
                BranelinSDKEvents.logSDKInfo("SDK_getPurchasedItems_onConsumableSuc", new BranelinSDKModuleInfo(
                        "sdk", "purchase"));
                // The cache is replaced only when this listener exists, so a consumable-only fetch
                // leaves the subscription cache alone, and the reverse holds too.
                if (listener != null) {
                    ThreadUtil.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            listCachedPurchasedItems.clear();
                            listCachedPurchasedItems.addAll(listBranelinSDKPurchasedItem);
                            listener.success(listBranelinSDKPurchasedItem);
                        }
                    });
                }
            }

            @Override
            public void onSubscriptionSuc(final List<BranelinSDKSubscriptionItem> listBranelinSDKSubscriptionItem) {
                BranelinSDKEvents.logSDKInfo("SDK_getPurchasedItems_onSubscriptionSuc", new BranelinSDKModuleInfo(
                        "sdk", "purchase"));
                if (listener2 != null) {
                    ThreadUtil.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            listCachedSubscriptionItems.clear();
                            listCachedSubscriptionItems.addAll(listBranelinSDKSubscriptionItem);
                            listener2.success(listBranelinSDKSubscriptionItem);
                        }
                    });
                }
            }

            @Override
            public void onFail(final BranelinSDKError error) {
                BranelinSDKEvents.logSDKError("SDK_getPurchasedItemsFail", new HashMap<String, String>() {{
                    put("characterID", StringUtil.isBlank(tempCharacterID) ? characterID : tempCharacterID);
                }}, error, new BranelinSDKModuleInfo("sdk", "purchase"));

                // One failure is delivered to both listeners on the main thread.
                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.failure(error);
                        }
                        if (listener2 != null) {
                            listener2.failure(error);
                        }
                    }
                });
            }
        });
    }


    private void launchPaymentNative(final Activity activity, BasePayManager payManager, final String mPayType,
                                     BranelinPayInfo paymentInfo,
                                     final BranelinSDKPaymentInfo sdkPaymentInfo,
                                     final InnerSDKPaymentCallback listener, final BranelinSDKPaymentItemDetails selectedItemDetails
    ) {

        // The order ID from the selected payment method goes into the events as order_id.
        String cpOrderID = paymentInfo.getSdkOrderId();

        // Catalog type "1" means consumable; everything else is handled as a subscription.
        final boolean isConsumable = selectedItemDetails.getType().equals("1");

        final Map<String, Object> map2Firebase = new HashMap<>();
        map2Firebase.put("content_type", isConsumable ? "consume" : "subs");
        map2Firebase.put("content_id", StringUtil.isBlank(selectedItemDetails.getItemID()) ? "00" : selectedItemDetails.getItemID());
        map2Firebase.put("content", selectedItemDetails.getDisplayName());
        map2Firebase.put("currency", "USD");
        map2Firebase.put("quantity", 1);
        map2Firebase.put("price", selectedItemDetails.getUsd());
        map2Firebase.put("order_id", cpOrderID);
        map2Firebase.put("value", selectedItemDetails.getUsd());
        map2Firebase.put("paymentMethod", mPayType);
        // Ad data is added to the purchase event map only when it is non-empty.
        JSONObject advDataJson = HMHelper.getInstance().getAdvDataJson(HMHelper.getInstance().hmAdvDataRead());
        if (advDataJson.length() > 0) {
            map2Firebase.put("advData", advDataJson);
        }

        payManager.setSDKPaymentInfo(sdkPaymentInfo);

        // While another payment is in flight, this returns without any callback.
        if (isPaying) return;

        isPaying = true;

        maskedPopup.show();
        payManager.startPay(context, paymentInfo, isConsumable, new BasePayManager.OnPayResultInternalListener() {

            @Override
            public void onSuccess(int code, final String sdkOrderId) {
                isPaying = false;
                maskedPopup.dismiss();
                // Success codes 104, 107, 106 and 110 each have handling; any other code only
                // clears isPaying and the popup.
                switch (code) {
                    // 支付成功
                    case 104: {
                        // On 104, paymentProcessing is reported only for MOCK_PAY or a CN game.
                        if (mPayType.equals("MOCK_PAY") || AppUtils.isCNGame(context)) {
                            if (listener != null) {
                                ThreadUtil.runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.paymentProcessing(sdkPaymentInfo, sdkOrderId);
                                    }
                                });
                            }
                        }
                        // Marks the purchase event as pending; sendPurchaseEvent logs it with the
                        // flag only if the bind-email UI is already closed.
                        isNeedLogPurchaseEvent = true;
                        sendPurchaseEvent(map2Firebase);
                        //首次支付标记
                        String key = BranelinSDKAccessToken.currentAccessToken().getUid();
                        if (!PreferencesUtil.getBoolean(GlobalContextHolder.get(), key)) {
                            BranelinSDKEvents.logCustomEvent("first_pay", map2Firebase);
                        }
                        PreferencesUtil.putBoolean(GlobalContextHolder.get(), key, true);

                        LogUtil.d("purchase", "CP调用支付接口，并且SDK成功调用服务器验证票据接口后将重置间隔时间为1s，且重新加长");
                        resetLoopIntervalTime();
                    }
                    break;
                    case 107: {
                        if (listener != null) {
                            ThreadUtil.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    listener.paymentProcessing(sdkPaymentInfo, sdkOrderId);
                                }
                            });
                        }
                        // For this distributor, webPayFinish runs at once, without the confirm
                        // popup.
                        if ("CATAPPULT".equalsIgnoreCase(SDKConfigManager.getInstance().getFinalDistributor(activity))) {
                            webPayFinish(activity, map2Firebase);
                            break;
                        }

                        // Both buttons run webPayFinish; they differ only in the event they log.
                        final PaymentConfirmPopup popup = new PaymentConfirmPopup(activity, new PaymentConfirmPopup.OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                BranelinSDKEvents.logCustomEvent("confirm_payments_yes", null);
                                webPayFinish(activity, map2Firebase);
                            }

                            @Override
                            public void onDismiss() {
                                BranelinSDKEvents.logCustomEvent("confirm_payments_no", null);
                                LogUtil.d("purchase", "网页支付遇到问题，重新支付");
                                webPayFinish(activity, map2Firebase);
                            }
                        });
                        popup.show();
                        BranelinSDKEvents.logCustomEvent("confirm_payments_view", null);
                    }
                    break;
                    case 106: {
                        if (listener != null) {
                            ThreadUtil.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    listener.paymentProcessing(sdkPaymentInfo, sdkOrderId);

                                    //透明界面处理监听回调
                                    EventBus.getDefault().post(new SDKEventBusMsgInfo(SubSDKEventBusMsgType.SHOW_PAY_BIND_FACEBOOK_EMAIL_UI, new SDKEventBusActivity(activity, new SDKUIDismissListener() {
                                        @Override
                                        public void onDismiss(String result) {
                                            processFbBindEmailUIDismiss(result, map2Firebase, activity);
                                        }
                                    })));
                                }
                            });
                        }

                        // Only the market group channel restarts polling at 1 s on this code.
                        if (AppUtils.isMarketGroupChannel()) {
                            resetLoopIntervalTime();
                        }
                    }
                    break;
                    case 110: {
                        String key = BranelinSDKAccessToken.currentAccessToken().getUid() + "_jp_rechargeLimitStartDate";
                        // 记录首次充值时间
                        if (!PreferencesUtil.containsKey(GlobalContextHolder.get(), key)) {
                            PreferencesUtil.putLong(context, key, System.currentTimeMillis());
                        }

                        key = BranelinSDKAccessToken.currentAccessToken().getUid() + "_jp_rechargeLimitAmounts";

                        long rechargeLimitAmounts = PreferencesUtil.getLong(GlobalContextHolder.get(), key, 0);
                        // Adds this item's price to the stored total: 500 already stored plus a
                        // price of 300 gives 800.
                        rechargeLimitAmounts += selectedItemDetails.getPrice();
                        PreferencesUtil.putLong(GlobalContextHolder.get(), key, rechargeLimitAmounts);
                    }
                    break;

                }
            }

            @Override
            public void onFail(int code, BranelinSDKError error, final String sdkOrderId) {
                isPaying = false;
                maskedPopup.dismiss();
                // 支付中间状态
                switch (code) {
                    // These codes count as still in progress and are reported as paymentProcessing
                    // rather than failure.
                    case 2:
                    case 102:
                    case 103:
                        if (listener != null) {
                            ThreadUtil.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    listener.paymentProcessing(sdkPaymentInfo, sdkOrderId);
                                }
                            });
                        }
                        break;

                    default:
                        if (listener != null) {
                            ThreadUtil.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    listener.paymentFailed(sdkPaymentInfo, error);
                                }
                            });
                        }
                }
            }
        });
    }

    public void destroy() {
        // Stops login hooks, pending polls and mHandler tasks; hasInit and the caches are left
        // untouched.
        CommonLoginManager.getInstance().removeLoginFinishListener(loginFinishedListener);
        if (looper != null) looper.removeCallbacksAndMessages(null);
        mHandler.removeCallbacksAndMessages(null);
    }

    private void checkPaymentRecord() {
        // Each returned record becomes a purchase event and may set the first-pay flag.
        new CmdPaymentRecord().getList(new CmdPaymentRecord.PaymentParamsListener() {
            @Override
            public void onSucceed(List<BranelinSDKPaymentItemDetails> skus) {
                for (BranelinSDKPaymentItemDetails resultBean : skus) {
                    LogUtil.i("PaymentRecord ========");
                    Map<String, Object> map2Firebase = new HashMap<>();
                    map2Firebase.put("content_type", (Integer.parseInt(resultBean.getType()) == 1) ? "consume" : "subs");
                    map2Firebase.put("content_id", resultBean.getItemID());
                    map2Firebase.put("content", resultBean.getDisplayName());
                    map2Firebase.put("currency", "USD");
                    map2Firebase.put("quantity", resultBean.getQuantity());
                    map2Firebase.put("price", resultBean.getUsd());
                    map2Firebase.put("order_id", String.valueOf(resultBean.getOrderId()));
                    map2Firebase.put("value", resultBean.getUsd());
                    map2Firebase.put("paymentMethod", resultBean.getPaymentMethod());
                    JSONObject advDataJson = HMHelper.getInstance().getAdvDataJson(HMHelper.getInstance().hmAdvDataRead());
                    if (advDataJson.length() > 0) {
                        map2Firebase.put("advData", advDataJson);
                    }
                    isNeedLogPurchaseEvent = true;
                    sendPurchaseEvent(map2Firebase);
                    // 首次支付标记
                    String key = BranelinSDKAccessToken.currentAccessToken().getUid();
                    if (!PreferencesUtil.getBoolean(GlobalContextHolder.get(), key)) {
                        // Here first_pay is logged without parameters, unlike the 104 path.
                        BranelinSDKEvents.logCustomEvent("first_pay", null);
                        PreferencesUtil.putBoolean(GlobalContextHolder.get(), key, true);
                    }
                }
            }

            @Override
            public void onFail(BranelinSDKError error) {
                // 无操作
            }
        });
    }


    /**
     * @return the cached price list
     */
    public Map<String, BranelinSDKPaymentItemDetails> getCachedPaymentItemMap() {
        return cachedPaymentItemMap;
    }

    private String mPayType;

    public String getPayType() {
        // Returns "Unknow" before any payment method has been chosen.
        return mPayType == null ? "Unknow" : mPayType;
    }


    //发送Purchase事件
    private void sendPurchaseEvent(Map<String, Object> map2Firebase) {
        // The third argument is true only when a purchase is pending and the bind-email UI has
        // closed; in that case the pending mark is cleared.
        BranelinSDKEvents.logCustomEvent("purchase", map2Firebase, isNeedLogPurchaseEvent && isCloseFbEmailDialog);
        if (isNeedLogPurchaseEvent && isCloseFbEmailDialog) {
            isNeedLogPurchaseEvent = false;
        }
    }

    /**
     * Marks the UI closed and shows the guide popup. "cancel" logs the pending purchase now,
     * "success" logs it after the info upload completes, and any other result logs nothing.
     */
    private void processFbBindEmailUIDismiss(String result, final Map<String, Object> params, final Activity activity) {
        //透明界面处理监听回调
        isCloseFbEmailDialog = true;
        PaymentGuideManager.getInstance().showPaymentFinishGuidePopup(activity);
        if ("cancel".equals(result)) {
            if (isNeedLogPurchaseEvent) {
                HMHelper.getInstance().logHm(GlobalContextHolder.get(), "purchase", params);
                isNeedLogPurchaseEvent = false;
            }
        } else if ("success".equals(result)) {
            BranelinSDKLoginManager.getInstance().sendOnlyUpdateHmInfo(new HMHelper.OnUploadListener() {
                @Override
                public void onComplete() {
                    if (isNeedLogPurchaseEvent) {
                        HMHelper.getInstance().logHm(GlobalContextHolder.get(), "purchase", params);
                        isNeedLogPurchaseEvent = false;
                    }
                }
            });
        }
    }


}
