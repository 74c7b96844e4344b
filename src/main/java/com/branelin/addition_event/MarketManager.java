/*
 * Routes registration, purchase and ad events to one of two attribution back ends, BaiduAction or
 * OceanLog, choosing between them from configuration on every call. The Baidu path wins whenever
 * isSupportBaiduOcpcSDK holds. Otherwise the Ocean path runs, but only if market_sdk is ocean and
 * an app id is available. In Baidu dry-run mode, successful purchases are not reported directly;
 * their payment ids are queued in a shared static list. A main-looper Handler then asks the server
 * about each id on a background thread, reports the purchase from the reply, and retries with
 * growing delays while ids remain.
 */
package com.branelin.addition_event;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.baidu.mobads.action.BaiduAction;
import com.bytedance.applog.AppLog;
import com.valderia.core.ModuleAnalysis;
import com.valderia.core.config.GlobalContextHolder;
import com.valderia.core.config.SDKConfigManager;
import com.valderia.core.func.attribute.SEAttributeSDK;
import com.valderia.core.network.CoreUrlManager;
import com.valderia.core.network.HeaderManager;
import com.valderia.core.network.SDKServerResponse;
import com.valderia.core.network.routers.PayEventRequest;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.app.AppUtils;
import com.valderia.core.utils.app.PackageUtil;
import com.valderia.core.utils.app.ThreadUtil;
import com.valderia.core.utils.io.PreferencesUtil;
import com.valderia.core.utils.text.StringUtil;
import com.branelin.addition_event.ocean.OceanLog;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MarketManager {

    private static final String TAG = "MarketManager";
    private static final int CHECK_EVENT = 1;

    private static OnPaymentIdOpListener paymentIdOpListener;
    /**
     * Pending payment ids, kept in arrival order. The list may hold duplicates because neither add
     * nor addAll checks for an existing id.
     */
    private static final LinkedList<String> paymentIdList = new LinkedList<>();
    /**
     * Index into CHECK_EVENT_TIMES for the next retry delay. It is reset to 0 whenever new ids are
     * queued.
     */
    private static int checkPayEventIndex = 0;
    /**
     * Retry delays in seconds, converted to milliseconds when scheduled. Once the index passes the
     * last entry, every further retry uses the final 300 second delay.
     */
    private static final long[] CHECK_EVENT_TIMES = {2, 5, 10, 20, 30, 60, 120, 180, 300};
    /**
     * Set at runtime through setOnlineOceanAppId. When non-empty, it takes precedence over the
     * ocean_app_id config value.
     */
    private static String onlineOceanAppId;

    private MarketManager() {
    }


    /**
     * Ocean is initialised only when the Baidu path is inactive, which matches how the report
     * methods choose a back end.
     */
    public static void initOceanSDK(Context context) {
        if (!isSupportBaiduOcpcSDK() && isSupportOcean()) {
            OceanLog.getInstance().init(context);
        }
    }

    /**
     * Long.parseLong throws NumberFormatException if baidu_user_action_set_id is not numeric.
     * isSupportBaiduOcpcSDK only ensures that the value is non-empty. Privacy status is set to 1
     * only when the already_agree_page preference is true; otherwise this method leaves it
     * unchanged.
     */
    public static void initBaiduOcpcSDK(Context context) {
        if (!isSupportBaiduOcpcSDK()) {
            return;
        }
        String userActionSetId = SDKConfigManager.getInstance().getStringConfig("baidu_user_action_set_id", context);
        String appSecretKey = SDKConfigManager.getInstance().getStringConfig("baidu_app_secret_key", context);
        BaiduAction.setPrintLog(AppUtils.isDebugApp(context));
        BaiduAction.init(context.getApplicationContext(), Long.parseLong(userActionSetId), appSecretKey);
        ModuleAnalysis.logCustomEvent("baiduSDK_init", null);

        if (PreferencesUtil.getBoolean(context, "already_agree_page")) {
            BaiduAction.setPrivacyStatus(1);
        }
    }

    /**
     * On the Baidu path, sends a REGISTER action plus an internal baiduSDK_Register analytics
     * event. On the Ocean path, the method name and success flag are passed straight to OceanLog.
     */
    public static void reportRegister(String method, boolean isSuccess) {
        if (isSupportBaiduOcpcSDK()) {
            HashMap<String, Object> properties = new HashMap<>();
            properties.put("method", method);
            properties.put("is_success", isSuccess);
            ModuleAnalysis.logCustomEvent("baiduSDK_Register", properties);
            BaiduAction.logAction("REGISTER");
        } else if (isSupportOcean()) {
            OceanLog.getInstance().onRegister(method, isSuccess);
        }
    }

    /**
     * On the Baidu path, failed purchases are ignored. currencyAmount is sent unchanged as
     * purchase_money but divided by 100 with integer division for the analytics property, so 1999
     * becomes 19.
     */
    public static void reportPurchase(String paymentId, String contentType, String contentName, String contentId, int contNum, String payChannel, String currency, boolean isSuccess, long currencyAmount) {
        if (isSupportBaiduOcpcSDK()) {
            if (!isSuccess) {
                return;
            }
            // In dry-run mode nothing is reported now. checkPurchaseEvent queues the id, and the
            // poller later reports the purchase from the server's data.
            if (SEAttributeSDK.getInstance().isBaiduDryRun()) {
                checkPurchaseEvent(paymentId);
            } else {
                JSONObject jsonAction = new JSONObject();
                try {
                    jsonAction.put("purchase_money", currencyAmount);
                } catch (Exception ignored) {
                }

                HashMap<String, Object> properties = new HashMap<>();
                properties.put("is_success", true);
                properties.put("content_type", contentType);
                properties.put("content_name", contentName);
                properties.put("content_id", contentId);
                properties.put("content_num", contNum);
                properties.put("pay_channel", payChannel);
                properties.put("currency", currency);
                properties.put("currency_amount", currencyAmount / 100);
                ModuleAnalysis.logCustomEvent("baiduSDK_Purchase", properties);
                BaiduAction.logAction("PURCHASE", jsonAction);

            }
        } else if (isSupportOcean()) {
            // Either OceanLog reports the purchase itself, receiving the amount divided by 100 and
            // cast to int, or, when auto reporting is off, successful payment ids are handed to
            // OceanLog's own check.
            if (OceanLog.getInstance().isAutoReportPay()) {
                OceanLog.getInstance().onPurchase(contentType, contentName, contentId, contNum, payChannel, currency, isSuccess, (int) (currencyAmount / 100));
            } else {
                if (isSuccess) {
                    OceanLog.getInstance().checkPurchaseEvent(paymentId);
                }
            }
        }
    }

    /**
     * Ad show events reach only Ocean. When Baidu is active nothing is reported, and Ocean is
     * skipped even if it is also configured.
     */
    public static void reportAdShow(String adPlatform, String adUnitName, String adSource, HashMap dataMap) {
        if (isSupportBaiduOcpcSDK()) {

        } else {
            if (isSupportOcean()) {
                OceanLog.getInstance().onAdShow(adPlatform, adUnitName, adSource, dataMap);
            }
        }
    }

    public static void reportAdShowEnd(String adPlatform, String adUnitName, String adSource, String adLoss, HashMap dataMap) {
        if (isSupportBaiduOcpcSDK()) {

        } else {
            if (isSupportOcean()) {
                OceanLog.getInstance().onAdShowEnd(adPlatform, adUnitName, adSource, adLoss, dataMap);
            }
        }
    }


    /**
     * Evaluated from config on every call. This means a later setOnlineOceanAppId can enable Ocean
     * for an app whose config has no ocean_app_id.
     */
    public static boolean isSupportOcean() {
        String sdk = SDKConfigManager.getInstance().getStringConfig("market_sdk", GlobalContextHolder.get());
        if (TextUtils.isEmpty(sdk)) {
            return false;
        }

        if (!sdk.equals("ocean")) {
            return false;
        }

        if (TextUtils.isEmpty(getOceanAppId())) {
            return false;
        }

        return true;
    }

    public static String getOceanAppId() {
        if (!TextUtils.isEmpty(onlineOceanAppId)) {
            return onlineOceanAppId;
        }
        return SDKConfigManager.getInstance().getStringConfig("ocean_app_id", GlobalContextHolder.get());
    }

    /**
     * Acts only on the Ocean path. It sets the AppLog user id and stores the register time under a
     * key built from that id; for example, id u42 uses the key u42_ocean_user_register_time.
     */
    public static void setUserUniqueID(String userUniqueID, long registerTime) {
        if (isSupportBaiduOcpcSDK()) {
        } else if (isSupportOcean()) {
            LogUtil.d(TAG, "setUserUniqueID->userUniqueID:" + userUniqueID);
            LogUtil.d(TAG, "setUserUniqueID->registerTime:" + registerTime);
            AppLog.setUserUniqueID(userUniqueID);
            PreferencesUtil.putLong(GlobalContextHolder.get(), userUniqueID + "_ocean_user_register_time", registerTime);
        }
    }

    public static void setOnlineOceanAppId(String appId) {
        onlineOceanAppId = appId;
    }


    /**
     * True only for a Baidu channel app whose Baidu OCPC support check passes and whose config has
     * both the action set id and the secret key.
     */
    public static boolean isSupportBaiduOcpcSDK() {
        if (AppUtils.isBaiduChannel(AppUtils.getApp()) && AppUtils.isSupportBaiduOcpcSDK()) {
            String userActionSetId = SDKConfigManager.getInstance().getStringConfig("baidu_user_action_set_id", AppUtils.getApp());
            String appSecretKey = SDKConfigManager.getInstance().getStringConfig("baidu_app_secret_key", AppUtils.getApp());
            if (!TextUtils.isEmpty(userActionSetId) && !TextUtils.isEmpty(appSecretKey)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Queues the id and notifies the listener while still holding the list lock, then restarts the
     * poll schedule from its first delay.
     */
    public static void checkPurchaseEvent(String paymentId) {
        LogUtil.d(TAG, "checkPurchaseEvent->paymentId:" + paymentId);
        synchronized (paymentIdList) {
            paymentIdList.add(paymentId);
            if (paymentIdOpListener != null) {
                paymentIdOpListener.onAddPaymentId(paymentId);
            }
        }
        sendCheckPurchaseEvent();
    }

    /**
     * Any pending poll is cancelled and rescheduled at the first delay. A burst of new ids
     * therefore produces a single poll 2 s after the last one, with the index left pointing at the
     * 5 s delay.
     */
    private static void sendCheckPurchaseEvent() {
        checkPayEventIndex = 0;
        handler.removeMessages(CHECK_EVENT);
        handler.sendEmptyMessageDelayed(CHECK_EVENT, CHECK_EVENT_TIMES[checkPayEventIndex] * 1000);
        checkPayEventIndex++;
    }


    /**
     * Only one listener is kept; a new one replaces the previous one, and null removes it.
     */
    public static void setOnPaymentIdOpListener(OnPaymentIdOpListener listener) {
        paymentIdOpListener = listener;
    }

    public static OnPaymentIdOpListener getPaymentIdOpListener() {
        return paymentIdOpListener;
    }

    /**
     * A null or empty list does nothing. On the Baidu path the whole batch is queued at once and,
     * unlike checkPurchaseEvent, the listener is not told about these additions. On the Ocean path
     * the list is passed to OceanLog.
     */
    public static void checkReportPayEvent(List<String> mainList) {
        if (mainList == null || mainList.isEmpty())
            return;

        if (isSupportBaiduOcpcSDK()) {
            synchronized (paymentIdList) {
                paymentIdList.addAll(mainList);
            }
            sendCheckPurchaseEvent();
        } else if (isSupportOcean()) {
            OceanLog.getInstance().checkReportPayEvent(mainList);
        }

    }


    // Polls the server for each pending payment id, retrying with growing delays while ids remain
    private static final Handler handler = new Handler(Looper.getMainLooper()) {
        // Each CHECK_EVENT message moves the work to a background thread. There the queue is
        // drained from the front, with one blocking request per id, including any ids added while
        // the drain is running.
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == CHECK_EVENT) {
                ThreadUtil.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String paymentId;
                            while (!paymentIdList.isEmpty()) {
                                synchronized (paymentIdList) {
                                    paymentId = paymentIdList.getFirst();
                                }
                                // Empty ids are removed without sending a request.
                                if (TextUtils.isEmpty(paymentId)) {
                                    synchronized (paymentIdList) {
                                        paymentIdList.remove(paymentId);
                                    }
                                    continue;
                                }
                                // The request runs synchronously. A network error throws, which
                                // ends this round's drain and leaves the current id at the head of
                                // the queue for the next retry. A null body counts as no event.
                                String requestBody = getCheckPayRequestBody(paymentId);
                                ModuleAnalysis.logCustomEvent("request_system_log_start", null);
                                PayEventRequest attribute = CoreUrlManager.getAttribute().create(PayEventRequest.class);
                                SDKServerResponse body = attribute.getSystemLogs(
                                        HeaderManager.getInstance().getHeaderSign(requestBody),
                                        requestBody).execute().body();
                                String data = body == null ? null : body.getData();
                                LogUtil.d("addition_event", "get system log data:" + data);

                                HashMap<String, Object> properties = new HashMap<>();

                                // Non-blank data means the server holds a record for this id. Its
                                // JSON supplies the item fields and minorAmount; a record without
                                // minorAmount is not reported.
                                if (!StringUtil.isBlank(data)) {
                                    properties.put("has_event", true);
                                    ModuleAnalysis.logCustomEvent("request_system_log_end", properties);

                                    JSONObject logData = new JSONObject(data);
                                    String contentType = logData.optString("itemType");
                                    String contentName = logData.optString("itemName");
                                    String contentId = logData.optString("itemId");
                                    String payChannel = logData.optString("paymentMethod");
                                    logData.optString("currency");
                                    int currencyAmount = logData.optInt("minorAmount");

                                    // Reported to Baidu only if the Baidu path is still active.
                                    // The analytics copy uses a fixed currency symbol, a quantity
                                    // of 1, and minorAmount divided by 100, so 2500 becomes 25.
                                    if (isSupportBaiduOcpcSDK() && logData.has("minorAmount")) {
                                        JSONObject jsonAction = new JSONObject();
                                        try {
                                            jsonAction.put("purchase_money", currencyAmount);
                                        } catch (Exception ignored) {
                                        }

                                        BaiduAction.logAction("PURCHASE", jsonAction);

                                        properties = new HashMap<>();
                                        properties.put("is_success", true);
                                        properties.put("content_type", contentType);
                                        properties.put("content_name", contentName);
                                        properties.put("content_id", contentId);
                                        properties.put("content_num", 1);
                                        properties.put("pay_channel", payChannel);
                                        properties.put("currency", "¥");
                                        properties.put("currency_amount", currencyAmount / 100);
                                        ModuleAnalysis.logCustomEvent("baiduSDK_Purchase", properties);
                                    }

                                } else {
                                    properties.put("has_event", false);
                                    ModuleAnalysis.logCustomEvent("request_system_log_end", properties);
                                }
                                // After any successful response the id is removed, whether or not
                                // the server had an event. An id with no event is therefore
                                // checked only once.
                                synchronized (paymentIdList) {
                                    paymentIdList.remove(paymentId);
                                    if (paymentIdOpListener != null) {
                                        paymentIdOpListener.onRemovePaymentId(paymentId);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            LogUtil.e("addition_event", "send toutio events error:" + e);
                        }

                        // If ids remain, the next poll waits for the next delay, clamped to the
                        // last entry. After the initial 2 s poll, the retries wait 5 s, 10 s and
                        // so on, up to 300 s, and then stay at 300 s.
                        if (!paymentIdList.isEmpty()) {
                            if (checkPayEventIndex >= CHECK_EVENT_TIMES.length) {
                                checkPayEventIndex = CHECK_EVENT_TIMES.length - 1;
                            }
                            long interval = CHECK_EVENT_TIMES[checkPayEventIndex] * 1000;
                            handler.sendEmptyMessageDelayed(CHECK_EVENT, interval);
                            checkPayEventIndex++;
                        } else {
                            LogUtil.d(TAG, "当前没有要上报的支付数据");
                        }
                    }
                });
            }
        }
    };


    /**
     * Builds the dryRunPayEvent request JSON: the method name plus a params object giving
     * platform, game id, version code, payment id, package name and distributor. Any JSON error is
     * swallowed, and whatever has been built so far is returned.
     */
    private static String getCheckPayRequestBody(String paymentId) {
        JSONObject object = new JSONObject();
        try {
            object.put("method", "dryRunPayEvent");
            JSONObject params = new JSONObject();
            params.put("type", "android");
            params.put("gameId", SDKConfigManager.getInstance().getStringConfig("game_id", AppUtils.getApp()));
            params.put("pnVersion", PackageUtil.getAppVersionCode(AppUtils.getApp()));
            params.put("paymentId", paymentId);
            params.put("pn", GlobalContextHolder.get().getPackageName());
            params.put("adTag", SDKConfigManager.getInstance().getFinalDistributor(AppUtils.getApp()));
            object.put("params", params);
        } catch (Exception ignored) {
        }
        return object.toString();
    }

    /**
     * Both callbacks fire while the list lock is held. onAddPaymentId runs on checkPurchaseEvent's
     * caller thread, and onRemovePaymentId runs on the background poll thread after each id is
     * checked.
     */
    public interface OnPaymentIdOpListener {
        void onAddPaymentId(String paymentId);

        void onRemovePaymentId(String paymentId);
    }

}
