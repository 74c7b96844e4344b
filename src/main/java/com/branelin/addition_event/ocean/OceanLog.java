/*
 * Reports registration, purchase and ad events to the ByteDance AppLog and game-report SDKs, and
 * rechecks payments against a backend. init runs once: it builds an AddLogConfig and asks the
 * system-config endpoint, up to three times, for an encrypted JSON that sets isInitOceanSDK and
 * isAutoReportPay. Only when that init flag is true does it start AppLog and BDConvert on the main
 * thread. Payment ids queued through checkPurchaseEvent or checkReportPayEvent go into
 * mPaymentIdList, which callers and a background worker share under the list's own lock. A
 * main-looper Handler fires the worker after growing delays; the worker asks the dry-run pay
 * endpoint about each id, may report a purchase, removes the id and reschedules while ids remain.
 */
package com.branelin.addition_event.ocean;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.bytedance.ads.convert.BDConvert;
import com.bytedance.applog.AppLog;
import com.bytedance.applog.InitConfig;
import com.bytedance.applog.game.GameReportHelper;
import com.bytedance.applog.game.WhalerGameHelper;
import com.valderia.core.ModuleAnalysis;
import com.valderia.core.config.GlobalContextHolder;
import com.valderia.core.config.SDKConfigManager;
import com.valderia.core.network.CoreUrlManager;
import com.valderia.core.network.HeaderManager;
import com.valderia.core.network.SDKServerResponse;
import com.valderia.core.network.routers.PayEventRequest;
import com.valderia.core.network.routers.SystemConfigRequest;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.app.AppUtils;
import com.valderia.core.utils.app.PackageUtil;
import com.valderia.core.utils.app.ThreadUtil;
import com.valderia.core.utils.device.Puid;
import com.valderia.core.utils.encrypt.AESUtil;
import com.valderia.core.utils.io.PreferencesUtil;
import com.valderia.core.utils.text.StringUtil;
import com.branelin.addition_event.AddLogConfig;
import com.branelin.addition_event.IPredefinedEvent;
import com.branelin.addition_event.MarketManager;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desc : 头条日志数据上传
 *
 */
public class OceanLog implements IPredefinedEvent {
    private static final String TAG = "OceanLog";

    /**
     * Set on the first init call and never cleared, so every later call returns at once.
     */
    private boolean hasInit;
    private static volatile OceanLog instance;

    /**
     * Lazily creates the one shared instance; the second null check inside the lock keeps two
     * racing first callers from each constructing one.
     */
    public static OceanLog getInstance() {
        if (instance == null) {
            synchronized (OceanLog.class) {
                if (instance == null) {
                    instance = new OceanLog();
                }
            }
        }
        return instance;
    }
    /**
     * The only message code mHandler handles; each such message triggers one pass of the
     * payment-check worker.
     */
    private static final int CHECK_EVENT = 1;
    // 2s 5s 10s 20s 30s 1分钟 2分钟 3分钟 5分钟
    private static final long[] CHECK_EVENT_TIMES = {
        2, 5, 10, 20, 30, 60, 2 * 60, 3 * 60, 5 * 60
    };

    /**
     * Index into CHECK_EVENT_TIMES, whose entries are seconds, for the next delay.
     * sendCheckPurchaseEvent resets it to 0 and it advances after each scheduling. Past the last
     * entry it is pinned, so the delays run 2s, 5s, 10s and so on up to 300s, then stay at 300s.
     */
    private int mCheckEventIndex = 0;
    /**
     * Pending payment ids, oldest first. Every change locks on the list itself, and the
     * MarketManager listener is told of adds and removes inside that same lock.
     */
    private final LinkedList<String> mPaymentIdList = new LinkedList<>();

    /**
     * Taken from the server's init flag in init; while it is false checkPurchaseEvent drops ids
     * and AppLog is never started.
     */
    private boolean isInitOceanSDK;
    /**
     * Server's autoReportPay flag; when it is true the worker still checks ids but never calls
     * onPurchase itself.
     */
    private boolean isAutoReportPay;

    private OceanLog() {
    }

    @Override
    public void init(Context context) {
        if (hasInit) {
            return;
        }

        hasInit = true;

        // The context given to init must be an Activity, since the main-thread step below casts it
        // to Activity for AppLog.init.
        final AddLogConfig addLogConfig = new AddLogConfig(context);
        addLogConfig
            .setChannel(SDKConfigManager.getInstance().getFinalDistributor(context))
            .setEnableMac(true)
            .setEnableImei(true)
            .setUserId(Puid.getPuid(context))
            .setAppId(MarketManager.getOceanAppId());

        // Built on the calling thread before the background hop; on the very first run this also
        // stores the first-init time.
        final String requestBody = getInitRequestBody();

        // Network and decryption run off the caller's thread. Any exception in this block is
        // swallowed; if it comes before the config is parsed, both flags stay false.
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    LogUtil.d("addition_event", "头条APPID:" + addLogConfig.getAppId());
                    ModuleAnalysis.logCustomEvent("request_system_config_start", null);

                    // 最多请求3次系统配置
                    String body = null;
                    // Attempts stop at the first non-null data or after three tries. Each failed
                    // call's exception is dropped, and the next attempt follows at once with no
                    // delay.
                    int tryCount = 0;
                    while (tryCount < 3 && body == null) {
                        try {
                            body = CoreUrlManager.getAttribute().create(SystemConfigRequest.class)
                                .getSystemConfig(HeaderManager.getInstance().getHeaderSign(requestBody), requestBody)
                                .execute().body().getData();
                        } catch (Exception e) {
                        }

                        tryCount++;
                    }

                    // The data arrives wrapped in quotes; stripping every double quote leaves the
                    // Base64 text that the decryption below takes.
                    String formatBody = body.replace("\"", "");
                    String aesKey = AESUtil.getTargetSecret("YOUR_CONFIG_AES_SECRET");
                    String jsonData = AESUtil.decryptAesEcbP7_256Base64(aesKey, formatBody);
                    LogUtil.d("addition_event", "get config data:" + jsonData);

                    JSONObject dataObject = new JSONObject(jsonData);
                    // optBoolean yields false when a key is absent, so a config without init keeps
                    // the SDK off.
                    isInitOceanSDK = dataObject.optBoolean("init");
                    isAutoReportPay = dataObject.optBoolean("autoReportPay");

                    Map<String, Object> paramsMap = new HashMap<>();
                    paramsMap.put("is_init", isInitOceanSDK);
                    paramsMap.put("is_auto_report_pay", isAutoReportPay);

                    ModuleAnalysis.logCustomEvent("request_system_config_end", paramsMap);

                    // AppLog and BDConvert are set up on the main thread only when the server
                    // enabled them.
                    if (isInitOceanSDK) {
                        ThreadUtil.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                LogUtil.i("addition_event", "init addLogConfig:" + addLogConfig);
                                InitConfig config = new InitConfig(addLogConfig.getAppId(), addLogConfig.getChannel());
                                config.setUriConfig(0);
                                config.setImeiEnable(addLogConfig.isEnableImei());
                                config.setMacEnable(addLogConfig.isEnableMac());
                                config.setAutoTrackEnabled(true);
                                // Debug builds get SDK logging with encryption and compression
                                // off; release builds get the opposite.
                                config.setLogEnable(AppUtils.isDebugApp(AppUtils.getApp()));
                                AppLog.setEncryptAndCompress(!AppUtils.isDebugApp(AppUtils.getApp()));
                                // 是否开启游戏运营统计
                                config.setEnablePlay(true);
                                ModuleAnalysis.logCustomEvent("toutiaoSDK_int", null);
                                // BDConvert is handed the AppLog instance before AppLog.init runs.
                                BDConvert.getInstance().init(addLogConfig.getContext(), AppLog.getInstance());
                                AppLog.init(addLogConfig.getContext(), config, (Activity) addLogConfig.getContext());
                            }
                        });
                    }

                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Copies each map entry into a JSONObject and sends it through AppLog.onEventV3. A failing put
     * stops the copy, but the event is still sent with the entries added so far.
     */
    @Override
    public void logCustomEvent(String key, Map<String, Object> params) {
        JSONObject jsonObject = new JSONObject();
        try {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                jsonObject.put(entry.getKey(), entry.getValue());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AppLog.onEventV3(key, jsonObject);
    }

    @Override
    public void onRegister(String method, boolean success) {

        // Records the registration twice: once in the SDK's own analytics as toutiaoSDK_Register,
        // then through GameReportHelper.
        Map<String, Object> params = new HashMap<>();
        params.put("method", method);
        params.put("is_success", success);
        ModuleAnalysis.logCustomEvent("toutiaoSDK_Register", params);

        GameReportHelper.onEventRegister(method, success);
    }

    /**
     * @param contentType     // String 支付内容类别
     * @param contentName     // String 物品名称
     * @param contentId       // String 物品id
     * @param contentNum      // int 内容数量
     * @param paymentId       // String 支付渠道
     * @param currency        // String 货币类型
     * @param isSuccess        // boolean 是否成功
     * @param currencyAmount  // int 货币金额
     */
    @Override
    public void onPurchase(String contentType, String contentName, String contentId, int contentNum,
                           String paymentId, String currency, boolean isSuccess, int currencyAmount) {

        // Mirrors the same eight values into a toutiaoSDK_Purchase analytics event before
        // forwarding them to GameReportHelper. The worker calls this with contentNum 1 and the
        // amount in whole units.
        Map<String, Object> params = new HashMap<>();
        params.put("is_success", isSuccess);
        params.put("content_type", contentType);
        params.put("content_name", contentName);
        params.put("content_id", contentId);
        params.put("content_num", contentNum);
        params.put("pay_channel", paymentId);
        params.put("currency", currency);
        params.put("currency_amount", currencyAmount);
        ModuleAnalysis.logCustomEvent("toutiaoSDK_Purchase", params);

        GameReportHelper
            .onEventPurchase(contentType, contentName, contentId, contentNum, paymentId, currency, isSuccess,
                currencyAmount);
    }

    /**
     * 广告展示
     */
    @Override
    public void onAdShow(String adType, String adName, String adId, HashMap params) {
        // Passed straight to WhalerGameHelper with no local analytics event, unlike onRegister and
        // onPurchase; onAdShowEnd does the same.
        WhalerGameHelper.adShow(adType, adName, adId, params);
    }

    /**
     * 广告展示结束
     */
    @Override
    public void onAdShowEnd(String adType, String adName, String adId, String adResult, HashMap params) {
        WhalerGameHelper.adShowEnd(adType, adName, adId, adResult, params);
    }

    /**
     * Builds the dryRunPayEvent request: the method name sits at the top level, and the platform,
     * game id, version code, payment id, package name and distributor sit under params. A JSON
     * failure is ignored, so a partly filled body can still be sent.
     */
    private String getCheckPayRequestBody(String paymentId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("method", "dryRunPayEvent");

            JSONObject paramsObject = new JSONObject();
            paramsObject.put("type", "android");
            paramsObject.put("gameId", SDKConfigManager.getInstance().getStringConfig("game_id", AppUtils.getApp()));
            paramsObject.put("pnVersion", PackageUtil.getAppVersionCode(AppUtils.getApp()));
            // 支付id
            paramsObject.put("paymentId", paymentId);
            paramsObject.put("pn", GlobalContextHolder.get().getPackageName());
            paramsObject.put("adTag", SDKConfigManager.getInstance().getFinalDistributor(AppUtils.getApp()));

            jsonObject.put("params", paramsObject);
        } catch (Exception e) {
        }

        return jsonObject.toString();
    }

    /**
     * 首次初始化的时间
     * @return 秒
     */
    private long getFirstInitTime() {
        // -1 marks a value never stored. The first call saves the current time in whole seconds,
        // and every later call returns that stored value, including across restarts.
        long initTime = PreferencesUtil.getLong(GlobalContextHolder.get(), "ocean_init_first_time", -1);
        if (initTime < 0) {
            initTime = System.currentTimeMillis() / 1000;
            PreferencesUtil.putLong(GlobalContextHolder.get(), "ocean_init_first_time", initTime);
        }

        return initTime;
    }

    /**
     * Body for the system-config request: the current timestamp and the first-init time, both in
     * seconds, plus package, puid, game id, os and distributor.
     */
    private String getInitRequestBody() {
        JSONObject jsonObject = new JSONObject();
        long initTime = getFirstInitTime();

        try {
            jsonObject.put("pn", GlobalContextHolder.get().getPackageName());
            jsonObject.put("puid", Puid.getPuid(GlobalContextHolder.get()));
            jsonObject.put("timestamp", System.currentTimeMillis() / 1000);
            jsonObject.put("gameId", SDKConfigManager.getInstance().getStringConfig("game_id", GlobalContextHolder.get()));
            jsonObject.put("os", "android");
            // 首次初始化
            jsonObject.put("initTime", initTime);
            // 渠道
            jsonObject.put("adTag", SDKConfigManager.getInstance().getFinalDistributor(GlobalContextHolder.get()));
        } catch (JSONException e) {
        }

        return jsonObject.toString();
    }

    /**
     * 发送支付id 到后台校验是否已经上报过
     */
    public void checkPurchaseEvent(String paymentId) {
        // Nothing is queued until the server config has set isInitOceanSDK, and init sets it
        // asynchronously after its request completes.
        if (!isInitOceanSDK) {
            return;
        }

        // Adding and notifying happen under one lock, matching the removal path in the worker.
        synchronized (mPaymentIdList) {
            mPaymentIdList.add(paymentId);
            MarketManager.OnPaymentIdOpListener listener = MarketManager.getPaymentIdOpListener();
            if (listener != null) {
                listener.onAddPaymentId(paymentId);
            }
        }

        sendCheckPurchaseEvent();
    }

    /**
     * Restarts the schedule: any pending check is cancelled and a new one is posted after the
     * first delay, so a burst of ids shares one check. Example: index 0 gives 2 * 1000 = 2000 ms,
     * then the index becomes 1, so the worker's next reschedule waits 5000 ms.
     */
    private void sendCheckPurchaseEvent() {
        mCheckEventIndex = 0;
        mHandler.removeMessages(CHECK_EVENT);
        // 延时发送请求
        long delayTime = CHECK_EVENT_TIMES[mCheckEventIndex] * 1000;
        mHandler.sendEmptyMessageDelayed(CHECK_EVENT, delayTime);
        mCheckEventIndex++;
    }

    /**
     * Bound to the main looper, so handleMessage runs on the main thread and passes each check to
     * a background thread for the blocking network calls.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == CHECK_EVENT) {
                // 循环请求后台接口
                ThreadUtil.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Drains the list front to back. The head is read under the lock and
                            // removed only after its request completes, so an exception leaves it
                            // at the head to be retried on the next pass.
                            while (!mPaymentIdList.isEmpty()) {
                                String payId;
                                synchronized (mPaymentIdList) {
                                    payId = mPaymentIdList.getFirst();
                                }

                                // 不存在
                                if (TextUtils.isEmpty(payId)) {
                                    synchronized (mPaymentIdList) {
                                        mPaymentIdList.remove(payId);
                                    }
                                    continue;
                                }

                                String body = getCheckPayRequestBody(payId);

                                // 请求接口校验
                                ModuleAnalysis.logCustomEvent("request_system_log_start", null);
                                // Blocking call on this background thread; a thrown exception ends
                                // the whole pass and jumps to the catch below. A null body counts
                                // as no event.
                                SDKServerResponse response = CoreUrlManager.getAttribute().create(PayEventRequest.class)
                                    .getSystemLogs(HeaderManager.getInstance().getHeaderSign(body), body)
                                    .execute()
                                    .body();
                                String data = response == null ? null : response.getData();

                                LogUtil.d("addition_event", "get system log data:" + data);
                                Map<String, Object> map = new HashMap<>();
                                // Blank data means the server has nothing for this id; only
                                // non-blank data is parsed as a payment record.
                                if (!StringUtil.isBlank(data)) {
                                    map.put("has_event", true);
                                    ModuleAnalysis.logCustomEvent("request_system_log_end", map);

                                    JSONObject object = new JSONObject(data);

                                    // A record without minorAmount is not reported.
                                    String itemType = object.optString("itemType");
                                    String itemName = object.optString("itemName");
                                    String itemId = object.optString("itemId");
                                    String paymentMethod = object.optString("paymentMethod");
                                    object.optString("currency");
                                    int minorAmount = object.optInt("minorAmount");

                                    if (!isAutoReportPay && object.has("minorAmount")) {
                                        // The amount is converted from minor units by integer
                                        // division, so minorAmount 1999 gives 19. The currency is
                                        // always reported as the yuan sign.
                                        onPurchase(itemType, itemName, itemId, 1, paymentMethod, "¥", true,
                                            minorAmount / 100);
                                    }

                                } else {
                                    map.put("has_event", false);
                                    ModuleAnalysis.logCustomEvent("request_system_log_end", map);
                                }

                                // Removal by value drops the first matching entry, so an id queued
                                // twice is checked twice.
                                synchronized (mPaymentIdList) {
                                    // 接口返回结果不管是不是上报过，都移除掉此支付id
                                    mPaymentIdList.remove(payId);

                                    MarketManager.OnPaymentIdOpListener listener =
                                        MarketManager.getPaymentIdOpListener();
                                    if (listener != null) {
                                        listener.onRemovePaymentId(payId);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            LogUtil.e("addition_event", "send toutio events error:" + e);
                        }

                        // 判断是否关闭循环
                        if (!mPaymentIdList.isEmpty()) {
                            // Whether to reschedule is decided from the list after the pass. While
                            // ids remain, the delay comes from the current index, and past the
                            // table's end the index is pinned to the last entry. Example: after
                            // nine schedulings the index is 9, it is reset to 8, and 5 * 60 * 1000
                            // = 300000 ms is used, repeating until the list empties.
                            long delayTime;
                            if (mCheckEventIndex < CHECK_EVENT_TIMES.length) {
                                delayTime = CHECK_EVENT_TIMES[mCheckEventIndex] * 1000;
                            } else {
                                // 更新头条延时循环时间
                                mCheckEventIndex = CHECK_EVENT_TIMES.length - 1;
                                // 默认循环时间取最大时间，循环请求
                                delayTime = CHECK_EVENT_TIMES[mCheckEventIndex] * 1000;
                            }

                            // Posting from this background thread works because the Handler is
                            // bound to the main looper.
                            sendEmptyMessageDelayed(CHECK_EVENT, delayTime);
                            mCheckEventIndex++;

                        } else {
                            LogUtil.d(TAG, "当前没有要上报的支付数据");
                        }
                    }
                });
            }
        }
    };

    /**
     * Reflects the server flag, which stays false until init's config request has been handled.
     */
    public boolean isAutoReportPay() {
        return isAutoReportPay;
    }

    /**
     * Bulk-queues ids and restarts the check schedule. Unlike checkPurchaseEvent, it neither waits
     * for isInitOceanSDK nor notifies the payment id listener, and it ignores null or empty lists.
     */
    public void checkReportPayEvent(List<String> list) {
        if (list != null && !list.isEmpty()) {
            synchronized (mPaymentIdList) {
                mPaymentIdList.addAll(list);
            }
            sendCheckPurchaseEvent();
        }
    }
}
